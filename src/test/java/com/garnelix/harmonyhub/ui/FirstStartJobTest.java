/*
 * Walks the first launch. It finds the single launcher activity in the manifest, lets the splash
 * screen's timed move run, and builds the main screen from the intent the splash started, checking
 * the welcome buttons. The licence screen then gets a decline, which shows an error dialog and
 * leaves the screen open, and after that an accept, which finishes it with RESULT_OK.
 * launcherIntent is public and static so other tests can build the same launch intent.
 */
package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/**
 * The first start: the manifest's launcher is the splash screen, which moves on to the
 * welcome screen; the licence agreement lets only the user's accept through.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {

    /**
     * Asks the package manager for MAIN/LAUNCHER activities in the app's own package, requires
     * exactly one, and returns the intent aimed at that class explicitly.
     */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @Test
    public void splashMovesOnToWelcomeAndOnlyAcceptPassesTheLicence() {
        // animation frames follow the clock, so the welcome screen's animations end
        ShadowChoreographer.setPaused(true);
        Intent launch = launcherIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds of main-looper time let the splash's delayed start of the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HarmonyMainActivity.class.getName(), next.getComponent().getClassName());
        // The splash marks this start as the first launch, and the main screen shows the welcome
        // buttons for it.
        assertTrue(next.getBooleanExtra("key:isInitialLaunch", false));
        assertTrue(splash.isFinishing());
        Activity welcome = Robolectric.buildActivity(HarmonyMainActivity.class, next).setup().get();
        // Three seconds let the welcome screen's animations finish before its buttons are looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(welcome.findViewById(R.id.WELCOME_Setup));
        assertNotNull(welcome.findViewById(R.id.WELCOME_ConnectHub));

        // Built alone, with no intent, since only its buttons and result are checked.
        Activity licence = Robolectric.buildActivity(SoftwareLicenceAgreementActivity.class).setup().get();
        licence.findViewById(R.id.decline_btn).performClick();
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(declined);
        assertEquals(licence.getString(R.string.sla_decline_error),
                ((TextView) declined.findViewById(android.R.id.message)).getText().toString());
        // Declining only shows the dialog; the screen stays open and its result is still
        // RESULT_CANCELED.
        assertFalse(licence.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(licence).getResultCode());

        // The dialog is dismissed first so the accept button is pressed with no dialog showing.
        declined.dismiss();
        licence.findViewById(R.id.accept_btn).performClick();
        assertTrue(licence.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(licence).getResultCode());
    }
}
