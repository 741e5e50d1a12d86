/*
 * Welcome screen that either forwards straight to the hub list or offers connect and setup
 * choices. On an initial launch where the session's isHubConnectedFirstTime is false, it opens the
 * hub list and finishes at once. Otherwise it wires the setup button and a long-press on the
 * splash area. Setup goes through the channel dialog in dev binary mode, whose onChannelSelected
 * callback then runs showSetup, and straight to showSetup in other modes. showSetup chooses a
 * Bluetooth pairing screen for tablet or phone when the device supports setup, or the PC setup
 * screen when it does not, then finishes this activity.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.setup.SetupBTPairingActivity;
import com.garnelix.harmonyhub.ui.setup.SetupPCActivity;
import com.garnelix.harmonyhub.ui.setup.SetupTabletBTPairingActivity;

import java.util.HashMap;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, IChannelSelector {
    private boolean mIsInitialLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = true;
        mShowMenu = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        getTitleBar().setTitleColor(getResources().getColor(R.color.font_white))
                .setBgColor(getResources().getColor(R.color.welcome_titlebar_color))
                .setLeftIcon(-1)
                .setDividerVisible(View.INVISIBLE)
                .setTitle(getString(R.string.WELCOME_Title)).build();
        // A missing extra counts as an initial launch, since the default is true.
        mIsInitialLaunch = getIntent().getBooleanExtra("key:isInitialLaunch", true);
        Logger.debug(getClass().getSimpleName(), "onCreate", "mIsInitialLaunch="
                + mIsInitialLaunch);

        RelativeLayout connect = (RelativeLayout) findViewById(R.id.WELCOME_Connect);
        connect.setOnClickListener(this);

        // The connect button is wired in both branches, but setup and the long-press only when the
        // screen stays open.
        if (mIsInitialLaunch && !mSession.isHubConnectedFirstTime()) {
            showHubList();
        } else {
            findViewById(R.id.WELCOME_Setup).setOnClickListener(this);
            findViewById(R.id.WELCOME_SplashInner).setOnLongClickListener(this);
        }
    }

    /**
     * TITLE_Bar shares the splash case, though this class registers the long-press listener only
     * on WELCOME_SplashInner; returning true consumes the long-press for every view.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.TITLE_Bar:
        case R.id.WELCOME_SplashInner:
            showSetupChannelDialog();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The analytics session starts before super.onStart and stops in onStop before
        // super.onStop, bracketing the visible lifetime.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
        // All three entries map to the mobile id; the second and third keys come from a string
        // resource and the platform version.
        HashMap<String, String> params = new HashMap<String, String>();
        String mobileId = mSession.getUniqueID();
        params.put("mobile_id", mobileId);
        params.put(getString(R.string.FLURRY_screen_type), mobileId);
        params.put(mSession.getPlatformVersion(), mobileId);
        AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_app_user), params);
    }

    @Override
    protected void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    /**
     * Finishing after the hand-off removes the welcome screen from the back stack.
     */
    private void showHubList() {
        mSession.showHubListScreen(this, true);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.WELCOME_Connect) {
            AnalyticsManager.genericLogEvent(getResources().getString(
                    R.string.FLURRY_ConnectPressed));
            showHubList();
        } else if (v.getId() == R.id.WELCOME_Setup) {
            verifyDevBuildAndShowSetup();
        }
    }

    private void verifyDevBuildAndShowSetup() {
        // Dev builds let the user pick the setup channel first.
        if (mSession.getBinaryMode().equalsIgnoreCase("dev")) {
            SetupChannelSelector.showChannelDialog(this, this);
        } else {
            showSetup();
        }
    }

    private void showSetup() {
        Intent nextScreenIntent;
        if (HubSetupManager.isSetupSupportedInMobileDevice()) {
            if (mSession.getHandheldType()) { // tablet
                nextScreenIntent = new Intent(this, SetupTabletBTPairingActivity.class);
            } else { // phone
                nextScreenIntent = new Intent(this, SetupBTPairingActivity.class);
            }
        } else { // not supported
            // Only the unsupported case logs an analytics event before falling back to PC setup.
            AnalyticsManager.genericLogEvent(getResources().getString(
                    R.string.FLURRY_Setup_BT_not_supported));
            nextScreenIntent = new Intent(this, SetupPCActivity.class);
        }

        // Whichever setup screen was chosen, the welcome screen finishes behind it.
        startActivity(nextScreenIntent);
        finish();
    }

    /**
     * Empty, so a failed hub init causes no action on this screen.
     */
    @Override
    protected void onHubInitFailed() {
    }

    /**
     * Called back by the channel dialog shown in dev mode; from here the routing is the same as in
     * other builds.
     */
    @Override
    public void onChannelSelected() {
        showSetup();
    }
}
