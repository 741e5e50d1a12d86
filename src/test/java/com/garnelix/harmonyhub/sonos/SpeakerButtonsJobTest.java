package com.garnelix.harmonyhub.sonos;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.DeviceOrderedCommandsActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * On the screen of a speaker that skips and has no group volume, the skip
 * buttons and the volume buttons each show their art and, tapped, send their command to the hub.
 * (A class of its own: the app keeps a speaker's now-playing entry for the whole process, and
 * SpeakersJobTest's play test, run after another speaker screen in one process, at times misses
 * the play button's change.)
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerButtonsJobTest {

    private HubStandIn standIn;
    private ActivityController<DeviceOrderedCommandsActivity> screen;

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen);
    }

    @Test
    public void skipAndVolumeButtons() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // This relies on the second control group's first function mentioning Play. Its JSON text,
        // with every Play replaced by the skip name, is appended as a new function, one for
        // SkipBackward and one for SkipForward.
        JsonObject transport = SpeakersJobTest.device(config, "41000003").getAsJsonArray("controlGroup").get(1).getAsJsonObject();
        for (String skip : new String[] {"SkipBackward", "SkipForward"}) {
            transport.getAsJsonArray("function").add(JsonParser.parseString(
                    transport.getAsJsonArray("function").get(0).toString().replace("Play", skip)));
        }
        // Removing groupVolume from the first musicMeta entry puts the screen in the
        // no-group-volume case that the volume buttons are checked in.
        config.getAsJsonArray("musicMeta").get(0).getAsJsonObject().remove("groupVolume");
        standIn = HubScreensSupport.connectPhone(config);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceOrderedCommandsActivity.class)
                .putExtra("com.garnelix.harmony.sdk.imp.Device", "41000003");
        screen = Robolectric.buildActivity(DeviceOrderedCommandsActivity.class, open).setup();
        DeviceOrderedCommandsActivity activity = screen.get();
        // The now-playing title Morning Song shows the screen has loaded its now-playing data
        // before any button is looked at.
        HubScreensSupport.await("the now-playing title", 10000, () -> {
            TextView title = activity.findViewById(R.id.nowplayingtitle);
            return title != null && "Morning Song".contentEquals(title.getText());
        });
        // The three arrays are parallel: index i pairs a command with its button id and expected
        // drawable, so they must keep the same length and order.
        String[] commands = {"SkipBackward", "SkipForward", "VolumeDown", "VolumeUp"};
        int[] ids = {R.id.sonos_SkipBackward, R.id.sono_SkipForward, R.id.sonos_volume_down_level_one, R.id.sonos_volume_up_level_one};
        int[] art = {R.drawable.control_skipbackward, R.drawable.control_skipforward, R.drawable.control_volumedown, R.drawable.control_volumeup};
        for (int i = 0; i < ids.length; i++) {
            View button = activity.findViewById(ids[i]);
            assertTrue(commands[i] + " shows its art", SpeakersJobTest.shows(button, art[i]));
            TabletJobs.touch(button);
            String command = "\"command\":\"" + commands[i] + "\"";
            // Needs at least two holdAction requests whose action text names this command, counted
            // over everything received so far; the message carries the received list for a failing
            // run.
            HubScreensSupport.await(commands[i] + " pressed and released at the hub " + standIn.received(), 5000, () ->
                    standIn.received().stream().filter(r -> r.cmd.endsWith("engine?holdAction")
                            && r.params.get("action").getAsString().contains(command)).count() >= 2);
        }
    }
}
