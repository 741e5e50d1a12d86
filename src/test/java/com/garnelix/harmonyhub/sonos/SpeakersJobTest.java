package com.garnelix.harmonyhub.sonos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.databinding.SonosListItemBinding;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.DeviceOrderedCommandsActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.SignInActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The speaker's screen (its device screen) shows what the hub's speaker zone plays;
 * play, pause and the group volume reach the hub, and the play button follows the hub's report;
 * its favourites tab shows the speaker's favourites that the hub keeps;
 * with a second speaker on the hub, ticking it in the speakers list sends the group request; a HEOS
 * speaker whose sign-in failed: its activity's control screen tells so and opens its sign-in
 * screen, which shows the password at a tap on its eye.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersJobTest {

    private static final String SPEAKER = "41000003";
    private static final String BEDROOM = "41000004";

    private HubStandIn standIn;
    private ActivityController<DeviceOrderedCommandsActivity> screen;
    private ActivityController<SignInActivity> signIn;
    private ActivityController<ControlActivity> controls;

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.closeAndStop(standIn, screen, signIn, controls);
    }

    @Test
    public void nowPlayingPlayAndVolume() throws Exception {
        standIn = HubScreensSupport.connectPhone(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceOrderedCommandsActivity.class)
                .putExtra("com.garnelix.harmony.sdk.imp.Device", SPEAKER);
        screen = Robolectric.buildActivity(DeviceOrderedCommandsActivity.class, open).setup();
        DeviceOrderedCommandsActivity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        HubScreensSupport.await("the now-playing title " + standIn.received(), 10000, () -> {
            TextView title = activity.findViewById(R.id.nowplayingtitle);
            return title != null && "Morning Song".contentEquals(title.getText());
        });
        assertEquals("The Examples", ((TextView) activity.findViewById(R.id.nowplayingartist)).getText().toString());
        View play = activity.findViewById(R.id.sonos_play);
        assertNotNull(play);
        assertTrue("the play button shows play while paused", shows(play, R.drawable.control_play));

        // play: pressed and released, the hub's speaker plays and the button then offers pause;
        // pressed again, the speaker pauses and the button offers play
        press(play);
        HubScreensSupport.await("Play at the hub " + standIn.received(), 5000, () -> sent("Play"));
        HubScreensSupport.await("the button to offer pause", 5000, () -> shows(activity.findViewById(R.id.sonos_play), R.drawable.control_pause));
        press(activity.findViewById(R.id.sonos_play));
        HubScreensSupport.await("Pause at the hub " + standIn.received(), 5000, () -> sent("Pause"));
        HubScreensSupport.await("the button to offer play", 5000, () -> shows(activity.findViewById(R.id.sonos_play), R.drawable.control_play));

        // volume: the group volume slider dragged to the end
        SeekBar volume = activity.findViewById(R.id.sonos_volume_bar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sonos_volume_level_two).getVisibility());
        assertEquals(30, volume.getProgress());
        float y = volume.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, volume.getWidth() - 1, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, volume.getWidth() - 1, y, 0));
        HubScreensSupport.await("the group volume at the hub " + standIn.received(), 5000, () -> {
            for (HubStandIn.Received r : standIn.received()) {
                if (r.cmd.endsWith("engine?changeChannel") && r.params.has("gVol")) {
                    return r.params.get("gVol").getAsInt() > 90;
                }
            }
            return false;
        });

        // favourites: the tab shows the speaker's favourites that the hub keeps, each with its name
        TabletJobs.tap(activity.findViewById(R.id.CTRL_Favourite));
        HubScreensSupport.await("the speaker's favourites", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = activity.findViewById(R.id.FAV_GridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
        });
        GridView grid = activity.findViewById(R.id.FAV_GridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.album)).getText().toString());
        }
        assertEquals(Arrays.asList("Evening Mix", "Jazz Hour", "Morning Radio"), names);
        shadowOf(Looper.getMainLooper()).idle();
        // the refresh cell, tapped, asks the hub to sync the speaker's favourites
        int syncs = syncs();
        grid.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = grid.getChildAt(3 - grid.getFirstVisiblePosition());
        assertEquals(activity.getString(R.string.Sonos_refreshfav), ((TextView) refresh.findViewById(R.id.refresh_fav)).getText().toString());
        TabletJobs.tap(refresh);
        HubScreensSupport.await("the sync at the hub " + standIn.received(), 5000, () -> syncs() > syncs);
    }

    @Test
    public void heosSignInShowsThePassword() throws Exception {
        // Listen to Music as a HEOS speaker's listening activity, the speaker's now-playing data
        // telling of a failed sign-in (error 8)
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        device(config, SPEAKER).addProperty("manufacturer", "Denon");
        JsonObject music = config.getAsJsonObject("userConfig").getAsJsonArray("activity").get(1).getAsJsonObject();
        music.addProperty("type", "VirtualGeneric");
        music.addProperty("suggestedDisplay", "ListenToHeos");
        music.getAsJsonObject("roles").addProperty("ControlsSpeakerActivityRole", SPEAKER);
        JsonObject meta = config.getAsJsonArray("musicMeta").get(0).getAsJsonObject();
        meta.addProperty("type", "heos");
        meta.addProperty("errorCode", 8);
        standIn = HubScreensSupport.connectPhone(config);
        IHub hub = ((Session) RuntimeEnvironment.getApplication()).getActiveHub();
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000002"));
        HubScreensSupport.await("Listen to Music to run", 10000, () -> hub.getCurrentActivity() != null);
        // its control screen tells of the failed sign-in; the dialog's sign-in button, tapped, opens
        // the speaker's sign-in screen
        controls = Robolectric.buildActivity(ControlActivity.class).setup();
        // (the screen can show the activity's start for a moment too: the dialog is found by its title)
        Dialog[] failed = new Dialog[1];
        HubScreensSupport.await("the sign-in failed dialog", 10000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView title = dialog.findViewById(R.id.title);
                if (dialog.isShowing() && title != null && title.isLaidOut() && title.getText().toString().equals(controls.get().getString(R.string.heos_login_failed))) {
                    failed[0] = dialog;
                }
            }
            return failed[0] != null;
        });
        View login = failed[0].findViewById(R.id.cancel);
        TabletJobs.touch(login);
        Intent open = shadowOf(controls.get()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), open.getComponent().getClassName());
        signIn = Robolectric.buildActivity(SignInActivity.class, open).setup();
        EditText password = signIn.get().findViewById(R.id.ed_heos_password);
        password.setText("secret");
        // the eye beside the password, tapped, shows it
        View eye = signIn.get().findViewById(R.id.sign_in_show_password);
        assertTrue("the eye shows its art", eye.getBackground() != null
                && shadowOf(eye.getBackground()).getCreatedFromResId() == R.drawable.show_password_on);
        TabletJobs.touch(eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }

    @Test
    public void groupASecondSpeaker() throws Exception {
        ListView list = openWithASecondSpeaker();
        assertTrue("the kitchen speaker is in the group", row(list, "Kitchen Speaker").sonosCtrlCbx.isChecked());
        CheckBox bedroomBox = row(list, "Bedroom Speaker").sonosCtrlCbx;
        assertFalse("the bedroom speaker is not", bedroomBox.isChecked());

        // the bedroom speaker ticked: the hub is asked to group both, the kitchen speaker leading
        bedroomBox.performClick();
        awaitTheGroupRequest();
    }

    /** A hub with a second speaker, playing on its own; the first speaker's list open, both listed. */
    private ListView openWithASecondSpeaker() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonObject bedroom = JsonParser.parseString(device(config, SPEAKER).toString()
                .replace(SPEAKER, BEDROOM).replace("Kitchen Speaker", "Bedroom Speaker")).getAsJsonObject();
        config.getAsJsonObject("userConfig").getAsJsonArray("device").add(bedroom);
        JsonObject meta = JsonParser.parseString(config.getAsJsonArray("musicMeta").get(0).toString()
                .replace(SPEAKER, BEDROOM)).getAsJsonObject();
        meta.addProperty("activity", false);
        config.getAsJsonArray("musicMeta").add(meta);
        standIn = HubScreensSupport.connectPhone(config);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceOrderedCommandsActivity.class)
                .putExtra("com.garnelix.harmony.sdk.imp.Device", SPEAKER);
        screen = Robolectric.buildActivity(DeviceOrderedCommandsActivity.class, open).setup();
        DeviceOrderedCommandsActivity activity = screen.get();
        HubScreensSupport.await("the speakers list", 10000, () -> {
            ListView list = activity.findViewById(R.id.sonos_speakers_list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = activity.findViewById(R.id.sonos_speakers_list_view);
        HubScreensSupport.await("both speakers listed", 5000, () -> row(list, "Bedroom Speaker") != null && row(list, "Kitchen Speaker") != null);
        return list;
    }

    /** Waits until the hub is asked to group both speakers, the kitchen speaker leading. */
    private void awaitTheGroupRequest() throws Exception {
        HubScreensSupport.await("the group request at the hub " + standIn.received(), 5000, () -> {
            for (HubStandIn.Received r : standIn.received()) {
                if (r.cmd.endsWith("engine?changeChannel") && r.params.has("group")) {
                    String group = r.params.get("group").toString();
                    return SPEAKER.equals(r.params.get("deviceId").getAsString()) && group.contains(SPEAKER) && group.contains(BEDROOM);
                }
            }
            return false;
        });
    }

    /** The speakers list's row of the named speaker, as the list's adapter makes it. */
    private static SonosListItemBinding row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SonosListItemBinding row = (SonosListItemBinding) list.getAdapter().getView(i, null, list).getTag();
            row.executePendingBindings();
            if (name.contentEquals(row.sonosCtrlTxt.getText())) {
                return row;
            }
        }
        return null;
    }

    static JsonObject device(JsonObject config, String id) {
        for (com.google.gson.JsonElement device : config.getAsJsonObject("userConfig").getAsJsonArray("device")) {
            if (id.equals(device.getAsJsonObject().get("id").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** A press and release of the button, as a finger gives it. */
    private static void press(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static boolean shows(View button, int drawable) {
        return ((ImageView) button).getDrawable() != null
                && shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId() == drawable;
    }

    private int syncs() {
        int n = 0;
        for (HubStandIn.Received r : standIn.received()) {
            n += r.cmd.endsWith("setup.content?syncChannels") && SPEAKER.equals(r.params.get("deviceId").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** Whether the hub received a press of the speaker's command. */
    private boolean sent(String command) {
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("engine?holdAction") && "press".equals(r.params.get("status").getAsString())
                    && JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject()
                            .get("command").getAsString().equals(command)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tapASecondSpeakerToGroupIt() throws Exception {
        ListView list = openWithASecondSpeaker();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SonosListItemBinding item = (SonosListItemBinding) list.getAdapter().getView(i, null, list).getTag();
            item.executePendingBindings();
            if ("Bedroom Speaker".contentEquals(item.sonosCtrlTxt.getText())) {
                position = i;
            }
        }

        // the bedroom speaker's row tapped: the hub is asked to group both, the kitchen speaker leading
        list.performItemClick(null, position, position);
        awaitTheGroupRequest();
    }
}
