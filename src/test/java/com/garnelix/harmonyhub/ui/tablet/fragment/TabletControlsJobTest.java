package com.garnelix.harmonyhub.ui.tablet.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Issue 11, job 2: with Watch TV running, the tablet home's full-screen d-pad, number pad and
 * gesture view send their device commands (pressed and released) to the hub stand-in. Issue 34,
 * point 3: so does a touch on a command slot of the d-pad page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class, qualifiers = TabletJobs.TABLET)
public class TabletControlsJobTest {

    private TabletJobs tablet;

    @Before
    public void setUp() throws Exception {
        // Watch TV with the TV's Back among its navigation commands: the d-pad page's first slot
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonObject watchTv = config.getAsJsonObject("userConfig").getAsJsonArray("activity").get(0).getAsJsonObject();
        JsonObject back = new JsonObject();
        back.addProperty("name", "Back");
        back.addProperty("label", "Back");
        back.addProperty("action", "{\"command\":\"Back\",\"type\":\"IRCommand\",\"deviceId\":\"41000001\"}");
        watchTv.getAsJsonArray("controlGroup").get(2).getAsJsonObject().getAsJsonArray("function").add(back);
        tablet = new TabletJobs(config);
    }

    @After
    public void tearDown() throws Exception {
        tablet.end();
    }

    @Test
    public void dpadNumberPadAndGestureSendTheirCommands() throws Exception {
        ActivityController<TabletHomeContainer> controller = tablet.home();
        tablet.startActivity(controller, "Watch TV", "31000001");
        TabletHomeContainer home = controller.get();

        TabletJobs.press(home.findViewById(R.id.CTRL_DPadUpImgBtn), 10, 10);
        tablet.assertPressedAndReleased("DirectionUp", "41000001");
        // the d-pad page's first command slot, touched where it shows
        TabletJobs.tap(home.findViewById(R.id.position_top));
        // the pages' scroll view hands a touch on to them 105 ms late
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tablet.assertPressedAndReleased("Back", "41000001");
        TabletJobs.press(home.findViewById(R.id.CTRL_Num1Txt1), 10, 10);
        tablet.assertPressedAndReleased("1", "41000001");

        // a tap on the gesture view sends the activity's tap command (Select for Watch TV)
        TabletJobs.tap(home.findViewById(R.id.CTRL_Gesture));
        shadowOf(Looper.getMainLooper()).idle();
        TabletJobs.press(home.findViewById(R.id.CTRL_GestureLayout), 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tablet.assertPressedAndReleased("Select", "41000001");
    }
}
