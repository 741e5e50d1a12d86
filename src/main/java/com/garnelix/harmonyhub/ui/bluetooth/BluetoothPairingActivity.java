/*
 * Runs the screen that pairs a hub with a Bluetooth device. It reads the device model and id from
 * the launching intent, picks instructions and an image for that model, and asks the active hub to
 * start pairing. Results arrive through SDK async observer callbacks, which are registered in
 * onCreate and removed in onDestroy. A pairing success opens the success screen and a PIN request
 * opens the PIN screen. A pairing or unpairing error is retried while under two minutes have
 * passed since the first request and the screen is in the foreground; after that it opens the
 * failure screen, and a hub disconnect closes this screen.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

/**
 * BluetoothPairing - Pairing for the device gets initiated in this page<br>
 * Devices like PS3, Wii, Wii U will be paired.
 */
public class BluetoothPairingActivity extends BaseSmartStateActivity {

    /**
     * Intent extras. When null, no model branch runs, so onCreate neither starts pairing nor sets
     * startTime.
     */
    Bundle mExtras;
    String mDeviceId;
    String mModelNumber;
    /**
     * Set by every recognised model branch. Only when it is true does onCreate send the first
     * pairing request and record startTime.
     */
    boolean mStartBtPairing = false;
    /**
     * Uptime in milliseconds at the first pairing request in onCreate. onError measures the retry
     * window from it, and later requests from onError or onResume do not reset it.
     */
    long startTime;
    /**
     * True from onPause until onResume. While it is true, onError stops resending pairing
     * requests.
     */
    boolean isBackground = false;
    ImageView mPairingImage;
    TextView mInfoOne, mInfoPtOne, mInfoPtTwo, mInfoPtThree;
    /**
     * 2 * 60 * 1000 = 120000 ms, the window after startTime in which failed pairing attempts are
     * retried.
     */
    protected static final long TIMEOUT_BTPAIRING = 2 * 60 * 1000;//2 Min

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies the empty CreationExtras singleton in place of the default extras for view
        // model creation.
        return Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        mShowHome = true;
        mIsActivitySmartState = true;
        super.onCreate(savedInstanceState);
        mExtras = getIntent().getExtras();
        setContentView(R.layout.bluetooth_pairing);
        if (getTitleBar() != null)
            getTitleBar()
                    .setTitle(R.string.BTPAIR_Title)
                    .setTitleColor(Color.WHITE)
                    .setBgColor(
                            getResources().getColor(
                                    R.color.control_bg_color))
                    .setLeftIcon(R.drawable.menu_back_arrow).build();

        // The mShouldAbort flag comes from the base class. When it is set, setup stops after the
        // title bar, before views are bound, observers are registered or pairing is started.
        if (mShouldAbort)
            return;
        mPairingImage = (ImageView) findViewById(R.id.BTPAIR_PairingImage);
        mInfoOne = (TextView) findViewById(R.id.BTPAIR_InfoOne);
        mInfoPtOne = (TextView) findViewById(R.id.BTPAIR_InfoPtOne);
        mInfoPtTwo = (TextView) findViewById(R.id.BTPAIR_InfoPtTwo);
        mInfoPtThree = (TextView) findViewById(R.id.BTPAIR_InfoPtThree);

        // The four event types registered here are dispatched by type in onComplete and onError,
        // and each one is unregistered in onDestroy.
        SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTUnpairing, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTPinRequest, this, true);
        SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);

        if (mExtras != null) {
            mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
            mDeviceId = mExtras.getString("key:BTDeviceID");

            // Model names are matched case-insensitively, in order. PS3 shows the intro line, the
            // three numbered steps and the PS3 image.
            if (mModelNumber.equalsIgnoreCase("Playstation 3")) {
                mInfoOne.setVisibility(View.VISIBLE);
                mInfoOne.setText(getString(R.string.BTPAIR_PS3InfoOne,
                        getString(R.string.BTPS3_Title)));

                mInfoPtOne.setText(getString(R.string.BTPAIR_PS3InfoPtOne));
                mInfoPtTwo.setText(getString(R.string.BTPAIR_PS3InfoPtTwo));
                mInfoPtThree.setText(getString(R.string.BTPAIR_PS3InfoPtThree));
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_ps3_pairing);
                mStartBtPairing = true;
            } else if (mModelNumber.equalsIgnoreCase("PlayStation 4")) {
                mInfoPtOne.setVisibility(View.GONE);
                mInfoPtTwo.setVisibility(View.GONE);
                mInfoPtThree.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.BTPAIR_infofour)).setVisibility(View.GONE);
                mInfoOne.setVisibility(View.VISIBLE);
                mInfoOne.setText(getString(R.string.BTPS4_PairingInfo));
                findViewById(R.id.BTPAIR_PtOne).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtTwo).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtThree).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_InfoCommon).setVisibility(View.GONE);
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_ps3_pairing);
                mStartBtPairing = true;
            } else if (mModelNumber.equalsIgnoreCase("Wii")) {
                mInfoOne.setVisibility(View.GONE);
                mInfoPtOne.setText(getString(R.string.BTWii_WiiInfoPtOne,
                        getString(R.string.BTWii_Title)));
                mInfoPtTwo.setText(getString(R.string.BTWii_WiiInfoPtTwo));
                mInfoPtThree.setText(getString(R.string.BTWii_WiiInfoPtThree));
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_wii_pairing);
                mStartBtPairing = true;
            } else if (mModelNumber.equalsIgnoreCase("WiiU")
                    || mModelNumber.equalsIgnoreCase("Wii U")) {
                mInfoOne.setVisibility(View.GONE);
                mInfoPtOne.setText(getString(R.string.BTWii_WiiInfoPtOne,
                        getString(R.string.BTWiiU_Title)));
                mInfoPtTwo.setText(getString(R.string.BTWii_WiiInfoPtTwo));
                mInfoPtThree.setText(getString(R.string.BTWii_WiiInfoPtThree));
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_wii_u_pairing);
                mStartBtPairing = true;
            } else if (mModelNumber.equalsIgnoreCase("Wii mini")) {
                mInfoOne.setVisibility(View.GONE);
                mInfoPtOne.setText(getString(R.string.BTWii_WiiInfoPtOne,
                        getString(R.string.BTWiimini_Title)));
                mInfoPtTwo.setText(getString(R.string.BTWii_WiiInfoPtTwo));
                mInfoPtThree.setText(getString(R.string.BTWii_WiiInfoPtThree));
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_wii_pairing);
                mStartBtPairing = true;
            } else if (mModelNumber.equalsIgnoreCase("Apple TV")) {
                mInfoOne.setVisibility(View.GONE);
                mInfoPtOne.setVisibility(View.GONE);
                mInfoPtTwo.setVisibility(View.GONE);
                mInfoPtThree.setVisibility(View.GONE);
                mPairingImage.setVisibility(View.GONE);
                mStartBtPairing = true;
                findViewById(R.id.BTPAIR_PtOne).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtTwo).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtThree).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_InfoCommon).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_Pairing).setVisibility(View.VISIBLE);
                findViewById(R.id.BTPAIR_progressBar).setVisibility(View.VISIBLE);
            } else if (mModelNumber.equalsIgnoreCase("Fire TV")
                    || mModelNumber.equalsIgnoreCase("Fire TV Stick")) {
                mInfoPtOne.setVisibility(View.GONE);
                mInfoPtTwo.setVisibility(View.GONE);
                mInfoPtThree.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.BTPAIR_infofour)).setVisibility(View.GONE);
                mInfoOne.setVisibility(View.VISIBLE);
                mInfoOne.setText(getString(R.string.firetv_info, mModelNumber));
                findViewById(R.id.BTPAIR_PtOne).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtTwo).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtThree).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_InfoCommon).setVisibility(View.GONE);
                mPairingImage.setBackgroundResource(R.drawable.firetv_pairinginfo);
                mStartBtPairing = true;
            }   else if (mModelNumber.equalsIgnoreCase("Nexus Player")) {
                mInfoPtOne.setVisibility(View.GONE);
                mInfoPtTwo.setVisibility(View.GONE);
                mInfoPtThree.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.BTPAIR_infofour)).setVisibility(View.GONE);
                mInfoOne.setVisibility(View.VISIBLE);
                mInfoOne.setText(getString(R.string.nexuxPlayer_info, mModelNumber));
                findViewById(R.id.BTPAIR_PtOne).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtTwo).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtThree).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_InfoCommon).setVisibility(View.GONE);
                mPairingImage.setBackgroundResource(R.drawable.bluetooth_nexus_pairing_white);
                mStartBtPairing = true;
            } else if (mSession.getConfigManager().getHEDeviceFromId(mDeviceId)
                    .hasCapability("capability_keyboard") ||
                   mSession.getConfigManager().getHEDeviceFromId(mDeviceId)
                    .hasCapability("capability_bluetooth_hid") ||
                    mModelNumber.equalsIgnoreCase("WindowsPC")) {
                mInfoOne.setVisibility(View.GONE);
                mInfoPtOne.setVisibility(View.GONE);
                mInfoPtTwo.setVisibility(View.GONE);
                mInfoPtThree.setVisibility(View.GONE);
                mPairingImage.setVisibility(View.GONE);
                mStartBtPairing = true;
                findViewById(R.id.BTPAIR_PtOne).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtTwo).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_PtThree).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_InfoCommon).setVisibility(View.GONE);
                findViewById(R.id.BTPAIR_Pairing).setVisibility(View.VISIBLE);
                findViewById(R.id.BTPAIR_progressBar).setVisibility(View.VISIBLE);
            }
        }
        if (mStartBtPairing) {
            mSession.getActiveHub().startBTPairing(mDeviceId);
            startTime = SystemClock.uptimeMillis();
        }
        // On tablets the inner layout's background is made transparent.
        if (mSession.isTablet()) {
            setbackgroundTransparent(R.id.BTPAIR_InnerLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTUnpairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPinRequest, this);
        SDKManager.unRegisterAsyncObserver(EventType.Disconnect, this);
    }

    @Override
    public void onComplete(EventType eventType, AsyncEventMessage eventMessage) {
        // Disconnect closes the screen. A completed pairing moves to the success screen, passing
        // the same model and id extras this screen received.
        switch (eventType) {
            case Disconnect:
                finish();
                break;
            case DeviceBTPairing:
                Intent intent = new Intent(BluetoothPairingActivity.this,
                        BluetoothPairingSuccessfulActivity.class);
                // CLEAR_TOP removes activities above an existing instance of the target, so this
                // screen is then closed with finish().
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
                intent.putExtra("key:BTDeviceID", mDeviceId);
                startActivity(intent);
                finish();
                break;
            default:
                // Other completed events go to the base class handler.
                super.onComplete(eventType, eventMessage);
                break;
        }
    }

    /**
     * A PIN request opens the PIN screen. Pairing and unpairing errors either retry in place or
     * open the failure screen. Only the PIN and failure paths reach the shared intent code at the
     * end.
     */
    @Override
    public void onError(EventType eventType,
                        AsyncEventMessage eventMessage) {
        Intent intent;
        switch (eventType) {
            case DeviceBTPinRequest:
                intent = new Intent(BluetoothPairingActivity.this,
                        BluetoothPinRequestActivity.class);
                break;
            case DeviceBTUnpairing:
            case DeviceBTPairing:
                // Example: with startTime 10000 and an error at uptime 70000, timeTaken is 60000,
                // below 120000, so pairing is retried and the screen stays. An error at 140000
                // gives 130000, over the limit, and opens the failure screen. A negative
                // difference also counts as a failure.
                long timeTaken = SystemClock.uptimeMillis()
                        - startTime;
                if ((timeTaken < 0) || (timeTaken > TIMEOUT_BTPAIRING)) {
                        intent = new Intent(BluetoothPairingActivity.this,
                            BluetoothPairingUnsuccessfulActivity.class);
                } else {
                    // While the screen is paused, the error is dropped without a retry and the
                    // screen stays open; onResume sends a fresh request when it returns.
                    if (!isBackground) {
                        //retry until 2Min
                        mSession.getActiveHub().startBTPairing(mDeviceId);
                    }
                    return;
                }
                break;
            default:
                // Error types not listed are passed to the base class's onProgress handler and
                // leave the screen as it is.
                super.onProgress(eventType, eventMessage);
                return;
        }
        // Shared tail for the PIN and failure screens: both receive the model and id, then this
        // screen finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
        intent.putExtra("key:BTDeviceID", mDeviceId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as backgrounded so onError stops retrying.
        isBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isBackground = false;
        // Requests pairing again whenever a device id and an active hub exist. Because onResume
        // also runs right after onCreate, a launch sends a second request after the one sent in
        // onCreate.
        if ((mDeviceId != null) && (mSession.getActiveHub() != null)) {
            mSession.getActiveHub().startBTPairing(mDeviceId);
        }
    }
}
