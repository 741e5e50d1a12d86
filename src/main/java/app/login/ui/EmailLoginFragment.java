/*
 * Shows the email sign-in waiting screen with the user's address and resend, cancel and back
 * buttons, and drives a TimeoutHandler with messages. Message 2000 is scheduled five seconds after
 * each resume and removed on cancel and stop, and message 2001 is sent at once by resend. The host
 * must implement UserLoginInfoListener and, for onCreateView, be a LoginSelectorActivity. The
 * handler and progress dialog are created in onCreateView, so the later lifecycle methods rely on
 * the view having been created.
 */
package app.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.lip.ui.common.CustomTitleBar;
import com.garnelix.lip.ui.login.BaseLoginFragment;
import com.garnelix.lip.ui.login.LoginSelectorActivity;
import com.garnelix.lip.ui.login.UserLoginInfoListener;

import timeout.TimeoutHandler;
import progressdialog.FullScreenProgressDialog;

public class EmailLoginFragment extends BaseLoginFragment {
    public static final int INITIAL = 0;

    public UserLoginInfoListener listener;
    public FullScreenProgressDialog progressDialog;
    public TimeoutHandler handler;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is rethrown with a message naming the required interface, so a wrong host
            // fails at attach time instead of on first use.
            listener = (UserLoginInfoListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement UserLoginInfoListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View emailLoginFragmentView = inflater.inflate(R.layout.res_getter_var, container, false);

        final String emailAddress = ((LoginSelectorActivity) getActivity()).loginInfo.getEmail();
        ((Button) emailLoginFragmentView.findViewById(R.id.resend)).setOnClickListener(new ResendClickListener(this));
        ((Button) emailLoginFragmentView.findViewById(R.id.cancelLoginButton)).setOnClickListener(new CancelLoginClickListener(this));
        ((TextView) emailLoginFragmentView.findViewById(R.id.email_address)).setText(emailAddress);

        progressDialog = new FullScreenProgressDialog(getActivity(), false);
        progressDialog.setCancelable(false);
        final CustomTitleBar header = (CustomTitleBar) emailLoginFragmentView.findViewById(R.id.header);
        if (getResources().getBoolean(R.bool.tablets_render)) {
            header.setTitle(getString(R.string.login));
        }
        header.setLeftButton(R.drawable.settings_back, new BackClickListener(this));
        handler = new TimeoutHandler(this);
        return emailLoginFragmentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed together with the view so it does not outlive the screen it
        // belongs to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing first keeps a single pending 2000 message. For example, a resume at 0 s and
        // another at 3 s deliver it once, at 8 s, instead of twice.
        handler.removeMessages(2000);
        handler.sendEmptyMessageDelayed(2000, 5000);
    }

    @Override
    public final void onStop() {
        handler.removeMessages(2000);
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
