package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.common.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudStandIn;

/** Job: the in-app browser opens a page; an external link comes back to the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void browserOpensThePageAndTheExternalLinkReturnsToIt() {
        Session session = (Session) RuntimeEnvironment.getApplication();
        String page = cloud.httpsBase() + "/pages/help";
        Intent open = new Intent(session, BrowserActivity.class)
                .putExtra("key:SetupURL", page)
                .putExtra("setup_flow", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        assertEquals(page, shadowOf(session.getSetupView()).getLastLoadedUrl());

        ExternalUriHandler handler = Robolectric.buildActivity(ExternalUriHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();

        Intent back = shadowOf(handler).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(handler.isFinishing());
        assertTrue(!browser.isFinishing());
    }
}
