/*
 * Shows the service terms page in a WebView with accept and decline buttons and a title-bar back
 * button. Accept hands the stored UserInfo to the activity's onTermsAccepted, decline opens a
 * DeclineDialogFragment, and back goes through CancelClickListener. The view is built in
 * onCreateView and the page is loaded in onActivityCreated. The WebView state is saved in
 * onSaveInstanceState, so a recreated fragment restores the page instead of loading it again. The
 * host must implement TermsConditionUiNavigationListener and be a LoginSelectorActivity.
 */
package app.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.common.CustomTitleBar;
import com.garnelix.lip.ui.login.BaseLoginFragment;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import app.amazon.AmazonAuthorizationClient;

import java.net.URI;
import java.util.ArrayList;

import views.DeclineDialogFragment;
import views.FragmentKeyListener;
import web.FragmentWebViewClient;

public class TermsFragment
        extends BaseLoginFragment
        implements View.OnClickListener {
    public TermsConditionUiNavigationListener navigationListener;
    public UserInfo userInfo;
    public WebView webView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // URI.create throws IllegalArgumentException when the configured terms URL is not a valid
        // URI.
        final URI uri = URI.create(AmazonAuthorizationClient.config.getSlaUrl());
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            if (uri != null) {
                // toASCIIString percent-encodes any non-ASCII characters before the URL is handed
                // to the WebView.
                webView.loadUrl(uri.toASCIIString());
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is rethrown with a message naming the required interface, so a wrong host
            // fails at attach time.
            navigationListener = (TermsConditionUiNavigationListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement TermsConditionUiNavigationListener");
        }

        getActivity();

    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id selects the action; clicks are ignored
        // while there is no navigation listener.
        if (view.getId() == R.id.acceptButton) {
            if (navigationListener != null) {
                ((LoginSelectorActivity) navigationListener).onTermsAccepted(userInfo);
            }
        } else if (view.getId() == R.id.declineButton) {
            if (navigationListener != null) {
                // The dialog is shown on the activity's fragment manager under the tag
                // "LoginSelectorActivity".
                final FragmentManager supportFragmentManager = ((LoginSelectorActivity) navigationListener).getSupportFragmentManager();
                // leftover of an inlined transaction setup whose result is unused
                supportFragmentManager.F();
                if (supportFragmentManager.p != null) {
                    final FragmentHostCallback<?> fragmentHost = supportFragmentManager.p;
                    fragmentHost.d.getClassLoader();
                }
                new ArrayList<>();
                (new DeclineDialogFragment()).show(supportFragmentManager, "LoginSelectorActivity");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View termsFragmentView = inflater.inflate(R.layout.account_auth_activity, container, false);
        ((CustomTitleBar) termsFragmentView.findViewById(R.id.header))
                .setLeftButton(R.drawable.settings_back, new CancelClickListener(this));
        final Button accept = (Button) termsFragmentView.findViewById(R.id.acceptButton);
        final Button decline = (Button) termsFragmentView.findViewById(R.id.declineButton);
        // Kept in a field because onActivityCreated and onSaveInstanceState use it after this
        // method returns.
        webView = ((WebView) termsFragmentView.findViewById(R.id.sla_WebView));
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Software rendering is requested for this WebView only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final FragmentWebViewClient client = new FragmentWebViewClient(this);
        webView.setWebViewClient(client);
        webView.setOnKeyListener(new FragmentKeyListener(this, 1));
        return termsFragmentView;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Guarded for the case where onCreateView has not yet assigned the WebView.
        if (webView != null) {
            webView.saveState(bundle);
        }
    }
}
