/*
 * Robolectric test that a hub list scanning on Wi-Fi moves to NoWiFiActivity when Wi-Fi goes off.
 * The test turns Wi-Fi off through HubScreensSupport and sends the connectivity broadcast itself.
 * It then idles the main looper so the broadcast is handled, and waits until discovery has stopped
 * before it reads the started intent. Both controllers are fields so tearDown can close whatever
 * was built.
 */
package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * When Wi-Fi goes off while the hub list scans, the app leaves it for its
 * no-Wi-Fi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HubScreensSupport.OnWifi.class)
public class NoWiFiJobTest {

    private ActivityController<HarmonyMainActivity> list;
    private ActivityController<NoWiFiActivity> noWifi;

    @Before
    public void setUp() {
        HubScreensSupport.probeThisMachine();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref:firstentry", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        HubScreensSupport.close(list, noWifi);
    }

    @Test
    public void wifiOffShowsTheNoWiFiScreen() throws Exception {
        list = Robolectric.buildActivity(HarmonyMainActivity.class).setup();
        HarmonyMainActivity main = list.get();
        TextView scanning = main.findViewById(R.id.HUBLIST_ScanningTxt);
        // The scanning text, formatted with the network name Home, shows that the list was
        // scanning on Wi-Fi before the switch.
        assertEquals(main.getString(R.string.HUBLIST_Scanning, "Home"), scanning.getText().toString());

        HubScreensSupport.setWifi(main, false);
        // The broadcast is sent by hand after Wi-Fi is turned off, and idling the main looper
        // delivers it to the screen.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the hub list has stopped scanning
        HubScreensSupport.awaitNoDiscovery();

        // Read only after discovery has stopped, so the intent is taken after the list has
        // finished reacting.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoWiFiActivity.class.getName(), next.getComponent().getClassName());
        noWifi = Robolectric.buildActivity(NoWiFiActivity.class, next).setup();
        NoWiFiActivity screen = noWifi.get();
        // The network-settings button being visible shows that the screen opened in its no-Wi-Fi
        // state.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.NOWIFI_OpenNtwSettingsBtn).getVisibility());
    }
}
