package app.login.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

/**
 * The keyboard's done action submits the form.
 */
public final class SubmitEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginForm host;

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE; returning true consumes it, and other actions are
        // passed on.
        if (6 == actionId) {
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
