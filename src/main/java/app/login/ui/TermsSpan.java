/*
 * Clickable text span that opens the terms of use URL from the client config in a
 * TermsWebViewFragment, replacing the current fragment under the LogInSelector tag.
 */
package app.login.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.amazon.AmazonAuthorizationClient;
import app.log.DebugLog;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class TermsSpan extends ClickableSpan {
    public final LoginSelectorFragment fragment;
    public final int color;

    public TermsSpan(LoginSelectorFragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        String termsUseUrl = AmazonAuthorizationClient.config.getTermsUseUrl();
        // The fragment's listener must be a LoginSelectorActivity, since the replacement goes
        // through it.
        LoginSelectorActivity activity = (LoginSelectorActivity) this.fragment.listener;
        DebugLog.e("LoginSelectorActivity", "showTermsWebViewScreen", "Launching TermsWebViewScreen");
        TermsWebViewFragment webViewFragment = new TermsWebViewFragment();
        webViewFragment.type = 0;
        webViewFragment.url = termsUseUrl;
        activity.replaceFragment(webViewFragment, true, "LogInSelector");
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Color is set after super so the span's own color wins over the default link color.
        super.updateDrawState(ds);
        ds.setColor(this.color);
    }
}
