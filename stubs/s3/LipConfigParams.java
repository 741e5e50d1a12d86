/*
 * Stand-in for the maker's sign-in library (not served): the settings a LipConfiguration is made
 * from. serverUrl is the account service the library signs in against.
 */
package s3;

public final class LipConfigParams {
    public boolean debug;
    public LipLogSink logger;
    public String termsUrl;
    public String privacyUrl;
    public String loginUrl;
    public String signOutUrl;
    public String accountInfoUrl;
    public boolean installer;
    public String appName;
    public String serverUrl;
    public String apiKey;
}
