package com.garnelix.harmonyhub.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * The start (README): starts the hub and cloud stand-ins on 127.0.0.1, opens the manifest's
 * launcher activity under Robolectric and follows the screens the app opens by itself, printing
 * each one (activity and the texts it shows). Run with -Dtest=AppStart; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static HubStandIn hub;
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startStandIns() throws Exception {
        hub = HubStandIn.start();
        cloud = new CloudStandIn().start(8480, 8443);
    }

    @AfterClass
    public static void stopStandIns() {
        hub.stop();
        cloud.stop();
    }

    @Test
    public void start() {
        // animation frames follow the clock
        ShadowChoreographer.setPaused(true);
        // discovery asks the hub stand-in on this machine instead of the broadcast addresses
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE)
                .edit().putString("pref:DiscoveryProbeAddress", "127.0.0.1").commit();
        Intent intent = FirstStartJobTest.launcherIntent();
        // The walk ends when a screen starts no activity or after the eighth screen, so screens
        // that keep opening each other cannot loop forever.
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Activity activity = open(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("screen " + screen + ": " + activity.getClass().getName());
            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
            // This reads the earliest unread intent that the screen started, and only that one is
            // followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The class is looked up by the component's name, so every intent followed must name
            // an explicit component.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only whitespace are dropped; the others are stored trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the texts come out depth-first in layout
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
