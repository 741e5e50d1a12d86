package com.garnelix.harmonyhub.widget.setup;

/**
 * Interface containing the callback functions from SetupWebViewClient
 * for various scenarios during the phantom connect hub setup.
 *
 */
public interface ISetupStatusObserver
{
    /**
     * Callback when setup URL is loaded by the setup webpage.
     */
    void onSetupInitialized();

    /**
     * Callback when setup webpage sends request to launch external link
     *
     * @param url external link url
     */
    boolean onRequestForExternalLink(final String url);

    /**
     * Callback when setup webpage sends request to a particular device page to load
     *
     * @param deviceId unique id of the device, url to be loaded
     */
    void onRequestForDeepDeviceControl(final String deviceId);

    /**
     * Callback when setup webpage redirects to the authentication page
     *
     * @param redirectURL redirect url, containing authorization token
     */
    void onAuthDetailsReceived(final String redirectURL);

    /**
     * Callback on successful hub setup/changes made in settings
     *
     * @param isFailed true if there was failure in the hub setup process
     * @param isSettingsFlow true if the setup process is initiated from settings (to modify settings)
     * @param hasChanges true if changes were done in setup process, else false
     */
    void onSetupComplete(boolean isFailed, boolean isSettingsFlow, boolean hasChanges);

    /**
     * Callback on generic error scenario
     *
     * @param errorCode generic error code
     * @param description error description
     * @param failingUrl failing URL
     */
    void onGenericError(int errorCode, String description, String failingUrl);
}
