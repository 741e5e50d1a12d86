/*
 * Toggles whether the login form's password is shown. The toggle view's tag holds the current
 * visibility as a Boolean and must be set before the first click, or unboxing it fails.
 */
package app.login.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garnelix.harmonyhub.R;

public final class PasswordToggleListener implements View.OnClickListener {
    public final LoginForm host;

    @Override
    public void onClick(View view) {
        boolean currentlyVisible = ((Boolean) host.passwordToggle.getTag());
        final View passwordToggle = host.passwordToggle;
        final boolean newState = !currentlyVisible;

        // The tag flips even when the field is empty, but the input type and icon change only when
        // there is text. For example, with the tag false and an empty field, a click sets the tag
        // to true, and a later click with text hides the password.
        if (!TextUtils.isEmpty(host.passwordField.getText())) {
            if (newState) {
                host.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The typeface is set again after each input type change so both modes use the
                // form's font.
                host.passwordField.setTypeface(host.fontSource.getTypeface());
                if (!host.compactLayout) {
                    passwordToggle.setBackgroundResource(R.drawable.show);
                    passwordToggle.setAlpha(0.4f);
                } else {
                    passwordToggle.setBackgroundResource(R.drawable.hide);
                }
            } else {
                host.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                host.passwordField.setTypeface(host.fontSource.getTypeface());
                if (!host.compactLayout) {
                    passwordToggle.setAlpha(1f);
                }
                passwordToggle.setBackgroundResource(R.drawable.show);
            }
            final EditText passwordField = host.passwordField;
            // Moves the cursor back to the end of the text after the input type change.
            passwordField.setSelection(passwordField.length());
        }
        host.passwordToggle.setTag(newState);
    }

    public PasswordToggleListener(LoginForm form) {
        host = form;
    }
}
