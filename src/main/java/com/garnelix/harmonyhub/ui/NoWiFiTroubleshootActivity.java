/*
 * Shows a blocking troubleshooting screen while the device has no Wi-Fi and closes itself once
 * connectivity returns. A connectivity broadcast receiver is registered in onStart and
 * unregistered in onStop, so it listens only while the screen is visible. When the shared session
 * reports network state 1, it opens the hub list and finishes. The only button opens the system
 * Wi-Fi picker, and back navigation is swallowed, so leaving depends on connectivity or on that
 * button. Analytics sessions and events are opened and closed alongside the receiver in the start
 * and stop callbacks.
 */
package com.garnelix.harmonyhub.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;

import java.util.HashMap;

public class NoWiFiTroubleshootActivity extends BaseActivity implements View.OnClickListener {
    private BroadcastReceiver mWiFiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 1: network is connected again
            if (1 == mSession.getNetworkState()) {
                // The hub list is started before finish so the task is never left without a
                // screen.
                mSession.showHubListScreen(NoWiFiTroubleshootActivity.this, true);
                NoWiFiTroubleshootActivity.this.finish();
            }
        }
    };

    /**
     * Prefers the Wi-Fi network picker; if no installed activity resolves that action, it falls
     * back to the general Wi-Fi settings screen so startActivity does not fail.
     */
    public void displayWiFiSettings() {
        Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * ViewModel factories receive an empty extras set, so no intent or application values reach
     * them through CreationExtras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * super is not called, so back presses have no effect here.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate, so they are already in place when the base
        // class runs.
        mShowTitleBar = true;
        mShowMenu = false;
        mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_wifi);
        // If the base class flagged an abort, the rest of the setup is skipped.
        if (mShouldAbort)
            return;

        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color)).
                    setTitle(R.string.NOWIFI_TroubleshootTitle).setTitleColor(getResources().getColor(R.color.white))
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).setLeftIcon(-1).build();
        }
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        findViewById(R.id.NOWIFI_OpenNtwSettingsBtn).setOnClickListener(this);
        setbackgroundTransparent(R.id.NOWIFI_InnerLayout);

        // The message is the label followed directly by the availability result, or by "session is
        // null" when no session exists.
        Loggly.post(NoWiFiTroubleshootActivity.this, "D1001", "Is internet available" +
                        (mSession != null ? mSession.isNetworkAvailable() : "session is null"),
                "No WiFi", "information", null, true, false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NOWIFI_OpenNtwSettingsBtn) {
            Logger.debug(getLocalClassName(), "onClick", "Loading Device Wifi Setting screen");
            displayWiFiSettings();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A "timeout" extra marks arrival from a discovery timeout; that case logs an extra
        // analytics event carrying the mobile id.
        if (getIntent().getBooleanExtra("timeout", false)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile_id", mSession.getUniqueID());
            AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_Troubleshooting_Discovery_Timeout), map);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        registerReceiver(mWiFiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        AnalyticsManager.startFlurrySession(this);
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Troubleshooting_No_Wifi));
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught so onStop still closes the analytics session.
        try {
            unregisterReceiver(mWiFiReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }
}
