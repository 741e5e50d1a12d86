/*
 * Activity base that closes itself when the SDK reports that a backend sync has completed or the
 * connection has dropped. If mIsActivitySmartState is set, it also closes when an activity start
 * or stop completes. After BaseActivity setup it registers as observer for three events, unless
 * mShouldAbort is set, and it removes them in onDestroy. On every resume it opens the splash
 * screen and finishes if the Session has no active hub.
 */
package com.garnelix.harmonyhub.common;

import android.os.Bundle;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class BaseSmartStateActivity extends BaseActivity {

    /**
     * Subclasses set this to also finish on ActivityStart and ActivityStop completions.
     */
    protected boolean mIsActivitySmartState = false;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseActivity has set mShouldAbort, no observers are registered.
        if (mShouldAbort) {
            return;
        }

        SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this,
                true);
        SDKManager.registerAsyncObserver(
                SDKManager.EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(
                SDKManager.EventType.ActivityStart, this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.BackendSync, this);
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.ActivityStart, this);
    }

    @Override
    public void onProgress(SDKManager.EventType event, AsyncEventMessage param) {

    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage param) {
        switch (event) {
            // Disconnect and BackendSync completions finish the activity whatever
            // mIsActivitySmartState holds.
            case Disconnect:
            case BackendSync:
                finish();
                break;
            case ActivityStart:
            case ActivityStop:
                if (mIsActivitySmartState) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType event,
                                         AsyncEventMessage param) {

    }

    @Override
    public void onResume() {

        super.onResume();

        // Checked on every resume, so losing the active hub while the activity is paused sends the
        // user back to the splash screen.
        if (mSession.getActiveHub() == null) {
            startSplashActivity();
            finish();
        }
    }


}
