package com.garnelix.harmonyhub.ui.settings.fragment;

import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.pick;
import static com.garnelix.harmonyhub.ui.settings.fragment.SettingsJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.databinding.ChangeWifiBinding;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;

import com.google.gson.JsonObject;

import hubstandin.HubStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7 (changing the hub's Wi-Fi): Harmony setup, "Change Wi-Fi" shows the network the hub is
 * on, lists the networks the hub sees, and joining another one with its password moves the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeWiFiJobTest {

    private HubStandIn standIn;

    @After
    public void tearDown() throws Exception {
        SettingsJobs.end(standIn);
    }

    @Test
    public void hubJoinsTheChosenNetwork() throws Exception {
        JsonObject config = HubStandIn.loadConfig(HubStandIn.DEFAULT_CONFIG);
        // Only this hub model offers to change its Wi-Fi from the settings.
        config.getAsJsonObject("hub").addProperty("hubId", "115");
        standIn = HubStandIn.start(config);
        SettingsJobs.connect();
        MenuActivity menu = SettingsJobs.openMenu();
        pick(menu, SettingsJobs.label(menu, R.array.MENUITEM_HarmonySetup));
        top(menu, HarmonySetupFragment.class);
        standIn.awaitRequest("wifi.status", 5000);
        SettingsJobs.idle();

        pick(menu, SettingsJobs.label(menu, R.array.SETTINGS_WiFi));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.message)).getText().toString().contains("HomeNet"));
        ask.findViewById(R.id.ok).performClick();
        SettingsJobs.await("the hub's networks", 10000,
                () -> top(menu) instanceof ChangeWiFiFragment);

        ChangeWifiBinding screen = DataBindingUtil.getBinding(top(menu).getView());
        screen.STPCURNWHomeNetworkLayout.performClick();
        SettingsJobs.idle();
        ListView networks = screen.wifiList;
        ListAdapter rows = networks.getAdapter();
        int neighbour = screen.getChangeViewModel().getWiFiNames().indexOf("Neighbour");
        assertTrue(screen.getChangeViewModel().getWiFiNames().toString(), neighbour >= 0);
        networks.performItemClick(rows.getView(neighbour, null, networks), neighbour, neighbour);
        screen.STPCURNWPasswordEditText.setText("not ours");
        screen.JoinBtn.performClick();

        HubStandIn.Received join = standIn.awaitRequest("wifi.connect", 5000);
        assertEquals("Neighbour", join.params.get("ssid").getAsString());
        assertEquals("not ours", join.params.get("password").getAsString());
        SettingsJobs.await("the hub to join", 5000, () -> "Neighbour".equals(standIn.settings.wifiNetwork()));
    }
}
