/*
 * Screen that, for one device, offers either running setup to fix its IP connection or switching
 * it to IR. onCreate reads the ACTIVITY_MODE and DEVICE_ID extras, finds the device by scanning
 * the config manager's device list, registers the shared IPHelper for device-list events, and
 * observes BackendSync plus, in activity mode, ActivityStart and ActivityStop. The fix button
 * closes the screen and launches setup at the FixDeviceIP start screen. The change button shows
 * progress and asks the helper to switch transport; the onTransportChanged callback starts a
 * backend sync whose completion closes the screen. onDestroy undoes the registrations made in
 * onCreate.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.helper.IPHelper;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import json.JsonException;
import json.JsonObject;

import androidx.lifecycle.viewmodel.CreationExtras;

public class IPToIRActivity extends BaseActivity implements IPHelper.IPCallback {

    private static final String TAG = IPToIRActivity.class.getSimpleName();

    public static final String DEVICE_ID = "deviceId";
    public static final String ACTIVITY_MODE = "activitymode";
    private boolean isActivityMode = false;
    private IDevice mCurrentDevice;
    private IPHelper ipHelper = null;
    private TransparentProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-activity display options are assigned before super.onCreate runs.
        mShowHome = false;
        mShowTitleBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_ir);

        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check; a missing ACTIVITY_MODE extra reads as false.
        isActivityMode = extras.getBoolean(ACTIVITY_MODE);
        Logger.debug("IPtoIRActivity","onCreate","isActivityMode: "+isActivityMode);

        IConfigManager configManager = mSession.getActiveHub().getConfigManager();
        if (configManager != null) {
            String deviceId = extras.getString(DEVICE_ID);
            // Linear scan of all devices; with duplicate ids the last match wins, and a null id
            // matches nothing.
            for (IDevice device : configManager.getDevices()) {
                if (deviceId != null && deviceId.equals(device.getId())) {
                    mCurrentDevice = device;
                }
            }
        }
        // The helper is registered before the device check, so onDestroy unregisters it even when
        // the screen finishes early.
        ipHelper = IPHelper.getSingletonInstance(mSession, this);
        ipHelper.registerDeviceListEvent();
        if (mCurrentDevice != null) {
            initTitleBar();
            initUIViews();
        } else {
            // Without a matching device the screen closes without building its views.
            finish();
        }
        SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this, true);
        // ActivityStart and ActivityStop are observed only in activity mode, and onDestroy
        // unregisters them under the same flag.
        if(isActivityMode){
            SDKManager.registerAsyncObserver(SDKManager.EventType.ActivityStart, this, true);
            SDKManager.registerAsyncObserver(SDKManager.EventType.ActivityStop, this, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
        if(isActivityMode){
            SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivityStart, this);
            SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivityStop, this);
        }
        if(ipHelper != null){
            ipHelper.unregisterDeviceListEvent();
            ipHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            // The title shows only the device name, with the divider hidden.
            getTitleBar().setTitle(mCurrentDevice.getName()).setTitleColor(getColor(R.color.font_white))
                         .setBgColor(getColor(R.color.tab_bottom_color))
                         .setDividerVisible(View.GONE).build();

            }

    }

    private void initUIViews() {
        ((ImageView) findViewById(R.id.ip_ir_device_icon)).setImageResource(R.drawable.ip_error);
        ((TextView) findViewById(R.id.ip_ir_desc)).setText(getString(R.string.ip_ir_desc, mCurrentDevice.getName()));

        Button fixDev = findViewById(R.id.ip_ir_fix_it);
        fixDev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen closes first and setup is then launched through the session.
                finish();
                navigateToSetup(mCurrentDevice);
            }
        });

        Button changeBtn = findViewById(R.id.ip_ir_change);
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog stays up until sync completion, activity start/stop, error
                // code 2 or a device-list request error dismisses it.
                showProgressDialog();
                    ipHelper.changeTransporttoIR(mCurrentDevice.getId());
            }
        });

        setHyperLinkText();
    }

    private void navigateToSetup(IDevice device) {
        // The URL and the JSON carry the same start screen and device id; for id "42" the URL is
        // "&settings&startScreen=FixDeviceIP&deviceId=42".
        String url = "&settings&startScreen=" + "FixDeviceIP" + "&deviceId=" + device.getId();
        JsonObject obj = new JsonObject();
        try {
            obj.put("startScreen", "FixDeviceIP");
            obj.put("deviceId", device.getId());
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.error(TAG, "navigateToSetup", "Error in JSONObject", e);
        }
        mSession.launchSetup(url, obj);
    }


    @Override
    public void onPairingSuccess() {
        // This screen never starts pairing, so the callback is only logged.
        Logger.debug(TAG, "onPairingSuccess", " in");
    }

    @Override
    public void launchSetup(String cmdStr, JsonObject param) {
        Logger.debug(TAG, "launchSetup", " in");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage reason) {
        super.onComplete(type, reason);
        Logger.debug(TAG, "onComplete", " handle BackendSync");
        // BackendSync closes the screen and records the IR conversion date; in activity mode,
        // ActivityStart and ActivityStop also close it.
        switch (type) {

            case BackendSync:
                dismissProgressDialog();
                finish();
                ipHelper.setIRConversionDate();
                break;

            case ActivityStart:
            case ActivityStop:
                dismissProgressDialog();
                finish();
                break;

            default:
                break;

        }
        super.onComplete(type, reason);
    }

    @Override
    public void onError(int error, HarmonyMessage msg) {
        super.onError(error, msg);
        Logger.debug(TAG, "onError", " handle Sync");
        // Only error code 2 closes the screen; other codes are left to the base class.
        if (error == 2) {
            dismissProgressDialog();
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestError(SDKManager.EventType eventType, AsyncEventMessage msg) {
        Logger.debug(TAG, "onRequestError", " in");
        // Device-list request failures close the screen; other events are ignored.
        switch (eventType) {

            case GetDeviceList:
            case SetDeviceList:
                {
                    dismissProgressDialog();
                    finish();
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onTransportChanged(String conType) {
        Logger.debug(TAG, "onTransportChanged", " trigger sync");
        // The sync result arrives in onComplete as BackendSync.
        mSession.getActiveHub().syncWithBackend(this);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }


    private void dismissProgressDialog() {
        // The reference is kept after dismissal, so a later showProgressDialog call finds it
        // non-null and shows no new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // The null check keeps repeated taps from stacking several dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new TransparentProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void setHyperLinkText() {
        // Uses the same markup as the pairing screen: pieces split on U+FF0D, and a piece starting
        // with U+0340 becomes the clickable link without that character.
        final String fullText = getString(R.string.ip_ir_learn_more_about_it);
        TextView hyperlinkTextView = findViewById(R.id.ip_ir_learn_more);

        ClickableSpan hyperlinkText = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens a browser view on the IR_to_IP string, formatted with the current language
                // and country joined by '-'.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData
                        (Uri.parse(getString(R.string.IR_to_IP, Utils.getLanguageWithCountry('-'))));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getApplicationContext().getColor(R.color.btn_bgcolor_green));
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
                // The empty check guards charAt on empty pieces, such as one produced by a leading
                // separator.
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
