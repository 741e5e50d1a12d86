/*
 * Click handler that forwards a back press to the presenter's listener, which must be a non-null
 * LoginSelectorActivity.
 */
package app.login.ui;

import android.view.View;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class BackClickListener2 implements View.OnClickListener {
    public final LoginPresenter presenter;
    public BackClickListener2(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        ((LoginSelectorActivity) this.presenter.listener).onBackPressed();
    }
}
