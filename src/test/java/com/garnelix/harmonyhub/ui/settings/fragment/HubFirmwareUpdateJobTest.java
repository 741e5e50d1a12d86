package com.garnelix.harmonyhub.ui.settings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tablet.ui.TabletSyncHubActivity;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * When the hub reports a newer firmware, the sync screen downloads and installs it,
 * showing the download's progress, and ends with the hub on the new version. (Without a newer
 * firmware the sync ends without a download: SyncJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class HubFirmwareUpdateJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    @Test
    public void newerFirmwareIsInstalledWithItsProgressShown() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // With 2000 bytes in total and 1000 per poll, the download advances in two steps, so 50 is
        // the only in-between percentage the screen can show.
        JsonObject firmware = new JsonObject();
        firmware.addProperty("newVersion", "4.15.600");
        firmware.addProperty("totalBytes", 2000);
        firmware.addProperty("bytesPerPoll", 1000);
        config.add("firmware", firmware);
        standIn = HubStandIn.start(config);
        IHub hub = SettingsJobs.connect();

        TabletSyncHubActivity sync = SettingsJobs.open(Robolectric.buildActivity(TabletSyncHubActivity.class));
        // Sets keep each distinct value once, however many polls see it, and their sorted text
        // makes the failure messages readable.
        final Set<Integer> progressShown = new TreeSet<>();
        final Set<String> stepsShown = new TreeSet<>();
        // Views are looked up again on every poll, and null or hidden ones are skipped, because
        // the sync screen can change its layout between steps.
        SettingsJobs.await("the update and the sync to end", 60000, () -> {
            ProgressBar download = sync.findViewById(R.id.FWDWN_ProgressBar);
            if (download != null && download.isShown()) progressShown.add(download.getProgress());
            TextView step = sync.findViewById(R.id.SYNCHUB_CurrentStep);
            if (step != null) stepsShown.add(step.getText().toString());
            return sync.isFinishing();
        });

        assertEquals(1035, org.robolectric.Shadows.shadowOf(sync).getResultCode());
        assertTrue(progressShown.toString(), progressShown.contains(50));
        assertTrue(stepsShown.toString(), stepsShown.contains(sync.getString(R.string.FWUPDATE_StepDownload)));
        assertEquals("4.15.600", standIn.settings.firmwareVersion());
        assertEquals("4.15.600", hub.getHubInfo().getFWVersion());
        assertEquals(1, standIn.settings.syncs());
    }
}
