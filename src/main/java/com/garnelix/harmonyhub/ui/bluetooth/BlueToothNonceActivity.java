/*
 * Runs the Bluetooth leg of a nonce exchange. It shows BTPairFragment, makes sure Bluetooth and
 * location are both on by sending the user through the turn-on screens, and then pairs through
 * NonceHelper. The outcome goes to the listener held by the NonceController singleton, and then
 * the activity closes. Control comes back through onBTInitComplete from the fragment,
 * onActivityResult from the turn-on screens, and onSuccess or onError from NonceHelper.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.ui.fastsetup.NonceController;
import com.garnelix.harmonyhub.ui.fastsetup.NonceHelper;
import com.garnelix.harmonyhub.ui.setup.fragment.BTPairFragment;
import com.garnelix.lip.ui.login.LoginBaseActivity;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class BlueToothNonceActivity extends LoginBaseActivity implements BTPairFragment.iBTInitCallback, NonceHelper.PrepareNonceCallback {
    private static String TAG = "BlueToothNonceActivity";
    private NonceHelper nonceHelper;


    public static final int BT_ON_REQUEST_CODE = 1100;
    public static final int LOCATION_ON_REQUEST_CODE = 1101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = ((Session) getApplication());
        nonceHelper = new NonceHelper(this, session);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup by tag stops a recreated activity from adding a second fragment; only a newly
        // created fragment gets this activity as its callback.
        if (fragmentManager.findFragmentByTag(BTPairFragment.TAG) == null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            BTPairFragment btFrag = new BTPairFragment();
            btFrag.setBTCallback(this);
            transaction.add(android.R.id.content, btFrag, BTPairFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == BT_ON_REQUEST_CODE && resultCode == RESULT_OK) {
            if(!AppUtils.isLocationEnabled(this)) {
                startActivityForResult(new Intent(this, LocationTurnOnActivity.class), LOCATION_ON_REQUEST_CODE);
                return;
            }
        }
        else if(requestCode == LOCATION_ON_REQUEST_CODE && resultCode == RESULT_OK) {
            if(!BluetoothManager.isBluetoothEnabled()) {
                startActivityForResult(new Intent(BlueToothNonceActivity.this, BluetoothTurnOnActivity.class), BT_ON_REQUEST_CODE);
                return;
            }
        } else
            return;
        callNonce();
    }

    @Override
    public void onBTInitComplete(int result) {
        // result codes reported by BTPairFragment
        switch(result) {
            // Case 3 opens the Bluetooth screen when location is already on, and the location
            // screen otherwise. Case 2 checks only location and, if it is on, falls through to
            // case 4, which starts the nonce. Case 1 reports failure and closes.
            case 3:
                if(AppUtils.isLocationEnabled(this)) {
                    startActivityForResult(new Intent(BlueToothNonceActivity.this, BluetoothTurnOnActivity.class), BT_ON_REQUEST_CODE);
                    return;
                } else {
                    startActivityForResult(new Intent(this, LocationTurnOnActivity.class), LOCATION_ON_REQUEST_CODE);
                    return;
                }
            case 2:
                if(!AppUtils.isLocationEnabled(this)) {
                    startActivityForResult(new Intent(this, LocationTurnOnActivity.class), LOCATION_ON_REQUEST_CODE);
                    return;
                }
            case 4:
                callNonce();
                break;
            case 1:
                NonceController.getInstance().getNonceListener().onFailure();
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String nonce) {
        nonceHelper.clearBT();
        NonceController.getInstance().getNonceListener().onSuccess(nonce);
        finish();
        Logger.debug(TAG, "onSuccess", "nonce");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // On error the nonce listener is not called; after clearing, Session's Bluetooth screen is
        // shown instead.
        nonceHelper.clearBT();
        ((Session) getApplication()).showBTScreen(this,true);
        finish();
        Logger.debug(TAG, "onError", "nonce");
    }

    @Override
    public void onProgress(String action) {
    }

    /**
     * A device that is already paired goes straight to pairing with a step count of 3; otherwise a
     * new pairing is started.
     */
    private void callNonce() {
        if (BluetoothManager.isPaired()) {
            nonceHelper.startBTPairingWithStepCount(3);
        } else {
            nonceHelper.initPair();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
