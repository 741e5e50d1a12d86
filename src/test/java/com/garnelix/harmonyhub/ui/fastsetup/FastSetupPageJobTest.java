package com.garnelix.harmonyhub.ui.fastsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.login.ui.LoginForm;

import cloud.CloudStandIn;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.SoftwareLicenceAgreementActivity;
import com.garnelix.lip.ui.login.LoginSelectorActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.robolectric.shadows.ShadowActivity;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import hubstandin.HubStandIn;
import logitech.HarmonyDialog;

/**
 * Fast setup through the setup page. Partial setup resumes the setup of an unfinished hub
 * (the hub stand-in), opened by a tap on "Set up" in its row of the hub list: the app asks the hub
 * for its provisioning, loads the setup page for it in the setup web view, and the page's messages
 * reach the app through the bridge: "loaded" makes the app's JavaScript side ready, and the page's
 * hub request goes to the hub, its answer back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class FastSetupPageJobTest {

    private CloudStandIn cloud;
    private HubStandIn hub;

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        cloud = CloudTestSupport.startCloud();
        // an unfinished hub: it has no account yet, and its setup is not done
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        config.getAsJsonObject("hub").addProperty("accountId", "");
        config.getAsJsonObject("hub").addProperty("setupStatus", "1");
        hub = HubStandIn.start(config);
    }

    @After
    public void tearDown() throws Exception {
        CloudTestSupport.closeAll(hub, cloud);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the page does to talk to the app: it navigates to an hsdk: address. */
    private static void pageSends(SetupWebView page, String json) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "hsdk://" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partialSetupLoadsThePageAndThePageReachesTheHub() throws Exception {
        Session session = (Session) RuntimeEnvironment.getApplication();
        partialSetupFromTheHubList();
        SetupWebView page = loadedPage();
        ShadowWebView shadowPage = shadowOf(page);
        assertNotNull(hub.awaitRequest("getProvisionInfo", 5000));
        assertTrue(session.getJavaScriptInterface().isJavaScriptReady());

        pageSends(page, "{\"type\":\"request\",\"id\":\"page-1\",\"data\":{\"what\":\"hubRequest\","
                + "\"data\":{\"url\":\"http://127.0.0.1:8088\",\"timeout\":\"5000\",\"headers\":{},"
                + "\"data\":\"{\\\"id\\\":7,\\\"cmd\\\":\\\"connect.ping\\\"}\",\"dataEncrypt\":\"no\",\"responseType\":\"json\"}}}");
        assertNotNull(hub.awaitRequest("connect.ping", 5000));
        waitFor(() -> shadowPage.getLastLoadedUrl().startsWith("javascript:HsdkBridge.callback("));
    }

    /** A message of the page without a type is passed over, and the page stays ready. */
    @Test
    public void aPageMessageWithoutATypeIsPassedOver() throws Exception {
        partialSetupFromTheHubList();
        SetupWebView page = loadedPage();
        pageSends(page, "{\"event\":\"loaded\",\"err\":null,\"data\":{}}");
        assertTrue(((Session) RuntimeEnvironment.getApplication()).getJavaScriptInterface().isJavaScriptReady());
    }

    /**
     * A new hub that the page reports with a firmware update. The page answers the app's
     * questions about the hub (its configuration as the hub gives it, the update available), the
     * new user signs in and accepts the licence, the page makes the account, and the firmware
     * update screen opens; the page's status notifications move its progress.
     */
    @Test
    public void newHubWithAFirmwareUpdateShowsTheUpdatesProgress() throws Exception {
        PartialSetupActivity partialSetup = partialSetupFromTheHubList();
        SetupWebView page = loadedPage();
        Map<String, String> answers = newHubAnswers(cloud);
        answers.put("home.signIn", "{\"AccountId\":\"account-1\",\"Email\":\"ada@example.com\",\"IsNewUser\":true}");
        signsIn(partialSetup, page, answers);

        // the firmware update screen: the page's status notification moves its progress
        ProgressBar progress = partialSetup.findViewById(R.id.fw_update_progress);
        assertEquals(0, progress.getProgress());
        pageSends(page, "{\"type\":\"notify\",\"event\":\"firmware.status?notify\",\"err\":null,\"data\":["
                + "{\"actual\":15,\"current\":9,\"status\":\"started\",\"step\":\"Downloading\"},"
                + "{\"actual\":15,\"current\":0,\"status\":null,\"step\":\"Installing\"},"
                + "{\"actual\":70,\"current\":0,\"status\":null,\"step\":\"PreparingHub\"}]}");
        assertEquals(9, progress.getProgress());
        assertEquals("9%", ((TextView) partialSetup.findViewById(R.id.fw_update_percent)).getText().toString());
    }

    /**
     * An existing user whose household has more remotes (5) than the hub allows (3), one of
     * them replaceable. The remote screen's "Set up a new remote" shows the limit; its button
     * opens sign-in, which goes to the page with the hub's address.
     */
    @Test
    public void newRemoteOverTheLimitShowsTheLimitWhoseSignInCarriesTheHubsAddress() throws Exception {
        PartialSetupActivity partialSetup = partialSetupFromTheHubList();
        SetupWebView page = loadedPage();
        Map<String, String> answers = newHubAnswers(cloud);
        answers.put("home.hub.firmware.startDownload", "{\"isFWUpdateAvailable\":false,\"canUpdateOta\":true}");
        answers.put("home.signIn", "{\"AccountId\":\"account-1\",\"Email\":\"ada@example.com\",\"IsNewUser\":false}");
        answers.put("home.refresh", "{\"maxRemoteCount\":3,\"Accounts\":[{\"canReplace\":true},{},{},{},{}]}");
        signsIn(partialSetup, page, answers);
        pageAnswers(page, answers, () -> partialSetup.getSupportFragmentManager().findFragmentByTag(RMAFragment.TAG) != null);

        TabletJobs.touch(partialSetup.findViewById(R.id.newremote_btn));
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof HarmonyDialog && limit.isShowing());
        assertEquals("The hub can have at most 3 remotes.", ((TextView) limit.findViewById(R.id.message)).getText().toString());
        TabletJobs.touch(limit.findViewById(R.id.ok));
        signsIn(partialSetup, page, answers);
    }

    /**
     * From the app's start, the hub list's row of the unfinished hub reads only "Set up"; a tap on
     * it opens partial setup for the hub.
     */
    private static PartialSetupActivity partialSetupFromTheHubList() throws Exception {
        HarmonyMainActivity main = CloudTestSupport.hubListFromTheStart();
        View row = ((ListView) main.findViewById(R.id.HUBLIST_HubsList)).getChildAt(0);
        assertFalse(row.findViewById(R.id.HUBLIST_Connect).isShown());
        TabletJobs.touch(row.findViewById(R.id.HUBLIST_SetUp));
        return CloudTestSupport.open(PartialSetupActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The setup page that partial setup loaded for the hub, once it told the app that it has loaded. */
    private static SetupWebView loadedPage() {
        SetupWebView page = ((Session) RuntimeEnvironment.getApplication()).getJavaScriptInterface().getWebView();
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().contains("127.0.0.1"));
        pageSends(page, "{\"type\":\"notify\",\"event\":\"loaded\",\"err\":null,\"data\":{}}");
        return page;
    }

    /**
     * The page answers until setup opens sign-in; there the user signs in and accepts the licence,
     * the app asks the page to sign in at the hub's address, and the result goes back to setup.
     */
    private static void signsIn(PartialSetupActivity partialSetup, SetupWebView page, Map<String, String> answers) {
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        pageAnswers(page, answers, () -> (login[0] = shadowOf(partialSetup).getNextStartedActivityForResult()) != null
                && LoginActivity.class.getName().equals(login[0].intent.getComponent().getClassName()));
        LoginActivity loginActivity = CloudTestSupport.open(LoginActivity.class, login[0].intent);
        newUserSignsIn(loginActivity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("\"hubIP\":\"127.0.0.1\""));
        pageAnswers(page, answers, loginActivity::isFinishing);
        shadowOf(partialSetup).receiveResult(login[0].intent, shadowOf(loginActivity).getResultCode(),
                shadowOf(loginActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page answers about a new hub with a firmware update, the cloud's sign-in its account service. */
    public static Map<String, String> newHubAnswers(CloudStandIn cloud) {
        Map<String, String> answers = new HashMap<>();
        answers.put("home.hub.ping", "{}");
        answers.put("home.hub.getSysInfo", "{\"data\":{\"serial_number\":\"SN-0001\",\"fw_ver\":\"4.15.100\"}}");
        answers.put("home.hub.getProvisionInfo", "{\"data\":{\"mode\":1,\"discoveryServer\":\"" + cloud.httpsBase() + "/Discovery.svc\"}}");
        answers.put("home.initialize", "[{\"Identifier\":\"LIPService/signin\",\"Name\":\"LIPService/signin\",\"Address\":\""
                + cloud.httpsBase() + "/identity/signin\"}]");
        answers.put("home.product.checkGrayMarket", "{\"isBanished\":false,\"isGreyMarket\":false}");
        answers.put("home.hub.getPairings", "{\"data\":{\"DeviceCount\":0,\"Devices\":[]}}");
        answers.put("home.hub.firmware.startDownload", "{\"isFWUpdateAvailable\":true,\"canUpdateOta\":true}");
        return answers;
    }

    /** On the sign-in screen that setup opened, a new user signs in and accepts the licence. */
    public static void newUserSignsIn(LoginActivity loginActivity) {
        Intent form = shadowOf(loginActivity).getNextStartedActivity();
        LoginSelectorActivity selector = Robolectric.buildActivity(LoginSelectorActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginForm fields = (LoginForm) selector.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fields.emailField.setText("ada@example.com");
        fields.passwordField.setText("remote-1234");
        fields.getView().findViewById(R.id.lip_sign_in).performClick();
        waitFor(selector::isFinishing);
        ShadowActivity.IntentForResult licence = shadowOf(loginActivity).getNextStartedActivityForResult();
        Activity sla = Robolectric.buildActivity(SoftwareLicenceAgreementActivity.class, licence.intent).setup().get();
        sla.findViewById(R.id.accept_btn).performClick();
        shadowOf(loginActivity).receiveResult(licence.intent, shadowOf(sla).getResultCode(), shadowOf(sla).getResultIntent());
    }

    /** The page answers each request of the app that it knows, until the condition holds. */
    public static void pageAnswers(SetupWebView page, Map<String, String> answers, BooleanSupplier until) {
        Set<Integer> answered = new HashSet<>();
        waitFor(() -> {
            // the app polls and retries on its main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:HsdkBridge.request(")) {
                JsonObject request = JsonParser.parseString(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).getAsJsonObject();
                int id = request.get("id").getAsInt();
                String method = request.get("method").getAsString();
                if (answers.containsKey(method) && answered.add(id)) {
                    pageSends(page, "{\"type\":\"response\",\"id\":" + id + ",\"err\":null,\"data\":" + answers.get(method) + "}");
                }
            }
            return until.getAsBoolean();
        });
    }
}
