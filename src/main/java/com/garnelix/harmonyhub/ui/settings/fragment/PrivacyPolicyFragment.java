/*
 * Shows the privacy policy in a WebView inside the settings screens. When the view is created, the
 * WebView is set up with JavaScript and automatic image loading and a client that keeps every
 * navigation inside it. The URL then comes from the active hub's discovery server, and if that is
 * empty a resource string formatted with the current language is used instead. Back pops this
 * fragment off the back stack, and close finishes the whole activity.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class PrivacyPolicyFragment extends BaseFragment {
    private View mHeader;
    private TextView mHeaderText;
    /**
     * Used by getPrivacyUrl, so it must be set before that method runs.
     */
    private WebView privacyPol;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // No extras are given to default ViewModel creation.
        return Empty.INSTANCE;
    }

    @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater ,container, savedInstanceState);
        final View view = inflater.inflate(R.layout.settings_privacy_policy, container,false);
        mHeader =   view.findViewById(R.id.header_menu);
        mHeaderText =   (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
        mHeaderText.setText(getResources().getString(R.string.PRIVPOLY_Title));
        privacyPol = (WebView) view.findViewById(R.id.PRIVPOLY_WebView);
        WebSettings webSettings= privacyPol.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        privacyPol.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Without this client, link taps would go to the system and could open an outside browser.
        privacyPol.setWebViewClient(new WebBrowser());
        // Must come after privacyPol is assigned and configured, since the method loads into it at
        // once.
        getPrivacyUrl();
        ImageView backImg   = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.TITLE_MenuClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

        return view;
    }

    private void getPrivacyUrl(){
        IHub mhub = mSession.getActiveHub();
        String DiscServer = mhub.getHubInfo().getDiscoveryServerUri();
        String privacyUrl = mSession.getDiscoveryItem(DiscServer, "PrivacyPolicy/PrivacyPolicyUri");
        // TextUtils.isEmpty is true for both null and "", so a missing discovery entry falls back
        // to the bundled URL with the language code filled in.
        if (!TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = Utils.createURL(privacyUrl, Utils.getLanguage());
            privacyPol.loadUrl(privacyUrl);
        } else {
            privacyPol.loadUrl(getString(R.string.PRIVPOLY_URL, Utils.getLanguage()));
        }
    }

    /**
     * Loads each requested URL in the same WebView and returns true so the system does not handle
     * the navigation; the private constructor limits creation to the enclosing fragment.
     */
    public class WebBrowser extends WebViewClient {
        private WebBrowser() {}

        /**
         * Android N and later call this overload with a WebResourceRequest.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * Older platforms call only this String overload, so both overloads are needed to cover
         * every API level.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
