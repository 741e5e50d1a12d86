package com.garnelix.harmonyhub.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.FirstStartJobTest;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.SplashActivity;
import com.garnelix.lip.ui.login.LoginSelectorActivity;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.login.ui.LoginForm;
import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/** Starts the cloud stand-in for a test, takes the app's route to a connected hub and waits for the app's answers. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    /**
     * The cloud stand-in on the ports that the app's own data names (8480, 8443), with the
     * settings that point this machine's fixed addresses at the stand-ins: hub discovery and the
     * sign-in library's account service.
     */
    public static CloudStandIn startCloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn().start(8480, 8443);
        HubScreensSupport.probeThisMachine();
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString("pref:AccountServerAddress", cloud.httpsBase() + "/").commit();
        return cloud;
    }

    /** The screens a route opened, until closeAll. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Ends the screens the route opened and the app's hub connection (HubScreensSupport.close),
     * then stops the hub stand-in (if one started) and the cloud stand-in.
     */
    public static void closeAll(HubStandIn hub, CloudStandIn cloud) throws Exception {
        ActivityController<?>[] screens = opened.toArray(new ActivityController<?>[0]);
        opened.clear();
        try {
            HubScreensSupport.close(screens);
        } finally {
            if (hub != null) {
                hub.stop();
            }
            cloud.stop();
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The screen of this type that the route opened last. */
    public static <T extends Activity> T opened(Class<T> type) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (type.isInstance(opened.get(i).get())) {
                return type.cast(opened.get(i).get());
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    /**
     * The hub stand-in with its data marked as a hub that needs a token ("tokenRequired"): it
     * refuses each request that carries none with 401.1.
     */
    public static HubStandIn startHubNeedingToken() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.addProperty("tokenRequired", true);
        return HubStandIn.start(config);
    }

    /** The app's start (a start after a first connection) up to the hub list, once it lists the hub stand-in. */
    public static HarmonyMainActivity hubListFromTheStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
        HubScreensSupport.bindHarmonyService();
        Activity splash = open(SplashActivity.class, FirstStartJobTest.launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HarmonyMainActivity main = open(HarmonyMainActivity.class, shadowOf(splash).getNextStartedActivity());
        ListView hubs = main.findViewById(R.id.HUBLIST_HubsList);
        waitFor("the hub in the hub list", () -> hubs.getChildCount() > 0);
        return main;
    }

    /**
     * The hub list from the app's start; picking the hub stand-in opens the connecting screen,
     * which connects to it (its auth base taken from the cloud's discovery list on the way).
     * Returns the connecting screen.
     */
    public static ConnectingToHubActivity connectingFromTheStart() throws Exception {
        HarmonyMainActivity main = hubListFromTheStart();
        ((ListView) main.findViewById(R.id.HUBLIST_HubsList)).performItemClick(null, 0, 0);
        return open(ConnectingToHubActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The app's start up to the home screen that the connecting screen opens; returns the connecting screen. */
    public static ConnectingToHubActivity connectFromTheStart() throws Exception {
        ConnectingToHubActivity connecting = connectingFromTheStart();
        openHome(connecting);
        return connecting;
    }

    /** Opens the home screen once the connecting screen has started it (the screens it started before it are passed). */
    private static void openHome(ConnectingToHubActivity connecting) throws InterruptedException {
        waitFor("the home screen", () -> {
            Intent next;
            while ((next = shadowOf(connecting).peekNextStartedActivity()) != null
                    && !HomeContainerActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(connecting).getNextStartedActivity();
            }
            return next != null;
        });
        open(HomeContainerActivity.class, shadowOf(connecting).getNextStartedActivity());
    }

    /** The sign-in screen that the screen started for its result, once it has (the screens it started before it are passed). */
    public static ShadowActivity.IntentForResult loginRequest(Activity screen) throws InterruptedException {
        waitFor("the sign-in screen", () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(screen).peekNextStartedActivityForResult()) != null
                    && !LoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                shadowOf(screen).getNextStartedActivityForResult();
            }
            return next != null;
        });
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Types the e-mail and password into the sign-in form and taps sign in. */
    public static void submit(LoginSelectorActivity selector, String email, String password) {
        LoginForm form = (LoginForm) selector.getSupportFragmentManager().findFragmentById(android.R.id.content);
        form.emailField.setText(email);
        form.passwordField.setText(password);
        form.getView().findViewById(R.id.lip_sign_in).performClick();
    }

    /**
     * Hands the finished sign-in screen's result back to the connecting screen that asked for it
     * (as Android does) and opens the home screen that the connecting screen then opens.
     */
    public static void backToConnecting(ConnectingToHubActivity connecting, ShadowActivity.IntentForResult request,
            LoginActivity login) throws InterruptedException {
        shadowOf(connecting).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        openHome(connecting);
    }

    /**
     * The app's start with a hub that asks for a token: the connecting screen opens sign-in, the
     * account signs in, the hub's token is exchanged and the home screen opens. Returns the
     * connecting screen.
     */
    public static ConnectingToHubActivity signInFromTheStart(String email, String password) throws Exception {
        ConnectingToHubActivity connecting = connectingFromTheStart();
        ShadowActivity.IntentForResult request = loginRequest(connecting);
        LoginActivity login = open(LoginActivity.class, request.intent);
        submit(open(LoginSelectorActivity.class, shadowOf(login).getNextStartedActivity()), email, password);
        waitFor("sign-in and the hub token", login::isFinishing);
        backToConnecting(connecting, request, login);
        return connecting;
    }

    /**
     * Runs the main looper, its clock going on with the time, until the condition holds (network
     * answers come from other threads, the app's timeouts from the looper).
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The page that a browser gets at the address that the app hands it; fails unless it loads (200). */
    public static String page(String address) throws IOException {
        HttpURLConnection browser = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(address, 200, browser.getResponseCode());
        try (InputStream in = browser.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
