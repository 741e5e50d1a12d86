/*
 * Checks how the app starts when a hub from an earlier run is already stored in the preferences.
 * RememberedHubSession writes that hub, built by storedHub, into the preferences before the app's
 * own onCreate runs. Both tests pause the Choreographer and build SplashActivity from the launcher
 * intent. They then run the main looper for one second to get past the splash delay, and read the
 * activities that were started.
 */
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.Map;

import hubstandin.HubStandIn;

/**
 * A later start: with the hub of the last run stored in the preferences (the hub of the
 * hub stand-in's data file, as discovery found it), the splash screen restores it and moves on to
 * connecting to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStartJobTest.RememberedHubSession.class)
public class LaterStartJobTest {

    /**
     * Reloads the default config on every call, so each caller gets a fresh object. The
     * IOException is wrapped so that onCreate and assertion expressions can call this without
     * declaring it.
     */
    static JsonObject storedHub() {
        try {
            JsonObject hub = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG).getAsJsonObject("hub");
            // Adds the hub's address, as discovery would have found it.
            hub.addProperty("ip", HubStandIn.ADDRESS);
            return hub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app as a later run finds it: the preferences of the first run hold the hub. */
    public static class RememberedHubSession extends Session {
        @Override
        public void onCreate() {
            // The anonymous TypeToken subclass keeps the generic type, so Gson returns a
            // Map<String, Object>.
            Type mapType = new TypeToken<Map<String, Object>>() { }.getType();
            Map<String, Object> discovered = new Gson().fromJson(storedHub(), mapType);
            // commit() writes at once, and the preferences are written before super.onCreate(), so
            // the app finds them during its own start-up.
            getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                    .putString("pref:HubType", (String) discovered.get("hubId"))
                    .putString("pref:HubJSON", new HubInfo(discovered).toJSON().toString())
                    .putBoolean("showFirstTime", false)
                    .commit();
            super.onCreate();
        }
    }

    @Test
    public void splashConnectsToTheRememberedHub() {
        // With frames paused, only the explicit looper idling below moves the splash forward.
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                FirstStartJobTest.launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConnectingToHubActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra would read as -1 and fail the check.
        assertEquals(101, next.getIntExtra("connection_type", -1));
        assertEquals(storedHub().get("uuid").getAsString(),
                ((Session) splash.getApplication()).getActiveHub().getHubInfo().getUID());
    }

    @Test
    public void splashTurnedDuringItsDelayConnectsOnce() {
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                FirstStartJobTest.launcherIntent()).setup();
        // the phone is turned at once: the splash screen is ended and made anew
        splash.pause().stop().destroy();
        splash = Robolectric.buildActivity(SplashActivity.class, FirstStartJobTest.launcherIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int connecting = 0;
        // Drains every intent started through the application, which the destroyed splash and the
        // new one share.
        for (Intent next = shadowOf(splash.get().getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(splash.get().getApplication()).getNextStartedActivity()) {
            if (ConnectingToHubActivity.class.getName().equals(next.getComponent().getClassName())) {
                connecting++;
            }
        }
        // Exactly one start, so the destroyed splash's pending move does not connect a second
        // time.
        assertEquals(1, connecting);
    }
}
