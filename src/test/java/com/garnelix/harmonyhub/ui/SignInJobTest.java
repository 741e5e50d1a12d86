/*
 * Robolectric test of signing in when the connected hub asks for a token. Each test gets a new
 * cloud and a hub that needs a token. tearDown signs out of the AccountManager singleton before
 * closing both servers, so no token is left for the next test. The test follows the connecting
 * screen's login request into LoginActivity and then LoginSelectorActivity, submits bad input and
 * then the right credentials, and hands the login result back to the connecting screen.
 */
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
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * Sign in for the hub connected from the app's start (hub list, connecting screen), which
 * refuses the app's requests for want of a token, so the connecting screen opens sign-in: empty
 * fields and a wrong password are refused, the right one signs in against the cloud stand-in, the
 * hub's token is exchanged at the hub's auth base and with it the hub answers and home opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class SignInJobTest {
    private CloudStandIn cloud;
    private HubStandIn hub;
    /**
     * The application object cast to Session, used to read the stored account token and the active
     * hub.
     */
    private Session session;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        hub = CloudTestSupport.startHubNeedingToken();
        session = (Session) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // AccountManager.getInstance() returns an object that outlives this test's activities, so
        // its account is cleared here.
        AccountManager.getInstance().signOut();
        CloudTestSupport.closeAll(hub, cloud);
    }

    private static String error(LoginSelectorActivity selector) {
        TextView error = selector.findViewById(R.id.lip_error);
        // Returns null while the error view is hidden, so text left over in a hidden view never
        // counts as an error.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void wrongPasswordIsRefusedTheRightOneSignsInAndTheHubTokenIsExchanged() throws Exception {
        ConnectingToHubActivity connecting = CloudTestSupport.connectingFromTheStart();
        ShadowActivity.IntentForResult loginRequest = CloudTestSupport.loginRequest(connecting);
        // The hub has received no request before sign-in.
        assertTrue(hub.received().isEmpty());
        LoginActivity login = CloudTestSupport.open(LoginActivity.class, loginRequest.intent);
        LoginSelectorActivity selector = CloudTestSupport.open(LoginSelectorActivity.class,
                shadowOf(login).getNextStartedActivity());

        // An empty email is refused with the invalid-email message, and an empty password on the
        // next line with its own message.
        CloudTestSupport.submit(selector, "", "owner-2468");
        assertEquals(selector.getString(R.string.LOGIN_Invalid_Email), error(selector));
        CloudTestSupport.submit(selector, "owner@example.com", "");
        assertEquals(selector.getString(R.string.lip_enter_password), error(selector));
        // Neither empty-field case sent a sign-in request to the cloud.
        assertFalse(cloud.requests.contains("POST /identity/signin"));
        CloudTestSupport.submit(selector, "owner@example.com", "wrong-password");
        // The wrong password is rejected only after a request to the cloud, so the test waits for
        // the error to show instead of checking at once.
        waitFor("the rejection", () -> error(selector) != null);
        assertEquals(selector.getString(R.string.LOGIN_ErrorMsgNoMatch), error(selector));
        // After the rejection the selector stays open and no account token is stored.
        assertFalse(selector.isFinishing());
        assertNull(AccountManager.getInstance().getCurrentToken());

        CloudTestSupport.submit(selector, "owner@example.com", "owner-2468");
        // The selector finishing marks a successful sign-in; the token is then in AccountManager
        // and also saved as accountToken in the lipClient preferences.
        waitFor("sign-in", selector::isFinishing);
        assertNotNull(AccountManager.getInstance().getCurrentToken());
        assertNotNull(session.getSharedPreferences("lipClient", Context.MODE_PRIVATE).getString("accountToken", null));
        // Here LoginActivity finishing marks the end of the hub token exchange, which the POST to
        // /oauth2/token and the hub info checked below confirm.
        waitFor("hub token exchange", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(cloud.requests.contains("POST /oauth2/token"));
        HubInfo hubInfo = session.getActiveHub().getHubInfo();
        assertNotNull(hubInfo.getAuthToken());
        assertEquals("hub-secret-19340001", hubInfo.getHubSecret());

        // Hands the login result back to the connecting screen; the hub, whose token has now been
        // exchanged, then receives the statedigest get request.
        CloudTestSupport.backToConnecting(connecting, loginRequest, login);
        assertNotNull(hub.awaitRequest("statedigest?get", 10000));
    }
}
