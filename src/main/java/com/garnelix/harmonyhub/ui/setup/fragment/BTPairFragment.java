/*
 * Checks Bluetooth permissions, prepares the Bluetooth manager, and reports the result to the host
 * through iBTInitCallback. onCreate checks one gate permission; if it is missing, a disclosure
 * dialog appears first, and only its accept button goes on to askPermissions. askPermissions
 * either asks the activity for the full BLE permission set or, when all are granted, calls
 * initialiseBT. setBTCallback must be called before onCreate, because initialiseBT can run from
 * onCreate and uses the callback without a null check.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.BTPermission;

import logitech.HarmonyDialog;

public class BTPairFragment extends BaseFragment {

    public static final String TAG = BTPairFragment.class.getSimpleName();
    private iBTInitCallback iBTinitCallback;
    /**
     * Request code passed to the activity's requestPermissions; the activity's
     * onRequestPermissionsResult receives it.
     */
    public static final int BT_PERMISSIONS_REQUEST = 101;
    public static final int BT_SHOW_HUB_LIST = 1;
    /**
     * Values passed to onBTInitComplete.
     */
    public static final int BT_INIT_COMPLETE = 2;
    public static final int BT_ON = 3;
    public static final int LOCATION_ON = 4;

    public void setBTCallback(iBTInitCallback callback) {
        iBTinitCallback = callback;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    private void checkPermissions() {
        String permission;
        // The gate permission is BLUETOOTH_SCAN on Android 12 (API 31) and above, and coarse
        // location on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permission = Manifest.permission.BLUETOOTH_SCAN;
        } else {
            permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        }
        int status = ContextCompat.checkSelfPermission(SDKManager.getContext(), permission);
        if (status != PackageManager.PERMISSION_GRANTED) {
            prominentDisclosureMSG();
        } else
            askPermissions();

    }

    private void askPermissions() {
        if (!hasPermissions()) {
            Log.d("PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            // The request goes through the activity, so the grant result goes to the activity
            // rather than this fragment.
            requireActivity().requestPermissions(BTPermission.getBLEPermissions(), BT_PERMISSIONS_REQUEST);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            initialiseBT();
        }

    }

    /**
     * Initializes the manager only once. It then reports BT_ON when Bluetooth is off and
     * BT_INIT_COMPLETE when it is on.
     */
    public void initialiseBT() {
        if(!BluetoothManager.isInitialized()) {
            BluetoothManager.initialize();
        }

        if (!BluetoothManager.isBluetoothEnabled()) {
            iBTinitCallback.onBTInitComplete(BT_ON);
        } else {
            Log.d("BTPair", "initialiseBT else");
            iBTinitCallback.onBTInitComplete(BT_INIT_COMPLETE);
        }

    }

    /**
     * Stops at the first permission not granted, checked against the parent activity field.
     */
    private boolean hasPermissions() {
        String[] REQUIRED_PERMISSIONS = BTPermission.getBLEPermissions();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mParentActivity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                return false;
            }
            Log.d("PERMISSIONS", "Permission already granted: " + permission);
        }
        return true;

    }

    public interface iBTInitCallback {
        void onBTInitComplete(int value);

    }

    private void prominentDisclosureMSG() {
        HarmonyDialog dialog;
        // The dialog is shown before its texts and listener are set.
        dialog = new HarmonyDialog(getActivity(), 32);
        dialog.show();
        dialog.setTitleAndMessageText(R.string.prominent_disclosure_title, R.string.prominent_disclosure_msg);
        dialog.setLeftAndRightButtonText(R.string.prominent_disclosure_deny, R.string.prominent_disclosure_accept);
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {

            }

            @Override
            public void onRightButtonPress() {
                askPermissions();
            }

            @Override
            public void onNeutralButtonPress() {

            }
        });
    }

}
