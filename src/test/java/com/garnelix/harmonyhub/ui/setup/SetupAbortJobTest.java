/*
 * Drives the setup network screen through its abort flow under Robolectric, with a bench built
 * fresh before each test and closed after it. After each back press or click the main looper is
 * idled, so posted fragment changes and click work finish before the assertions read the screen.
 * The Session application object is read once and checked twice: the setup hub UID is set after
 * pairing and cleared after leaving.
 */
package com.garnelix.harmonyhub.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupAbortFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Leaving setup part-way. After pairing, back on the network screen shows the abort screen;
 * going on returns to the network screen, leaving ends the setup of this hub and returns to the
 * hub list.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAbortJobTest {

    private HubBluetoothBench bench;

    @Before
    public void setUp() throws Exception {
        // Permissions are granted on the application before the bench or any screen exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The phone's Wi-Fi is set up statically before the bench is built.
        HubBluetoothBench.phoneOnWifi("HomeNet");
        bench = new HubBluetoothBench();
    }

    @After
    public void tearDown() {
        // Each test gets its own bench from setUp, so closing it here keeps tests from sharing
        // one.
        bench.close();
    }

    @Test
    public void backShowsAbortScreenThatLeavesOrReturns() {
        SetupWiFiPasswordActivity network = bench.pairAndOpenNetworkScreen();
        // The application is the Session, so this same object shows the changes the screen makes
        // later.
        Session session = (Session) network.getApplication();
        assertEquals("5f2c0a5e-0b1d-4c3e-9a7f-000000000001", session.getSetupHubUID());

        network.onBackPressed();
        // The fragment change is posted; without idling, findFragmentById could still return the
        // earlier fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(network.getSupportFragmentManager().findFragmentById(R.id.fragment_switch)
                instanceof SetupAbortFragment);

        // Continue setup: the network screen again.
        network.findViewById(R.id.STPABORT_ContinueBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, network.findViewById(R.id.mainLayout).getVisibility());

        // Leave setup: the hub list, and this hub's setup is forgotten.
        network.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        network.findViewById(R.id.STPABORT_CancelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(network.isFinishing());
        assertEquals(7, shadowOf(network).getResultCode());
        assertNull(session.getSetupHubUID());
        // getNextStartedActivity removes the intent it returns, so a second call would not return
        // this one again.
        Intent next = shadowOf(network).getNextStartedActivity();
        assertEquals(HarmonyMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
