package com.garnelix.harmonyhub.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtilities;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.sdk.SDKManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The connection the home and control job tests start from, made as the app makes it. */
public final class HomeJobs {

    private HomeJobs() {
    }

    /**
     * Discovers the hub stand-in and connects to it as ConnectToHub does: the hub carries its
     * stored model, so the configuration parsed on connecting gives each activity its button
     * layout. The hub is the session's active hub.
     */
    public static IHub connect() throws Exception {
        HubInfo hubInfo = HubJobs.discover();
        IHub hub = SDKManager.getFactory().getHub(hubInfo);
        HubModel hubModel = AppUtilities.getHubModel(hub);
        if (hubModel != null) {
            hub.setCustomObject(hubModel);
        }
        return HubScreensSupport.connectActive(hub);
    }

    /** The hub's data with its two activities and more like Watch TV, up to the last'th (a new config version). */
    public static JsonObject watchTvUpTo(int last) throws IOException {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonArray activities = config.getAsJsonObject("userConfig").getAsJsonArray("activity");
        for (int i = 3; i <= last; i++) {
            JsonObject activity = activities.get(0).getAsJsonObject().deepCopy();
            activity.addProperty("id", String.valueOf(31000000 + i));
            activity.addProperty("label", "Watch TV " + i);
            activities.add(activity);
        }
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        return config;
    }

    /**
     * Lets a screen's scrolling run to its end: time passes and a frame is drawn (a scroll view
     * moves as it draws; Robolectric draws no frame by itself).
     */
    static void drawAfterASecond(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HubScreensSupport.drawn(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger swipes from the right to the left across the control screen's pages, and the next page is drawn. */
    static void nextPage(Activity controls) {
        HubScreensSupport.swipe(controls, 280, 300, 40, 300);
        drawAfterASecond(controls);
    }

    /**
     * Opens the home screen's devices tab and returns the row of the named device (a group, or a
     * device of an open group), scrolled into view (the home-control devices come first) and shown
     * where the tab shows it.
     */
    public static View deviceRow(Activity home, String name) {
        home.findViewById(R.id.home_tab_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView devices = home.findViewById(R.id.device_listview);
        for (int i = 0; i < devices.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(nameOf(devices.getExpandableListAdapter().getGroupView(i, false, null, devices)))) {
                devices.setSelectedGroup(i);
            }
            for (int j = 0; devices.isGroupExpanded(i) && j < devices.getExpandableListAdapter().getChildrenCount(i); j++) {
                if (name.equals(((IDevice) devices.getExpandableListAdapter().getChild(i, j)).getName())) {
                    devices.setSelectedChild(i, j, false);
                }
            }
        }
        drawAfterASecond(home);
        for (int i = 0; i < devices.getChildCount(); i++) {
            if (name.equals(nameOf(devices.getChildAt(i)))) {
                return devices.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Gives the active hub its token, as a signed-in user's hub has it: without one, a home-control
     * device's row asks the user to sign in.
     */
    public static void signedIn() {
        HubInfo hubInfo = ((Session) RuntimeEnvironment.getApplication()).getActiveHub().getHubInfo();
        hubInfo.setAuthToken("hub-access-19340001");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.HOUR, 1);
        hubInfo.setTokenExpiryDate(expiry);
    }

    /**
     * Opens the screen of the named home-control device from its row in the devices tab. Its state
     * is not known yet: a tap asks the hub for it, and its answer shows in a dialog; with its state
     * known, the row (drawn anew) opens the device's screen.
     */
    public static ActivityController<DeepDeviceContainerActivity> openDevice(Activity home, String name) throws Exception {
        deviceRow(home, name).performClick();
        HubScreensSupport.await("the answer's dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dismiss) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dismiss).performClick();
        deviceRow(home, name).performClick();
        return Robolectric.buildActivity(DeepDeviceContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static String nameOf(View row) {
        TextView name = row.findViewById(R.id.device_name);
        return name == null ? null : name.getText().toString();
    }

    /**
     * Starts the hub stand-in for a test; the app, on a phone as the start (Splash) records it,
     * gets its notification service bound as Android binds it.
     */
    static HubStandIn start() throws IOException {
        return start(null);
    }

    /** The same, with this data for the stand-in (null: its data file). */
    static HubStandIn start(JsonObject config) throws IOException {
        HubStandIn standIn = config == null ? HubStandIn.start() : HubStandIn.start(config);
        HubScreensSupport.bindHarmonyService();
        ((Session) RuntimeEnvironment.getApplication()).setPhoneType(false);
        return standIn;
    }

    /** Ends the connection the test made, then the hub stand-in. */
    static void end(HubStandIn standIn) {
        HubJobs.disconnect(((Session) RuntimeEnvironment.getApplication()).getActiveHub());
        standIn.stop();
    }

    /** Connects and starts Watch TV on the hub, as the start screen does before the control screen opens. */
    static IHub connectWatchingTv() throws Exception {
        return watchTv(connect());
    }

    /** Starts Watch TV on the connected hub and waits until it runs. */
    static IHub watchTv(IHub hub) throws Exception {
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000001"));
        HubJobs.await("Watch TV to run", 10000, () -> hub.getCurrentActivity() != null);
        return hub;
    }
}
