/*
 * Turns a click into a back press on the login form's activity, which must be a
 * LoginSelectorActivity or the cast throws.
 */
package app.login.ui;

import android.view.View;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class BackButtonListener implements View.OnClickListener {
    public final LoginForm host;

    @Override
    public void onClick(View view) {
        ((LoginSelectorActivity) host.activity).onBackPressed();
    }

    public BackButtonListener(LoginForm loginForm) {
        host = loginForm;
    }
}
