/*
 * Shared base for home screens: it opens screens requested by intents or notifications, handles
 * volume keys, and hosts the session's preloaded setup view while visible. It also reacts to Wi-Fi
 * changes and help broadcasts. onCreate registers a Wi-Fi listener and a local receiver, which
 * onDestroy removes. onPostCreate, called explicitly, and onNewIntent both check the command-list
 * extra first and otherwise consume flags stored in the HarmonyNotifications preferences, so each
 * notification action runs once. enableHiddenOptions adds a tap counter on the title bar that
 * unlocks a hidden preference.
 */
package com.garnelix.harmonyhub.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.tabletnew.MooseheadHelpActivity;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothConnectingActivity;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseHomeActivity extends BaseActivity implements IWifiChangeListener {

    protected SharedPreferences mPrefs = null;
    /**
     * Container for the session's setup view; it is set in onPostCreate, so onResume and onPause
     * skip the view until then.
     */
    private RelativeLayout rlSetup = null;

    @Override
    public void onCreate(Bundle b) {
        mIsReconnectionRequired = true;
        // Passing null means any saved instance state is not handed to the base class.
        super.onCreate(null);
        // On abort the splash screen is started, but setup below still runs, so the listener and
        // receiver are registered either way.
        if(mShouldAbort){
            startSplashActivity();
        }
        mSession.registerWifiChangeListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mooseheadBroadcast, new IntentFilter("com.garnelix.harmonyhub.show_help"));
    }

    BroadcastReceiver mooseheadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The help screen appears only outside OOH mode and only for hubs not of type
            // CRACKERJACK; a hub with no info counts as not CRACKERJACK.
            if (!mSession.isOohMode() && !enableMooseHeadSupport()) {
                showMooseHeadScreen();
            }
        }
    };

    private boolean enableMooseHeadSupport() {
        // True only when hub info exists and its type is CRACKERJACK.
        return (mHub.getHubInfo() != null && mHub.getHubInfo().getHubType().equals(IHub.HubType.CRACKERJACK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered even when aborting, so it is unregistered in both cases.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mooseheadBroadcast);

        mSession.unregisterWifiChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to onVolumeKeyPress first; if it does not consume them but an activity is
        // running on the hub, the key is still consumed, so default volume handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            boolean cout = onVolumeKeyPress(keyCode, event);
            if (cout) return true;
            if (mHub != null && mHub.getCurrentActivity() != null) {
                return true;// just safe gaurd.
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // A release is consumed only if onVolumeKeyRelease handles it; there is no hub-activity
        // fallback here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            boolean cout = onVolumeKeyRelease(keyCode, event);
            if (cout) return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A true command-list extra opens the control screen and skips notification handling; a
        // false or missing one falls through to the stored notification actions.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("com.garnelix.harmony.commandList")) {
                boolean shouldLaunch = bundle.getBoolean("com.garnelix.harmony.commandList");
                if (shouldLaunch) {
                    openControlScreen();
                    return;
                }
            }
        }
        handleExtrasFromNotifications();
    }

    @Override
    public void onPause() {
        // The setup view is detached on pause so it is not left in this screen's layout; onResume
        // adds it back.
        if (rlSetup != null) rlSetup.removeView(mSession.getSetupView());
        super.onPause();
        // Paired with checkIRIP in onResume.
        mSession.resetIRIPTimer();
    }

    /**
     * Not the framework's onPostCreate(Bundle): it takes no arguments and runs only when called,
     * and until it runs rlSetup stays null and the setup view is not hosted.
     */
    public void onPostCreate() {
        rlSetup = (RelativeLayout) findViewById(R.id.cachelayout);
        mSession.setActivityContext(this);
        mSession.checkBackwardCompatibility();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("com.garnelix.harmony.commandList")) {
            boolean shouldLaunch = bundle.getBoolean("com.garnelix.harmony.commandList");
            if (shouldLaunch) {
                openControlScreen();
                return;
            }
        }
        handleExtrasFromNotifications();
        // onHomeScreen is reported only when the control screen was not launched.
        mSession.getGlobalUIListener().onHomeScreen();
    }

    @Override
    public void onResume() {
        // Runs only when preloading is enabled and onPostCreate has set the container.
        if (rlSetup != null && SetupChannelSelector.isPreloadingEnabled(this)) {
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            View view = mSession.getSetupView();
            ViewGroup parent = (ViewGroup) view.getParent();
            // removeAllViews clears every child of the view's current parent, not only the setup
            // view, before the view is added here full-size.
            if (parent != null) parent.removeAllViews();
            rlSetup.addView(view, layoutparams);
        }
        super.onResume();
        mSession.checkIRIP();
    }

    /**
     * Acts on at most one pending action per call, in priority order: login, then Bluetooth
     * pairing, then troubleshooting. Each flag is removed once acted on, so it runs a single time.
     */
    private void handleExtrasFromNotifications() {
        SharedPreferences preferences = getSharedPreferences("pref:HarmonyNotifications", Context.MODE_PRIVATE);
        if (preferences.contains("notificationaction_login")) {
            boolean shouldLogin = preferences.getBoolean("notificationaction_login", false);
            // The login flag is removed whether it was true or false; only true shows login and
            // stops here.
            getSharedPreferences("pref:HarmonyNotifications", Context.MODE_PRIVATE).edit().remove("notificationaction_login").apply();
            if (shouldLogin) {
                mSession.showLogin(true);
                return;
            }
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("pref:HarmonyNotifications", Context.MODE_PRIVATE);
        int flag = sharedPreferences.getInt("notificationaction_btpair", -1);

        Intent i;
        // -1 means no pairing action is pending; 1 opens the session's pairing-instruction screen
        // and any other value the Bluetooth connecting screen, both with the stored model number
        // and device id, or empty strings if absent.
        if (flag != -1) {
            if(flag == 1)
                i = new Intent(this, mSession.getBLInstruction());
            else
                i = new Intent(this, BluetoothConnectingActivity.class);
            i.putExtra("key:BTDeviceModelNumber", sharedPreferences.getString("key:BTDeviceModelNumber", ""));
            i.putExtra("key:BTDeviceID", sharedPreferences.getString("key:BTDeviceID", ""));
            startActivity(i);
            getSharedPreferences("pref:HarmonyNotifications",Context.MODE_PRIVATE).edit().remove("notificationaction_btpair").apply();
            return;
        }
        // The troubleshoot flag is removed only when it was true; the stored activity name and id
        // default to "" and -1.
        boolean shouldShowTroubleShoot = sharedPreferences.getBoolean("notificationaction_troubleShoot", false);
        if (shouldShowTroubleShoot) {
            String activityName = sharedPreferences.getString("key:TroubleShootActivityName", "");
            int troubleshootID = sharedPreferences.getInt("key:TroubleshootID", -1);
            showTroubleShoot(activityName, troubleshootID);
            getSharedPreferences("pref:HarmonyNotifications", MODE_PRIVATE).edit().remove("notificationaction_troubleShoot").apply();
        }
    }

    public void openControlScreen() {
        Intent intent = new Intent(this, ControlActivity.class);
        // SINGLE_TOP reuses the control screen if it is already on top; its result comes back with
        // request code 1034.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1034);
    }

    public void showTroubleShoot(String activityName, int troubleshootID) {
        Logger.debug("StartHarmonyActivity", "showTroubleShoot", "in", null);
        Intent intent = new Intent(this, TroubleshootActivity.class);
        intent.putExtra("key:TroubleShootActivityName", activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // When the active hub is disconnected, the given id is replaced by 2008 and code E0104 is
        // sent; otherwise E0102 goes out with the caller's id.
        if (!mSession.getActiveHub().isConnected()) {
            Loggly.post(BaseHomeActivity.this, "E0104", "Connection to Hub Failed", "Launching from Notification", "error");
            intent.putExtra("key:ErrorCode", "E0104");
            troubleshootID = 2008;
        } else {
            Loggly.post(BaseHomeActivity.this, "E0102", "Activity Start / Stop  Failed : " + troubleshootID, "Launching from Notification", "error");
            intent.putExtra("key:ErrorCode", "E0102");
        }
        intent.putExtra("key:TroubleshootID", troubleshootID);
        startActivity(intent);
    }

    /**
     * Static, so the tap count and last tap time are shared by all home screens and outlive any
     * one instance.
     */
    private static int cheatCode = 0;
    private static long touchTime = 0l;

    // more than ten quick taps on the title bar enable the remove option
    public void enableHiddenOptions() {
        if (getTitleBar() == null) return;
        // The listener is attached only while the option is still off.
        if (!HarmonyPrefManager.getInstance(this).getBoolean("pref:removeoptions", false)) {
            getTitleBar().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // A gap over 500 ms since the last release restarts the count, so the
                            // first tap after a pause counts as 1. For example, eleven releases
                            // each within 500 ms reach 11 and enable it, and further quick taps
                            // set the flag and show the toast again.
                            if (Math.abs(touchTime - event.getEventTime()) > 500L) {
                                cheatCode = 0;
                            }
                            cheatCode++;
                            if (cheatCode > 10) {
                                HarmonyPrefManager.getInstance(BaseHomeActivity.this).putBoolean("pref:removeoptions", true);
                                Toast.makeText(BaseHomeActivity.this, "Remove Option enabled", Toast.LENGTH_SHORT).show();
                            }
                            touchTime = event.getEventTime();

                    }
                    // Returning false leaves the touch unconsumed for the title bar's own
                    // handling.
                    return false;
                }
            });
        }
    }

    public void showMooseHeadScreen() {
        Intent intent = new Intent(this, MooseheadHelpActivity.class);
        startActivity(intent);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
    public void onWifiChanged(String power) {
        // A non-empty value while the no-Wi-Fi screen is the session's current activity closes
        // that screen.
        if (!TextUtils.isEmpty(power) && NoWiFiActivity.class.isInstance(mSession.getAndroidActivity())) {
            mSession.getAndroidActivity().finish();
        }
    }
}
