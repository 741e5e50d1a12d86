package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.SDKConstants;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Switching an IP device that the hub cannot reach to infrared. After repeated failed
 * commands the speaker's screen offers the switch; the hub keeps it, the app reads the hub's new
 * config, and the speaker's commands then go through. The screen's link hands the browser the
 * cloud's page on it.
 */
@RunWith(RobolectricTestRunner.class)
public class IPToIRJobTest {

    private HubStandIn standIn;
    private CloudStandIn cloud;

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
        cloud.stop();
    }

    @Test
    public void unreachableSpeakerSwitchesToInfrared() throws Exception {
        cloud = CloudTestSupport.startCloud();
        standIn = HubScreensSupport.connectPhone(IPDevicePairingJobTest.speaker("reachable", false));
        DeviceOrderedCommandsActivity speaker = IPDevicePairingJobTest.speakerScreen();
        IPDevicePairingJobTest.press(speaker.findViewById(R.id.sonos_play));
        IPDevicePairingJobTest.press(speaker.findViewById(R.id.sonos_play));
        IPToIRActivity toIr = Robolectric.buildActivity(IPToIRActivity.class, IPDevicePairingJobTest.next(IPToIRActivity.class)).setup().get();
        // "Learn more about it" opens the cloud's page on network and infrared control in the
        // browser (the screens started before it, this one again among them, are passed over)
        IPDevicePairingJobTest.touchWords(toIr.findViewById(R.id.ip_ir_learn_more));
        Intent learn;
        while ((learn = shadowOf(toIr).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(learn.getAction())) {
            // not the link's
        }
        assertNotNull("the link opened no page", learn);
        assertTrue(CloudTestSupport.page(learn.getDataString()).contains("Network or infrared"));
        toIr.findViewById(R.id.ip_ir_change).performClick();
        HubJobs.await("the switch kept and synced", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return toIr.isFinishing();
        });
        // the hub announces its new config; the app reads it again and holds the speaker on infrared
        HubJobs.await("the app's speaker on infrared", 10000, () -> (((Session) toIr.getApplication()).getActiveHub()
                .getConfigManager().getHEDeviceFromId("41000003").getTransport() & SDKConstants.IP_TRANPOSRT) == 0);
        // the hub now sends the speaker's commands: Play reaches it and the button offers pause
        IPDevicePairingJobTest.press(speaker.findViewById(R.id.sonos_play));
        HubJobs.await("the speaker to play", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            ImageView play = speaker.findViewById(R.id.sonos_play);
            return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.control_pause;
        });
    }
}
