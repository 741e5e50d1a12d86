/*
 * A screen shown while there is no network connection. From onCreate it checks the session once
 * per second on the main thread and closes itself as soon as the network is available. Its button
 * opens the system Wi-Fi picker, or the Wi-Fi settings when no picker exists. Back is ignored.
 * onStart starts a fresh round of checks once the previous round has run out. onDestroy stops any
 * pending check through the activityState flag.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;

import logitech.HarmonyTextView;

public class NoWiFiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cleared in onDestroy; a pending check that sees false neither finishes the activity nor
     * schedules another check.
     */
    private boolean activityState = true;
    /**
     * One retry per second, so polling stops after about ten seconds and restarts when the
     * activity is started again.
     */
    private int retryCount = 10; //10 sec

    /**
     * Each run schedules at most one more run 1000 ms later, so there is a single chain rather
     * than a loop. Starting from 10, checks run with the count at 10, 9, … 0, which makes up to 11
     * checks over about 11 seconds before the chain stops.
     */
    private void checkInternetAvailable() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                Logger.debug("NoWiFiActivity", "checkInternetAvailable", "in");
                if (mSession.isNetworkAvailable() && activityState) {
                    finish();
                } else if (retryCount > 0 && activityState) {
                    --retryCount;
                    Logger.debug("NoWiFiActivity", "checkInternetAvailable", "retryCount-->  " + retryCount);
                    checkInternetAvailable();
                }
            }
        }, 1000);
    }

    /**
     * Loads WiFi Settings screen of the device.
     */
    public void displayWiFiSettings() {
        Intent settingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);

        // resolveActivity returns null when no installed app handles the picker intent, so the
        // general Wi-Fi settings screen is used instead.
        if (settingsIntent.resolveActivity(getPackageManager()) == null) {
            settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        startActivity(settingsIntent);
    }


    /**
     * Gives view-model creation empty extras instead of the default ones.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Back is swallowed, so the screen closes only when the network check succeeds.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.NOWIFI_OpenNtwSettingsBtn) {
            Logger.debug(getLocalClassName(), "onClick", "Loading Device Wifi Setting screen");
            displayWiFiSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = true;
        mShowMenu = false;
        mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_wifi);
        // Returning here means no check chain starts. onStart also will not start one, because
        // retryCount is still 10, not 0.
        if (mShouldAbort) {
            return;
        }

        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.NOWIFI_Title).setTitleColor(getResources().getColor(R.color.white))
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor)).setLeftIcon(-1).build();
        }

        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        final View btn = findViewById(R.id.NOWIFI_OpenNtwSettingsBtn);
        btn.setOnClickListener(this);

        final HarmonyTextView txtView = findViewById(R.id.NOWIFI_ConnRequired);
        final IHub hub = mSession.getActiveHub();
        if (hub != null) {
            final HubInfo hubInfo = hub.getHubInfo();
            if (hubInfo != null) {
                // Chooses between two messages based on canConnectOverOoh; the text keeps its
                // layout default when there is no hub or no hub info.
                txtView.setText(hubInfo.canConnectOverOoh() ? getResources().getText(R.string.NOWIFI_ConnRequired)
                        : getResources().getText(R.string.NOWIFI_TroubleshootConnRequired));
            }
        }
        setbackgroundTransparent(R.id.NOWIFI_InnerLayout);
        Loggly.post(this, "D1001", "Is internet available" + (mSession != null ? mSession.isNetworkAvailable() : "session is null"), "No Network", "information", null, true, false);
        checkInternetAvailable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityState = false;
    }

    @Override
    public void onStart() {
        AnalyticsManager.startFlurrySession(this);
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Troubleshooting_No_Wifi));
        super.onStart();
        // A count of 0 means the last chain ran out, so a new one starts. While a chain is still
        // counting, this adds no second chain. On the first start after onCreate the count is 10,
        // so nothing is added.
        if (retryCount == 0) {
            retryCount = 10;
            checkInternetAvailable();
        }
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

}
