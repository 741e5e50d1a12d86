/*
 * Clickable text span that opens the privacy policy in a TermsWebViewFragment over the login
 * selector and draws its text in a fixed color.
 */
package app.login.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.amazon.AmazonAuthorizationClient;
import app.log.DebugLog;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class PrivacySpan extends ClickableSpan {
    public final LoginSelectorFragment fragment;
    public final int color;

    public PrivacySpan(LoginSelectorFragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        String privacyPolicyUrl = AmazonAuthorizationClient.config.getPrivacyPolicyUrl();
        LoginSelectorActivity activity = (LoginSelectorActivity) this.fragment.listener;
        DebugLog.e("LoginSelectorActivity", "showTermsWebViewScreen", "Launching TermsWebViewScreen");
        TermsWebViewFragment webViewFragment = new TermsWebViewFragment();
        // Type 1 marks the privacy page; TermsSpan uses 0 with the same fragment for the terms of
        // use.
        webViewFragment.type = 1;
        webViewFragment.url = privacyPolicyUrl;
        activity.replaceFragment(webViewFragment, true, "LogInSelector");
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Super applies the default link styling first, so setting the color afterwards overrides
        // the link color.
        super.updateDrawState(ds);
        ds.setColor(this.color);
    }
}
