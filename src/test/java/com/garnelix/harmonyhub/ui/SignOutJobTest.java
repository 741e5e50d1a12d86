package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import cloud.CloudStandIn;

/** Job: signing out (the setup page's invalidateLipAccess) drops the account and asks for sign-in again. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {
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
        cloud.stop();
    }

    private void pageAsks(String what) throws Exception {
        String request = "{\"type\":\"request\",\"id\":\"7\",\"data\":{\"what\":\"" + what + "\"}}";
        session.getJavaScriptInterface().onResponseReceived(URLEncoder.encode("hsdk://" + request, "UTF-8"));
    }

    @Test
    public void signOutClearsTheAccountAndTheNextAskShowsSignIn() throws Exception {
        AtomicReference<Object> signedIn = new AtomicReference<>();
        AccountManager.getInstance().signIn(new UserInfo("ada@example.com", "remote-1234", true),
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
        Map<String, Object> info = new HashMap<>();
        info.put("uuid", "uuid-17835412");
        info.put("remoteId", "17835412");
        info.put("hubId", "106");
        info.put("email", "ada@example.com");
        info.put("current_fw_version", "4.15.250");
        session.setActiveHub(SDKManager.getFactory().getHub(new HubInfo(info)));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        pageAsks("invalidateLipAccess");

        waitFor("the sign-out", () -> cloud.requests.contains("POST /identity/signout"));
        assertNull(AccountManager.getInstance().getCurrentToken());
        assertTrue(session.getSharedPreferences("lipClient", Context.MODE_PRIVATE).getAll().isEmpty());

        pageAsks("lipAccess");
        waitFor("the sign-in screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginSelectorActivity.class.getName(), next.getComponent().getClassName());
    }
}
