package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import cloud.CloudStandIn;

/** Job: a hub that needs an account token gets it from the cloud with the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class HubTokenJobTest {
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

    @Test
    public void hubGetsItsTokenThroughTheKeptAccount() throws Exception {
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
        info.put("host_name", "Living Room");
        info.put("email", "ada@example.com");
        info.put("current_fw_version", "4.15.250");
        info.put("base_url", cloud.httpsAuthority());
        HubInfo hubInfo = new HubInfo(info);
        IHub hub = SDKManager.getFactory().getHub(hubInfo);
        session.setActiveHub(hub);
        assertNull(hubInfo.getAuthToken());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        session.getGlobalUIListener().showLogin(hubInfo, false);

        Intent loginIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Intent selectorIntent = shadowOf(login).getNextStartedActivity();
        LoginSelectorActivity selector = Robolectric.buildActivity(LoginSelectorActivity.class, selectorIntent).setup().get();

        waitFor("the kept account", selector::isFinishing);
        waitFor("the hub token", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(hubInfo.getAuthToken());
        assertEquals("hub-secret-17835412", hubInfo.getHubSecret());
    }
}
