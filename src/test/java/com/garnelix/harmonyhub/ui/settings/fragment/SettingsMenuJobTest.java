package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.text;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.CloudTestSupport;
import com.garnelix.harmonyhub.sdk.HubJobs;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.RequestCallback;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.IPDevicePairingJobTest;
import com.garnelix.harmonyhub.ui.fragment.MenuFragment;

import cloud.CloudStandIn;
import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each entry of the menu opens its settings screen; About's version screen shows the app's
 * version and the hub's name, firmware and remote package as the stand-in reports them, and
 * customer support the hub's installer, its help page (from the cloud stand-in) and the logs sent;
 * the add-remote page's "Learn more" and the privacy policy load their cloud pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuJobTest {

    private HubStandIn standIn;
    private CloudStandIn cloud;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
        cloud.stop();
    }

    @Test
    public void eachEntryOpensItsScreenAndVersionShowsBothVersions() throws Exception {
        cloud = CloudTestSupport.startCloud();
        standIn = HubStandIn.start();
        IHub hub = SettingsJobs.connect();
        hub.startActivity(new RequestCallback() { }, hub.getConfigManager().getActivityFromId("31000001"));
        HubJobs.await("Watch TV to run", 10000, () -> hub.getCurrentActivity() != null);
        MenuActivity menu = SettingsJobs.openMenu();
        top(menu, MenuFragment.class);

        Object[][] entries = {
                {R.array.MENUITEM_Edit, EditFragment.class},
                {R.array.MENUITEM_HarmonySetup, HarmonySetupFragment.class},
        };
        for (Object[] entry : entries) {
            pick(menu, SettingsJobs.label(menu, (Integer) entry[0]));
            top(menu, (Class) entry[1]);
            menu.getSupportFragmentManager().popBackStack();
            top(menu, MenuFragment.class);
        }
        // the upgrade menu's "Add a remote" page: its "Learn more" opens the cloud's hub extender page, and it loads
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_HarmonyUpgrade));
        top(menu, HarmonyUpgradeOptionFragment.class);
        pick(menu, SettingsJobs.label(menu, R.array.Item_AddRemote));
        IPDevicePairingJobTest.touchWords(top(menu, SettingsUpgradeHubFragment.class).getView().findViewById(R.id.learnMore));
        assertTrue(CloudTestSupport.page(shadowOf(menu).getNextStartedActivity().getDataString()).contains("Hub extender"));
        menu.getSupportFragmentManager().popBackStack();
        menu.getSupportFragmentManager().popBackStack();

        // the Settings page takes the touches on its texts: the menu's rows below open nothing, Watch TV keeps running
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_Settings));
        View settings = top(menu, SettingsApplicationFragment.class).getView();
        View notification = settings.findViewById(R.id.APP_Notification);
        SettingsJobs.touchTakenByPage(menu, notification.findViewById(R.id.APP_InfoItem),
                notification.findViewById(R.id.APP_HeadingItem),
                settings.findViewById(R.id.App_DimScreen).findViewById(R.id.APP_HeadingItem));
        assertEquals("31000001", standIn.currentActivity());
        menu.getSupportFragmentManager().popBackStack();

        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_About));
        top(menu, AboutFragment.class);
        titleTakesTouches(menu);
        pick(menu, menu.getResources().getStringArray(R.array.Settings_about_options)[0]);
        View version = top(menu, VersionFragment.class).getView();
        assertEquals(SettingsJobs.session().getAppVersion(), text(version, R.id.ABOUT_appversion));
        assertEquals(standIn.hubInfo().get("current_fw_version").getAsString(), text(version, R.id.ABOUT_firmware));
        assertEquals(hub.getHubInfo().getFWVersion(), text(version, R.id.ABOUT_firmware));
        assertEquals(standIn.hubInfo().get("friendlyName").getAsString(), text(version, R.id.ABOUT_devicename));
        // and the version of the hub's remote package, as the hub's firmware status gives it
        HubJobs.await("the remote's package version", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "2.1.4".equals(text(version, R.id.ABOUT_moosehead_firmware));
        });

        menu.getSupportFragmentManager().popBackStack();
        pick(menu, menu.getResources().getStringArray(R.array.Settings_about_options)[1]);
        // customer support shows the contact of the installer who set the hub up, as the hub gives it
        View support = top(menu, CustomerSupportFragment.class).getView();
        HubJobs.await("the installer's block", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return support.findViewById(R.id.installer_layout).getVisibility() == View.VISIBLE;
        });
        assertEquals(HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG).getAsJsonObject("installer").get("alt_email").getAsString(),
                ((TextView) support.findViewById(R.id.installer_email_address)).getText().toString());
        // its button opens the help page for the hub's remote in the browser, and the page loads
        TabletJobs.touch(support.findViewById(R.id.CUSTSPRT_Btn));
        Intent helpPage = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, helpPage.getAction());
        assertTrue(CloudTestSupport.page(helpPage.getDataString()).contains("Remote support"));
        // "Send logs" confirms that they went, without a placeholder left in its text
        TabletJobs.touch(support.findViewById(R.id.CUSTSPRT_SendLogBtn));
        String sent = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        assertFalse(sent, sent.contains("%1$s"));
        assertNotNull("the hub got no log?create", standIn.awaitRequest("log?create", 5000));
        menu.getSupportFragmentManager().popBackStack();
        pick(menu, menu.getResources().getStringArray(R.array.Settings_about_options)[2]);
        // the privacy policy's page (the hub names no discovery address) loads from the cloud
        WebView policy = top(menu, PrivacyPolicyFragment.class).getView().findViewById(R.id.PRIVPOLY_WebView);
        assertTrue(CloudTestSupport.page(shadowOf(policy).getLastLoadedUrl()).contains("Privacy policy"));

        // Help's page, titled with the running activity; its close, where it shows, ends the menu
        menu.getSupportFragmentManager().popBackStack();
        menu.getSupportFragmentManager().popBackStack();
        pick(menu, menu.getString(R.string.MENU_Help, "Watch TV"));
        View help = top(menu, FixItDeviceFragment.class).getView();
        // the Help page takes the touches on its blank space and hides the menu below it
        SettingsJobs.touchTakenByPage(menu, help.findViewById(R.id.FIXIT_WelcomeTxt));
        HubScreensSupport.unseen(menu, menu.getSupportFragmentManager().findFragmentByTag("menu").getView());
        View close = help.findViewById(R.id.TITLE_MenuClose);
        HubScreensSupport.shown(close);
        assertNotNull("the close shows its art", close.getBackground());
        TabletJobs.tap(close);
        assertTrue(menu.isFinishing());
    }

    /** Three quick touches on the top page's title: the page takes them, the menu's header below sends no logs. */
    private void titleTakesTouches(MenuActivity menu) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        long logs = standIn.received().stream().filter(r -> r.cmd.endsWith("log?create")).count();
        View title = top(menu).getView().findViewById(R.id.SETTINGS_TITLE_Text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int i = 0; i < 3; i++) TabletJobs.touch(title);
        assertSame("the logs were sent", before, ShadowDialog.getLatestDialog());
        Thread.sleep(1000);
        assertEquals("the hub got log?create", logs, standIn.received().stream().filter(r -> r.cmd.endsWith("log?create")).count());
    }
}
