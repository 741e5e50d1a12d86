/*
 * Splash screen that decides where the app goes on launch. onCreate either jumps straight to the
 * hub list when a hub switch was requested, or registers for Wi-Fi changes, stores layout widths
 * in the session, records the start time and asks Play services to install the security provider
 * asynchronously. The install callbacks, including cancelling the error dialog, mostly end in
 * postPlayServiceCheck. That method schedules cmdFullInitialization after whatever is left of a
 * 500 ms minimum, or 3 s on first launch. The runnable routes to the no-WiFi screen, the welcome
 * screen, the connecting screen or the hub list. onResume re-runs it after a no-network
 * suspension, and onDestroy drops the handler so late callbacks do nothing.
 */
package com.garnelix.harmonyhub.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.security.ProviderInstaller.ProviderInstallListener;

public class SplashActivity extends BaseActivity implements IWifiChangeListener, ProviderInstallListener {

    /**
     * Preference key read with default true, so a missing key counts as a first launch;
     * postPlayServiceCheck stores false the first time it runs.
     */
    public static final String KEY_FIRSTTIME = "showFirstTime";
    /**
     * Request code given to the Play services error dialog; onActivityResult matches it to
     * schedule a provider-install retry.
     */
    private static final int ERROR_DIALOG_REQUEST_CODE = 1;
    /**
     * Created in launchSplashScreen and nulled in onDestroy; while null, postPlayServiceCheck and
     * onResume post nothing.
     */
    private Handler mSplashHandler = null;
    private String mClassName = getClass().getSimpleName();
    private IHub mHub;
    private boolean mRetryProviderInstall;
    /**
     * Set by isShowNoWifiScreen when the network is missing; onResume uses it to rebuild the
     * handler and repost the initialization runnable, then clears it.
     */
    private boolean mIsSuspended;

    /**
     * time the splash screen was shown, used to keep it up for a minimum delay
     */
    private long splashStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mSession.checkURLProvider();

        // This branch returns before a handler is created or the provider install starts, so no
        // initialization runnable is ever posted for this instance.
        if (mSession.getGlobalUIListener() != null) {
            if (mSession.getGlobalUIListener().isSwitchHubSelected()) {
                mSession.getGlobalUIListener().resetHubListFlag();
                showHublist(true);
                return;
            }
        }

        // register broadcast receiver for connectivity manager
        mSession.registerWifiChangeListener(SplashActivity.this);

        mSession.setFreshLaunch(true);
        launchSplashScreen();
        // Recorded after launchSplashScreen; postPlayServiceCheck subtracts it so the time spent
        // installing the provider counts toward the minimum splash delay.
        splashStartTime = System.currentTimeMillis();
        // The result comes back through onProviderInstalled or onProviderInstallFailed on this
        // activity.
        ProviderInstaller.installIfNeededAsync(this, this);
    }

    private void launchSplashScreen() {
        Logger.debug("SplashActivity", "launchSplashScreen", "in");

        if (mSession.isNotificationsEnabled()) {
            Intent notifIntent = new Intent("com.garnelix.harmony.notificationfilter");
            notifIntent.putExtra("com.garnelix.harmony.enableNotification", false);
            sendBroadcast(notifIntent);
        }

        // The device is treated as a tablet unless the orientation_support text in the layout
        // reads "phone", compared ignoring case.
        boolean isTabletLayout1 = !"phone".equalsIgnoreCase(((TextView)findViewById(R.id.orientation_support)).getText().toString());
        mSession.setPhoneType(isTabletLayout1);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Tablets store widths for both orientations from the current metrics. Example: landscape
        // 1280x752 with a 48 px title bar gives landscape width 1280 and portrait width 752 + 48 =
        // 800.
        if (mSession.isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateLandscapeWidth(displayMetrics.widthPixels);
                updatePortraitWidth(displayMetrics.heightPixels + getTitleBarHeight());
            } else {
                updateLandscapeWidth(displayMetrics.heightPixels + getTitleBarHeight());
                updatePortraitWidth(displayMetrics.widthPixels);

            }
        } else {
            // Phones only get portrait widths.
            updatePortraitWidth(displayMetrics.widthPixels);
        }
        // Handler() binds to the calling thread's looper, the main thread here, so the runnable
        // runs on the UI thread.
        mSplashHandler = new Handler();
        mSession.resetHubInitializationFailedFlag();
    }

    /**
     * Posted with a delay by postPlayServiceCheck and immediately by onResume after a suspension.
     */
    private final Runnable cmdFullInitialization = new Runnable() {

        @Override
        public void run() {

            Logger.debug("SplashActivity.cmdFullInitialization", "run", "in");

            if (isShowNoWifiScreen()) {
                return;
            }

            Logger.debug("SplashActivity.cmdFullInitialization", "run", "its fresh launch!");

            // no hub paired yet: show the welcome screen
            if (TextUtils.isEmpty(mSession.getLastPairedHubInfo())) {
                showWelcome();
            } else {
                // get active hub
                mHub = mSession.getActiveHub();
                // Only a hub with hub info can be connected; otherwise the user picks from the hub
                // list.
                if ((mHub != null) && (mHub.getHubInfo() != null)) {

                    // the SSID comparison result is not used; the parallel connection always starts
                    isDeviceSSID_HubSSIDNotMatch();
                    HubConnectivityManager.getInstance().doParallelConnection(mHub, mHub.getHubInfo().getOohEnabled());

                    showConnectToHubActivity();

                } else {

                    Logger.debug("SplashActivity.cmdFullInitialization", "run",
                            "Active Hub or HubInfo is null!!! Go to Hub List screen");
                    showHublist(true);
                }
            }
        }

    };

    private void onProviderInstallerNotAvailable() {
        // The error is logged with a new RuntimeException to capture a stack trace, and startup
        // still proceeds without an updated provider.
        Toast.makeText(this, R.string.fastsetup_deviceextender_title, Toast.LENGTH_LONG).show();
        Logger.error("SplashActivity", "onProviderInstallerNotAvailable", "error", new java.lang.RuntimeException());
        postPlayServiceCheck();
    }

    private void postPlayServiceCheck() {
        Logger.debug("SplashActivity", "onProviderInstalled", "in");
        // The install result can arrive after onDestroy has dropped the handler.
        if (mSplashHandler == null) {
            return;
        }
        /**
         *  show splash screen for 500ms
         *  first time app is launched, we are going to show splash for 3 seconds
         */
        // Check whether it is the first time app was launched?
        long splashDelay;
        // Example: on a later launch, if the provider answers after 200 ms, 300 ms remain. On a
        // first launch that took 3500 ms, 3000 - 3500 = -500, so the delay is clamped to 1 ms.
        if (!HarmonyPrefManager.getInstance(this).getBoolean(KEY_FIRSTTIME, true)) {
            splashDelay = 500L;
        } else {
            HarmonyPrefManager.getInstance(this).putBoolean(KEY_FIRSTTIME, false);
            splashDelay = 3000L;
        }
        long alreadyDelayedBy = System.currentTimeMillis() - splashStartTime;
        long remainingDelay = splashDelay - alreadyDelayedBy;
        remainingDelay = (remainingDelay <= 0) ? 1 : remainingDelay; // never post with a non-positive delay
        mSplashHandler.postDelayed(cmdFullInitialization, remainingDelay);
    }

    /**
     * Returns true when the device SSID is empty or differs from the hub's SSID. A null hub SSID
     * also gives true for a non-empty device SSID. It requires mHub and its hub info to be
     * non-null.
     */
    private boolean isDeviceSSID_HubSSIDNotMatch() {
        String hubSSID = mHub.getHubInfo().getSsid();
        String wifiSSID = mSession.getSsid();

        if (TextUtils.isEmpty(wifiSSID) || !wifiSSID.equals(hubSSID)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true, after showing the no-WiFi screen and marking the activity suspended, when the
     * session reports no network.
     */
    private boolean isShowNoWifiScreen() {
        boolean isNetworkAvailable = mSession.isNetworkAvailable();
        if (!isNetworkAvailable) {
            Logger.debug("SplashActivity.cmdFullInitialization", "run", "network not available");
            mIsSuspended = true;
            mSession.showNoWiFiScreen();
        }
        return !isNetworkAvailable;
    }


    /**
     * Back is ignored so the user cannot leave while startup routing is pending.
     */
    @Override
    public void onBackPressed() {
        //No implementation
    }

    @Override
    public void onResume() {
        super.onResume();
        // launchSplashScreen recomputes widths and creates a fresh handler, so the flag is cleared
        // only after the runnable is actually posted.
        if (mIsSuspended) {
            launchSplashScreen();
            if (mSplashHandler != null) {
                mSplashHandler.post(cmdFullInitialization);
                mIsSuspended = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSession.unregisterWifiChangeListener(this);
        if (mSplashHandler != null) {
            mSplashHandler.removeCallbacks(cmdFullInitialization);
        }
        mSplashHandler = null;
    }

    @Override
    public void onStart() {

        // The analytics session starts before super.onStart and is stopped in onStop before
        // super.onStop, bracketing the visible lifetime.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();

        HashMap<String, String> params = new HashMap<String, String>();

        // All three entries use the unique ID as the value; the third key is the platform version
        // string itself.
        String uniqueID = mSession.getUniqueID();

        params.put("mobile_id", uniqueID);
        params.put(getString(R.string.FLURRY_screen_type), uniqueID);
        params.put(mSession.getPlatformVersion(), uniqueID);

        AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_app_user), params);
    }

    /**
     * Stops the analytics session
     */
    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    public void showWelcome() {
        // The slide animation is used only when the hub has not been connected for the first time;
        // otherwise there is no transition. finish() removes the splash from the back stack.
        Intent welcomeIntent = new Intent(SplashActivity.this, HarmonyMainActivity.class);
        welcomeIntent.putExtra("key:isInitialLaunch", true);
        startActivity(welcomeIntent);
        if (!mSession.isHubConnectedFirstTime()) {
            overridePendingTransition(R.anim.right_to_center_view, R.anim.right_to_left_view);
        } else {
            overridePendingTransition(0, 0);
        }
        finish();
    }

    @Override
    public void onWifiChanged(String newSsid) {
        // on wifi changed, relaunch splash with new SSID
        String previousSsid = mSession.getSsid();
        // Acts only when both SSIDs are non-empty and differ. It recomputes widths and replaces
        // the handler but does not post the initialization runnable.
        if (!TextUtils.isEmpty(previousSsid) && !TextUtils.isEmpty(newSsid)) {
            if (!newSsid.equals(previousSsid)) {
                launchSplashScreen();
            }
        }
    }



    private void showConnectToHubActivity() {
        // The source extra carries this class's simple name.
        Intent connToHub = new Intent(SplashActivity.this, ConnectingToHubActivity.class);
        connToHub.putExtra("source", mClassName);
        connToHub.putExtra("connection_type", 101);
        startActivity(connToHub);
        finish();
    }


    @Override
    public int getStatusBarHeight() {
        int result = 0;
        // Uses the system status_bar_height dimension when it resolves; otherwise it falls back to
        // the top of the window's visible frame.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            result = rectangle.top;
        }
        return result;
    }

    public int getTitleBarHeight() {
        // Adds the content view's top offset to the status bar height; before layout, the top may
        // still be 0.
        int contentViewTop =
                getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return getStatusBarHeight() + contentViewTop;
    }

    @Override
    public void onHubInitFailed() {
        // nothing to do here
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The retry is deferred to onPostResume rather than done here.
        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // retry the provider install once the activity has resumed
            mRetryProviderInstall = true;
        }
    }

    /**
     * On resume, check to see if we flagged that we need to reinstall the provider.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        // The flag is cleared whether or not a retry ran, so each dialog result triggers at most
        // one retry.
        if (mRetryProviderInstall) {
            // We can now safely retry installation.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("Must be called on the UI thread");
            }
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        mRetryProviderInstall = false;
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        Logger.debug("SplashActivity", "onProviderInstallFailed", "errorCode : "+errorCode);
        // For resolvable codes 1 to 3, a dialog is shown and cancelling it continues startup.
        // Other resolvable codes stop here and post nothing. Unresolvable codes take the
        // toast-and-continue path.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {

            switch (errorCode) {
            // service missing, update required or disabled
            case 1:
            case 2:
            case 3:
                GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        postPlayServiceCheck();
                    }
                }).show();
                break;
            default:
                break;
            }
        } else {
            // Google Play services is not available.
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    public void onProviderInstalled() {
        postPlayServiceCheck();
    }

    /**
     * The session opens the hub list screen and the splash finishes so it is not returned to.
     */
    private void showHublist(boolean launchWelcome) {
        mSession.showHubListScreen(this, launchWelcome);
        finish();
    }

    /**
     * Updates Landscape mode width
     *
     * @param screenWidth full landscape screen width in pixels
     */
    private void updateLandscapeWidth(int screenWidth) {
        // Example: 1280 px gives a 448 px menu (35%, truncated) and 832 px of content.
        int menuWidth = (int)(screenWidth * .35F);
        int contentWidth = screenWidth - menuWidth;
        mSession.setContentWidthLand(contentWidth);
        mSession.setMenuWidthLand(menuWidth);
        mSession.setScreenWidthinLandScape(screenWidth);
    }

    /**
     * Updates Portrait mode width
     *
     * @param screenWidth full portrait screen width in pixels
     */
    private void updatePortraitWidth(int screenWidth) {
        int menuWidth;
        // Large screen layouts split the width in half; others give the menu 40%. Example: 800 px
        // gives 400/400 on large screens and 320/480 otherwise.
        if ((Configuration.SCREENLAYOUT_SIZE_LARGE == (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK))) {
            menuWidth = screenWidth / 2;
        } else {
            menuWidth = (screenWidth * 40) / 100;
        }
        int contentWidth = screenWidth - menuWidth;
        mSession.setContentWidthPort(contentWidth);
        mSession.setMenuWidthPort(menuWidth);
        mSession.setScreenWidthinPortrait(screenWidth);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }
}
