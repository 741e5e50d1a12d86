package com.garnelix.harmonyhub.installer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.imp.PendingEvents;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;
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
 * Installer mode. The installer's link carries a token and the discovery address; the
 * installer service (cloud stand-in) authorizes it as a returning installer of the account that
 * the hub stand-in belongs to, discovery finds that hub on the network, and the app goes on to
 * connect to it with the installer's hub tokens, remotely, through the cloud's relay. A link that
 * the service refuses shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerModeJobTest {

    private CloudStandIn cloud;
    private HubStandIn hub;
    private ActivityController<InstallerSplashScreen> splash;
    private ActivityController<ConnectingToHubActivity> connecting;

    @Before
    public void setUp() throws Exception {
        PendingEvents.dropAll();
        cloud = new CloudStandIn().start(8480, 8443);
        hub = HubStandIn.start();
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.1").commit();
        HubScreensSupport.bindHarmonyService();
    }

    @After
    public void tearDown() {
        // Installer mode is process-wide (a static of Session); later tests run outside it.
        ((Session) RuntimeEnvironment.getApplication()).setInstaller(false);
        // The splash screen ends its discovery as it stops.
        if (splash != null) {
            splash.close();
        }
        if (connecting != null) {
            connecting.close();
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

        // the connecting screen connects remotely: through the cloud's relay to the hub
        connecting = Robolectric.buildActivity(ConnectingToHubActivity.class, next).setup();
        HubScreensSupport.await("the home screen", 30000,
                () -> shadowOf(connecting.get()).peekNextStartedActivity() != null);
        assertEquals(HomeContainerActivity.class.getName(),
                shadowOf(connecting.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((Session) splash.get().getApplication()).getActiveHub().isConnected());
        assertTrue(cloud.requests.toString(), cloud.requests.contains("WSS /cloudapi/connect"));
    }

    /** A link whose token the installer service refuses shows the service's message on the screen. */
    @Test
    public void refusedInstallerLinkShowsTheServicesMessage() throws Exception {
        openLink("installer-token-unknown");

        HubScreensSupport.await("the service's message", 30000, () -> shadowOf(splash.get().getWindow().getDecorView())
                .innerText().contains("This installer link was not issued or has expired. Ask your installer for a new one."));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Opens an installer link that carries this token: the screen that the manifest gives it. */
    private void openLink(String token) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("installer://launch?token=" + token
                + "&discovery=" + cloud.httpsAuthority())).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo opens = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(InstallerSplashScreen.class.getName(), opens.activityInfo.name);
        splash = Robolectric.buildActivity(InstallerSplashScreen.class,
                link.setClassName(opens.activityInfo.packageName, opens.activityInfo.name)).setup();
    }
}
