package com.garnelix.harmonyhub.appCompatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.AppUpgradeActivity;
import com.garnelix.harmonyhub.ui.FirstStartJobTest;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cloud.CloudStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * From its start, the app loads the cloud's discovery list and reads its compatibility
 * answer; an app version below the minimum for this Android level leaves only the upgrade screen
 * (one at or above it goes on: the stand-in's own data, on which the other jobs start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCompatibilityJobTest {

    private CloudStandIn cloud;
    private ActivityController<HarmonyMainActivity> main;

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        if (cloud != null) cloud.stop();
    }

    /** The cloud stand-in with its own data, but this minimum app version for this Android level. */
    private void startCloud(String minAppVersion) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                new File(CloudStandIn.HOME, "cloud-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject minimum = new JsonObject();
        minimum.addProperty("min_app_version", minAppVersion);
        data.getAsJsonObject("appCompatibility").getAsJsonObject("android").getAsJsonObject("version_check")
                .add(String.valueOf(SDKManager.deviceOSVersion), minimum);
        File file = File.createTempFile("cloud-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        cloud = new CloudStandIn(file).start(8480, 8443);
    }

    /** The app from its launcher to its first screen after the splash (the welcome screen). */
    private HarmonyMainActivity startApp() {
        // animation frames follow the clock: the welcome screen's button animations restart each other
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, FirstStartJobTest.launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main = Robolectric.buildActivity(HarmonyMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return main.get();
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tooOldAppLeavesOnlyTheUpgradeScreen() throws Exception {
        startCloud("99.0");
        HarmonyMainActivity app = startApp();

        await("the upgrade screen", app::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.isFinishing());
        assertTrue(cloud.requests.contains("GET /appcompat"));

        AppUpgradeActivity upgrade = Robolectric.buildActivity(AppUpgradeActivity.class, next).setup().get();
        assertEquals(upgrade.getString(R.string.force_app_grade_msg),
                ((TextView) upgrade.findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt1)).getText().toString());
        upgrade.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("com.garnelix.harmonyhub"));
        assertTrue(upgrade.isFinishing());
    }
}
