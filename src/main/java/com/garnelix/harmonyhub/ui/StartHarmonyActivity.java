/*
 * Shows a start screen while the hub starts the activity chosen in the intent, then hands off to
 * the controls screen or returns a result to the caller. onCreate resolves the activity, picks its
 * icon and animation, registers for ActivityStart and Bluetooth pairing events, and then sends the
 * start request to the active hub. onProgress builds a LockStatusListener for lock devices
 * reported by the accepted request. onError records Bluetooth pairing state or opens the
 * troubleshooter on failure. onComplete runs the zoom animation, or skips it for custom icons,
 * before startControlActivity builds the next intent and finishes this screen.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppConstants;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.config.NotFixedActivity;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonException;
import json.JsonArray;
import json.JsonObject;

import logitech.ImageDownloadhelper.ImageDownloadManager;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class StartHarmonyActivity extends BaseActivity {

    /**
     * Resolved in onCreate from the intent's activity id and may be null if the config manager
     * does not know that id. Its type decides the fix-activity extras in startControlActivity.
     */
    IHarmonyActivity mSelectedActivity;
    View animationBar;
    /**
     * Set to true by a DeviceBTPairing error and to false by DeviceBTUnpairing. It is passed on as
     * the key:BTDeviceAvailable extra only when a Bluetooth response was also recorded.
     */
    boolean mBTDevicePairingRequire;
    /**
     * FIX_ACTIVITY and SHOW_FIX_ACTIVITY_DIALOG are the extra keys that startControlActivity puts
     * on the intent it hands on.
     */
    public static final String FIX_ACTIVITY = "fixActivity";
    public static final String SHOW_FIX_ACTIVITY_DIALOG = "show_fixActivity_dialog";
    String activityLabel = null;
    /**
     * The raw JSON text from the last Bluetooth pairing or unpairing event. startControlActivity
     * parses it for deviceId, and if it stays null no Bluetooth extras are sent.
     */
    String mBluetoothResponse = null;

    /**
     * Changed only when a completion message carries key:hcActivityStarted. When it is true and
     * the hub reports a current activity, startControlActivity neither sets a result nor opens the
     * controls screen.
     */
    private boolean mIsHcActivityStarted;
    private Animation animation;
    private RelativeLayout animBG;
    private String activityId;
    /**
     * Stays null unless a progress message reported at least one lock device, so every call
     * through it is null-checked.
     */
    private IHCDeviceStateListener hcDeviceStateListener;
    /**
     * True means a custom icon is shown without the sliding bar. onComplete then hands off at once
     * instead of waiting for the zoom animation to end.
     */
    boolean isCustomImage = false;
    private ImageView imageView;

    /**
     * The callbacks a lock-state listener receives: startListen once when it is created, then a
     * started, failed or stopped notice from the start or stop screen.
     */
    public static interface IHCDeviceStateListener {
        void startListen();
        void onActivityFailed();
        void onActivityStarted();
        void onActivityStopped();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // No default creation extras are supplied to view models created for this screen.
        return Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is starting.
    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage message) {
        Logger.debug("StartHarmonyActivity", "onComplete", "event=" + event + "; this=" + this);
        // The flag is only overwritten when the key is present, so a value from an earlier message
        // survives messages that omit it.
        if (message.containsKey("key:hcActivityStarted")) {
            mIsHcActivityStarted = message.getBoolean("key:hcActivityStarted", false);
        }
        switch (event) {
            case ActivityStart:
                // The daily digest is updated and committed before any UI handoff, so it is
                // recorded even though this screen finishes right after.
                mSession.getmDailyDigest().setActivityStartEnd(1);
                mSession.dailyDigestCommit();
                if (mSelectedActivity instanceof NotFixedActivity) {
                    Logger.debug("StartHarmonyActivity", "onComplete", "this activity has to be fixed");
                }

                // Guards the success analytics so that a repeated ActivityStart completion posts
                // them only once.
                if (!isEventRecored) {
                    fireAnalytic_FlurryEvent(message);
                    isEventRecored = true;
                }

                // For the default look, the bar animation stops, the background takes the bar
                // colour and the icon zooms. The handoff and the listener's started notice wait
                // until the zoom animation ends.
                if (!isCustomImage) {
                    animationBar.clearAnimation();
                    animBG.setBackgroundColor(getResources().getColor(R.color.anim_bar_color));
                    animation = AnimationUtils.loadAnimation(this, R.anim.zoom);
                    imageView.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startControlActivity();
                            if (hcDeviceStateListener != null) {
                                hcDeviceStateListener.onActivityStarted();
                            }
                        }
                    });
                } else {
                    // Custom icons have no bar animation, so the handoff happens immediately.
                    startControlActivity();
                    if (hcDeviceStateListener != null) {
                        hcDeviceStateListener.onActivityStarted();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Set after the first ActivityStart completion has posted its analytics.
     */
    private transient boolean isEventRecored = false;

    /**
     * fireAnalytic_FlurryEvent builds its parameter map only when the message info carries
     * key:activityID. For example, a known id gives four keys (account, id, name, type) and also
     * posts the activity-session event. An id the config manager does not know gives only
     * account_id and activity_id. With no id at all, the success event is logged with a null map.
     */
    private void fireAnalytic_FlurryEvent(AsyncEventMessage message) {

        HashMap<String, String> map = null;
        String activityId = null;
        if (message.getInfo().containsKey("key:activityID")) {
            activityId = (String) message.getInfo().get("key:activityID");
        }
        if (activityId != null) {
            map = new HashMap<String, String>();
            map.put("account_id", mSession.getActiveHub().getHubInfo().getAccountId());
            map.put("activity_id", activityId);
            if (mSession.getActiveHub().getConfigManager().getActivityFromId(activityId) != null) {
                map.put("activity_name", mSession.getActiveHub().getConfigManager().getActivityFromId(activityId).getName());
                map.put("activity_type", mSession.getActiveHub().getConfigManager().getActivityFromId(activityId).getType().toString());
                AnalyticEventManager.postActivitySessionAnalyticEvent(mSession.getActiveHub().getCurrentActivity(), true);
            }

        }

        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Activity_Start_Success), map);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false;
        mShowMenu = false;
        mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        // When the base class sets the abort flag, setup stops right after the layout is set: no
        // observers are registered and no start request is sent.
        if (mShouldAbort)
            return;

        // Without a hub or its configuration there is nothing to start, so the app returns to the
        // splash screen.
        if (mHub == null || mHub.getConfigManager() == null) {
            startSplashActivity();
            finish();
            return;
        }

        activityLabel = getIntent().getStringExtra("key:ActivityName");
        // home_watch_tv is the fallback icon when the intent carries no resource id. It is also
        // reused below when no cached image can be loaded.
        int resId = getIntent().getIntExtra("key:ActivityResID", R.drawable.home_watch_tv);
        String imageHash = getIntent().getStringExtra("Key:ActivityImageHash");
        final TextView activityTitle = (TextView) findViewById(R.id.STRTACTVT_ActivityName);
        activityTitle.setText(activityLabel);
        imageView = (ImageView) findViewById(R.id.STRTACTVT_ActivityIcon);
        imageView.setImageResource(resId);

        animBG = (RelativeLayout) findViewById(R.id.anim_bg);
        animationBar = findViewById(R.id.animation_bar);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        activityId = getIntent().getStringExtra("key:ActivityID");
        // Looked up through the session's config manager. The result is what gets passed to
        // startActivity, even if it is null.
        mSelectedActivity = mSession.getConfigManager().getActivityFromId(activityId);

        final ImageView close = (ImageView) findViewById(R.id.STARTACTIVITY_MenuClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Back is ignored on this screen, so a close button is revealed after 30 000 ms to let the
        // user leave if the start never completes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                close.setVisibility(View.VISIBLE);

            }
        }, 30000);

        // Icon choice, in order: a bundled icon matched by hash (custom, no bar); otherwise a
        // cached animation-mask image (bar kept); otherwise the plain cached mobile image
        // (custom); otherwise resId with the bar. For example, hash "abc.png" is tried first as
        // "abc_animmask_mobile@2x", then as "abc_mobile@2x".
        if (imageHash != null) {

            int imageID = getDefaultCustomActivityIcon(imageHash);
            if (imageID != -1) {
                imageView.setImageResource(imageID);
                isCustomImage = true;
            } else {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageDownloadManager.getInstance().getImageDiskCache().getBitmapFromDiskCache(imageHash.replace(".png", "_animmask_mobile@2x"));
                    if (bitmap == null) {
                        isCustomImage = true;
                        bitmap = ImageDownloadManager.getInstance().getImageDiskCache().getBitmapFromDiskCache(imageHash.replace(".png", "_mobile@2x"));
                    } else {
                        isCustomImage = false;
                    }
                } catch (Exception e) {
                    // A cache failure is only logged. The bitmap stays null, so the fallback below
                    // restores resId and the animated bar.
                    Logger.error("StartHarmonyActivity", "onCreate()", "Error getting Bitmap" + e.getLocalizedMessage(), e);

                }

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (bitmap == null) {
                    isCustomImage = false;
                    imageView.setImageResource(resId);
                }

            }

        }
        // The bar animation loaded above only plays for non-custom icons. Custom icons get
        // transparent backgrounds and a fixed 321 by 321 size in the icon's layout params.
        if (!isCustomImage) {
            animationBar.startAnimation(animation);
        } else {
            animBG.setBackgroundColor(getResources().getColor(R.color.transparent));
            animationBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            imageView.getLayoutParams().height = 321;
            imageView.getLayoutParams().width = 321;
        }

        // Pairing state is reset and observers are registered before the start request is sent, so
        // callbacks for that request reach this screen.
        mBTDevicePairingRequire = false;
        SDKManager.registerAsyncObserver(SDKManager.EventType.ActivityStart, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.DeviceBTUnpairing, this, true);
        mSession.getActiveHub().startActivity(this, mSelectedActivity);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each observer registered in onCreate is removed here.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivityStart, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceBTUnpairing, this);
    }

    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage message) {
        Logger.debug("StartHarmonyActivity", "onError", "event=" + event + "; this=" + this + " error: " + message);
        // While the app is in the background, every error is dropped. That includes Bluetooth
        // pairing results, which then never reach startControlActivity.
        if (!mSession.isApplicationInForeground())
            return;
        switch (event) {
            case ActivityStart:
                showTroubleShoot(message);
                if (hcDeviceStateListener != null) {
                    hcDeviceStateListener.onActivityFailed();
                }
                break;
            case DeviceBTPairing:
                // Bluetooth pairing outcomes arrive on the error channel. Only the flag and the
                // response text are stored; the screen stays open.
                mBTDevicePairingRequire = true;
                mBluetoothResponse = message.getString("key:BTResponseString", null);
                break;
            case DeviceBTUnpairing:
                mBTDevicePairingRequire = false;
                mBluetoothResponse = message.getString("key:BTResponseString", null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgress(int event, HarmonyMessage message) {
        // Only progress event 3 with status "200.2" is inspected. Its haState array holds the ids
        // of home-control devices.
        if (event == 3) {
            if (message.statusCode.equals("200.2")) {
                Logger.debug(this.getClass().getSimpleName(), "onProgress", "200.2 activity request accepted");
                JsonObject jsonObject = message.data;
                if (jsonObject.has("haState")) {
                    try {

                        // Without a hub, the ids cannot be resolved, so no listener is created.
                        if (mHub == null) {
                            return;
                        }
                        JsonArray safteyDevices = jsonObject.getJsonArray("haState");
                        IConfigManager configManager = mHub.getConfigManager();
                        ArrayList<IHCDevice> deviceLocksList = null;
                        // Ids the config manager does not know are skipped. Only Lock devices are
                        // kept, and setNoStateFilter is called on each one before it is added.
                        for (int i = 0; i < safteyDevices.size(); i++) {
                            IHCDevice iDevice = configManager.getHCDeviceFromId((String) safteyDevices.get(i));
                            if (iDevice == null) {
                                continue;
                            }
                            IDevice.DeviceType deviceType = iDevice.getDeviceType();
                            if (deviceType == IDevice.DeviceType.Lock) {
                                if (deviceLocksList == null) {
                                    deviceLocksList = new ArrayList<IHCDevice>();
                                }
                                iDevice.setNoStateFilter();
                                deviceLocksList.add(iDevice);
                            }

                        }
                        if (deviceLocksList != null) {
                            final ArrayList<IHCDevice> d = deviceLocksList;
                            // The listener is created and started on the UI thread. Any earlier
                            // listener is replaced.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hcDeviceStateListener = new LockStatusListener(d, mSession);
                                    hcDeviceStateListener.startListen();

                                }
                            });
                        }
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

    /**
     * Each DEFAULT_CUSTOM_ACTIVITY_ICON entry is "hash,index". A case-insensitive match on the
     * first part selects AppConstants.ACTIVITY_DEFAULT_CUSTOM_ICON at that index, and the last
     * match wins. For example, entry "x,2" with hash "X" returns ACTIVITY_DEFAULT_CUSTOM_ICON[2].
     * Any SETUP_CUSTOM_ACTIVITY_ICON entry contained in the hash also sets isCustomImage, even
     * when -1 is returned.
     */
    private int getDefaultCustomActivityIcon(String hash) {
        int k = -1;
        if (hash == null) {
            return -1;
        }
        String[] stringArray = getResources().getStringArray(R.array.DEFAULT_CUSTOM_ACTIVITY_ICON);
        for (String string : stringArray) {
            String[] Splits = string.split(",");
            if (hash.equalsIgnoreCase(Splits[0])) {
                k = AppConstants.ACTIVITY_DEFAULT_CUSTOM_ICON[Integer.parseInt(Splits[1])];
                isCustomImage = true;
            }
        }
        stringArray = getResources().getStringArray(R.array.SETUP_CUSTOM_ACTIVITY_ICON);
        for (String string : stringArray) {
            if (hash.contains(string)) {
                isCustomImage = true;
            }

        }
        return k;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The hub can be lost while paused. Resuming without one sends the user to the splash
        // screen.
        if (mSession.getActiveHub() == null) {
            startSplashActivity();
            finish();
            return;
        }
    }

    @Override
    public void onStart() {
        // The analytics session opens before super.onStart and closes in onStop before
        // super.onStop.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    /**
     * Opens the troubleshooter with the error code, the activity label and id 2001. It then posts
     * metric E0123 and the start-fail analytics event, and finishes this screen.
     */
    public void showTroubleShoot(AsyncEventMessage message) {
        Logger.debug("StartHarmonyActivity", "showTroubleShoot", "in");
        Intent troubleShootActivity = new Intent(this, TroubleshootActivity.class);
        troubleShootActivity.putExtra("key:ErrorCode", message.getErrCode());
        troubleShootActivity.putExtra("key:TroubleShootActivityName", activityLabel);
        troubleShootActivity.putExtra("key:TroubleshootID", 2001);
        startActivity(troubleShootActivity);
        HashMap<String, String> fainureMap = new HashMap<String, String>();
        fainureMap.put("activityId", activityId);
        fainureMap.put("trigger", "user");
        fainureMap.put("success", String.valueOf(false));
        Loggly.postMetric(this, "E0123",
                "Start Activity Failed : " + message.getErrCode(), message.getErrMsg(), "error",
                fainureMap, "activity start");
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Activity_Start_Fail));
        finish();
    }

    public void startControlActivity() {
        Logger.debug("StartHarmonyActivity", "startControlActivity", "in");

        boolean isFixActivity = mSelectedActivity instanceof NotFixedActivity;
        JsonObject jsonObject = null;
        // If the stored response cannot be parsed, jsonObject stays null and no Bluetooth extras
        // are added.
        if (mBluetoothResponse != null) {
            try {
                jsonObject = new JsonObject(mBluetoothResponse);
            } catch (JsonException e) {
                // Unparsable response: no Bluetooth extras are passed on.
                jsonObject = null;
            }
        }
        boolean onOffActivity = false;
        IHub hub =  mSession.getActiveHub();
        // A hub with no current activity after completion makes this an on-off case. That forces
        // the handoff even when mIsHcActivityStarted is true.
        if (hub != null && hub.getCurrentActivity() == null) {
            onOffActivity = true;
        }
        // On tablets, only a result intent goes back to the caller. On phones, the controls screen
        // is launched with CLEAR_TOP under request code 1034. For example, with
        // mIsHcActivityStarted true and a current activity present, neither happens, but the
        // screen still finishes.
        if (mSession.isTablet()) {
            Intent myStartActivityIntent = new Intent();
            if (jsonObject != null) {
                myStartActivityIntent.putExtra("key:BTDeviceID", jsonObject.getString("deviceId"));
                myStartActivityIntent.putExtra("key:BTDeviceAvailable", mBTDevicePairingRequire);
                myStartActivityIntent.putExtra("key:BTReload", false);
                myStartActivityIntent.putExtra("needBluetoothPairing", true);
            }
            if (isFixActivity) {
                myStartActivityIntent.putExtra(FIX_ACTIVITY, isFixActivity);
                myStartActivityIntent.putExtra(SHOW_FIX_ACTIVITY_DIALOG, isFixActivity);
            }
            if (!mIsHcActivityStarted || onOffActivity) {
                setResult(Activity.RESULT_OK, myStartActivityIntent);
            }
        } else {
            Intent myIntent5 = new Intent(this, mSession.getActivity(getString(R.string.KEY_Controls)));
            myIntent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (jsonObject != null) {
                myIntent5.putExtra("key:BTDeviceID", jsonObject.getString("deviceId"));
                myIntent5.putExtra("key:BTDeviceAvailable", mBTDevicePairingRequire);
                myIntent5.putExtra("key:BTReload", false);
                myIntent5.putExtra("needBluetoothPairing", true);
            }
            // The phone intent always carries FIX_ACTIVITY, true or false. The tablet intent
            // carries it only when it is true.
            myIntent5.putExtra(FIX_ACTIVITY, isFixActivity);
            if (isFixActivity) {
                myIntent5.putExtra(SHOW_FIX_ACTIVITY_DIALOG, isFixActivity);
            }
            if (!mIsHcActivityStarted || onOffActivity) {
                startActivityForResult(myIntent5, 1034);
            }

        }
        // The zone analytics and finish run on every path, whether or not a result was set or a
        // screen was launched.
        trackZoneActivity();
        finish();
    }

    private void trackZoneActivity() {
        // Only HarmonyActivity instances that report isMultiZone post the zone event.
        if (mSelectedActivity instanceof HarmonyActivity && ((HarmonyActivity) mSelectedActivity).isMultiZone()) {

            AnalyticEventManager.postActivityAnalyticEvent("configured with zone");
        }
    }

}
