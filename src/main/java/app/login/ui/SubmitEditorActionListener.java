/*
 * Lets the keyboard's done action submit the login form. The form is validated and signed in
 * first, then the keyboard is hidden through the activity, which must be a LoginSelectorActivity.
 */
package app.login.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class SubmitEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginForm host;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning true consumes the done action, and other actions are passed on.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            int mode = LoginForm.MODE;
            host.validateAndSignIn();
            ((LoginSelectorActivity)host.activity).hideKeyboard();
            return true;
        }

        return false;
    }

    public SubmitEditorActionListener(LoginForm loginForm) {
        host = loginForm;
    }
}
