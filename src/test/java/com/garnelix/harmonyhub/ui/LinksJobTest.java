/*
 * Robolectric tests that drive BrowserActivity and ExternalUriHandler against a cloud server
 * started before each test and stopped after it. A browser launch carries its page URL in the
 * "key:SetupURL" extra with "setup_flow" set. The page is then checked as the last URL loaded into
 * the session's setup web view. The external-link tests build ExternalUriHandler from an
 * ACTION_VIEW intent and check whether it restarts the browser or only finishes; the first test
 * built a browser beforehand and the second did not. The tablet test hands the page's app-scheme
 * URLs straight to the web view's client, so the page can talk to the app without loading
 * anything.
 */
package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.CloudStandIn;

/** The in-app browser opens a page; an external link comes back to the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest {
    /**
     * Created for each test in setUp and stopped in tearDown, so each test builds its page URLs
     * from its own base address.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failed test too, so the next test can start its own cloud.
        cloud.stop();
    }

    @Test
    public void browserOpensThePageAndTheExternalLinkReturnsToIt() {
        // The application object is cast to Session to reach the setup web view it holds, which is
        // where the browser loads its page.
        Session session = (Session) RuntimeEnvironment.getApplication();
        String page = cloud.httpsBase() + "/pages/help";
        Intent open = new Intent(session, BrowserActivity.class)
                .putExtra("key:SetupURL", page)
                .putExtra("setup_flow", true);
        // setup() takes the activity through create, start and resume, so the page load has been
        // issued by the time it returns.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        assertEquals(page, shadowOf(session.getSetupView()).getLastLoadedUrl());

        ExternalUriHandler handler = Robolectric.buildActivity(ExternalUriHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();

        // getNextStartedActivity removes and returns the intent the handler started; null would
        // mean it only closed, as in the cold-start test below.
        Intent back = shadowOf(handler).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_SINGLE_TOP lets the browser already on top receive the link instead of a
        // second copy being stacked over it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(handler.isFinishing());
        // The browser built above must still be open, so it can take the link back.
        assertTrue(!browser.isFinishing());
    }

    /** With no screen of the app open, as on a cold start, the external link's screen closes. */
    @Test
    public void externalLinkWithNoScreenOpenCloses() {
        ExternalUriHandler handler = Robolectric.buildActivity(ExternalUriHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(cloud.httpsBase() + "/pages/help"))).setup().get();

        // No browser was built in this test, so nothing is started and the queue of started
        // intents is empty.
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isFinishing());
    }

    /**
     * On a tablet the setup page stays shown once it tells the app that it is loaded; a device
     * screen that the page opens (the blinds) reports its state and closes back to the page.
     */
    @Test
    @Config(qualifiers = TabletJobs.TABLET)
    public void setupPageStaysShownAndItsDeviceScreenClosesBackToIt() throws Exception {
        HubScreensSupport.splash();
        Session session = (Session) RuntimeEnvironment.getApplication();
        Intent open = new Intent(session, BrowserActivity.class)
                .putExtra("key:SetupURL", cloud.httpsBase() + "/setup")
                .putExtra("setup_flow", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        SetupWebView page = session.getSetupView();
        // Checked first, so that a qualifier that did not take effect fails here rather than in
        // the page checks below.
        assertTrue("tablet", session.isTablet());
        pageSends(page, "command://show_browser");
        assertTrue("the setup page is shown", page.isShown());

        pageSends(page, "launch://" + URLEncoder.encode("{\"showPage\":{\"id\":\"Blinds\",\"callbackId\":\"cb-1\","
                + "\"settings\":{\"canShowApplyAll\":false},\"device\":{\"deviceId\":\"blind-1\",\"name\":\"Patio Blind\","
                + "\"presentState\":{\"position\":40}}}}", StandardCharsets.UTF_8));
        assertFalse(page.isShown());
        // The close button belongs to the blinds screen laid over the browser; idling the main
        // looper lets the posted close work finish.
        browser.findViewById(R.id.TITLE_MenuClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After closing, the browser's view tree no longer contains the close button.
        assertNull(browser.findViewById(R.id.TITLE_MenuClose));
        assertTrue("the setup page is shown again", page.isShown());
        // The device state goes back to the page as a newly loaded URL, which carries the device
        // id blind-1.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("blind-1"));
    }

    /** What the page does to talk to the app: it navigates to an address of the app's schemes. */
    private static void pageSends(SetupWebView page, String url) {
        // Calls the client directly instead of loading the URL, so nothing is fetched while the
        // client's scheme handling still runs; idling the main looper then runs whatever it
        // posted.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
