/*
 * Shows the software licence agreement in a WebView and reports acceptance to the caller. onCreate
 * resolves the page URL from a discovery item, or falls back to a localized resource URL, then
 * loads it. Any link tapped inside the page opens in an external viewer instead of the WebView.
 * Accept returns RESULT_OK, back returns RESULT_CANCELED, and decline only shows an alert, so the
 * screen stays open. When opened from the connect flow, the accept and decline buttons are hidden
 * and the page is read-only. A non-cancelable progress dialog is dismissed when the page finishes
 * or any load error arrives.
 */
package com.garnelix.harmonyhub.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.setup.HubInfoHelper;

import alertdialog.AlertDialogHelper;
import progressdialog.FullScreenProgressDialog;

public class SoftwareLicenceAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public request code constant for starting this screen for a result.
     */
    public static final int REQUEST_CODE_SLA_SCREEN = 200;
    private static final String TAG = SoftwareLicenceAgreementActivity.class.getSimpleName();
    private FullScreenProgressDialog dialog;
    private boolean fromConnectFlow = false;
    private WebView softwareAgreementWebView;
    private Session session;
    private String url;

    /**
     * Both shouldOverrideUrlLoading overloads send navigations to ACTION_VIEW and return true, so
     * the WebView never follows a link itself. The older overload covers platforms before N, and
     * the request-based one covers N and later.
     */
    private void startWebView(final String url) {

        softwareAgreementWebView.loadUrl(url);
        softwareAgreementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Both error overloads dismiss the progress dialog, so a failed load does not
                // leave the screen blocked.
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
                dismissProgressDialog();
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                startActivity(intent);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissal is wrapped so a dismiss failure, for example after the window is gone,
                // does not crash the page callback.
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        softwareAgreementWebView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls from several callbacks
     * are harmless.
     */
    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * ViewModel factories receive an empty extras set instead of the default one.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = true;
        mShowMenu = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.softwarelicenceagreement);

        Bundle bundle = getIntent().getExtras();
        // Without extras the flag stays false, so the buttons are shown and the general discovery
        // URL is used.
        if (bundle != null) {
            fromConnectFlow = bundle.getBoolean("fromConnectFlow");
        }
        session = (Session) SDKManager.getContext();

        // The connect flow reads the SLA item from the active hub's discovery server; otherwise
        // the helper's discovery URL is used.
        url = session.getDiscoveryItem(fromConnectFlow ? session.getActiveHub().getHubInfo().getDiscoveryServerUri() : HubInfoHelper.getDiscoveryUrl(), "SLA/SLAUri");
        // An empty or missing discovery value falls back to the resource URL formatted with the
        // current language; otherwise the language is combined with the discovered URL.
        url = !TextUtils.isEmpty(url) ? Utils.createURL(url, Utils.getLanguage()) : getResources().getString(R.string.SOFTWARE_AGREEMENT_URL, Utils.getLanguage());

        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getColor(R.color.titlebar_bg_color)).setTitle(R.string.software_licence_agreement)
                    .setTitleColor(getColor(R.color.white)).setDividerLineColor(getColor(R.color.title_divider_line_bgcolor)).setLeftIcon(R.drawable.arrow_back_white).build();

        }

        setStatusBarColor(getColor(R.color.titlebar_bg_color));

        // All three views are hidden in the connect flow, so the listeners attached next can never
        // fire there.
        if (fromConnectFlow) {
            findViewById(R.id.accept_btn).setVisibility(View.GONE);
            findViewById(R.id.decline_btn).setVisibility(View.GONE);
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
        }

        // listeners for button's
        findViewById(R.id.accept_btn).setOnClickListener(this);
        findViewById(R.id.decline_btn).setOnClickListener(this);

        // Made non-cancelable so the user cannot dismiss it by hand; only the callbacks in
        // startWebView close it.
        dialog = new FullScreenProgressDialog(this, false);
        dialog.setCancelable(false);

        softwareAgreementWebView = findViewById(R.id.sla_WebView);
        startWebView(url);
    }

    /**
     * Shows the dialog only when it exists and is not already visible, updating its message first.
     */
    public void showProgressDialog(String message) {
        if (dialog != null && (!dialog.isShowing())) {
            dialog.setMessage(message);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // accept - return home screen
        if (id == R.id.accept_btn) {
            Log.d(TAG, " SLA accept button clicked");
            setResult(RESULT_OK);
            finish();

        // decline - clicked decline
        } else if (id == R.id.decline_btn) {
            Log.d(TAG, " decline button clicked");

            // Declining does not finish or set a result; the user must accept or go back.
            AlertDialogHelper ad = new AlertDialogHelper(this);
            ad.showAlert(getString(R.string.sla_decline_error));
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, " SLA back button clicked");
        setResult(RESULT_CANCELED);
        finish();
    }

}
