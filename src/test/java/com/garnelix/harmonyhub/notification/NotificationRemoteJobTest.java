package com.garnelix.harmonyhub.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * With notifications on, the app going to the background (screen off)
 * shows its remote in the notification bar; an activity started from it shows that activity's
 * controls, and a control sends its command to the hub; the app coming back hides the remote, and
 * with notifications turned off it is not shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class NotificationRemoteJobTest {

    private static final int REMOTE = 10021;

    private HubStandIn standIn;
    private Session session;

    @Before
    public void setUp() throws Exception {
        standIn = HubStandIn.start();
        HubScreensSupport.bindHarmonyService();
        session = (Session) RuntimeEnvironment.getApplication();
        session.setPhoneType(false);
        HubScreensSupport.connectActive();
        // the app's Connect event binds the notification service, which registers the remote's receiver
        HubScreensSupport.await("the notification service", 10000, () -> shadowOf(session)
                .hasReceiverForIntent(new Intent(HarmonyNotificationHelper.SHOW_NOTIFICATION)));
    }

    @After
    public void tearDown() throws Exception {
        try {
            SettingsJobs.end(null);
        } finally {
            standIn.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startAnActivityAndSendACommandFromTheNotification() throws Exception {
        NotificationManager nm = (NotificationManager) session.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull("no remote while the app is in front", shadowOf(nm).getNotification(REMOTE));

        session.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        HubScreensSupport.await("the remote in the notification bar", 5000, () -> shadowOf(nm).getNotification(REMOTE) != null);

        // the remote lists the activities (sorted); Listen to Music started from it
        View remote = apply(shadowOf(nm).getNotification(REMOTE));
        // two activities of different types are drawn differently, each image's word reading on its shape
        View music = remote.findViewById(R.id.activity_1), tv = remote.findViewById(R.id.activity_2);
        Bitmap list = shade(remote, music, View.VISIBLE);
        Rect musicAt = at(remote, music), tvAt = at(remote, tv);
        assertFalse("Listen to Music and Watch TV drawn alike on the remote", Bitmap.createBitmap(list, musicAt.left, musicAt.top, musicAt.width(), musicAt.height())
                .sameAs(Bitmap.createBitmap(list, tvAt.left, tvAt.top, musicAt.width(), musicAt.height())));
        wordOnImage(remote, music);
        wordOnImage(remote, tv);
        music.performClick();
        HubScreensSupport.await("the hub asked to start an activity", 5000,
                () -> standIn.awaitRequest("activityengine?runactivity", 0) != null);
        assertEquals("31000002", standIn.awaitRequest("activityengine?runactivity", 0).params.get("activityId").getAsString());

        // the remote then shows its controls
        HubScreensSupport.await("Listen to Music's controls in the remote", 10000, () -> {
            TextView name = apply(shadowOf(nm).getNotification(REMOTE)).findViewById(R.id.act_name);
            return name != null && "Listen to Music".contentEquals(name.getText());
        });
        remote = apply(shadowOf(nm).getNotification(REMOTE));
        // drawn on a white shade, the remote's power icon carries its word on a shape that shows on the ground, and its words read (4.5:1)
        View power = remote.findViewById(R.id.command_power);
        TextView name = remote.findViewById(R.id.act_name);
        wordOnImage(remote, power);
        double word = HubScreensSupport.contrast(name.getCurrentTextColor(), onWhiteShade(remote, name));
        assertTrue("activity name " + word + ":1 on the remote", word >= 4.5);
        remote.findViewById(R.id.command_1).performClick();
        HubJobs.await("a command from the remote at the hub " + standIn.received(), 5000, () -> {
            for (HubStandIn.Received r : standIn.received()) {
                if (r.cmd.endsWith("engine?holdAction")) {
                    JsonObject action = JsonParser.parseString(r.params.get("action").getAsString()).getAsJsonObject();
                    if (action.has("command")) {
                        return true;
                    }
                }
            }
            return false;
        });

        // the app in front again: the remote goes
        session.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        HubScreensSupport.await("the remote to go", 5000, () -> shadowOf(nm).getNotification(REMOTE) == null);

        // notifications turned off by the switch in the menu's Settings: no remote when the app goes to the background
        MenuActivity menu = SettingsJobs.openMenu();
        SettingsJobs.pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_Settings));
        TabletJobs.tap(SettingsJobs.top(menu).getView().findViewById(R.id.APP_Notification).findViewById(R.id.APP_ToggleItem));
        session.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(REMOTE));
    }

    /** The notification's expanded view as the notification bar shows it. */
    private View apply(Notification notification) {
        assertTrue(notification.bigContentView != null);
        return notification.bigContentView.apply(session, new FrameLayout(session));
    }

    /** The colour at the view's centre with the remote drawn on a white shade without the view. */
    private static int onWhiteShade(View remote, View view) {
        Rect at = at(remote, view);
        return shade(remote, view, View.INVISIBLE).getPixel(at.centerX(), at.centerY());
    }

    /** The remote drawn 1000 px wide on a white shade, the view shown or not. */
    private static Bitmap shade(View remote, View view, int visibility) {
        remote.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        remote.layout(0, 0, remote.getMeasuredWidth(), remote.getMeasuredHeight());
        view.setVisibility(visibility);
        Bitmap shade = Bitmap.createBitmap(remote.getWidth(), remote.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(shade).drawColor(Color.WHITE);
        remote.draw(new Canvas(shade));
        view.setVisibility(View.VISIBLE);
        return shade;
    }

    /** Where the view is drawn in the remote. */
    private static Rect at(View remote, View view) {
        Rect at = new Rect();
        view.getDrawingRect(at);
        ((ViewGroup) remote).offsetDescendantRectToMyCoords(view, at);
        return at;
    }

    /** Fails unless the image view's image, drawn on the remote, carries a word (HubScreensSupport.wordOnShape). */
    private static void wordOnImage(View remote, View view) {
        HubScreensSupport.wordOnShape(String.valueOf(view.getContentDescription()), shade(remote, view, View.VISIBLE),
                shade(remote, view, View.INVISIBLE), at(remote, view));
    }
}
