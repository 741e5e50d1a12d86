package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.notification.HarmonyService;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device state that the hub screens' tests share: Wi-Fi on or off, discovery pointed at 127.0.0.1. */
public final class HubScreensSupport {

    /** The fixed port on which the app's Wi-Fi discovery takes the hubs' replies. */
    private static final int DISCOVERY_REPLY_PORT = 5446;

    private HubScreensSupport() {
    }

    /** Points the app's discovery probe at this machine, as the start command does. */
    public static void probeThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.1").commit();
    }

    /** The app started on a device that is on a Wi-Fi network. */
    public static class OnWifi extends Session {
        @Override
        public void onCreate() {
            setWifi(this, true);
            super.onCreate();
        }
    }

    /** Puts the device on a Wi-Fi network, or off every network (the app hears of it by broadcast). */
    public static void setWifi(Context app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("Home");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * Ends the screens a test opened (pause, stop, destroy, as Android ends them) and the app's hub
     * connection: the hub list stops its discovery then, and the test waits until the discovery's
     * reply port is free again (the app closes it on another thread), so that the next test can
     * discover.
     */
    public static void close(ActivityController<?>... screens) throws Exception {
        for (ActivityController<?> screen : screens) {
            if (screen != null) {
                screen.close();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        IHub active = ((Session) RuntimeEnvironment.getApplication()).getActiveHub();
        if (active != null && active.isConnected()) {
            active.disconnect();
        }
        awaitNoDiscovery();
    }

    /**
     * Starts the hub stand-in with this data (null: its data file) and connects the app to it on a
     * phone, with its notification service bound, as the home-control screens' tests begin.
     */
    public static HubStandIn connectPhone(JsonObject config) throws Exception {
        HubStandIn standIn = HomeJobs.start(config);
        connectActive();
        return standIn;
    }

    /** Discovers the stand-in and connects to it as the session's active hub. */
    public static IHub connectActive() throws Exception {
        return connectActive(SDKManager.getFactory().getHub(HubJobs.discover()));
    }

    /** Makes the hub the session's active hub, then connects to it: the hub list's order. */
    public static IHub connectActive(IHub hub) throws Exception {
        ((Session) RuntimeEnvironment.getApplication()).setActiveHub(hub);
        return HubJobs.connect(hub);
    }

    /** Lets the screens show their updates for the hub's last replies, closes them and stops the stand-in. */
    public static void closeAndStop(HubStandIn standIn, ActivityController<?>... screens) throws Exception {
        try {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            close(screens);
        } finally {
            if (standIn != null) {
                standIn.stop();
            }
        }
    }

    /** Waits until no discovery of the app holds its reply port any more (the app closes it on another thread). */
    public static void awaitNoDiscovery() throws Exception {
        await("the discovery reply port to be free", 10000, () -> {
            try (ServerSocket port = new ServerSocket()) {
                port.setReuseAddress(true);
                port.bind(new InetSocketAddress(DISCOVERY_REPLY_PORT));
                return true;
            } catch (IOException busy) {
                return false;
            }
        });
    }

    /** Lets the app bind its notification service, as Android starts it (Robolectric binds no service by itself). */
    public static void bindHarmonyService() {
        HarmonyService service = Robolectric.setupService(HarmonyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HarmonyService.class), service.onBind(null));
    }

    /** Runs the launcher screen as each start does (it tells the app whether it runs on a phone or a tablet), then ends it. */
    public static void splash() {
        Robolectric.buildActivity(SplashActivity.class).setup().close();
    }

    /** Where the view shows in its screen's window (the window's coordinates); fails unless all of it shows there. */
    public static Rect shown(View view) {
        Rect shown = new Rect();
        assertTrue(view + " shows whole in its window",
                view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        return shown;
    }

    /**
     * Fails if the page below the screen's top page shows through it: the screen, drawn as the
     * user sees it, is the same with that page hidden.
     */
    public static void unseen(Activity activity, View below) {
        Bitmap seen = drawn(activity);
        Bitmap without = drawnWithout(activity, below);
        assertTrue(below + " shows through the page over it", seen.sameAs(without));
    }

    /**
     * Where the text view's text is drawn on the screen (the pixels that change when it is hidden);
     * fails unless its colour contrasts 4.5:1 or more with what is drawn below each of them (the test
     * draws in Robolectric's native graphics mode: the legacy one draws no text).
     */
    static Rect readable(Activity activity, TextView text) {
        Bitmap seen = drawn(activity);
        Bitmap below = drawnWithout(activity, text);
        Rect ink = new Rect();
        double least = Double.MAX_VALUE;
        for (int x = 0; x < seen.getWidth(); x++) {
            for (int y = 0; y < seen.getHeight(); y++) {
                if (seen.getPixel(x, y) != below.getPixel(x, y)) {
                    ink.union(x, y, x + 1, y + 1);
                    least = Math.min(least, contrast(text.getCurrentTextColor(), below.getPixel(x, y)));
                }
            }
        }
        assertTrue(text + " is drawn readable, contrast " + least + ":1", !ink.isEmpty() && least >= 4.5);
        return ink;
    }

    /**
     * Fails unless the page that the web view loaded reads on the colour the app painted the web view:
     * the page's text colour (its first CSS colour, a name or hex as written, else a web view's default
     * black) contrasts 4.5:1 or more with the view's background (Robolectric's WebView renders nothing
     * to draw). A page given to loadData is a data: URL, whose "#" begins its fragment: a device keeps
     * only what stands before the first one.
     */
    public static void pageReadable(WebView page) {
        ShadowWebView web = shadowOf(page);
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data.split("#", 2)[0];
        Matcher css = Pattern.compile("(?<![-\\w])color\\s*:\\s*(#?\\w+)").matcher(html);
        double contrast = contrast(css.find() ? Color.parseColor(css.group(1)) : Color.BLACK, web.getBackgroundColor());
        assertTrue("the page reads on its web view, contrast " + contrast + ":1", contrast >= 4.5);
    }

    /** The stand-in's default data, with these commands of the TV (41000001) added to Watch TV's navigation group. */
    public static JsonObject watchTvWithNavigation(String... names) throws IOException {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        JsonObject watchTv = config.getAsJsonObject("userConfig").getAsJsonArray("activity").get(0).getAsJsonObject();
        for (String name : names) {
            JsonObject command = new JsonObject();
            command.addProperty("name", name);
            command.addProperty("label", name);
            command.addProperty("action", "{\"command\":\"" + name + "\",\"type\":\"IRCommand\",\"deviceId\":\"41000001\"}");
            watchTv.getAsJsonArray("controlGroup").get(2).getAsJsonObject().getAsJsonArray("function").add(command);
        }
        return config;
    }

    /** The contrast of two colours, as the readability checks take it (1:1 to 21:1). */
    public static double contrast(int colour, int under) {
        double lighter = Math.max(Color.luminance(colour), Color.luminance(under)) + 0.05;
        return lighter / (Math.min(Color.luminance(colour), Color.luminance(under)) + 0.05);
    }

    /**
     * Fails unless the image drawn in the box carries a word: of the pixels that it changes (seen against
     * bare, drawn without it) the commonest, its shape, shows 3:1 on the ground below and the farthest from
     * it reads 4.5:1 on it.
     */
    public static void wordOnShape(String what, Bitmap seen, Bitmap bare, Rect box) {
        Map<Integer, Integer> count = new HashMap<>();
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) {
                if (seen.getPixel(x, y) != bare.getPixel(x, y)) {
                    count.merge(seen.getPixel(x, y), 1, Integer::sum);
                }
            }
        }
        assertTrue(what + " is drawn", !count.isEmpty());
        int shape = count.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        double word = count.keySet().stream().mapToDouble(c -> contrast(c, shape)).max().getAsDouble();
        double ground = contrast(shape, bare.getPixel(box.centerX(), box.centerY()));
        assertTrue(what + ": word " + word + ":1 on its shape, shape " + ground + ":1 on its page", word >= 4.5 && ground >= 3);
    }

    /** The screen drawn as the user sees it. */
    public static Bitmap drawn(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(frame));
        return frame;
    }

    /** The screen drawn as the user would see it with the view hidden; the view shows again after. */
    public static Bitmap drawnWithout(Activity activity, View view) {
        view.setVisibility(View.INVISIBLE);
        Bitmap frame = drawn(activity);
        view.setVisibility(View.VISIBLE);
        return frame;
    }

    /**
     * A long press on the view where the screen shows it, then a drag to the given point (from the
     * view's left) and release, as a finger does.
     */
    public static void slide(Activity activity, View view, float from, float to) {
        // A moment first, as between two slides: 100 ms after a slide the slider puts itself back
        // in its parent (SeekAnim.onEnd).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Rect bar = shown(view);
        long t = SystemClock.uptimeMillis();
        float y = bar.exactCenterY();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.left + from, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.left + (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, bar.left + to, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, bar.left + to, y, 0));
    }

    /** A finger put down on the window at one point, drawn quickly to another and lifted. */
    public static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (the SDK answers on other threads). */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
