/*
 * Stand-in for the maker's sign-in library (not served): the e-mail and password form of its login
 * screen. The listeners of this package (PasswordToggleListener, SubmitEditorActionListener,
 * BackButtonListener) act on it; an empty or malformed e-mail and an empty password are refused
 * here, before anything is sent.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.lip.ui.login.BaseLoginFragment;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

public class LoginForm extends BaseLoginFragment {
    public static int MODE = 0;
    private static final String ARG_EMAIL = "email";

    public Activity activity;
    public EditText emailField;
    public EditText passwordField;
    public TextView fontSource;
    public View passwordToggle;
    public boolean compactLayout;
    private TextView errorView;
    private View signInButton;

    public static LoginForm newInstance(String email) {
        LoginForm form = new LoginForm();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        form.setArguments(args);
        return form;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lip_login_form, container, false);
        emailField = view.findViewById(R.id.lip_email);
        passwordField = view.findViewById(R.id.lip_password);
        fontSource = emailField;
        passwordToggle = view.findViewById(R.id.lip_password_toggle);
        errorView = view.findViewById(R.id.lip_error);
        signInButton = view.findViewById(R.id.lip_sign_in);
        compactLayout = getResources().getConfiguration().smallestScreenWidthDp < 600;
        String email = getArguments() != null ? getArguments().getString(ARG_EMAIL) : null;
        if (email != null) {
            emailField.setText(email);
        }
        passwordToggle.setTag(Boolean.FALSE);
        passwordToggle.setOnClickListener(new PasswordToggleListener(this));
        passwordField.setOnEditorActionListener(new SubmitEditorActionListener(this));
        view.findViewById(R.id.lip_back).setOnClickListener(new BackButtonListener(this));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSignIn();
            }
        });
        return view;
    }

    public void validateAndSignIn() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.LOGIN_Invalid_Email));
        } else if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.lip_enter_password));
        } else {
            errorView.setVisibility(View.GONE);
            ((LoginSelectorActivity) activity).signIn(email, password);
        }
    }

    public void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public void setBusy(boolean busy) {
        signInButton.setEnabled(!busy);
    }
}
