/*
 * Drives the hub's Wi-Fi setup step over Bluetooth. It asks the hub for visible networks,
 * preselects the one whose SSID matches the session's, takes a password and sends the chosen
 * network to the hub. Each SDK result arrives in onComplete, which starts the next request in
 * turn: Wi-Fi status, a ping of the hub's IP, a provisioning check, the RF controller type, an
 * optional firmware check and the hub IP. launchSetup then waits for the JavaScript SDK, fetches
 * hub info through HubInfoHelper and opens FastSetUpActivity on success. Other outcomes show
 * fragments in a container that takes the main layout's place, and their result codes come back
 * through onResult.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.fastsetup.JSdkReadyPollHandler;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.fastsetup.CannotSetUpRemoteDialogFragment;
import com.garnelix.harmonyhub.ui.fastsetup.CannotSetUpRemoteFragment;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetUpActivity;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetupErrorActivity;
import com.garnelix.harmonyhub.ui.fastsetup.HubConfiguredDialogFragment;
import com.garnelix.harmonyhub.ui.fastsetup.SetUpAbortDialogFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupAbortFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupDifferentNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupDifferentNetworkSameSsidFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupFirmwareUpdateNotSupportedFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupHubConfiguredFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupOtherNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupSelectNetworkFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupUnabletoConnectFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupWiFiConnectedFragment;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.lifecycle.viewmodel.CreationExtras;

public class SetupWiFiPasswordActivity extends BaseBluetoothActivity implements PingTask.IPingTaskNotificaton,ISetupParent,ISetupParent.ISetupCallback, HubInfoHelper.HubInfoCallback, JSdkReadyPollHandler.JSdkReadyPollCallback, SetUpAbortDialogFragment.AbortDialogCallback {
    /**
     * Used as the fragment tag when onBanished replaces the content with
     * CannotSetUpRemoteFragment.
     */
    private static final String TAG = SetupWiFiPasswordActivity.class.getSimpleName();

    TitleBar titleBar;
    private EditText mWiFiPassword;
    private ImageView mWiFiSingal, mShowNetwoks;
    private TextView mWiFiWeakSingal;
    TransparentProgressDialog mDialog;
    private TextView mWiFiNetworkName;
    private RelativeLayout setUpHomeNetworkLayout, mainLayout;
    private LinearLayout wifiListlayout;
    /**
     * Starts empty, so the first non-empty session SSID seen by doSSIDChangeCheck counts as a
     * change and triggers a network scan.
     */
    private String mCurrentSSID = "", mHubSsid;
    private ListView mWifiList;


    /**
     * currnet network selected
     */
    private WiFiNetwork mSelectedNetwork;

    /**
     * List of all the network
     */
    ArrayList<WiFiNetwork> mNetworkList;
    /**
     * Values accepted by setVisibleSection; any other value leaves the visibility unchanged.
     */
    private static final int ACTIVITY_LAYOUT = 0;
    private static final int FRAGMENT_LAYOUT = 1;
    private RelativeLayout fragmentLayout;

    /**
     * Object contain input on the setup activity screen
     */
    private Bundle mExtras = null;
    /**
     * Parallel to mSecurityType: index i of both lists comes from mNetworkList.get(i), so a list
     * position maps straight back to a network.
     */
    List<String> mWifiNames = new ArrayList<String>();
    private List<String> mSecurityType = new ArrayList<String>();

    /**
     * Set when the user returns from the unable-to-connect or select-network flow. It picks which
     * analytics event a later successful connection logs.
     */
    private boolean setupUnableToConnectScreenVisited = false;
    /**
     * Written by setCallback; getCallback returns the activity itself rather than this field.
     */
    private ISetupCallback setupCallback = null;
    /**
     * Footer row labelled as the other-network entry; kept so showWifiList can remove it before
     * adding a new one.
     */
    private View footerView;
    private ImageView showPasswordIcon;
    private CheckBox mShowPwdChkbox;

    private HarmonyToast harmonyToast;
    /**
     * Created once by fetchHubInfo and also read in onSuccess for the IP it was started with.
     */
    private HubInfoHelper hubInfoHelper;
    /**
     * Holds the IP from launchSetup so onSdkReady can use it after the asynchronous SDK readiness
     * poll finishes.
     */
    private String ipAddress;
    /**
     * Fragment that last asked for a ping through createPingTask.
     */
    Fragment pingFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so any base-class setup that reads these flags sees the
        // values for this screen.
        mShowMenu = false;
        mShowTitleBar = false;

        // Call the super class
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wifi_password);

        titleBar = findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color)).setTitle(R.string.STPCURNW_Title).
                setTitleColor(getResources().getColor(R.color.white)).setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .setLeftIcon(R.drawable.arrow_back_white).build();
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        // When the abort flag is set, the activity goes back to the hub list and returns before
        // any view or SDK observer is set up.
        if (mShouldAbort) {
            mSession.showHubListScreen(this, true);
            finish();
            return;
        }

        mExtras = getIntent().getExtras();
        // Makes this activity its own setup callback.
        setCallback(this);
        harmonyToast = new HarmonyToast(this);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        fragmentLayout = (RelativeLayout) findViewById(R.id.fragment_container);
        mWiFiPassword = (EditText) findViewById(R.id.STPCURNW_PasswordEditText);
        Button joinBtn = (Button) findViewById(R.id.STPCURNW_JoinButton);
        mWiFiSingal = (ImageView) findViewById(R.id.STPCURNW_HomeNetworkSiginal);
        mShowNetwoks = (ImageView) findViewById(R.id.STPCURNW_HomeNetworkSiginalList);
        setUpHomeNetworkLayout = (RelativeLayout) findViewById(R.id.STPCURNW_HomeNetworkLayout);
        wifiListlayout = (LinearLayout) findViewById(R.id.wifi_listlayout);
        mWiFiWeakSingal = (TextView) findViewById(R.id.STPCURNW_HomeNetworkWeekSignal);
        mWiFiNetworkName = (TextView) findViewById(R.id.STPCURNW_HomeNetworkName);
        showPasswordIcon = (ImageView) findViewById(R.id.show_password);
        mWifiList = (ListView) findViewById(R.id.wifi_list);


        // create progress dialog
        mDialog = new TransparentProgressDialog(this);
        // The dialog cannot be cancelled by the user; it is closed only through dismissDialog.
        mDialog.setCancelable(false);

        setUpHomeNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the home-network row toggles the network list and hides the soft
                // keyboard so the list is not covered.
                showWifiList();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        });
        // The tag holds the current shown/hidden state as a Boolean; the click listener reads it,
        // passes the inverse to showPassword and stores the inverse.
        showPasswordIcon.setTag(false);

        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelected = (Boolean) view.getTag();
                showPassword(view, !isSelected);
                view.setTag(!isSelected);
            }
        });


        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no network has been selected yet, mSelectedNetwork is null, the access below
                // throws, and the catch block opens the network selection fragment.
                String password = mWiFiPassword.getText().toString();
                try {
                    // Open networks always send an empty password, whatever was typed.
                    if (mSelectedNetwork.isOpen) {
                        mSelectedNetwork.password = "";
                    } else {
                        mSelectedNetwork.password = password;
                    }

                    // A secured network with a blank or whitespace-only password, such as "   "
                    // (trim gives length 0), only shows a toast and sends nothing to the hub.
                    if ((!mSelectedNetwork.isOpen && password.trim().length() == 0)) {
                        harmonyToast.showToast(getString(R.string.fastsetup_signin_error_toast_password));
                    } else {
                        // Despite its name, this call hides the soft keyboard before the progress
                        // dialog appears.
                        showSoftKeyBoard(mWiFiPassword);
                        // register event
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTSetWiFiNetwork, SetupWiFiPasswordActivity.this, true);
                        HubSetupManager.setWiFiNetwork(mSelectedNetwork);
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, SetupWiFiPasswordActivity.this, true);
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetRFController, SetupWiFiPasswordActivity.this, true);
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetHubIP, SetupWiFiPasswordActivity.this, true);
                        // A fresh join attempt logs as a first-time setup unless the
                        // unable-to-connect flow sets the flag again.
                        setupUnableToConnectScreenVisited = false;
                        // show dialog
                        final Handler handler = new Handler();
                        // The handler uses the main thread's looper; the progress dialog, titled
                        // with the network's SSID, appears 100 ms later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(getResources().getString(R.string.fastsetup_connect, mSelectedNetwork.ssid));
                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    Logger.error(getClass().getSimpleName(), "setOnClickListener", e.getMessage(), e);
                    // Any failure closes a dialog that might be showing; the select-network
                    // fragment is added only when no network was chosen.
                    dismissDialog();
                    if (mSelectedNetwork == null) {
                        addFragment(new SetupSelectNetworkFragment(), true, "SetupSelectNetworkFragment");
                    }
                }
            }
        });


        // Register for the list of WiFi networks
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);

        doSSIDChangeCheck();
    }

    /**
     * Switches the password field between visible text and masked input and swaps the eye icon. An
     * empty field leaves everything unchanged.
     */
    private void showPassword(View view, boolean show) {

        if (TextUtils.isEmpty(mWiFiPassword.getText()))
            return;

        if (show) {
            mWiFiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            view.setBackgroundResource(R.drawable.showpassword_off);
        } else {
            mWiFiPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            view.setBackgroundResource(R.drawable.showpassword_on);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mWiFiPassword.setSelection(mWiFiPassword.length());

    }

    /**
     * Hides the soft keyboard for the given view's window; a null view does nothing.
     */
    private void showSoftKeyBoard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rebuilds the network names and security types from mNetworkList, toggles the list open or
     * closed, and sets up the adapter, an other-network footer and the item click handling.
     */
    private void showWifiList() {

        mWifiNames.clear();
        mSecurityType.clear();
        // The previous footer is removed first so repeated calls do not stack more than one
        // other-network row.
        mWifiList.removeFooterView(footerView);
        if (mNetworkList != null && !mNetworkList.isEmpty()) {
            for (int i = 0; i < mNetworkList.size(); i++) {
                mWifiNames.add(mNetworkList.get(i).ssid);
                mSecurityType.add(mNetworkList.get(i).securityType);
            }
        }

        // The list toggles: a hidden list is brought to the front and shown with an up arrow, a
        // visible one is hidden with a down arrow.
        if (wifiListlayout.getVisibility() == View.GONE) {
            wifiListlayout.bringToFront();
            wifiListlayout.setVisibility(View.VISIBLE);
            mShowNetwoks.setImageResource(R.drawable.control_directionup);
        } else {
            wifiListlayout.setVisibility(View.GONE);
            mShowNetwoks.setImageResource(R.drawable.control_directiondown);
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.wifi_list_item, null, false);
        mWifiList.addFooterView(footerView);
        TextView nameTextView = (TextView) footerView.findViewById(R.id.wifi_name);
        ImageView wifiIconImageView = (ImageView) footerView.findViewById(R.id.wifi_icon);
        wifiIconImageView.setVisibility(View.INVISIBLE);
        nameTextView.setText(R.string.STPCURNW_OtherNetwork);

        /**
         * On click of Other network
         */
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens the manual entry fragment for a network not in the scan and collapses the
                // list.
                addFragment(new SetupOtherNetworkFragment(), true, "SetupOtherNetworkFragment");
                wifiListlayout.setVisibility(View.GONE);
                mShowNetwoks.setImageResource(R.drawable.arrow_down);
            }
        });

        // The casts hold because both fields are created as ArrayList instances.
        mWifiList.setAdapter(new WifiListAdapter(this, (ArrayList<String>) mWifiNames, (ArrayList<String>) mSecurityType));

        /**
         * On item click of list select the item
         */
        mWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes mNetworkList directly, because mWifiNames was filled in the
                // same order; the selected network's details then fill the home-network row.
                updateUIScreen(mNetworkList.get(position));
                wifiListlayout.setVisibility(View.GONE);
                mShowNetwoks.setImageResource(R.drawable.control_directiondown);
            }
        });
    }

    /**
     * Requests a new scan only when the session SSID is non-empty and differs from the last one
     * seen. Otherwise it reuses an existing list, and with neither it does nothing.
     */
    private void doSSIDChangeCheck() {
        // If SSID is changed set the new one
        String currentSSID = mSession.getSsid();
        if (!TextUtils.isEmpty(currentSSID) && !currentSSID.equals(mCurrentSSID)) {
            // IF SSID is changed then get the list of WIFI networks again
            mCurrentSSID = currentSSID;
            // The result comes back as a BTGetWiFiNetwork event, which calls updateUI.
            HubSetupManager.getWiFiNetworks(false);
        } else if (mNetworkList != null) {
            updateUI(mNetworkList);
        }
    }

    /**
     * Shows or hides the home-network row, password field and join button together.
     */
    private void uiForHomeNtwNotVisible(int visibility) {
        findViewById(R.id.STPCURNW_HomeNetworkLayout).setVisibility(visibility);
        mWiFiPassword.setVisibility(visibility);
        findViewById(R.id.STPCURNW_JoinButton).setVisibility(visibility);
    }

    /**
     * Show List of network and list of in the drop down
     *
     * @param networks
     */
    private void updateUI(ArrayList<WiFiNetwork> networks) {
        // Matches SSIDs without regard to case. For example, a session SSID "homenet" selects a
        // scanned "HomeNet"; with no match the list is opened for the user to choose.
        uiForHomeNtwNotVisible(View.VISIBLE);
        WiFiNetwork selNetwork = null;
        for (WiFiNetwork currNetwork : networks) {
            if (currNetwork.ssid.equalsIgnoreCase(mCurrentSSID)) {
                selNetwork = currNetwork;
                break;
            }
        }

        if (selNetwork != null) {
            updateUIScreen(selNetwork);
        } else {
            showWifiList();
        }
    }

    /**
     * Stores the network as the selection and shows its name, signal icon, weak-signal warning and
     * password state.
     */
    private void updateUIScreen(WiFiNetwork selNetwork) {
        mSelectedNetwork = selNetwork;
        setNetwork(mSelectedNetwork);
        // Worked examples: strength 90 shows the weak-signal text and the white0 icon; 160 hides
        // the text and gives white2; 200 or more gives white4.
        int iSingalStrngth = Integer.valueOf(mSelectedNetwork.signalStrength);
        // set WIFI image here
        if (iSingalStrngth <= 100) {
            mWiFiWeakSingal.setVisibility(View.VISIBLE);
        } else {
            mWiFiWeakSingal.setVisibility(View.GONE);
        }
        mWiFiSingal.setImageResource(setWiFiIocn(iSingalStrngth));
        mWiFiNetworkName.setText(mSelectedNetwork.ssid);
        // Open networks disable the password field and hide the show-password icon.
        if (mSelectedNetwork.isOpen) {
            mWiFiPassword.setEnabled(false);
            showPasswordIcon.setVisibility(View.INVISIBLE);
        } else {
            mWiFiPassword.setEnabled(true);
            showPasswordIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a signal strength to one of five icons using thresholds 200, 175, 150 and 125, checked
     * from the top down; anything below 125 gets the lowest icon.
     */
    private int setWiFiIocn(int iSingalStrngth) {
        int retIcon = -1;
        if (iSingalStrngth >= 200) {
            retIcon = R.drawable.hs_icon_wifi_white4;
        } else if (iSingalStrngth >= 175) {
            retIcon = R.drawable.hs_icon_wifi_white3;
        } else if (iSingalStrngth >= 150) {
            retIcon = R.drawable.hs_icon_wifi_white2;
        } else if (iSingalStrngth >= 125) {
            retIcon = R.drawable.hs_icon_wifi_white1;
        } else {
            retIcon = R.drawable.hs_icon_wifi_white0;
        }
        return retIcon;
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

    /**
     * Recreates the dialog if it is null, then sets the title and shows it; the dialog stays
     * non-cancellable.
     */
    private void showDialog(String title) {
        if (mDialog == null) {
            mDialog = new TransparentProgressDialog(this);
        }
        mDialog.setProgressTitle(title);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    // Hide the home network UI and show the network selection fragment
    private void navigateSetupChooseNetworkActivity() {

        // Hides the home-network controls and stops listening for scan results, so a late scan
        // cannot redraw them under the selection fragment.
        uiForHomeNtwNotVisible(View.GONE);

        // Do not listen to the BTGetWiFiNetwork event any more
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
        SetupSelectNetworkFragment smadfrag = new SetupSelectNetworkFragment();
        addFragment(smadfrag, true,"SetupSelectNetworkFragment");
    }


    /**
     * Event received and do the required operation
     */
    @Override
    public void onComplete(SDKManager.EventType evt, AsyncEventMessage message) {
        // The base class handles the event first; the switch below runs one step of the setup
        // chain for each event type.
        super.onComplete(evt, message);

        switch (evt) {
            case BTSetWiFiNetwork:
                // WiFi network has been set on the hub
                onWiFiNetworkConnect(true);
                break;

            case BTGetWiFiNetwork: {
                // Get the list of Wifi network and set it to the ListView
                mNetworkList = (ArrayList<WiFiNetwork>) message.getType("key:btReqResult");
                // A new scan result replaces the stored list and selects the network matching the
                // current SSID, if any.
                updateUI(mNetworkList);
                break;
            }

            case BTGetWiFiStatus: {
                // This observer is removed on its first event, so each status request is handled
                // once.
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this);
                // Get the WiFi status
                HashMap<String, String> reply = (HashMap<String, String>) message.getType("key:btReqResult");
                String hubIP = reply.get("btNetwork:IP");
                mHubSsid = reply.get("btNetwork:Name");
                // With a non-empty hub IP, the hub's address and SSID are pinged; without one, the
                // network list is shown again.
                if (reply.containsKey("btNetwork:IP") && !TextUtils.isEmpty(hubIP)) {
                    new PingTask(this).execute(hubIP, mHubSsid);
                } else {
                    // show the List of networks
                    showWifiList();
                }
                break;
            }

            case BTIsHubProvisioned: {
                boolean isProvisioned = message.getBoolean("key:btReqResult", false);
                // A provisioned hub goes to the hub-configured screen unless the session is an
                // installer; installers and unprovisioned hubs continue to the RF controller
                // query.
                if (isProvisioned && !Session.isInstaller()) {
                    launchHubConfiguredScreen();
                } else {
                    HubSetupManager.getRFController();
                }
                break;
            }

            case BTSetProvision: {
                // set provsion event
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTSetProvision, this);
                // Reached after onResult code 10 requests provisioning; it joins the normal path
                // at the RF controller query.
                HubSetupManager.getRFController();
                break;
            }

            case BTGetRFController: {
                // A missing result defaults to None. Juniper needs a firmware check first; None,
                // Glenlivet and Sprite go straight to the hub IP; any other value does nothing.
                BluetoothManager.RFController rfController = message.getType("key:btReqResult", BluetoothManager.RFController.None);
                switch (rfController) {
                    case Juniper:
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetFwStatus, this, true);
                        HubSetupManager.getFwStatus();
                        break;
                    case None:
                    case Glenlivet:
                    case Sprite:
                        HubSetupManager.getHubIP();
                        break;
                }
                break;
            }
            case BTGetFwStatus: {
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetFwStatus, this);
                HashMap<String, String> fwStatus = (HashMap<String, String>) message.getType("key:btReqResult");
                // A null status ends the chain here with no further request.
                if (fwStatus == null) {
                    return;
                }

                String fwVersion = null;
                if (fwStatus.containsKey("btHub:Firmware")) {
                    fwVersion = fwStatus.get("btHub:Firmware");
                }

                if (!TextUtils.isEmpty(fwVersion)) {
                    // When Utils.compareVersions with "3.12.0" and the reported firmware does not
                    // return 1, the hub is treated as unsupported and the chain stops. A missing
                    // or empty firmware value skips this check.
                    if (Utils.compareVersions("3.12.0", fwVersion) != 1) {
                        launchNotSupportedActivity();
                        return;
                    }
                }

                HubSetupManager.getHubIP();
                break;
            }

            case BTGetHubIP: {
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubIP, this);
                // An absent IP becomes an empty string, which launchSetup still receives.
                String ipAddress = message.getString("key:btReqResult", "");
                launchSetup(ipAddress);
                break;
            }
        }
    }

    /**
     * This overload only closes the progress dialog.
     */
    @Override
    public void onError(int code, String msg) {
        dismissDialog();
    }

    /**
     * Any event error is treated as a failed Wi-Fi connection.
     */
    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage decoder) {
        onWiFiNetworkConnect(false);
    }

    @Override
    public void onProgress(int value) {

    }

    /**
     * On WiFi connected success or not
     *
     * @param status
     */
    private void onWiFiNetworkConnect(boolean status) {
        // On success, logs one of two analytics events, chosen by whether the user came back
        // through the unable-to-connect flow, then requests the hub's Wi-Fi state. On failure, it
        // logs, closes the dialog and shows the unable-to-connect fragment.
        if (status) {
            // Flurry log
            if (setupUnableToConnectScreenVisited) {
                AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_connect_after_fail));
            } else {
                AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_setup));
            }

            SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this, true);
            HubSetupManager.getWiFiState();
        } else {
            AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_wifi_conn_failed));
            dismissDialog();
            addFragment(new SetupUnabletoConnectFragment(), true, "SetupUnabletoConnectFragment");
        }
    }

    /**
     * Handles result codes returned by the setup fragments. Code 2 passes the result up and closes
     * this screen. Codes 6 and 7 clear the setup hub and return to the hub list. Code 8 restores
     * the main layout and rechecks the SSID. Code 9 launches setup with an IP from the intent and
     * finishes. Code 10 starts provisioning. Codes 12 and 13 open fragments.
     */
    @Override
    public void onResult(int resultCode, Intent data) {

        switch (resultCode) {
            case 2: {
                setResult(resultCode, data);
                finish();
                break;
            }

            case 12:
                addFragment(new SetupSelectNetworkFragment(), true, "SetupSelectNetworkFragment");
                // Marks the retry so a later success logs the after-failure event.
                setupUnableToConnectScreenVisited = true;
                break;

            case 13:
                addFragment(new SetupWiFiConnectedFragment(), true,"SetupWiFiConnectedFragment");
                break;

            case 6:
            case 7:
                // Clearing the setup hub UID and setting result 7 happen before the hub list is
                // shown.
                mSession.setSetupHubUID(null);
                setResult(7);
                mSession.showHubListScreen(this, true);
                finish();
                break;

            case 8:
                setupUnableToConnectScreenVisited = true;
                // Showing the main layout again lets the user pick a network; the SSID check then
                // refreshes the list or reuses it.
                setVisibleSection(0);
                doSSIDChangeCheck();
                break;

            case 9:
                BluetoothManager.cleanBluetoothAsync();
                // Reads the IP under the "ipAddress" extra.
                launchSetup(data.getStringExtra("ipAddress"));
                finish();
                break;

            case 10:
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTSetProvision, this, true);
                // The provisioning call takes the session's discovery server and channel; its
                // completion arrives as BTSetProvision in onComplete.
                HubSetupManager.setProvision(mSession.getDiscoveryServer(), mSession.getSusChannel());
                break;

            default:
                // Unknown codes are passed to setResult without further action.
                setResult(resultCode);
                break;
        }
    }

    /**
     * show the hub configured screen
     */
    private void launchHubConfiguredScreen() {
        dismissDialog();
        // Tablets show a dialog under the "dialog" tag, removing any earlier one in the same
        // transaction; phones add a full-screen fragment instead.
        if (mSession.isTablet()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // Remove previous dialog if any
            Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("dialog");
            if (previousDialog != null) {
                fragmentTransaction.remove(previousDialog);

            }
            fragmentTransaction.addToBackStack(null);
            HubConfiguredDialogFragment hubConfiguredDialogFragment = new HubConfiguredDialogFragment();
            hubConfiguredDialogFragment.show(fragmentTransaction, "dialog");
        } else {
            addFragment(new SetupHubConfiguredFragment(), true, "SetupHubConfiguredFragment");
        }
    }

    /**
     * show error activity screen
     */
    private void launchSdkErrorScreen() {
        // Opens the error screen without finishing this activity.
        Intent intent = new Intent(this, FastSetupErrorActivity.class);
        startActivity(intent);
    }

    /**
     * show the screen for a hub whose firmware update is not supported
     */
    public void launchNotSupportedActivity() {
        // Shows the not-supported screen, sets result 7 and releases the Bluetooth connection.
        dismissDialog();
        addFragment(new SetupFirmwareUpdateNotSupportedFragment(), true, "SetupFirmwareUpdateNotSupportedFragment");
        setResult(7);
        BluetoothManager.cleanBluetoothAsync();
    }

    /**
     * launch fastSetup screen
     */
    private void launchSetup(String ipAddress) {
        // kept for onSdkReady when the sdk is not ready yet
        this.ipAddress = ipAddress;

        // make sure to clear bluetooth
        BluetoothManager.cleanBluetoothAsync();
        // show progress dialog
        if (mDialog != null) {
            // Reuses the existing dialog with a new title; it is not recreated if null.
            mDialog.setProgressTitle(getString(R.string.CONNHUB_StepConnectToHub));
            mDialog.show();
        }

        // check if sdk is ready
        if (!JSdkReadyPollHandler.isJSdkReady(mSession.getJavaScriptInterface())) {
            // if not wait
            new JSdkReadyPollHandler(mSession.getJavaScriptInterface(), this).start();
        } else {
            // if ready do the rest
            fetchHubInfo(ipAddress);
        }
    }

    /**
     * this method will fetch the hub config
     */
    private void fetchHubInfo(String ipAddress) {
        // Only the first call creates and starts the helper; later calls, even with another IP, do
        // nothing. Its results come back through onSuccess or onBanished.
        if (hubInfoHelper == null) {
            hubInfoHelper = new HubInfoHelper(mSession, ipAddress, this);
            hubInfoHelper.start();
        }
    }

    /**
     * Shows either the main activity layout with its title bar or the fragment container without
     * one.
     */
    private void setVisibleSection(int section) {
        if (section == ACTIVITY_LAYOUT) {
            mainLayout.setVisibility(View.VISIBLE);
            fragmentLayout.setVisibility(View.INVISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        } else if (section == FRAGMENT_LAYOUT) {
            mainLayout.setVisibility(View.INVISIBLE);
            fragmentLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Branches on the result's ordinal. Ordinals 1 and 2 show the different-network or
     * unable-to-connect screen, or the network chooser when nothing is selected. Ordinal 3 shows
     * the same-SSID-different-network screen. Ordinal 0 either ends a diagnostic flow or continues
     * setup with the provisioning check.
     */
    @Override
    public void onReciveResult(SDKConstants.Result result){
        BaseFragment fragment;
        String mTag;
        // This local copy, typed as BaseBundle, shadows the field of the same name for the rest of
        // the method.
        BaseBundle mExtras = this.mExtras;
        switch (result.ordinal()){
            case 1:
                fragment = new SetupDifferentNetworkFragment();
                mTag = "SetupDifferentNetworkFragment";
                dismissDialog();
                if (mSelectedNetwork == null) {
                    navigateSetupChooseNetworkActivity();
                    return;
                }
                addFragment(fragment, true,mTag);
                break;


            case 2:
                fragment = new SetupUnabletoConnectFragment();
                mTag = "SetupUnabletoConnectFragment";
                dismissDialog();
                if (mSelectedNetwork == null) {
                    navigateSetupChooseNetworkActivity();
                    return;
                }
                addFragment(fragment, true,mTag);
                break;


            case 3:
                fragment = new SetupDifferentNetworkSameSsidFragment();
                mTag = "SetupDifferentNetworkSameSsidFragment";
                dismissDialog();
                addFragment(fragment, true,mTag);
                break;

            case 0:
                // Logic Hub Network changed to same as that of phone in Diagnositic flow. Raise Flurry Event here
                if (mExtras != null  && mExtras.getString("nonSetupFlow") != null &&  mExtras.getString("nonSetupFlow").equalsIgnoreCase("nonSetupFlow")) {
                    Logger.info("SetupWiFiConnectingActivity.PingTask", "onPostExecute", "Hub Network changed to same as that of phone in Diagnositic flow. Raise Flurry Event here");
                    // A failure while logging the event is ignored, so the return to the hub list
                    // still happens.
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("mobile_id", mSession.getUniqueID());
                        AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_Diagnosis_HubWifiChanged), params);
                    } catch (Exception e) {
                    }
                    mSession.showHubListScreen(this, true);
                    finish();
                } else {
                    // The answer arrives as BTIsHubProvisioned in onComplete; the progress dialog
                    // stays up meanwhile.
                    HubSetupManager.isHubProvisioned();
                }
                break;

            // Any other ordinal just closes the dialog.
            default:
                dismissDialog();
                break;
        }
    }

    @Override
    public void onSdkNotReady() {
        // Reached when the SDK readiness poll gives up.
        launchSdkErrorScreen();
    }

    /**
     * Called after the readiness poll succeeds; uses the IP stored by launchSetup.
     */
    @Override
    public void onSdkReady() {
        // if sdk is ready then start the fetching
        fetchHubInfo(ipAddress);
    }

    @Override
    public void onSuccess(HubInfoHelper.PreAccountInfo preAccountInfo) {
        // we got info lets start activity
        dismissDialog();

        // Passes the helper's IP and the pre-account info to the next screen, then finishes this
        // one.
        Intent intent = new Intent(this, FastSetUpActivity.class);
        intent.putExtra("IP_ADDRESS", hubInfoHelper.getIpAddress());
        intent.putExtra("SYS_INFO", preAccountInfo.sysInfo);
        intent.putExtra("DEVICE_INFO", preAccountInfo.deviceInfo);
        intent.putExtra("FW_UPDATE_AVAILABLE", preAccountInfo.isFirmwareUpdateRequired);
        startActivity(intent);
        finish();
    }

    /**
     * Tablets show a dialog under the "dialog" tag; phones replace the content with a fragment
     * that is not added to the back stack.
     */
    @Override
    public void onBanished(String remoteInfo) {
        dismissDialog();
        if (mSession.isTablet()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Remove previous dialog if any
            Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("dialog");
            if (previousDialog != null) {
                fragmentTransaction.remove(previousDialog);
            }
            fragmentTransaction.addToBackStack(null);
            CannotSetUpRemoteDialogFragment.newInstance(remoteInfo).show(fragmentTransaction, "dialog");
        } else {
            CannotSetUpRemoteFragment cannotSetUpFragment = new CannotSetUpRemoteFragment();
            cannotSetUpFragment.setRemoteInfo(remoteInfo);
            replaceFragment(cannotSetUpFragment, false, TAG);
        }
    }

    /**
     * Closes the abort dialog if one is shown, then pops a fragment or leaves the screen through
     * popBackStack.
     */
    @Override
    public void onClickCancel() {
        // dismiss the abort dialog if shown
        Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("abort_dialog");
        if (previousDialog != null) {
            ((SetUpAbortDialogFragment) previousDialog).dismiss();
        }
        // pop the fragment from stack i.e. close the fragment
        popBackStack();
    }

    /**
     * Back never leaves directly: tablets show the abort dialog under the "abort_dialog" tag,
     * phones add the abort fragment.
     */
    @Override
    public void onBackPressed() {
        if (mSession.isTablet()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // Remove previous dialog if any
            Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("abort_dialog");
            if (previousDialog != null) {
                fragmentTransaction.remove(previousDialog);
            }
            fragmentTransaction.addToBackStack(null);
            SetUpAbortDialogFragment.newInstance(false).show(fragmentTransaction, "abort_dialog");
        } else {
            addFragment(new SetupAbortFragment(), true,"SetupAbortActivity");
        }
    }

    /**
     * this method adds the fragment now, or queues it until the activity is resumed
     *
     * @param fragment
     * @param addToBackStack
     * @param tag
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack,String tag) {

        // The fragment container is shown at once; the transaction runs now if the activity is
        // resumed, otherwise it is queued and run from onResume.
        setVisibleSection(FRAGMENT_LAYOUT);

        final BaseActivity.PendingUIRequest pendingUIRequest = new BaseActivity.PendingUIRequest();
        pendingUIRequest.fragment = fragment;
        pendingUIRequest.isReplace = false;
        pendingUIRequest.addToBackStack = addToBackStack;
        pendingUIRequest.tag=tag;

        if (isActivityResumed()) {
            executeInternal(pendingUIRequest);
        } else {
            addPendingUIRequest(pendingUIRequest);
        }
    }

    /**
     * With more than one back-stack entry the top one is popped; otherwise the base class back
     * handling runs, not this class's abort prompt.
     */
    @Override
    public void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 1) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack,String tag) {

        // Same as addFragment, except the request replaces the container's content.
        setVisibleSection(FRAGMENT_LAYOUT);

        final BaseActivity.PendingUIRequest pendingUIRequest = new BaseActivity.PendingUIRequest();
        pendingUIRequest.fragment = fragment;
        pendingUIRequest.isReplace = true;
        pendingUIRequest.addToBackStack = addToBackStack;
        pendingUIRequest.tag=tag;

        if (isActivityResumed()) {
            executeInternal(pendingUIRequest);
        } else {
            addPendingUIRequest(pendingUIRequest);
        }
    }

    /**
     * this method used to execute adding/replace fragment pending request
     *
     * @param request
     */
    @Override
    public void executeInternal(BaseActivity.PendingUIRequest request) {
        // Fragments go into R.id.fragment_switch with no fragment tag; back-stack entries are
        // named by the fragment's simple class name.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (request.isReplace) {
            fragmentTransaction.replace(R.id.fragment_switch, request.fragment, null);
        } else {
            fragmentTransaction.add(R.id.fragment_switch, request.fragment, null);
        }
        if (request.addToBackStack) {
            fragmentTransaction.addToBackStack(request.fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commit();
    }

    @Override
    public void setCallback(ISetupCallback callback) {
        this.setupCallback = callback;
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // Commits the removal at once, without a back-stack entry.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void createPingTask(Fragment fragment, String... params) {
        // Stores the requesting fragment, then starts a ping with this activity as the listener.
        pingFragment = fragment;
        new PingTask(this).execute(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs fragment requests queued by addFragment or replaceFragment while the activity was
        // not resumed.
        executePendingUIRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog and removes the observers registered with long-lived scope; the status
        // and firmware observers unregister themselves when their events arrive.
        dismissDialog();
        // unregister the events that are registered.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubIP, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetRFController, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTSetWiFiNetwork, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTSetProvision, this);
    }

    @Override
    public void setNetwork(WiFiNetwork wifiNetwork) {
        // Fragments and updateUIScreen share the selection through this field, which the join
        // button reads.
        this.mSelectedNetwork = wifiNetwork;
    }

    @Override
    public WiFiNetwork getSelectedNetwork() {
        return mSelectedNetwork;
    }

    @Override
    public void showHubListScreen(boolean finished) {
        mSession.showHubListScreen(this, finished);
    }

    @Override
    public ISetupCallback getCallback() {
        return this;
    }


    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns the empty extras instance, so view models get no default creation extras.
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }
}
