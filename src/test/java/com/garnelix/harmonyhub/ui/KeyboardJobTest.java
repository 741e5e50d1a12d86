package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HidCodeMapper;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;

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

/**
 * Job 9: the keyboard tab of the control screen opens the keyboard overlay; each letter typed
 * there reaches the hub as the keyboard report of that letter.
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
        final IHub hub = HomeJobs.connectWatchingTv();
        ControlActivity controls = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        controls.findViewById(R.id.CTRL_Keyboard).performClick();
        Intent open = shadowOf(controls).getNextStartedActivity();
        assertEquals(KeyboardOverlay.class.getName(), open.getComponent().getClassName());
        KeyboardOverlay keyboard = Robolectric.buildActivity(KeyboardOverlay.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText text = keyboard.findViewById(R.id.KBRDSTP_EditText);
        text.append("h");
        text.append("i");
        HubJobs.await("two keyboard reports", 5000, () -> reports().size() >= 2);
        HidCodeMapper mapper = new HidCodeMapper();
        assertEquals(Arrays.asList(mapper.getHidCode('h'), mapper.getHidCode('i')), reports());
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
