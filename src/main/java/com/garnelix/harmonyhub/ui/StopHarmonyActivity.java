/*
 * Shows a stopping screen, waits three seconds after each resume, then asks the active hub to stop
 * the activity named in the intent, unless Cancel is pressed first. onCreate resolves the
 * activity, wires Cancel and a close button that appears after 30 seconds, and registers for
 * ActivityStop and Disconnect. The delayed mStopActivityRunnable hides Cancel and calls
 * stopActivity, which only sends the request while the screen is in the foreground. onComplete
 * finishes on stop completion or disconnect, onError opens the troubleshooter, and onProgress
 * builds a LockStatusListener the same way the start screen does.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class StopHarmonyActivity extends BaseActivity {

    private Button mCancle;
    /**
     * Set in onPause and cleared at the start of onResume. If the delayed stop fires while it is
     * true, the screen finishes without sending the request.
     */
    private boolean isBackground = false;
    /**
     * Created in onCreate and set to null in onDestroy. It carries both the close-button reveal
     * and the delayed stop.
     */
    Handler mHandler = null;
    private String mActivityName = null;
    /**
     * May be null if the intent's activity id is not in the config. It is passed as is to
     * stopCurrentActivity and the session analytics.
     */
    private IHarmonyActivity hAct = null;
    private StartHarmonyActivity.IHCDeviceStateListener hcDeviceStateListener;

    /**
     * stopActivity sends the stop request; its outcome arrives through onComplete or onError.
     */
    private void stopActivity() {
        if (!isBackground) {
            mSession.getActiveHub().stopCurrentActivity(this, hAct);
        } else {
            finish();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is stopping.
    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage message) {
        switch (event) {
            case ActivityStop:
                // The digest is committed before finishing. finish only schedules the close, so
                // the analytics and listener calls below still run.
                mSession.getmDailyDigest().setActivityStartEnd(1);
                mSession.dailyDigestCommit();
                setResult(Activity.RESULT_OK);
                finish();
                AnalyticEventManager.postActivitySessionAnalyticEvent(hAct, false);
                if (hcDeviceStateListener != null) {
                    hcDeviceStateListener.onActivityStopped();
                }
                break;
            // A disconnect ends the screen without setting a result.
            case Disconnect:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsReconnectionRequired = true;
        mShowTitleBar = false;
        mShowMenu = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_activity);

        if (mShouldAbort)
            return;

        mHandler = new Handler();
        mCancle = (Button) findViewById(R.id.STOPACTVT_CancelBtn);
        mCancle.setVisibility(View.VISIBLE);
        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the pending runnable means the stop request is never sent. The caller
                // still receives RESULT_OK.
                mHandler.removeCallbacks(mStopActivityRunnable);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        final ImageView close = (ImageView) findViewById(R.id.STOPACTIVITY_MenuClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Back is ignored, so the close button is revealed after 30 000 ms as a way out.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                close.setVisibility(View.VISIBLE);

            }
        }, 30000);
        mActivityName = getIntent().getStringExtra("key:ActivityName");
        final HarmonyTextView tv = (HarmonyTextView) findViewById(R.id.STOPACTVT_Stopping);
        // The stopping text is the STOPACTVT_Stopping string resource formatted with the activity
        // name from the intent.
        tv.setText(getResources().getString(R.string.STOPACTVT_Stopping, mActivityName));
        String mActivityID = getIntent().getStringExtra("key:ActivityID");
        hAct = mSession.getConfigManager().getActivityFromId(mActivityID);
        // Observers are registered here, but the stop request waits until onResume schedules it.
        SDKManager.registerAsyncObserver(SDKManager.EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.Disconnect, this, true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler = null;
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Disconnect, this);
    }

    @Override
    public void onError(SDKManager.EventType name, AsyncEventMessage message) {
        // Errors arriving while the app is in the background are dropped, and the screen stays
        // open.
        if (!mSession.isApplicationInForeground()) {
            return;
        }
        switch (name) {

            case ActivityStop:
                Intent troubleShootActivity = new Intent(this, TroubleshootActivity.class);
                troubleShootActivity.putExtra("key:ErrorCode", message.getErrCode());
                troubleShootActivity.putExtra("key:TroubleShootActivityName", mActivityName);
                // Troubleshooter id 2002 with metric E0122. The activity id goes into the metric
                // map only when hAct was resolved.
                troubleShootActivity.putExtra("key:TroubleshootID", 2002);
                startActivity(troubleShootActivity);

                HashMap<String, String> fainureMap = new HashMap<String, String>();
                if (hAct != null) {
                    fainureMap.put("activityId", hAct.getId());

                }
                fainureMap.put("trigger", "user");
                fainureMap.put("success", String.valueOf(false));
                Loggly.postMetric(this, "E0122",
                        "Start Activity Failed : " + message.getErrCode(), message.getErrMsg(),
                        "error", fainureMap, "activity start");
                // The caller gets RESULT_OK even on failure, and the lock listener, if any, is
                // told the activity failed.
                setResult(Activity.RESULT_OK);
                finish();
                if (hcDeviceStateListener != null) {
                    hcDeviceStateListener.onActivityFailed();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isBackground = true;
    }

    @Override
    public void onProgress(int arg0, HarmonyMessage message) {
        // Only progress event 4 with status "200.2" is inspected. Its haState ids are resolved,
        // non-lock or unknown devices are skipped, and a lock listener is started on the UI
        // thread.
        if (arg0 == 4) {
            if (message.statusCode.equals("200.2")) {
                Logger.debug(this.getClass().getSimpleName(), "onProgress",
                        "200.2 activity request accepted", null);
                JsonObject jsonObject =  message.data;
                if (jsonObject.has("haState")) {
                    try {

                        if (mHub == null) {
                            return;
                        }
                        JsonArray safteyDevices = jsonObject
                                .getJsonArray("haState");
                        IConfigManager configManager = mHub.getConfigManager();
                        ArrayList<IHCDevice> deviceLocksList = null;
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

    @Override
    public void onResume() {
        isBackground = false;
        super.onResume();
        if (null == mSession.getActiveHub()) {
            startSplashActivity();
            finish();
            return;
        }
        // Each resume schedules the stop 3 000 ms later. Cancel's removeCallbacks removes every
        // pending post of this runnable.
        mHandler.postDelayed(mStopActivityRunnable, 3000L);
    }

    /**
     * Hiding Cancel first means that, once the request is being sent, it can no longer be
     * cancelled from this screen.
     */
    private final Runnable mStopActivityRunnable = new Runnable() {

        @Override
        public void run() {
            mCancle.setVisibility(View.INVISIBLE);
            stopActivity();
        }
    };

}
