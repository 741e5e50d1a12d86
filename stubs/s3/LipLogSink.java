/*
 * Stand-in for the maker's sign-in library (not served): the log sink a host app gives it.
 */
package s3;

public interface LipLogSink {
    void Info(String className, String methodName, String message);

    void debug(String className, String methodName, String message);

    void error(String tag, String className, String methodName, String message, Exception exception);
}
