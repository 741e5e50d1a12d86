package com.garnelix.harmonyhub.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.FirstStartJobTest;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cloud.CloudStandIn;

/** Starts the cloud stand-in for a test, takes the app's route to a connected hub and waits for the app's answers. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /**
     * The cloud stand-in on the ports that the app's own data names (8480, 8443), with the
     * settings that point this machine's fixed addresses at the stand-ins: hub discovery and the
     * sign-in library's account service.
     */
    public static CloudStandIn startCloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn().start(8480, 8443);
        HubScreensSupport.probeThisMachine();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString("pref:AccountServerAddress", cloud.httpsBase() + "/").commit();
        return cloud;
    }

    /** The screens a route opened, until closeAll. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Ends the screens the route opened and the app's hub connection (HubScreensSupport.close). */
    public static void closeAll() throws Exception {
        ActivityController<?>[] screens = opened.toArray(new ActivityController<?>[0]);
        opened.clear();
        HubScreensSupport.close(screens);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * The app's start (a start after a first connection) up to the hub list, which lists the hub
     * stand-in; picking it connects to it (its auth base taken from the cloud's discovery list on
     * the way) and opens the home screen. Returns the connecting screen.
     */
    public static ConnectingToHubActivity connectFromTheStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
        HubScreensSupport.bindHarmonyService();
        Activity splash = open(SplashActivity.class, FirstStartJobTest.launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HarmonyMainActivity main = open(HarmonyMainActivity.class, shadowOf(splash).getNextStartedActivity());
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        waitFor("the hub in the hub list", () -> hubs.getAdapter() != null && hubs.getAdapter().getCount() > 0);
        hubs.performItemClick(null, 0, 0);
        ConnectingToHubActivity connecting = open(ConnectingToHubActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor("the home screen", () -> shadowOf(connecting).peekNextStartedActivity() != null);
        Intent home = shadowOf(connecting).getNextStartedActivity();
        assertEquals(HomeContainerActivity.class.getName(), home.getComponent().getClassName());
        open(HomeContainerActivity.class, home);
        return connecting;
    }

    /**
     * The sign-in screen that the app opens when the connected hub asks for a token (as
     * GlobalUIListener does on the hub's 401.1), started from the given screen for its result.
     */
    public static ShadowActivity.IntentForResult askForSignIn(Activity screen) {
        Session session = (Session) screen.getApplication();
        session.getGlobalUIListener().showLogin(session.getActiveHub().getHubInfo(), false);
        return loginRequest(screen);
    }

    /** The sign-in screen that the screen started for its result, once it has (the screens it started before it are passed). */
    public static ShadowActivity.IntentForResult loginRequest(Activity screen) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).peekNextStartedActivityForResult()) != null
                && !LoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
            shadowOf(screen).getNextStartedActivityForResult();
        }
        return next;
    }

    /**
     * Runs the main looper, its clock going on with the time, until the condition holds (network
     * answers come from other threads, the app's timeouts from the looper).
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
