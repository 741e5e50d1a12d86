package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.databinding.ChangeWifiBinding;
import com.garnelix.harmonyhub.databinding.SetupOtherNetworkMvBinding;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the hub's Wi-Fi: Harmony setup, "Change Wi-Fi" shows the network the hub is
 * on, lists the networks the hub sees, and joining another one with its password moves the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeWiFiJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    private MenuActivity menu;

    /** Harmony setup, "Change Wi-Fi": the hub's network is named, and its OK opens the Wi-Fi page. */
    private ChangeWifiBinding changeWiFi() throws Exception {
        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_WiFi));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.message)).getText().toString().contains("HomeNet"));
        ask.findViewById(R.id.ok).performClick();
        SettingsJobs.await("the hub's networks", 10000,
                () -> top(menu) instanceof ChangeWiFiFragment);
        return DataBindingUtil.getBinding(top(menu).getView());
    }

    /** The menu's Harmony setup, with a hub that offers to change its Wi-Fi. */
    private void harmonySetup() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // Only this hub model offers to change its Wi-Fi from the settings.
        config.getAsJsonObject("hub").addProperty("hubId", "115");
        standIn = HubStandIn.start(config);
        SettingsJobs.connect();
        menu = SettingsJobs.openMenu();
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_HarmonySetup));
        top(menu, HarmonySetupFragment.class);
        standIn.awaitRequest("wifi.status", 5000);
        SettingsJobs.idle();
    }

    @Test
    public void hubJoinsTheChosenNetwork() throws Exception {
        harmonySetup();
        ChangeWifiBinding screen = changeWiFi();
        // the page takes the touches on its texts: the Harmony setup rows below open nothing
        SettingsJobs.touchTakenByPage(menu, screen.STPCURNWSuggestionText, screen.SETTINGSTITLEText);
        TabletJobs.tap(screen.STPCURNWHomeNetworkLayout);
        ListView networks = screen.wifiList;

        // the list's last row opens the page of another network: its security row opens the choices, its back arrow returns
        TabletJobs.tapRow(networks, networks.getCount() - 1);
        SetupOtherNetworkMvBinding other = DataBindingUtil.getBinding(top(menu, SetupOtherNetworkMVFragment.class).getView());
        assertEquals(menu.getString(R.string.STPOTHNW_NWSecurityHint), String.valueOf(other.otherNtwrkSecurity.getHint()));
        assertNotNull("the security row's arrow", ((ImageView) other.otherNtwrkSecurityLayout.getChildAt(1)).getDrawable());
        // the page takes a touch on its blank space: the Wi-Fi page below keeps the network it shows
        String shown = screen.STPCURNWHomeNetworkName.getText().toString();
        SettingsJobs.touchTakenByPage(menu, other.getRoot());
        assertEquals(shown, screen.STPCURNWHomeNetworkName.getText().toString());
        TabletJobs.tap(other.otherNtwrkSecurityLayout);
        assertEquals(View.VISIBLE, other.otherNtwkLstScrollview.getVisibility());
        assertNotNull("the back arrow's art", other.TITLEMenuBack.getDrawable());
        TabletJobs.tap(other.TITLEMenuBack);
        top(menu, ChangeWiFiFragment.class);

        int neighbour = screen.getChangeViewModel().getWiFiNames().indexOf("Neighbour");
        assertTrue(screen.getChangeViewModel().getWiFiNames().toString(), neighbour >= 0);
        TabletJobs.tapRow(networks, neighbour);
        screen.STPCURNWPasswordEditText.setText("not ours");
        TabletJobs.tap(screen.JoinBtn);

        HubStandIn.Received join = standIn.awaitRequest("wifi.connect", 5000);
        assertEquals("Neighbour", join.params.get("ssid").getAsString());
        assertEquals("not ours", join.params.get("password").getAsString());
        SettingsJobs.await("the hub to join", 5000, () -> "Neighbour".equals(standIn.settings.wifiNetwork()));
    }

    /** The arrow at the end of the network's row opens the list of networks and closes it; the network stays. */
    @Test
    public void rowArrowOpensAndClosesTheList() throws Exception {
        harmonySetup();
        ChangeWifiBinding screen = changeWiFi();
        String network = screen.STPCURNWHomeNetworkName.getText().toString();
        TabletJobs.touch(screen.STPCURNWHomeNetworkSiginalList);
        assertEquals("the list opens", View.VISIBLE, screen.wifiListlayout.getVisibility());
        TabletJobs.touch(screen.STPCURNWHomeNetworkSiginalList);
        assertEquals("the list closes", View.GONE, screen.wifiListlayout.getVisibility());
        assertEquals(network, screen.STPCURNWHomeNetworkName.getText().toString());
    }

    /** The Wi-Fi page's back arrow returns to Harmony setup; its cross, and the other network page's, close the menu. */
    @Test
    public void titleArrowsGoBackAndClose() throws Exception {
        harmonySetup();
        ChangeWifiBinding screen = changeWiFi();
        assertNotNull("the back arrow's art", screen.TITLEMenuBack.getDrawable());
        TabletJobs.tap(screen.TITLEMenuBack);
        top(menu, HarmonySetupFragment.class);

        screen = changeWiFi();
        TabletJobs.tap(screen.STPCURNWHomeNetworkLayout);
        TabletJobs.tapRow(screen.wifiList, screen.wifiList.getCount() - 1);
        SetupOtherNetworkMvBinding other = DataBindingUtil.getBinding(top(menu, SetupOtherNetworkMVFragment.class).getView());
        assertNotNull("the cross's art", other.rightCommand.getDrawable());
        assertNotNull("the cross's art", screen.rightCommand.getDrawable());
        TabletJobs.tap(other.TITLEMenuClose);
        assertTrue(menu.isFinishing());
    }

    /**
     * The chosen network's signal level shows on the white page and tells the levels apart: HomeNet
     * (210, four bars) and Cafe (160, two bars), each chosen from the list; the open Cafe's row shows its icon too.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signalLevelsShowAndDiffer() throws Exception {
        harmonySetup();
        ChangeWifiBinding screen = changeWiFi();
        TabletJobs.touch(screen.STPCURNWHomeNetworkLayout);
        int cafe = screen.getChangeViewModel().getWiFiNames().indexOf("Cafe");
        signalShown(screen.wifiList.getChildAt(cafe).findViewById(R.id.wifi_icon));
        TabletJobs.tapRow(screen.wifiList, screen.getChangeViewModel().getWiFiNames().indexOf("HomeNet"));
        Bitmap home = signalShown(screen.STPCURNWHomeNetworkSiginal);
        TabletJobs.touch(screen.STPCURNWHomeNetworkLayout);
        TabletJobs.tapRow(screen.wifiList, cafe);
        assertEquals("Cafe", screen.STPCURNWHomeNetworkName.getText().toString());
        assertFalse("four bars and two bars are drawn alike", home.sameAs(signalShown(screen.STPCURNWHomeNetworkSiginal)));
    }

    /** The icon as drawn on the page; fails unless most pixels it draws contrast 3:1 or more with the page below. */
    private Bitmap signalShown(View icon) {
        Bitmap seen = HubScreensSupport.drawn(menu);
        Bitmap below = HubScreensSupport.drawnWithout(menu, icon);
        Rect box = HubScreensSupport.shown(icon);
        int ink = 0;
        int strong = 0;
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) {
                if (seen.getPixel(x, y) != below.getPixel(x, y)) {
                    ink++;
                    strong += HubScreensSupport.contrast(seen.getPixel(x, y), below.getPixel(x, y)) >= 3 ? 1 : 0;
                }
            }
        }
        assertTrue(icon + " shows on its page: " + strong + " of its " + ink + " pixels at 3:1", ink > 0 && strong * 2 >= ink);
        return Bitmap.createBitmap(seen, box.left, box.top, box.width(), box.height());
    }
}
