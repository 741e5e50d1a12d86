/*
 * Robolectric test of signing out from the setup page. After signing in from the app's start, the
 * test opens the menu and picks Harmony setup and then editing of devices and activities, which
 * opens BrowserActivity. It then plays the page's part by passing messages to the session's
 * JavaScript interface. The first message asks for the sign-out, which must reach the cloud and
 * clear both the AccountManager token and the lipClient preferences. The second asks for access
 * again, which must open LoginSelectorActivity.
 */
package com.garnelix.harmonyhub.ui;

import static com.garnelix.harmonyhub.common.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * With the hub connected from the app's start and the account signed in on the sign-in that
 * the hub's ask for a token opened, signing out (invalidateLipAccess of the setup page that the
 * menu's Harmony setup opens) drops the account at the account service and here, and asks for
 * sign-in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class SignOutJobTest {
    private CloudStandIn cloud;
    private HubStandIn hub;
    private Session session;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        hub = CloudTestSupport.startHubNeedingToken();
        session = (Session) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.closeAll(hub, cloud);
    }

    private void pageAsks(String what) throws Exception {
        String request = "{\"type\":\"request\",\"id\":\"7\",\"data\":{\"what\":\"" + what + "\"}}";
        session.getJavaScriptInterface().onResponseReceived(URLEncoder.encode("hsdk://" + request, "UTF-8"));
    }

    @Test
    public void signOutClearsTheAccountAndTheNextAskShowsSignIn() throws Exception {
        // The screen the app shows after sign-in; the sign-in screen requested at the end is
        // started from this screen.
        Activity screen = CloudTestSupport.signInFromTheStart("owner@example.com", "owner-2468");
        assertNotNull(AccountManager.getInstance().getCurrentToken());
        // the setup page, opened from the menu's Harmony setup, asks for the sign-out
        HomeContainerActivity home = CloudTestSupport.opened(HomeContainerActivity.class);
        // The left layout of the home title bar opens the menu.
        TabletJobs.tap(home.getHomeTitleBar().getLeftLayout());
        MenuActivity menu = CloudTestSupport.open(MenuActivity.class, shadowOf(home).getNextStartedActivity());
        SettingsJobs.pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_HarmonySetup));
        SettingsJobs.pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_EditDevicesAndActivities));
        // peekNextStartedActivity checks the started screen without removing it, so the next line
        // can still take the same intent to build it.
        assertEquals(BrowserActivity.class.getName(), shadowOf(menu).peekNextStartedActivity().getComponent().getClassName());
        CloudTestSupport.open(BrowserActivity.class, shadowOf(menu).getNextStartedActivity());

        pageAsks("invalidateLipAccess");

        // The sign-out finishes asynchronously, so the test waits for its request to reach the
        // cloud before checking the local state.
        waitFor("the sign-out", () -> cloud.requests.contains("POST /identity/signout"));
        assertNull(AccountManager.getInstance().getCurrentToken());
        // The whole lipClient preferences file is emptied, not just the token.
        assertTrue(session.getSharedPreferences("lipClient", Context.MODE_PRIVATE).getAll().isEmpty());

        pageAsks("lipAccess");
        // Polls with peek, so the intent stays queued for getNextStartedActivity on the next line.
        waitFor("the sign-in screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginSelectorActivity.class.getName(), next.getComponent().getClassName());
    }
}
