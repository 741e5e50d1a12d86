/*
 * Builds SoftwareUpdateActivity fresh for each scenario through one helper that passes the
 * LCD-remote flag as an extra, then reads the outcome through Robolectric's recorded result code
 * and result intent. Without an LCD remote, Later and Update now each finish the screen, with
 * opposite upgrade-now values. With one, the text holds one clickable link that opens a dialog,
 * and the got-it button finishes with no upgrade-now extra at all.
 */
package com.garnelix.harmonyhub.ui.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The software update screen offers the update; "Later" closes it without the upgrade,
 * "Update now" asks for it; a remote with a screen shows how to update it from a computer.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateJobTest {

    /**
     * setup() takes the activity through create, start and resume, and idling then runs work
     * posted during startup before callers look up views.
     */
    private static SoftwareUpdateActivity open(boolean lcdRemote) {
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), SoftwareUpdateActivity.class)
                .putExtra(SoftwareUpdateActivity.EXTRAS_HAS_LCD_REMOTE, lcdRemote);
        SoftwareUpdateActivity screen = Robolectric.buildActivity(SoftwareUpdateActivity.class, offer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void offeredUpdateIsDismissedOnLaterAndTakenOnUpdateNow() {
        SoftwareUpdateActivity later = open(false);
        View laterButton = later.findViewById(R.id.firmwareupdate_later);
        assertTrue(laterButton.isShown());
        assertEquals(View.GONE, later.findViewById(R.id.software_update_txt_view).getVisibility());
        laterButton.performClick();
        assertTrue(later.isFinishing());
        // Later still finishes with RESULT_OK, so the two buttons differ only in their extras.
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
        Intent result = shadowOf(later).getResultIntent();
        // The defaults are chosen opposite to the expected values: here false passes whether the
        // extra is absent or false, but the next line's default of true passes only if the flag is
        // present and false.
        assertFalse(result.getBooleanExtra(SoftwareUpdateFragment.EXTRAS_HAS_UPGRADE_NOW, false));
        assertFalse(result.getBooleanExtra(SoftwareUpdateActivity.EXTRAS_HAS_LCD_REMOTE, true));

        // A second activity is built, since the first one has already finished.
        SoftwareUpdateActivity now = open(false);
        now.findViewById(R.id.firmware_upgrade_now).performClick();
        assertTrue(now.isFinishing());
        // With a default of false, this passes only when the extra is present and true.
        assertTrue(shadowOf(now).getResultIntent().getBooleanExtra(SoftwareUpdateFragment.EXTRAS_HAS_UPGRADE_NOW, false));
    }

    @Test
    public void lcdRemoteLearnMoreShowsTheComputerUpdateDialog() {
        SoftwareUpdateActivity screen = open(true);
        TextView text = screen.findViewById(R.id.software_update_txt_view);
        Spanned shown = (Spanned) text.getText();
        // The spans are collected over the whole text, so exactly one clickable span may exist
        // anywhere in it.
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertTrue(shown.toString().endsWith(screen.getString(R.string.software_update_learn_more)));
        // The span is clicked directly instead of through a touch, so where it lies in the layout
        // does not matter.
        links[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.popup_list1)).getText().length() > 0);
        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        screen.findViewById(R.id.lcd_remote_gotit).performClick();
        assertTrue(screen.isFinishing());
        // get returns null for an absent key, so the upgrade-now extra must be missing, not merely
        // false.
        assertNull(shadowOf(screen).getResultIntent().getExtras().get(SoftwareUpdateFragment.EXTRAS_HAS_UPGRADE_NOW));
        // With a default of false, this passes only if the screen returns the LCD flag as true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(SoftwareUpdateActivity.EXTRAS_HAS_LCD_REMOTE, false));
    }
}
