/*
 * Runs the Bluetooth pairing step of hub setup. It plays a setup video, adds a BTPairFragment
 * whose init callback decides whether Bluetooth or location must first be switched on, and then
 * starts pairing through PrepareBTHelpher with this fragment as the callback. Pairing outcomes
 * come back through onSuccess, onError and onProgress. The doNonce flag, read from the arguments,
 * picks one of two endings: report to the NonceController listener and finish the host activity,
 * or move on in the setup flow to the WiFi password screen or the hub list. Both dialogs are
 * created once and reused by every method that shows them.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothTurnOnActivity;
import com.garnelix.harmonyhub.ui.bluetooth.LocationTurnOnActivity;
import com.garnelix.harmonyhub.ui.fastsetup.NonceController;
import com.garnelix.harmonyhub.ui.fragment.HarmonyExpressFragment;
import com.garnelix.harmonyhub.ui.fragment.HubListFragment;
import com.garnelix.harmonyhub.util.VideoController;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupBTPairingFragment extends BaseFragment implements BTPairFragment.iBTInitCallback, PrepareBTHelpher.PrepareBTCallback {
    /**
     * Argument key written by newInstance and read back in onCreateView into doNonce.
     */
    public static final String ACTION_NONCE = "bt_nonce_action";

    public static final String TAG = "SetupBTPairingFragment";
    private TransparentProgressDialog mProgDialog;
    /**
     * Created lazily and shared by showError and showPairingFailed, so the dismiss listener
     * belongs to whichever of the two ran last.
     */
    private HarmonyDialog mPairingFailedErrDialog = null;
    private PrepareBTHelpher prepareBTHelpher;
    /**
     * Stays false when the fragment has no arguments, which selects the normal setup ending rather
     * than the nonce ending.
     */
    private boolean doNonce;
    private VideoController videoController;

    private void dismissDialog() {
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.dismiss();
        }
    }

    /**
     * Releases Bluetooth before leaving, so the express screen starts without a live connection;
     * the reason string becomes that screen's title.
     */
    private void moveToExpress(String reason) {
        BluetoothManager.cleanBluetoothAsync();
        Bundle bun = new Bundle();
        bun.putString("express_title", reason);
        ((ISetupParent)mParentActivity).replaceFragment(HarmonyExpressFragment.newInstance(bun), false, SetupWiFiPasswordFragment.TAG);
    }

    public static SetupBTPairingFragment newInstance(boolean isNonceAction) {
        SetupBTPairingFragment frag = new SetupBTPairingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ACTION_NONCE, isNonceAction);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Reuses the single progress dialog, creating it only if onCreateView has not done so already,
     * and makes it non-cancelable so the user cannot skip a running scan.
     */
    private void showDialog(String message) {
        if (mProgDialog == null) {
            mProgDialog = new TransparentProgressDialog(getActivity());
        }
        mProgDialog.setProgressTitle(message);
        mProgDialog.setCancelable(false);
        mProgDialog.show();
    }

    /**
     * The dialog is shown before its texts are set, so the title and message are updated on a
     * dialog that is already visible.
     */
    private void showError() {
        if (mPairingFailedErrDialog == null) {
            mPairingFailedErrDialog = new HarmonyDialog(getActivity(), 32);
        }
        mPairingFailedErrDialog.show();
        mPairingFailedErrDialog.setTitleText(R.string.HubNotFound);
        mPairingFailedErrDialog.setTitleBold();
        String messageText = getString(R.string.BTConn_Pairing_Fail_Msg);

        mPairingFailedErrDialog.setMessageText(messageText);

        mPairingFailedErrDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onNeutralButtonPress() {
                // In nonce mode the neutral button also opens the hub list; in both modes the
                // dialog is dismissed.
                if (doNonce) {
                    mPairingFailedErrDialog.dismiss();
                    mSession.showHubListScreen(mParentActivity,false);
                }
                mPairingFailedErrDialog.dismiss();
            }
        });
    }

    /**
     * Unlike showError, its neutral button leaves the screen through handleBackKey.
     */
    private void showPairingFailed() {
        if (mPairingFailedErrDialog == null) {
            mPairingFailedErrDialog = new HarmonyDialog(getActivity(), 32);
        }
        mPairingFailedErrDialog.show();


        mPairingFailedErrDialog.setTitleAndMessageText(R.string.BTConn_Fail_Title, R.string.BTConn_Fail_Msg);



        mPairingFailedErrDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onNeutralButtonPress() {
                mPairingFailedErrDialog.dismiss();
                handleBackKey();
            }
        });
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    /**
     * In nonce mode it cleans up Bluetooth, reports failure to the nonce listener and closes the
     * host activity. Otherwise it pops the back stack and then replaces the content with the hub
     * list. Bluetooth cleanup runs first on both paths.
     */
    public void handleBackKey() {
        boolean isNonceAction = doNonce;
        BluetoothManager.cleanBluetoothAsync();
        if (isNonceAction) {
            NonceController.getInstance().getNonceListener().onFailure();
            mParentActivity.finish();
            return;
        }

        ((ISetupParent)mParentActivity).popBackStack();
        ((ISetupParent)mParentActivity).replaceFragment(new HubListFragment(), false, HubListFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pairing starts at step 0 only when both radios are on. A result code other than
        // RESULT_OK does nothing. Example: the user turns Bluetooth on while location is off,
        // which opens the location screen; a successful return from that screen, with Bluetooth
        // still on, starts pairing.
        super.onActivityResult(requestCode, resultCode, data);
        // 1100: Bluetooth turn-on request, 1101: location turn-on request
        if (requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null && !AppUtils.isLocationEnabled(getActivity())) {
                Intent mIntent1 = new Intent(getActivity(), LocationTurnOnActivity.class);
                startActivityForResult(mIntent1, 1101);
            } else {
                prepareBTHelpher.startBTPairingWithStepCount(0, this);
            }
        } else if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            if (!BluetoothManager.isBluetoothEnabled()) {
                Intent mIntent = new Intent(getActivity(), BluetoothTurnOnActivity.class);
                startActivityForResult(mIntent, 1100);
            } else {
                prepareBTHelpher.startBTPairingWithStepCount(0, this);
            }
        }

    }

    @Override
    public void onBTInitComplete(int flag) {
        Log.d("BTPair", "onBTInitComplete" + flag);
        switch (flag) {
            case 1:
                mSession.showHubListScreen(mParentActivity,false);
                break;
            case 2:
                if (getActivity() != null && !AppUtils.isLocationEnabled(getActivity())) {
                    Intent mIntent1 = new Intent(getActivity(), LocationTurnOnActivity.class);
                    mParentActivity.startActivityForResult(mIntent1, 1101);
                } else {
                    prepareBTHelpher.startBTPairingWithStepCount(0, this);
                }
                break;
            case 3:
                // A detached fragment, where getActivity is null, takes the Bluetooth branch
                // rather than the location branch.
                if (getActivity() == null || AppUtils.isLocationEnabled(getActivity())) {
                    Intent mIntent = new Intent(getActivity(), BluetoothTurnOnActivity.class);
                    mParentActivity.startActivityForResult(mIntent, 1100);
                } else {
                    Intent mIntent1 = new Intent(getActivity(), LocationTurnOnActivity.class);
                    mParentActivity.startActivityForResult(mIntent1, 1101);
                }
                break;
            case 4:
                Intent mIntent = new Intent(getActivity(), BluetoothTurnOnActivity.class);
                mParentActivity.startActivityForResult(mIntent, 1100);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_bluetooth_pairing, container, false);

        TitleBar tb = v.findViewById(R.id.header_menu);
        tb.setBgColor(getActivity().getColor(R.color.titlebar_bg_color))
                .setTitle(R.string.WELCOME_Setup)
                .setTitleColor(getActivity().getColor(R.color.white))
                .setLeftIcon(R.drawable.arrow_back_white)
                .setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
                .build();
        setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));
        // The root view consumes every touch that reaches it, so taps do not pass through to
        // whatever lies beneath this screen.
        View.OnTouchListener blockTouches = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };

        v.setOnTouchListener(blockTouches);
        v.findViewById(R.id.left_command_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        v.setOnTouchListener(blockTouches);
        ProgressBar bufferProgress = v.findViewById(R.id.buffer_progress);
        VideoView videoView = v.findViewById(R.id.fastsetup_hub_image);
        ImageView imgPlayPause =  v.findViewById(R.id.iv_play_pause);
        SeekBar sbVideoProgress = v.findViewById(R.id.sb_video_progress);
        ImageView replayVideo = v.findViewById(R.id.iv_video_replay);

        // The video plays as soon as the view is built and is stopped in onDestroy.
        videoController = new VideoController.Builder()
                .setVideoBufferProgress(bufferProgress)
                .setVideoView(videoView)
                .setVideoUri(Utils.loadSetupBTConfiguration(getActivity().getApplicationContext()))
                .setSeekBarVideoProgress(sbVideoProgress)
                .setPlayPauseView(imgPlayPause)
                .setReplayView(replayVideo)
                .build(getActivity());
        videoController.startVideo();

        mSession.getDiscoverUri();
        // Created up front so that dismissDialog and showDialog have a dialog ready before pairing
        // reports anything.
        mProgDialog = new TransparentProgressDialog(getActivity());
        mProgDialog.setCancelable(false);

        // The helper is bound to the session and is stopped in onDestroy; the added BTPairFragment
        // reports back through onBTInitComplete.
        prepareBTHelpher = new PrepareBTHelpher(mSession);
        BTPairFragment btPairFrag = new BTPairFragment();
        btPairFrag.setBTCallback(this);
        ((ISetupParent)mParentActivity).addFragment(btPairFrag, false, BTPairFragment.TAG);
        // When the argument is absent, doNonce keeps its default of false.
        Bundle args = getArguments();
        if (args != null) {
            doNonce = (args.getBoolean(ACTION_NONCE, false));
        }

        Log.d(TAG, "Lids Login uri ---> "+TokenManager.getInstance().getLidsLoginUri());
        return v;
    }


    @Override
    public void onDestroy() {
        // Stops pairing registration, stops video playback and closes the progress dialog, so no
        // callback work outlives the fragment.
        super.onDestroy();
        if (prepareBTHelpher != null) {
            prepareBTHelpher.stopBTRegistering();
        }
        if (videoController != null) {
            videoController.stopVideo();
        }
        dismissDialog();
    }

    @Override
    public void onError(int errorCode, String description) {
        dismissDialog();
        switch (errorCode) {
            case 1:
            case 2:
                if (doNonce) {
                    BluetoothManager.cleanBluetoothAsync();
                    NonceController.getInstance().getNonceListener().onFailure();
                    showError();
                } else {
                    if ("E1006".equals(description)) {
                        showPairingFailed();
                    } else {
                        showError();
                        prepareBTHelpher.startBTPairingWithStepCount(1, this);
                    }
                }
                break;
            case 3:
            case 4:
                showError();
                prepareBTHelpher.startBTPairingWithStepCount(1, this);
                break;
            case 5:
                if (doNonce) {
                    BluetoothManager.cleanBluetoothAsync();
                    NonceController.getInstance().getNonceListener().onFailure();
                } else {
                    ((ISetupParent)mParentActivity).replaceFragment(new SetupWiFiPasswordFragment(), false, SetupWiFiPasswordFragment.TAG);

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onProgress(String description) {
        if ("showscanwifi".equals(description)) {
            showDialog(getString(R.string.STPBTPAIRING_ScanningWiFi));
        }
    }

    @Override
    public void onSuccess(int successCode, String description) {
        // An express hub is recognised only by success code 1 together with a case-insensitive
        // "discoveryharmonyexpress" description. Any other success goes to the nonce ending or to
        // the WiFi password screen.
        dismissDialog();
        if (successCode == 1 &&
                "discoveryharmonyexpress".equalsIgnoreCase(description)) {
            moveToExpress(getString(R.string.found_harmony_express_title));
            return;
        }
        if (doNonce) {
            BluetoothManager.cleanBluetoothAsync();
            NonceController.getInstance().getNonceListener().onSuccess(description);
            mParentActivity.finish();
        } else {
            ((ISetupParent)mParentActivity).replaceFragment(new SetupWiFiPasswordFragment(), false, SetupWiFiPasswordFragment.TAG);
        }

    }

    /**
     * Initializes the manager if needed and then reuses onBTInitComplete: flag 3 when Bluetooth is
     * off, otherwise flag 2, so either path ends in pairing once the required radios are enabled.
     */
    public void requestPermissionsFromFragment() {
        if (!BluetoothManager.isInitialized()) {
            BluetoothManager.initialize();
        }
        int desc;
        if (!BluetoothManager.isBluetoothEnabled()) {
            desc = 3;
        } else {
            desc = 2;
        }
        onBTInitComplete(desc);
    }

}
