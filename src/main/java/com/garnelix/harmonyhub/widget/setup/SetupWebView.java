package com.garnelix.harmonyhub.widget.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IWebViewInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * A customized {@link WebView} to support the hub phantom connect setup.
 * <p>
 * It loads the setup URL, which loads the setup webpage.
 */
public class SetupWebView extends WebView
{
    private SetupWebViewClient wvClient;
    private IWebViewInterface javaScriptCallback;

    //to check if phantom setup has been loaded already
    private boolean setupLoaded = false;
    //to check if phantom setup url has been set
    private boolean isURLSet = false;

    private Session session;

    /**
     * All three constructors set hardware layering and call initialize(), so wvClient is never
     * null once construction finishes.
     */
    public SetupWebView(Context context)
    {
        super(context);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initialize();
    }

    @Override
    public void loadUrl(String url) {
        // Runs before the load starts so the redirect counter and loaded flags are reset before
        // the first shouldOverrideUrlLoading callback for this URL.
        onURLRecieved(url);
        super.loadUrl(url);
    }

    public SetupWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initialize();
    }

    @Override
    public void loadUrl(final String url, Map<String, String> additionalHttpHeaders)
    {
        onURLRecieved(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    public SetupWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initialize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize()
    {
        Logger.debug("SetupWebViewClient", "initializeSetupView", "in");
        // Cookies are turned on process-wide through the shared CookieManager, not only for this
        // view.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings websettings = this.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setDatabasePath(getContext().getApplicationInfo().dataDir);
        websettings.setDomStorageEnabled(true);
        websettings.setAllowFileAccess(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //Append the client details to the user agent
        session = (Session) getContext().getApplicationContext();

        String clientVersion = session.getAppVersion();
        // Example suffix: " HClient/3.1 (Android, 10, Acme, X1)". The leading space keeps it apart
        // from the default agent string it is appended to.
        String setupUserAgent = new StringBuilder(" HClient/")
                .append(clientVersion)
                .append(" (Android, ")
                .append(Build.VERSION.RELEASE)
                .append(", ")
                .append(Build.MANUFACTURER)
                .append(", ")
                .append(Build.MODEL)
                .append(")").toString();

        websettings.setUserAgentString(websettings.getUserAgentString() + setupUserAgent);

        //Chrome client to act as default client.
        setWebChromeClient(new WebChromeClient());
        //WebView Client.
        wvClient = new SetupWebViewClient();
        setWebViewClient(wvClient);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);

        //consume long clicks on the setup page
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        // Remote debugging of web contents is enabled only when the binary mode is "dev", compared
        // case-insensitively.
        if ("dev".equalsIgnoreCase(session.getBinaryMode())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Returns if a phantom setup has already been loaded for a particular setup flow.
     */
    public boolean isSetupLoaded()
    {
        return setupLoaded;
    }

    public void setSetupLoaded(boolean setupLoaded)
    {
        this.setupLoaded = setupLoaded;
    }

    public boolean isURLSet()
    {
        return isURLSet;
    }

    /**
     * Null and "javascript" URLs are skipped so injected script calls do not reset setup state. An
     * "about" URL such as about:blank clears isURLSet, while any other URL sets it. Every URL that
     * passes the check resets setupLoaded and the redirect counter.
     */
    public void onURLRecieved(String url)
    {
        if (url != null && !url.startsWith("javascript"))
        {
            if (!url.startsWith("about"))
                isURLSet = true;
            else
                isURLSet = false;

            setupLoaded = false;
            wvClient.onSetupURLLoad();
        }
    }

    /**
     * Sets the JavaScript callback handler.
     *
     * @param javaScriptCallback caller handler for javascript calls
     */
    public void setJavaScriptCallback(IWebViewInterface javaScriptCallback)
    {
        this.javaScriptCallback = javaScriptCallback;
    }

    /**
     * Sets the observer for setup status callback
     *
     * @param statusObserver caller handler for setup commands from webpage
     */
    public void setStatusObserver(ISetupStatusObserver statusObserver)
    {
        wvClient.setStatusObserver(statusObserver);
    }

    @Override
    public void setWebViewClient(WebViewClient client)
    {
        // Any client passed in must be a SetupWebViewClient, otherwise the cast throws. Keeping
        // the reference lets setStatusObserver and onURLRecieved reach the active client.
        wvClient = (SetupWebViewClient) client;
        super.setWebViewClient(client);

    }

    /**
     * A customized {@link WebViewClient} to handle the setup webpage redirections<br>
     * It handles the following calls:
     * <li>Setup URL loaded in the webpage callback</li>
     * <li>Setup finish callback</li>
     * <li>Setup error conditions callback</li>
     *
     */
    public class SetupWebViewClient extends WebViewClient
    {
        //Callbacks observer
        ISetupStatusObserver statusObserver = null;
        //Counter for setup webpage redirections
        long urlRedirect = 0;

        private SetupWebViewClient()
        {
        }

        /**
         * Sets the observer for setup status callback
         *
         * @param statusObserver caller handler for setup commands from webpage
         */
        public void setStatusObserver(ISetupStatusObserver statusObserver)
        {
            this.statusObserver = statusObserver;
        }

        /**
         * Called when the setup webpage starts loading the url
         */
        public void onSetupURLLoad()
        {
            urlRedirect = 0;
        }

        /**
         * Called when the error occurs during webpage loading in webview
         *
         * @param view       The WebView that is initiating the callback.
         * @param errorCode  The error code corresponding to an ERROR_* value.
         * @param description  The string describing the error. e.g net::ERR_NAME_NOT_RESOLVED
         * @param failingUrl The url for which error occurred
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (statusObserver != null)
            {
                statusObserver.onGenericError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void
        onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            Logger.debug("SetupWebViewClient", "onReceivedError", "errorCode---> "+ error.getErrorCode(), null);
            // Only logs and posts an analytics event; the observer is not notified of resource
            // errors under this signature.
            Loggly.post(session.getApplicationContext(), "D1003", "WebView load failure",
                    "WebView Error", "information", null,
                    true, false);

        }

        @Override
        public void
        onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.debug("SetupWebViewClient", "onReceivedHttpError", "status---> "+ errorResponse.getStatusCode(), null);
            Loggly.post(session.getApplicationContext(), "D1003", "WebView load failure",
                    "Http Error", "information", null,
                    true, false);

        }

        /**
         * Callback from setup webpage every time it loads a different page internally
         *
         * @param view The WebView that is initiating the callback.
         * @param url  The setup url appended with the command parameters
         *
         * @return true if no further processing is needed on the url, or false,
         * otherwise.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Stays true for every custom scheme, so the WebView never navigates to it. Only the
            // external-link observer and the fallback branch can change it.
            boolean execute = true;
            Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "url=", null);

            // Matches "hsdk" by prefix, case-sensitively. These URLs go to the JavaScript
            // callback, if one is set, instead of the setup observer.
            if(url.startsWith("hsdk") )
            {
                Logger.debug("SetupWebViewClient", "sdk url: ", "redirecting to jsCallBack");
                if(javaScriptCallback!=null)
                {
                    javaScriptCallback.onResponseReceived(url);
                }
            }
            //command processor URL scheme is used for phantom connect hub setup
            //hence we look for command: url scheme for parsing
            else if (url.equalsIgnoreCase("command://show_browser"))
            {
                // case Setup is loaded
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Setup is loaded");
                setupLoaded = true;
                if (statusObserver != null)
                {
                    statusObserver.onSetupInitialized();
                }
            }
            else if (url.startsWith("command://show_external_link/"))
            {
                // case to launch external link
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Request for external link");
                // Passes everything after the prefix through unchanged, without URL decoding,
                // unlike the launch and accesspolicy branches.
                String externalLink = url.substring("command://show_external_link/".length());

                if (statusObserver != null)
                {
                    // The observer's return value decides whether the WebView itself loads the
                    // link.
                    execute = statusObserver.onRequestForExternalLink(externalLink);
                }
            }
            //exit scheme is used to handle the exit button url request
            else if (url.equalsIgnoreCase("exit://setup_result_ok"))
            {
                // Normal exit for new hub setup
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Normal exit for New Hub Setup");
                if (statusObserver != null)
                {
                    statusObserver.onSetupComplete(false, false, false);
                }
            }
            else if (url.equalsIgnoreCase("exit://setup_result_error_server_connectivity") ||
                    url.equalsIgnoreCase("exit://setup_result_error_hub_issue") ||
                    url.equalsIgnoreCase("exit://setup_result_error_other"))
            {
                // Error condition
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Error condition");
                if (statusObserver != null)
                {
                    statusObserver.onSetupComplete(true, false, false);
                }
            }
            else if (url.equalsIgnoreCase("exit://setup_result_ok_settings"))
            {
                //  settings no change
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "settings no change");
                if (statusObserver != null)
                {
                    statusObserver.onSetupComplete(false, true, false);
                }
            }
            else if (url.equalsIgnoreCase("exit://setup_result_ok_settings_changed"))
            {
                //  settings changed
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "settings change");
                if (statusObserver != null)
                {
                    statusObserver.onSetupComplete(false, true, true);
                }
            }
            else if (url.startsWith("launch://"))
            {
                try
                {
                    // The whole URL is decoded before the prefix is removed, so encoded characters
                    // inside the id come out decoded.
                    String activityId = java.net.URLDecoder.decode(url, "UTF-8");
                    activityId = activityId.replace("launch://", "");
                    Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Load Deep Device: ");

                    if (statusObserver != null)
                    {
                        statusObserver.onRequestForDeepDeviceControl(activityId);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            else if (url.startsWith("accesspolicy://"))
            {
                try
                {
                    String token = URLDecoder.decode(url, "UTF-8");
                    token = token.replace("accesspolicy://", "");
                    Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "Received Auth Token: ");

                    if (statusObserver != null)
                    {
                        statusObserver.onAuthDetailsReceived(token);
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            else if (url.equalsIgnoreCase("exit://clear"))
            {
                if (statusObserver != null)
                {
                    statusObserver.onSetupComplete(false, true, true);
                }
                // Loading about:blank goes through the overridden loadUrl, which clears isURLSet
                // and resets setupLoaded.
                loadUrl("about:blank");
            }
            else
            {
                // Counts normal navigations since the last setup URL load, and only the first is
                // checked against the stored base URL.
                urlRedirect++;
                Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "urlRedirect=");
                if (urlRedirect == 1)
                {
                    // this is first time loading of URL so compare URL with last
                    // one and clear cache if it is not
                    // same.
                    String[] paramUrl = url.split("[?]");
                    String baseURL = paramUrl[0];
                    Logger.debug("SetupWebViewClient", "shouldOverrideUrlLoading", "baseURL=");
                    // The base URL itself is the default, so with nothing stored the comparison
                    // matches and the cache is kept.
                    String lastURL = session.getPreference("pref:lastSetupRedirectURL", baseURL);

                    if (!baseURL.equalsIgnoreCase(lastURL))
                    {
                        // clear the cache
                        Logger.info("SetupWebViewClient", "shouldOverrideUrlLoading", "clearing cache");
                        clearCache(true);
                    }
                    else
                    {
                        // The preference is written only when the URLs already match; after a
                        // mismatch the cache is cleared but the old value is kept.
                        session.setPreference("pref:lastSetupRedirectURL", baseURL);
                    }
                }
                execute = super.shouldOverrideUrlLoading(view, url);
            }
            return execute;
        }
    }
}
