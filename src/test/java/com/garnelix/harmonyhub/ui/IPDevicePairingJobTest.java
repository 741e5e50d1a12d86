package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.tablet.fragment.IPInstructionActivity;

import com.google.gson.JsonObject;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pairing an IP device with its PIN. A speaker that needs a PIN turns its first command into
 * the PIN screen, where a wrong PIN is refused and the right one pairs it. The hub is connected
 * from the app's start with the cloud stand-in running, which serves the PIN screen's help page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class IPDevicePairingJobTest {

    private HubStandIn standIn;
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.closeAll(standIn, cloud);
    }

    /** The hub's data with the speaker in this state. */
    static JsonObject speaker(String key, boolean value) throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.getAsJsonObject("ipDevices").getAsJsonObject("41000003").addProperty(key, value);
        return config;
    }

    /** The speaker's screen: its device screen, opened as the devices list opens it. */
    static DeviceOrderedCommandsActivity speakerScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceOrderedCommandsActivity.class)
                .putExtra("com.garnelix.harmony.sdk.imp.Device", "41000003");
        DeviceOrderedCommandsActivity speaker = Robolectric.buildActivity(DeviceOrderedCommandsActivity.class, open).setup().get();
        HubJobs.await("the speaker's controls", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return speaker.findViewById(R.id.sonos_play) != null;
        });
        return speaker;
    }

    @Test
    public void speakerNeedingAPinPairsWithTheRightOne() throws Exception {
        cloud = CloudTestSupport.startCloud();
        standIn = HubStandIn.start(speaker("paired", false));
        CloudTestSupport.connectFromTheStart();
        DeviceOrderedCommandsActivity speaker = speakerScreen();
        press(speaker.findViewById(R.id.sonos_play));
        Intent toPairing = next(IPPairingActivity.class);
        IPPairingActivity pairing = Robolectric.buildActivity(IPPairingActivity.class, toPairing).setup().get();
        assertEquals("Pair Kitchen Speaker", pairing.getTitleBar().getTitleTextview().getText().toString());
        assertEquals("RINCON_5CAAFD000001", standIn.awaitRequest("startippair", 5000).params.get("uid").getAsString());

        // "Where do I find the PIN?" opens the speaker's instructions, the cloud's page with its FAQ entry
        touchWords(pairing.findViewById(R.id.ip_instruction_link_TextView));
        IPInstructionActivity help = Robolectric.buildActivity(IPInstructionActivity.class, next(IPInstructionActivity.class)).setup().get();
        WebView page = help.findViewById(R.id.web_view);
        HubJobs.await("the speaker's instructions", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(page).getLastLoadData() != null;
        });
        String shown = shadowOf(page).getLastLoadData().data;
        assertTrue(shown, shown.contains("put it in pairing mode") && shown.contains("Sonos Play:1</h2><p>Hold"));
        // once rendered, the page shows in the room from the screen's top to its Next (Robolectric
        // gives a WebView no size), and Next closes it
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        HubScreensSupport.pageReadable(page);
        assertTrue(page.isShown());
        assertEquals(HubScreensSupport.shown(help.findViewById(R.id.instruction_flipper)).top, HubScreensSupport.shown((View) page.getParent()).top);
        TabletJobs.touch(help.findViewById(R.id.BLE_inst_footer));
        assertTrue(help.isFinishing());
        // with the cloud not answering, the instructions show their error text
        cloud.stop();
        touchWords(pairing.findViewById(R.id.ip_instruction_link_TextView));
        IPInstructionActivity failed = Robolectric.buildActivity(IPInstructionActivity.class, next(IPInstructionActivity.class)).setup().get();
        TextView error = failed.findViewById(R.id.error_message);
        HubJobs.await("the error text", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return error.length() > 0;
        });
        HubScreensSupport.shown(error);
        assertEquals("The pairing steps for Sonos Play:1 could not be loaded.", error.getText().toString());

        // the cross asks whether to switch the speaker to infrared; Cancel keeps the PIN screen
        TabletJobs.touch(pairing.getTitleBar().getRighttView());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Stop pairing and switch the device to infrared?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        TabletJobs.touch(ask.findViewById(R.id.ok));
        assertFalse(ask.isShowing());

        assertEquals("Pair", ((TextView) pairing.findViewById(R.id.ip_pair_done)).getText().toString());
        EditText pin = pairing.findViewById(R.id.ip_pair_pin_entry);
        pin.setText("1111");
        pairing.findViewById(R.id.ip_pair_done).performClick();
        // refused: the field is emptied and the pairing starts again
        HubJobs.await("the wrong PIN refused", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pin.getText().length() == 0 && starts() == 2;
        });
        assertFalse(pairing.isFinishing());
        pin.setText("2468");
        pairing.findViewById(R.id.ip_pair_done).performClick();
        HubJobs.await("the speaker paired", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return pairing.isFinishing();
        });
    }

    private int starts() {
        return (int) standIn.received().stream().filter(r -> r.cmd.endsWith("startippair")).count();
    }

    /** The next screen of this class that the app starts, the others it starts passed over. */
    public static Intent next(Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        HubJobs.await(screen.getSimpleName(), 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A touch in the middle of the text's words (its first line), where its window shows them. */
    public static void touchWords(TextView text) {
        HubScreensSupport.shown(text);
        Layout words = text.getLayout();
        int[] at = new int[2];
        text.getLocationInWindow(at);
        TabletJobs.press(text.getRootView(), at[0] + text.getTotalPaddingLeft() + (int) (words.getLineLeft(0) + words.getLineRight(0)) / 2,
                at[1] + text.getTotalPaddingTop() + (words.getLineTop(0) + words.getLineBottom(0)) / 2);
    }

    /** A press and release of the button, as a finger gives it. */
    static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
