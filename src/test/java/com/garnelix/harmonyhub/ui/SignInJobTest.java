package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.login.ui.LoginForm;
import cloud.CloudStandIn;

/** Job: sign in with e-mail and password from the sign-in screen, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private CloudStandIn cloud;
    private Session session;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        session = (Session) RuntimeEnvironment.getApplication();
        session.configureLip(cloud.httpsBase() + "/", "");
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().signOut();
        cloud.stop();
    }

    private ActivityController<LoginActivity> openLogin() {
        Intent intent = new Intent(session, LoginActivity.class)
                .putExtra("base_url", "https://" + cloud.httpsAuthority() + "/oauth2/token?")
                .putExtra("remoteId", "17835412");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private LoginSelectorActivity openForm(LoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginSelectorActivity.class.getName(), next.getComponent().getClassName());
        LoginSelectorActivity selector = Robolectric.buildActivity(LoginSelectorActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return selector;
    }

    private static void submit(LoginSelectorActivity selector, String email, String password) {
        LoginForm form = (LoginForm) selector.getSupportFragmentManager().findFragmentById(android.R.id.content);
        form.emailField.setText(email);
        form.passwordField.setText(password);
        form.getView().findViewById(R.id.lip_sign_in).performClick();
    }

    private static String error(LoginSelectorActivity selector) {
        TextView error = selector.findViewById(R.id.lip_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void goodPasswordSignsInKeepsTheTokenAndFinishesWithSuccess() throws Exception {
        ActivityController<LoginActivity> login = openLogin();
        LoginSelectorActivity selector = openForm(login.get());

        submit(selector, "ada@example.com", "remote-1234");

        waitFor("sign-in", selector::isFinishing);
        assertNotNull(AccountManager.getInstance().getCurrentToken());
        assertNotNull(session.getSharedPreferences("lipClient", Context.MODE_PRIVATE).getString("accountToken", null));
        waitFor("hub token exchange", login.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        assertTrue(cloud.requests.contains("POST /oauth2/token"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptyFieldsAreRefused() throws Exception {
        LoginSelectorActivity selector = openForm(openLogin().get());

        submit(selector, "", "remote-1234");
        assertEquals(selector.getString(R.string.LOGIN_Invalid_Email), error(selector));
        submit(selector, "ada@example.com", "");
        assertEquals(selector.getString(R.string.lip_enter_password), error(selector));
        assertTrue(cloud.requests.isEmpty());

        submit(selector, "ada@example.com", "wrong-password");
        waitFor("the rejection", () -> error(selector) != null);
        assertEquals(selector.getString(R.string.LOGIN_ErrorMsgNoMatch), error(selector));
        assertFalse(selector.isFinishing());
        assertNull(AccountManager.getInstance().getCurrentToken());
    }
}
