/*
 * Checks that a hub which refuses requests without a token gets one through the account signed in
 * beforehand, and that the licence prompt which follows is kept by the hub. setUp starts the cloud
 * and a token-needing hub and takes the app's Session. The test signs in first, then opens the
 * connecting, login and login selector screens one after another, each from the intent its
 * predecessor started. It then returns the login result to the connecting screen to reach the
 * licence dialog. tearDown signs out and closes both servers.
 */
package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * The hub connected from the app's start refuses the app's requests for want of a token; the
 * sign-in that the connecting screen opens gets it from the cloud (at the auth base the app took
 * from discovery) with the account signed in earlier. Then the home screen asks to accept the
 * cloud's newer licence, whose link opens the licence page at the address of the cloud's
 * discovery; the hub keeps the acceptance, and the home screen built again asks no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class HubTokenJobTest {
    private CloudStandIn cloud;
    private HubStandIn hub;
    private Session session;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        hub = CloudTestSupport.startHubNeedingToken();
        // The cast holds only because the configured test application is a Session.
        session = (Session) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // AccountManager is reached through getInstance, so signing out here keeps this test's
        // account from carrying into the next test.
        AccountManager.getInstance().signOut();
        CloudTestSupport.closeAll(hub, cloud);
    }

    @Test
    public void hubGetsItsTokenThroughTheKeptAccount() throws Exception {
        // Holds either the token or the error code, so the wait below ends on failure as well as
        // on success instead of running to its timeout.
        AtomicReference<Object> signedIn = new AtomicReference<>();
        AccountManager.getInstance().signIn(new UserInfo("owner@example.com", "owner-2468", true),
                new ResultCallback<AccountToken>() {
                    @Override
                    public void onSuccess(AccountToken result) {
                        signedIn.set(result);
                    }

                    @Override
                    public void onError(AuthErrorCode errorCode, String errorMessage) {
                        signedIn.set(errorCode);
                    }
                });
        waitFor("the earlier sign-in", () -> signedIn.get() != null);

        // Each screen is opened from the intent the one before it started, in the order the app
        // itself would follow.
        ConnectingToHubActivity connecting = CloudTestSupport.connectingFromTheStart();
        ShadowActivity.IntentForResult request = CloudTestSupport.loginRequest(connecting);
        LoginActivity login = CloudTestSupport.open(LoginActivity.class, request.intent);
        LoginSelectorActivity selector = CloudTestSupport.open(LoginSelectorActivity.class,
                shadowOf(login).getNextStartedActivity());
        // The selector finishing without any input shows that it picked up the account signed in
        // above.
        waitFor("the kept account", selector::isFinishing);
        // Login finishes only after the hub token has been fetched, so the result code and token
        // can be checked only after this wait.
        waitFor("the hub token", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        HubInfo hubInfo = session.getActiveHub().getHubInfo();
        assertNotNull(hubInfo.getAuthToken());
        assertEquals("hub-secret-19340001", hubInfo.getHubSecret());

        // Handing the login result back to the connecting screen leads on to the home screen and
        // its licence prompt.
        CloudTestSupport.backToConnecting(connecting, request, login);
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        // the prompt's link, tapped, opens the licence page at the cloud discovery's address
        TextView message = licence.findViewById(R.id.message);
        Spanned shown = (Spanned) message.getText();
        // Takes the first clickable span; the next assertion checks that it covers exactly the
        // link's words.
        ClickableSpan link = shown.getSpans(0, shown.length(), ClickableSpan.class)[0];
        assertEquals("the new agreement", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());
        link.onClick(message);
        // The link starts its page from the application context, so the intent is read from the
        // Session's shadow rather than from an activity.
        SoftwareLicenceAgreementActivity page = CloudTestSupport.open(SoftwareLicenceAgreementActivity.class,
                shadowOf(session).getNextStartedActivity());
        // The address is built from the cloud's own base, which shows that the app used the
        // address it took from discovery.
        assertEquals(cloud.httpBase() + "/pages/sla?lang=en",
                shadowOf((WebView) page.findViewById(R.id.sla_WebView)).getLastLoadedUrl());
        // OK should send the hub an updatesla request, awaited here for up to 10000 ms.
        licence.findViewById(R.id.ok).performClick();
        assertNotNull(hub.awaitRequest("setup.account?updatesla", 10000));
        // The wait ends once the app's config holds an acceptance value other than this fixed one,
        // which means the config was read again after the hub kept the acceptance.
        waitFor("the config with the acceptance", () -> !session.getConfigManager().getSla()
                .optString("latestSLAAcceptedDate").equals("/Date(1700000000000+0000)/"));
        CloudTestSupport.open(HomeContainerActivity.class, new Intent(connecting, HomeContainerActivity.class));
        assertFalse(licence.isShowing());
    }
}
