package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hubstandin.HubStandIn;

/**
 * Job 2, a later start: with the hub of the last run stored in the preferences, the splash screen
 * restores it and moves on to connecting to it; the hub stand-in receives the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStartJobTest.RememberedHubSession.class)
public class LaterStartJobTest {

    private static HubStandIn hub;

    /** The app as a later run finds it: the preferences of the first run hold the hub. */
    public static class RememberedHubSession extends Session {
        @Override
        public void onCreate() {
            Type mapType = new TypeToken<Map<String, Object>>() { }.getType();
            Map<String, Object> discovered = new Gson().fromJson(hub.hubInfo(), mapType);
            getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                    .putString("pref:HubType", (String) discovered.get("hubId"))
                    .putString("pref:HubJSON", new HubInfo(discovered).toJSON().toString())
                    .putBoolean("showFirstTime", false)
                    .commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startHub() throws Exception {
        hub = HubStandIn.start();
    }

    @AfterClass
    public static void stopHub() {
        hub.stop();
    }

    @Test
    public void splashConnectsToTheRememberedHub() throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                FirstStartJobTest.launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConnectingToHubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("connection_type", -1));
        assertEquals(hub.hubInfo().get("uuid").getAsString(),
                ((Session) splash.getApplication()).getActiveHub().getHubInfo().getUID());
        assertNotNull("the hub stand-in got no request", hub.awaitRequest("", 10000));
    }
}
