/*
 * Runs the PIN-based IP pairing screen for one device, and lets the user switch that device to IR
 * instead. onCreate looks up the device from the DEVICE_ID extra, registers the shared IPHelper
 * for pairing and device-list events, and starts pairing by IP scan id. The done button encodes
 * the typed PIN and hands it to finishPairing. Success closes the screen, while pairing error
 * "607" clears the PIN and restarts pairing. Choosing IR shows a progress dialog; the helper's
 * onTransportChanged callback starts a backend sync, and BackendSync completion closes the screen
 * and records the IR conversion date.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.helper.IPHelper;
import com.garnelix.harmonyhub.ui.tablet.fragment.IPInstructionActivity;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.HashMap;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;
import logitech.HarmonyEditText;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import json.JsonObject;

public class IPPairingActivity extends BaseActivity implements View.OnClickListener, IPHelper.IPCallback {

    private static final String TAG = IPPairingActivity.class.getSimpleName();

    public static final String DEVICE_ID = "deviceId";

    private IHEDevice mDevice = null;

    private HarmonyEditText pinEntry;

    private HarmonyButton okButton;

    private TransparentProgressDialog mProgressDialog;

    private IPHelper ipHelper = null;

    private HarmonyDialog mDialog;

    private HarmonyDialog harmonyDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-activity display options are assigned before super.onCreate runs.
        mShowHome = true;
        mShowTitleBar = true;
        mShowMenu = true;
        mShowHelp = false;
        mShowInfo = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_pairing);

        okButton = (HarmonyButton) findViewById(R.id.ip_pair_done);
        // The helper is a shared singleton bound to the session with this activity as its
        // callback; both event registrations here are undone in cleanUp.
        ipHelper = IPHelper.getSingletonInstance(mSession, this);
        ipHelper.registerIPPairingEvent();
        ipHelper.registerDeviceListEvent();

        this.pinEntry = findViewById(R.id.ip_pair_pin_entry);

        IConfigManager configManager = mSession.getActiveHub().getConfigManager();
        // getExtras() is used without a null check, so the launching intent must carry extras; a
        // missing DEVICE_ID leaves mDevice null.
        String deviceId = getIntent().getExtras().getString(DEVICE_ID);
        if ((configManager != null) && (deviceId != null)) {
            // The device is looked up only when both the config manager and the id are present;
            // otherwise mDevice stays null.
            mDevice = (IHEDevice) mSession.getConfigManager().getDeviceFromId(deviceId);
        }
        // Without a device the screen finishes instead of building the UI or starting pairing.
        if (mDevice == null) {
            finish();
        } else {
            initTitleBar();
            initializeUI();
            initiatePairing();
        }

        // Completion of this BackendSync observer ends the IR switch flow in onComplete.
        SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this, true);
        setHyperLinkText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate, then releases dialogs and helper events
        // through cleanUp.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
        cleanUp();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            // The title embeds the device name; the cross icon set as the right icon is handled by
            // onRightCommandClick.
            getTitleBar().setTitle(getString(R.string.ip_pair, mDevice.getName()))
                    .setTitleColor(getColor(R.color.white))
                    .setBgColor(getColor(R.color.titlebar_bg_color))
                    .setDividerLineColor(getColor(R.color.title_divider_line_bgcolor))
                    .setRightIcon(R.drawable.cross_white).build();
        }

        setStatusBarColor(getColor(R.color.titlebar_bg_color));
    }

    private void initializeUI() {
        ((HarmonyTextView) findViewById(R.id.ip_pair_text)).setText(
                getString(R.string.ip_pairing_text, mDevice.getName()));
        findViewById(R.id.ip_pair_done).setOnClickListener(this);
    }

    private void initiatePairing() {
        // Pairing is keyed by the device's IP scan id, whereas the IR switch uses the plain device
        // id.
        ipHelper.startPairing(mDevice.getIPScanId());
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Dismisses dialogs, unregisters both helper events and drops the helper reference; called
     * from onDestroy.
     */
    private void cleanUp() {
        Logger.debug(TAG, "cleanUp", "in", null);
        dismissHarmonyDialog();
        dismissProgressDialog();
        if (ipHelper != null) {
            ipHelper.unregisterIPPairingEvent();
            ipHelper.unregisterDeviceListEvent();
            ipHelper = null;
        }
    }

    @Override
    public void onPairingSuccess() {
        Logger.debug(TAG, "onPairingSuccess", " in", null);
        // A successful pairing simply closes the screen.
        finish();
    }


    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick", "in", null);
        switch (v.getId()) {

            case R.id.ip_pair_done:
                Log.d(TAG, " IP Pairing done button clicked");
                String pin = pinEntry.getText().toString();
                // An empty PIN shows a toast and sends no request.
                if ((pin.isEmpty()) || pin.equalsIgnoreCase("")) {
                    new HarmonyToast(this).showToast(getString(R.string.ip_pair_pin_entry_null));
                    return;
                }
                // The PIN is encoded with the device's encoding parameters and an empty second
                // argument; both the encoded value and the raw PIN go to finishPairing.
                String latest = AppUtils.ipPairingPasswordEncode(mDevice.getPinEncodingParams(), "", pin);
                ipHelper.finishPairing(mDevice.getIPScanId(), latest, pin);
                break;

            default:
                Log.d(TAG, " IP Pairing Invalid button click");
        }
    }

    @Override
    public void onRightCommandClick(View view) {
        super.onRightCommandClick(view);
        // Tapping the title bar cross asks for confirmation before switching the device to IR.
        showConfirmationDialog();
    }

    private void showConfirmationDialog() {
        mDialog = new HarmonyDialog(this, 64);
        mDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN,
                R.string.COMMON_OK_BTN);
        mDialog.setMessageText(R.string.ip_pair_confirmation);
        mDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

            @Override
            public void onRightButtonPress() {
                // OK starts the IR switch; the screen later closes on sync completion or on a
                // handled error.
                changeToIR();
            }

            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onLeftButtonPress() {
                // Cancel dismisses the dialog and clears the field so a new one is built on the
                // next tap.
                mDialog.dismiss();
                mDialog = null;
            }
        });
        mDialog.show();
    }

    private void changeToIR() {
        Logger.debug(TAG, "changeTOIR", " create IPHelper", null);
        // The progress dialog is not cancelable and stays until sync completion, error code 2 or a
        // device-list request error dismisses it.
        showProgressDialog();
        ipHelper.changeTransporttoIR(mDevice.getId());
    }


    @Override
    public void launchSetup(String cmdStr, JsonObject param) {
        Logger.debug(TAG, "launchSetup", " in", null);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage reason) {
        super.onComplete(type, reason);
        Logger.debug(TAG, "onComplete", " handle BackendSync", null);
        // Only BackendSync is acted on: the progress dialog goes away, the screen finishes and the
        // helper records the IR conversion date.
        switch (type) {

            case BackendSync:
                dismissProgressDialog();
                finish();
                ipHelper.setIRConversionDate();
                break;

            default:
                break;

        }
        super.onComplete(type, reason);
    }

    @Override
    public void onError(int error, HarmonyMessage msg) {
        super.onError(error, msg);
        Logger.debug(TAG, "onError", " handle Sync", null);
        // Only error code 2 closes the screen; other codes are left to the base class.
        if (error == 2) {
            dismissProgressDialog();
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestError(SDKManager.EventType eventType, AsyncEventMessage msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("response", eventType.toString());
        Logger.debug(TAG, "onRequestError", " event:", map);
        // Device-list request failures close the screen, and a pairing failure with code "607"
        // restarts pairing; other events are ignored.
        switch (eventType) {

            case GetDeviceList:
            case SetDeviceList:
                dismissProgressDialog();
                finish();
                break;

            case DeviceIPPairing:
                if (msg.getErrCode().equalsIgnoreCase("607")) {
                    new HarmonyToast(this).showToast(getString(R.string.ip_pairing_failed));
                    Logger.debug(TAG, "onRequestError", " Pairing failed", null);
                    // The rejected PIN is cleared and a fresh pairing is started for the same scan
                    // id.
                    pinEntry.setText("");
                    Logger.debug(TAG, "onRequestError", " Initiate Pairing again", null);
                    initiatePairing();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTransportChanged(String conType) {
        Logger.debug(TAG, "onTransportChanged", " trigger sync", null);
        // The sync result arrives in onComplete as BackendSync.
        mSession.getActiveHub().syncWithBackend(this);
    }

    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog was showing, and after that
        // showProgressDialog can create a new one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showProgressDialog() {
        // The null check keeps repeated calls from stacking several dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new TransparentProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void dismissHarmonyDialog() {
        if (harmonyDialog != null && harmonyDialog.isShowing()) {
            harmonyDialog.dismiss();
            harmonyDialog = null;
        }
    }

    /**
     * Enables or disables the given view; a null view is ignored.
     */
    private void updateOKButton(View v, boolean enable) {


        Logger.debug(TAG, "updateOKButton", "  enable / disable the view .enable flag: ", null);
        if (v != null) {
            v.setEnabled(enable);
        }

    }

    private void setHyperLinkText() {
        final String fullText = getString(R.string.ip_instruction_link);
        TextView hyperlinkTextView = findViewById(R.id.ip_instruction_link_TextView);
        ClickableSpan hyperlinkText = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // Opens the instruction screen with the device name, model number and manufacturer
                // name under "key:" prefixed extra names.
                Intent intent = new Intent(IPPairingActivity.this, IPInstructionActivity.class);
                intent.putExtra("key" + ":" + "IPDeviceName", mDevice.getName());
                intent.putExtra("key" + ":" + "BTDeviceModelNumber", mDevice.getModelNumber());
                intent.putExtra("key" + ":" + "BTDevicemManufacturerNumber", mDevice.getManufacturerName());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getApplicationContext().getColor(R.color.btn_bgcolor_green));
                // The link is drawn in the green button color on a black background, without
                // underline.
                ds.bgColor = Color.BLACK;
                ds.setUnderlineText(false);

            }

        };

        // The limit of 3 yields at most three pieces, and any further separators stay inside the
        // third.
        String[] texts = fullText.split("\uFF0D", 3);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spannableString;
        if (texts.length > 0) {
            for (int index = 0; index < texts.length; index++) {
                // The empty check guards charAt, for example on the empty first piece produced by
                // a leading separator.
                if (!TextUtils.isEmpty(texts[index]) && (texts[index].charAt(0) == '\u0340')) {
                    spannableString = new SpannableString(texts[index].substring(1));
                    if (texts[index].charAt(0) == '\u0340') {
                        spannableString.setSpan(hyperlinkText, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    spannableString = new SpannableString(texts[index]);
                }
                ssb.append(spannableString);
            }
            hyperlinkTextView.setText(ssb);
        } else {
            hyperlinkTextView.setText(fullText);
        }

        hyperlinkTextView.setTextColor(getApplicationContext().getColor(R.color.white));
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        hyperlinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
