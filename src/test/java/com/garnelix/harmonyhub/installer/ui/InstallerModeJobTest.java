package com.garnelix.harmonyhub.installer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

/**
 * Job: installer mode. The installer's link carries a token and the discovery address; the
 * installer service (cloud stand-in) authorizes it as a returning installer of the account that
 * the hub stand-in belongs to, discovery finds that hub on the network, and the app goes on to
 * connect to it with the installer's hub tokens. A link that the service refuses shows its
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerModeJobTest {

    private CloudStandIn cloud;
    private HubStandIn hub;
    private ActivityController<InstallerSplashScreen> splash;

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        cloud = new CloudStandIn().start(0, 0);
        hub = HubStandIn.start();
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.1").commit();
    }

    @After
    public void tearDown() {
        // Installer mode is process-wide (a static of Session); later tests run outside it.
        ((Session) RuntimeEnvironment.getApplication()).setInstaller(false);
        // The splash screen ends its discovery as it stops.
        if (splash != null) {
            splash.close();
        }
        hub.stop();
        cloud.stop();
    }

    @Test
    public void installerLinkFindsTheHubAndConnects() throws Exception {
        openLink("installer-token-3001");

        HubScreensSupport.await("the next screen", 30000, () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(ConnectingToHubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", InstallerHelper.getInstance().getInstallerDetails().getAccountId());

        // Only a hub of the installer's account, found on the network, leads here; it is then
        // connected with the installer's hub tokens.
        assertEquals(InstallerHelper.INSTALLER_FLOW_RETURN_USER, InstallerHelper.INSTALLER_FLOW);
        assertEquals(102, next.getIntExtra("connection_type", 0));
        assertEquals("hub-refresh-19340001", next.getStringExtra(InstallerSplashScreen.REFRESH_TOKEN));
        HubInfo hubInfo = ((Session) splash.get().getApplication()).getActiveHub().getHubInfo();
        assertEquals("Living Room", hubInfo.getName());
        assertEquals("hub-access-19340001", hubInfo.getAuthToken());
    }

    /** A link whose token the installer service refuses shows the service's message on the screen. */
    @Test
    public void refusedInstallerLinkShowsTheServicesMessage() throws Exception {
        openLink("installer-token-unknown");

        HubScreensSupport.await("the service's message", 30000, () -> shadowOf(splash.get().getWindow().getDecorView())
                .innerText().contains("The installer link is not valid."));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Opens the installer screen with an installer link that carries this token. */
    private void openLink(String token) {
        Uri link = Uri.parse("installer://launch?token=" + token + "&discovery=" + cloud.httpsAuthority());
        splash = Robolectric.buildActivity(InstallerSplashScreen.class, new Intent(Intent.ACTION_VIEW, link)).setup();
    }
}
