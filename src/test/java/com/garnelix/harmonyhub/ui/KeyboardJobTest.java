package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HidCodeMapper;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;

import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * The keyboard tab of the control screen opens the keyboard overlay; each letter typed
 * there reaches the hub as the keyboard report of that letter. Its delete, Done, mic and tabs
 * are touched where the screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobTest {

    private HubStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = HomeJobs.start();
    }

    @After
    public void tearDown() {
        HomeJobs.end(standIn);
    }

    @Test
    public void typedTextReachesTheDevice() throws Exception {
        HomeJobs.connectWatchingTv();
        // The phone has a speech recognizer, so the keyboard offers the mic.
        ResolveInfo speech = new ResolveInfo();
        speech.activityInfo = new ActivityInfo();
        speech.activityInfo.packageName = "recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), speech);
        ActivityController<ControlActivity> controls = Robolectric.buildActivity(ControlActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardOverlay keyboard = openKeyboard(controls);

        EditText text = shown(keyboard, R.id.KBRDSTP_EditText);
        text.append("h");
        text.append("i");
        assertEquals(" hi", text.getText().toString());
        // Touched where the screen shows them: delete clears the field (one DEL), Done presses
        // and releases a DEL.
        TabletJobs.tap(shown(keyboard, R.id.delete));
        assertEquals(" ", text.getText().toString());
        TabletJobs.tap(shown(keyboard, R.id.KBRDSTP_Done));
        // The mic listens; what is heard is typed, wrapped in spaces, and the keys stay in view.
        TabletJobs.tap(shown(keyboard, R.id.mic));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull("the mic starts listening", recognizer.getLastRecognizerIntent());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("ok")));
        recognizer.triggerOnResults(heard);
        assertEquals("  ok ", text.getText().toString());
        shown(keyboard, R.id.KBRDSTP_Done);
        HubJobs.await("nine keyboard reports", 5000, () -> reports().size() >= 9);
        HidCodeMapper mapper = new HidCodeMapper();
        assertEquals(Arrays.asList(mapper.getHidCode('h'), mapper.getHidCode('i'), "0700002A", "0700002A", "07000000",
                mapper.getHidCode(' '), mapper.getHidCode('o'), mapper.getHidCode('k'), mapper.getHidCode(' ')), reports());

        // Each tab closes the keyboard, and the control screen shows that tab's panel.
        int[][] tabs = {{R.id.CTRL_Gesture, R.id.CTRL_GestureParent},
                {R.id.CTRL_Favourite, R.id.CTRL_FavouritesLayout}, {R.id.CTRL_Control, R.id.CommandTab}};
        for (int[] tab : tabs) {
            TabletJobs.tap(shown(keyboard, tab[0]));
            assertTrue(keyboard.isFinishing());
            controls.resume();
            shadowOf(Looper.getMainLooper()).idle();
            HubScreensSupport.shown(controls.get().findViewById(tab[1]));
            keyboard = openKeyboard(controls);
        }
    }

    /** The control screen's keyboard tab opens the keyboard; the control screen goes behind it. */
    private static KeyboardOverlay openKeyboard(ActivityController<ControlActivity> controls) {
        TabletJobs.tap(controls.get().findViewById(R.id.CTRL_Keyboard));
        Intent open = shadowOf(controls.get()).getNextStartedActivity();
        assertEquals(KeyboardOverlay.class.getName(), open.getComponent().getClassName());
        controls.pause();
        KeyboardOverlay keyboard = Robolectric.buildActivity(KeyboardOverlay.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    /**
     * The screen's view of that id, shown whole in its window; an image view shows art of the
     * app's own (its image, else its background), not an empty button.
     */
    private static <T extends View> T shown(Activity screen, int id) {
        T view = screen.findViewById(id);
        HubScreensSupport.shown(view);
        if (view instanceof ImageView) {
            Drawable art = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
            assertEquals(view + " shows the app's art", screen.getPackageName(),
                    screen.getResources().getResourcePackageName(shadowOf(art).getCreatedFromResId()));
        }
        return view;
    }

    private List<String> reports() {
        List<String> codes = new ArrayList<>();
        for (HubStandIn.Received r : standIn.received()) {
            if (r.cmd.endsWith("hid.report")) {
                codes.add(r.params.has("code") ? r.params.get("code").getAsString()
                        : JsonParser.parseString(r.params.toString()).getAsJsonObject().get("code").getAsString());
            }
        }
        return codes;
    }
}
