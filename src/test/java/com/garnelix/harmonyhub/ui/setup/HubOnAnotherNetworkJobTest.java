package com.garnelix.harmonyhub.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.tabletnew.TabletJobs;
import com.garnelix.harmonyhub.ui.HubScreensSupport;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupDifferentNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupDifferentNetworkSameSsidFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupOtherNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupOtherNetworkPasswordFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupSelectNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupWiFiConnectedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hub joins a network that the phone cannot reach it on. The ping to the hub's new
 * address fails (nothing answers at 127.0.0.2), and the screen for the case the app works out follows:
 * a different network when the phone is on another SSID, the same-SSID screen when it is on one
 * of the hub's name; each leads to the next step it offers (the latter to the network list, whose
 * other-network screen takes a network's name and security, and its password screen has the hub
 * join it).
 */
@RunWith(RobolectricTestRunner.class)
public class HubOnAnotherNetworkJobTest {

    private HubBluetoothBench bench;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The hub's address on the network it joins: nothing answers there from the phone.
        bench = new HubBluetoothBench("127.0.0.2");
    }

    @After
    public void tearDown() {
        bench.close();
    }

    private SetupWiFiPasswordActivity joinHomeNet() {
        SetupWiFiPasswordActivity network = bench.pairAndOpenNetworkScreen();
        TextView name = network.findViewById(R.id.STPCURNW_HomeNetworkName);
        ListView list = network.findViewById(R.id.wifi_list);
        // Without the phone's network among the hub's, the list opens for a choice.
        HubBluetoothBench.waitFor(() -> "HomeNet".contentEquals(name.getText())
                || (list.getAdapter() != null && list.getAdapter().getCount() > 1));
        if (!"HomeNet".contentEquals(name.getText())) {
            list.performItemClick(null, 0, 0);
        }
        ((EditText) network.findViewById(R.id.STPCURNW_PasswordEditText)).setText("correct horse");
        network.findViewById(R.id.STPCURNW_JoinButton).performClick();
        return network;
    }

    private static Fragment shown(SetupWiFiPasswordActivity network) {
        return network.getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
    }

    @Test
    public void hubOnAnotherNetworkCarriesOnWithTheHub() {
        HubBluetoothBench.phoneOnWifi("OfficeNet");
        SetupWiFiPasswordActivity network = joinHomeNet();

        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupDifferentNetworkFragment);
        String message = ((TextView) network.findViewById(R.id.STPDIFFNET_MessageText)).getText().toString();
        assertTrue(message, message.contains("HomeNet") && message.contains("OfficeNet"));

        network.findViewById(R.id.STPDIFFNET_ContinueButton).performClick();
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupWiFiConnectedFragment);
        HubBluetoothBench.waitFor(() -> bench.hub.received().stream().anyMatch(
                c -> c.get("cmd").getAsString().equals("setup.account?getProvisionInfo")));
    }

    @Test
    public void hubOnSameNamedNetworkOffersAnotherNetwork() {
        HubBluetoothBench.phoneOnWifi("HomeNet");
        SetupWiFiPasswordActivity network = joinHomeNet();

        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupDifferentNetworkSameSsidFragment);
        network.findViewById(R.id.STPDIFFNET_ChooseNetworkButton).performClick();
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupSelectNetworkFragment);
        assertEquals("HomeNet", bench.hub.joinedNetwork().get("ssid").getAsString());

        // A network typed by name on the other-network screen: the hub joins that one.
        ListView choices = network.findViewById(R.id.STPCHOOSENW_ListView);
        HubBluetoothBench.waitFor(() -> choices.getAdapter() != null);
        choices.getAdapter().getView(choices.getAdapter().getCount() - 1, null, choices).performClick();
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupOtherNetworkFragment);
        ((EditText) network.findViewById(R.id.STPOTHNW_EditText)).setText("Neighbour");
        ((RadioButton) network.findViewById(R.id.STPOTHNW_SecWPA)).setChecked(true);
        network.findViewById(R.id.STPOTHNW_ContinueButton).performClick();
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupOtherNetworkPasswordFragment);
        ((EditText) network.findViewById(R.id.ntwrk_password)).setText("not ours");
        network.findViewById(R.id.STPOTHNWPASS_ContinueButton).performClick();
        HubBluetoothBench.waitFor(() -> "Neighbour".equals(bench.hub.joinedNetwork().get("ssid").getAsString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openNetworkShowsNoLockOnTheNetworkList() {
        HubBluetoothBench.phoneOnWifi("HomeNet");
        SetupWiFiPasswordActivity network = joinHomeNet();
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupDifferentNetworkSameSsidFragment);
        TabletJobs.touch(network.findViewById(R.id.STPDIFFNET_ChooseNetworkButton));
        HubBluetoothBench.waitFor(() -> shown(network) instanceof SetupSelectNetworkFragment);
        ListView choices = network.findViewById(R.id.STPCHOOSENW_ListView);
        HubBluetoothBench.waitFor(() -> choices.getChildCount() > 0);

        // Cafe, the hub's open network: its row as drawn shows its name and nothing beside it.
        for (int i = 0; i < choices.getChildCount(); i++) {
            View row = choices.getChildAt(i);
            TextView name = row.findViewById(R.id.STPCHOOSENW_TextView);
            if ("Cafe".contentEquals(name.getText())) {
                HubScreensSupport.shown(row);
                assertTrue("the open network's row shows a lock", HubScreensSupport.drawnWithout(network, name)
                        .sameAs(HubScreensSupport.drawnWithout(network, row)));
                return;
            }
        }
        fail("Cafe is not listed");
    }
}
