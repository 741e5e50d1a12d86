/*
 * Tracks a list of locks after a harmony action and tells the user which ones are still unresolved
 * or unreachable. The caller calls startListen first, which registers for the "app_background"
 * broadcast, registers with the hub's state observer and arms a one-minute timeout. onStateChanged
 * drops locks that report status 0 and shows an error dialog for status 2. Activity start and stop
 * callbacks show a dialog listing the pending locks. stopListen runs once, when the list empties,
 * the app goes to the background or the activity fails, and tears all of this down.
 */
package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonException;
import json.JsonObject;

public class LockStatusListener implements IDeviceStateChangeObserver, StartHarmonyActivity.IHCDeviceStateListener {

    private static final String TAG = LockStatusListener.class.getSimpleName();
    private Session app;
    /**
     * Holds the caller's list itself, not a copy, so removals here and the clear in stopListen
     * also change the caller's list.
     */
    private ArrayList<IHCDevice> devices;
    /**
     * Set only by stopListen; every posted runnable checks it first, so work already queued does
     * nothing after a stop.
     */
    private boolean isStopped;
    /**
     * Bound to the looper of the thread that constructs this object; all dialog work runs through
     * it.
     */
    private Handler handler = new Handler();
    private AlertDialog statusDialog;
    /**
     * Fires 60 seconds after startListen. If the app is in the foreground and locks are still
     * pending, it queues an error dialog for each of them; otherwise it stops listening.
     */
    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if(isStopped)return;
            if (app.isApplicationInForeground() && devices != null && devices.size() != 0) {
                // Iterating here is fine because showErrorDialog only removes the lock inside a
                // runnable that runs 1.5 seconds later.
                Iterator<IHCDevice> iterator = devices.iterator();
                IHCDevice lock;
                while (iterator.hasNext()) {
                    lock = iterator.next();
                    showErrorDialog(lock);
                }
            } else
                stopListen();
        }
    };
    BroadcastReceiver onAppGoesBackground = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the filter built in startListen.
            if ("app_background".equals(intent.getAction()))
                stopListen();
        }
    };

    public LockStatusListener(ArrayList<IHCDevice> dev, Session application) {

        devices = dev;
        app = application;
    }

    private void checkStatus() {
        if (devices != null  && !isStopped && devices.size() != 0)
            showLockStatusDialog();

    }

    private void dismissStatusDialog() {
        // Posted so the dismissal happens on the handler's thread, not the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusDialog != null && statusDialog.isShowing()) {
                    try {
                        statusDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showErrorDialog(final IHCDevice lock) {
        // Waits 1.5 seconds, then re-posts itself every second while a harmony-process activity is
        // on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isStopped)return;
                Activity activity = app.getAndroidActivity();
                if (activity instanceof StartHarmonyActivity || activity instanceof StopHarmonyActivity || activity instanceof ConnectingToHubActivity) {//if the activity is in the harmony process, wait for it to finish.
                    handler.postDelayed(this, 1000);
                    return;
                }
                try{
                    View root = View.inflate(activity, R.layout.lock_error, null);
                    TextView title = (TextView) root.findViewById(R.id.title);
                    title.setAllCaps(false);
                    title.setText(activity.getString(R.string.unable_reach_lock_title, lock.getName()));
                    TextView msg = (TextView) root.findViewById(R.id.message);
                    msg.setAllCaps(false);
                    msg.setText(R.string.lock_state_fail_msg);
                    Button dismiss = (Button) root.findViewById(R.id.dismiss);
                    dismiss.setText(R.string.COMMON_OK_BTN);
                    final AlertDialog d = new AlertDialog.Builder(activity).setCancelable(false).setView(root).setInverseBackgroundForced(false).create();
                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    // Removed before show, so a lock counts as handled even when the activity is
                    // finishing and no dialog appears. If inflating or building the dialog throws,
                    // this line is skipped and the lock stays in the list.
                    devices.remove(lock);
                    if(!activity.isFinishing())d.show();
                }catch (Exception e){
                    Logger.error(TAG,"showErrorDialog()"," Exception occurred",e);
                }

                // Runs even after an exception, so the last reported lock still ends listening.
                if (devices.size() == 0)
                    stopListen();
            }
        }, 1500);

    }

    private void showLockStatusDialog() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isStopped | devices.size() == 0)return;//if listening was stopped or if there are no more locks, don't process.
                Activity act = app.getAndroidActivity();
                if (act == null) return;
                // Only one status dialog is shown at a time.
                if (statusDialog != null && statusDialog.isShowing()) return;  // already being shown
                if (act instanceof StartHarmonyActivity || act instanceof StopHarmonyActivity || act instanceof ConnectingToHubActivity) {//if the activity is in the harmony process, wait for it to finish.
                    handler.postDelayed(this, 1000);
                    return;
                }
                View root = View.inflate(act, R.layout.lock_status_activity, null);
                View view;
                IHCDevice device;
                // Only four rows exist. With 5 locks, index 0 fills device1, indexes 1 and 2 fill
                // the optional rows, and index 3 shows its name plus " ..." and breaks, so the
                // fifth is never named. With 2 locks only device1 and device2 are filled.
                int j = devices.size();
                for (int i = 0; i < j; i++) {
                    device = devices.get(i);
                    if (i == 3) {
                        view = root.findViewById(R.id.device4_optional);
                        ((TextView) view).setText(device.getName() + " ...");
                        view.setVisibility(View.VISIBLE);
                        break;
                    } else if (i == 2)
                        view = root.findViewById(R.id.device3_optional);
                    else if (i == 1)
                        view = root.findViewById(R.id.device2_optional);
                    else if (i == 0) {
                        view = root.findViewById(R.id.device1);
                        ((TextView) view).setText(device.getName());
                        continue;
                    } else
                        continue;
                    ((TextView) view).setText(device.getName());
                    view.setVisibility(View.VISIBLE);
                }
                // The dialog is built only on the first show and reused afterwards.
                if (statusDialog == null) {//create
                    view = root.findViewById(R.id.close);
                    statusDialog = new AlertDialog.Builder(act).setCancelable(false).setView(root).setInverseBackgroundForced(false).create();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statusDialog.dismiss();
                        }
                    });
                }
                if(!act.isFinishing()){
                    try{
                        statusDialog.show();
                    }catch (Exception e){}
                }

            }
        }, 1000);

    }

    private void stopListen() {
        if(isStopped)return;
        // The isStopped guard ensures the receiver is unregistered only once; unregistering an
        // unregistered receiver throws.
        app.unregisterReceiver(onAppGoesBackground);
        isStopped = true;
        // Empties the shared list, so any later check sees no pending locks.
        devices.clear();
        dismissStatusDialog();
        IHub activeHub = app.getActiveHub();
        if (activeHub != null) {
            IConfigManager configManager = activeHub.getConfigManager();
            configManager.unRegisterDeviceStateObserver(this);
        }

        // Cancels the timeout. Posted dialog runnables stay queued but return early because
        // isStopped is now true.
        handler.removeCallbacks(timeout);
        // From here on the session is gone, so nothing that reads app may run after a stop.
        app = null;
    }

    @Override
    public void onActivityFailed() {
        stopListen();
    }

    @Override
    public void onActivityStarted() {
        checkStatus();
    }

    @Override
    public void onActivityStopped() {
        checkStatus();
    }

    @Override
    public void onStateChanged(ArrayList<String> deviceIds) {
        IHub activeHub = app.getActiveHub();
        if (activeHub == null) {
            return;
        }
        if (deviceIds == null)
            return;
        IConfigManager configManager = activeHub.getConfigManager();
        IHCDevice device;
        ArrayList<IHCDevice> removals = new ArrayList<IHCDevice>();
        for (String deviceId : deviceIds) {
            // The config manager turns each id into a device; devices that are not being tracked
            // are skipped.
            device = configManager.getHCDeviceFromId(deviceId);
            if (!devices.contains(device))
                continue;
            JsonObject state = device.getState();
            if (state.has("status")) {
                try {
                    // status 0: lock reached, stop tracking it; status 2: lock could not be reached
                    int status = state.getInt("status");
                    // Status 0 is collected and removed after the loop, not during it. Status 2
                    // queues an error dialog, which removes the lock itself later. Other status
                    // values and states without "status" leave the lock pending.
                    if (status == 0) {
                        removals.add(device);
                    } else if (status == 2) {
                        showErrorDialog(device);
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        }
        if (removals.size() > 0) {
            for (IDevice remove : removals) {
                devices.remove(remove);
            }
        }
        // Ends listening once no lock is left, whether by reports here or earlier removals.
        if (devices.size() == 0)
            stopListen();
    }

    @Override
    public void startListen() {
        // Registers the receiver, then the state observer, then the timeout. stopListen undoes all
        // three, and it needs app to still be set when it does.
        IntentFilter f = new IntentFilter();
        f.addAction("app_background");
        app.registerReceiver(onAppGoesBackground, f);
        app.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
        handler.postDelayed(timeout, 1000 * 60);
    }
}
