package com.garnelix.harmonyhub.widget.setup;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * For controlling web view events like intercepting URLs. From API 19
 * onwards a hardware layer is used, a software layer before that.
 */
public class SetupWebViewClient extends WebViewClient {
    /** For observing with observable objects */
    ISetupStatusObserver statusObserver = null;

    /**
     * Keep a count of times a URL has redirect in a HTML load. It is reset to
     * zero on each URL Load. It is incremented for each redirect and is used to
     * detect whether the redirect is first.
     */
    long urlRedirect = 0;

    /** Reference for SetupWebView */
    SetupWebView setupWebView;

    /**
     * Constructor for SetupWebViewClient
     * 
     * @param webView
     *            SetupWebView reference, for updating webView properties.
     */
    public SetupWebViewClient(SetupWebView webView) {
        // Layer type is set by API level: hardware from 19 on, software below.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.setupWebView = webView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Report the error to the observer.
        if (statusObserver != null) {
            statusObserver.onGenericError(errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean returnValue = false;

        Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading",
                "url=" + (url.startsWith("accesspolicy://") ? "accesspolicy://" : url));

        if (url.equalsIgnoreCase("command://show_browser")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Setup is loaded");
            setupWebView.setSetupLoaded(true);
            if (statusObserver != null) {
                statusObserver.onSetupInitialized();
            }
            returnValue = true;
        } else if (url.startsWith("command://show_external_link/")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Request for external link");
            // Everything after the prefix goes to the observer as it is, not URL-decoded. With no
            // observer the load is still blocked.
            String externalLink = url.substring("command://show_external_link/".length());
            if (statusObserver != null) {
                returnValue = statusObserver.onRequestForExternalLink(externalLink);
            } else {
                returnValue = true;
            }
        } else if (url.equalsIgnoreCase("exit://setup_result_ok")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Normal exit for New Hub Setup");
            if (statusObserver != null) {
                // Flags are (error, settings, settings changed); the three error exit URLs all
                // report error only.
                statusObserver.onSetupComplete(false, false, false);
            }
            returnValue = true;
        } else if (url.equalsIgnoreCase("exit://setup_result_error_server_connectivity")
                || url.equalsIgnoreCase("exit://setup_result_error_hub_issue")
                || url.equalsIgnoreCase("exit://setup_result_error_other")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Error condition");
            if (statusObserver != null) {
                statusObserver.onSetupComplete(true, false, false);
            }
            returnValue = true;
        } else if (url.equalsIgnoreCase("exit://setup_result_ok_settings")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "settings no change");
            if (statusObserver != null) {
                statusObserver.onSetupComplete(false, true, false);
            }
            returnValue = true;
        } else if (url.equalsIgnoreCase("exit://setup_result_ok_settings_changed")) {
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "settings change");
            if (statusObserver != null) {
                statusObserver.onSetupComplete(false, true, true);
            }
            returnValue = true;
        } else if (url.startsWith("launch://")) {
            try {
                // The whole URL is decoded before the prefix is stripped, so the prefix also goes
                // if it appears later in the string.
                final String data = URLDecoder.decode(url, "UTF-8").replace("launch://", "");
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Load Deep Device: " + data);
                if (statusObserver != null) {
                    statusObserver.onRequestForDeepDeviceControl(data);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            returnValue = true;
        } else if (url.startsWith("accesspolicy://")) {
            try {
                final String data = URLDecoder.decode(url, "UTF-8").replace("accesspolicy://", "");
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Received Auth Token");
                if (statusObserver != null) {
                    statusObserver.onAuthDetailsReceived(data);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            returnValue = true;
        } else {
            // Regular HTTP redirects
            urlRedirect++;
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "urlRedirect=" + urlRedirect);
            // Only for first redirect ensure that cache is clear.
            if (urlRedirect == 1) {
                // Extract base URL without query parameters
                String baseURL = url.split("[?]")[0];
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "baseURL=" + baseURL);
                Session session = (Session) setupWebView.getContext().getApplicationContext();
                // The current base URL is the default, so when nothing is stored yet the two match
                // and the URL gets stored with no cache clear.
                String oldURL = session.getPreference("pref:lastSetupRedirectURL", baseURL);
                // If the redirect URL differs from the stored one, clear cache and proceed.
                if (!baseURL.equalsIgnoreCase(oldURL)) {
                    Logger.info("SetupWebViewClient", "shouldOverrideUrlLoading", "clearing cache");
                    setupWebView.clearCache(true);
                } else {
                    // Otherwise store the redirection URL
                    session.setPreference("pref:lastSetupRedirectURL", baseURL);
                }
            }
            // Proceed with redirect load of URL
            returnValue = super.shouldOverrideUrlLoading(view, url);
        }
        return returnValue;
    }

    /**
     * Set the status observer
     */
    public void setStatusObserver(ISetupStatusObserver statusObserver) {
        this.statusObserver = statusObserver;
    }

    public void onSetupURLLoad() {
        // Call before each setup URL load so the next redirect counts as the first.
        urlRedirect = 0;
    }
}
