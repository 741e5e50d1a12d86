/*
 * Builds the settings "about" screen for the active hub: account email, hub name, firmware
 * version, app version and build, last sync date, network addresses and, when present, the
 * moosehead package version. onCreateView inflates the layout and fills the fixed rows from the
 * hub info and the session. It then starts a worker thread for the moosehead version and calls
 * getWifiStatus, whose callbacks post to the view so that parseStatusResult and initTextViews fill
 * the address rows. onResume calls updateAboutSettings, which rewrites the email, name, firmware
 * and sync rows through the TextView fields that onCreateView cached, so onCreateView must run
 * first. The root view consumes every touch.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import app.authorization.EnumNames;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import json.JsonException;
import json.JsonObject;

import progressdialog.FullScreenProgressDialog;

/**
 * <p>
 * Shows the app version, Harmony Hub Name, IP Address and Version
 *
 */
public class VersionFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Root of the inflated layout, set in onCreateView; every row lookup and every post from a
     * background thread goes through it.
     */
    private View mView;
    /**
     * Active hub captured in onCreateView. getWifiStatus and parts of getMooseheadPackageVersion
     * ask mSession.getActiveHub() again instead of using this field.
     */
    private IHub mCurrentHub;
    /**
     * Value views cached by onCreateView so updateAboutSettings can refresh them on resume;
     * ipAddress_Value is assigned in initTextViews.
     */
    private TextView deviceName_value, user_Value, firmwareVersion_Value, lastSyncDate_value,
            ipAddress_Value;
    /**
     * Hub info captured in onCreateView; initTextViews reads its host address for hubs that are
     * not CRACKERJACK.
     */
    private HubInfo hi;

    /**
     * Both addresses are written only by parseStatusResult or the error callback, always on the
     * main thread. If the reply has no matching key they remain null when initTextViews passes
     * them to setText.
     */
    private TextView wifiAddress_Value;
    private String wifiAddress;
    private String ethernetAddress;
    /**
     * At most one dialog exists: showProgressDialog creates one only while this is null, and
     * dismissProgressDialog clears it.
     */
    private FullScreenProgressDialog progressDialog;

    /**
     * The dialog is dismissed and the reference cleared only if it is showing. Several status
     * callbacks call this, and after the first call the rest do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Defaults shown when the hub is disconnected, the request fails or the reply lacks the
     * moosehead entry; a null display name leaves the key label as laid out.
     */
    private String mMooseheadVersion = "NA";
    private String mMooseheaDisplayName = null;

    /**
     * Runs on the worker thread from onCreateView, so the blocking hub request stalls only that
     * thread. Every view change is handed to the main thread through post or runOnUiThread, and
     * the row is made visible before any request.
     */
    private void getMooseheadPackageVersion() {
        final View mooseheadView = mView.findViewById(R.id.ABOUT_moosehead_firmware);
        mooseheadView.post(new Runnable() {
            @Override
            public void run() {
                mooseheadView.setVisibility(View.VISIBLE);
            }
        });
        final TextView keyValue = (TextView) mooseheadView.findViewById(R.id.key);
        final TextView value = (TextView) mooseheadView.findViewById(R.id.value);

        // A disconnected hub gets no request; the row shows the "NA" default straight away.
        if (!mCurrentHub.isConnected()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    value.setText(mMooseheadVersion);
                }
            });
            return;
        }

        // The request config comes from the cached hub, but the request is sent to the session's
        // current active hub.
        RequestConfig config = mCurrentHub.getRequestConfig();
        Request packageVersionRequest = new Request(
                "vnd.logtech.setup/vnd.logitech.firmware?status", -100);
        IHub hub = mSession.getActiveHub();

        // Synchronous call; the reply is read inline on this worker thread.
        HarmonyMessage res = hub.request(packageVersionRequest, config);
        if (res.isSuccess) {
            try {
                JsonObject data = res.data;
                // Reads packages, then moosehead, then currentVersion and displayName. A missing
                // key leaves the defaults in place, and a JsonException partway through keeps only
                // the values already assigned: a version read before displayName throws stays set
                // while the name stays null.
                if (data.has("packages")) {
                    JsonObject packageJson = data.getJsonObject("packages");
                    if (packageJson.has("moosehead")) {
                        JsonObject mooseheadJson = packageJson
                                .getJsonObject("moosehead");
                        mMooseheadVersion = mooseheadJson
                                .getString("currentVersion");
                        mMooseheaDisplayName = mooseheadJson.getString("displayName");
                    }
                }
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("Error parsing json"), "VersionFragment",
                        "getMooseheadPackageVersion", e);
            }
        } else {
            Logger.info("VersionFragment", "getMooseheadPackageVersion", "Result Failure");
        }

        // Posted in every path that reaches here, success or failure, so the row always leaves its
        // laid-out state.
        value.post(new Runnable() {
            @Override
            public void run() {
                if (mMooseheaDisplayName != null) {
                    keyValue.setText(mMooseheaDisplayName);
                }
                value.setText(mMooseheadVersion);
            }
        });
    }

    /**
     * This will be done in a different thread
     */
    private void getWifiStatus() {

        // With no active hub, no dialog is shown and no request is made, so initTextViews never
        // runs and the address rows keep their layout text.
        final IHub hub = mSession.getActiveHub();
        if (null == hub)
            return;

        // Shown on the calling thread, the main thread when called from onCreateView, before the
        // worker starts.
        showProgressDialog(R.string.installer_hub_discovery_msg);

        // The Wi-Fi status request runs off the main thread. Its callbacks may arrive on any
        // thread, so every view update below goes through the layout's post, and does nothing
        // once the screen has been left.
        Thread discoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                IRequestCallback iRequestCallback = new IRequestCallback() {
                    @Override
                    public void onAdditionalInfoRequired(int status, HarmonyMessage result) {
                        // Additional-info and progress callbacks only close the dialog; they
                        // change no text.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete(int status, final HarmonyMessage result) {
                        // Parsing and drawing are posted, but the dialog is dismissed at once, so
                        // it can close before the addresses appear.
                        mView.post(new Runnable() {
                            @Override
                            public void run() {
                                // getString and the view lookups need an attached fragment, so a
                                // reply that arrives after the screen is left is dropped.
                                if (!isAdded()) return;
                                parseStatusResult(result);
                                initTextViews();
                            }
                        });
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(int status, HarmonyMessage result) {
                        dismissProgressDialog();
                        mView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                // On error both rows fall back to fixed strings whatever the hub
                                // reported.
                                wifiAddress = getString(R.string.not_configured);
                                ethernetAddress = getString(R.string.not_connected);
                                initTextViews();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int status, HarmonyMessage result) {
                        dismissProgressDialog();
                    }
                };

                hub.getWifiStatus(iRequestCallback);
            }
        });
        discoverThread.start();
    }

    /**
     * Picks the layout by hub type. A CRACKERJACK hub gets separate Ethernet and Wi-Fi rows filled
     * from the parsed status. Any other hub, or a null cached hub, gets the Wi-Fi row hidden and
     * one IP row from the host address, so the parsed values go unused.
     */
    private void initTextViews() {
        View view;
        if (mCurrentHub != null && mCurrentHub.getHubType().equals(IHub.HubType.CRACKERJACK)) {
            view = mView.findViewById(R.id.ABOUT_ipaddress);
            TextView val = (TextView) view.findViewById(R.id.key);
            ipAddress_Value = (TextView) view.findViewById(R.id.value);
            val.setText(getResources().getString(R.string.ABOUT_Ehernet_Address));
            ipAddress_Value.setText(ethernetAddress);

            view = mView.findViewById(R.id.ABOUT_wifiIpaddress);
            val = (TextView) view.findViewById(R.id.key);
            wifiAddress_Value = (TextView) view.findViewById(R.id.value);
            val.setText(getResources().getString(R.string.ABOUT_WIFI_IP_Address));
            Log.d("initTextViews if", "wifiAddress" + wifiAddress);
            wifiAddress_Value.setText(wifiAddress);
        } else {

            // Only one IP address is shown for other hub types
            View wifiSettingsBlock = mView.findViewById(R.id.ABOUT_wifiIpaddress);
            wifiSettingsBlock.setVisibility(View.GONE);

            view = mView.findViewById(R.id.ABOUT_ipaddress);
            TextView val = (TextView) view.findViewById(R.id.key);
            ipAddress_Value = (TextView) view.findViewById(R.id.value);

            String ipAddr = hi.getHostAddress();
            val.setText(getResources().getString(R.string.ABOUT_IP_Address));
            ipAddress_Value.setText(ipAddr);
        }
    }

    /**
     * Maps the status reply onto the two address fields. For example, wlan with status "Inactive"
     * gives the not-configured string, because the match ignores case, while eth1 with status
     * "active" copies its address value. A missing block or a null data object leaves the matching
     * field as it was.
     */
    private void parseStatusResult(HarmonyMessage result) {
        // wlan -- if inactive, not configured
        JsonObject jsonObject = result.data;
        if (jsonObject != null) {
            JsonObject wlan = jsonObject.optJsonObject("wlan");
            JsonObject eth1 = jsonObject.optJsonObject("eth1");
            if (wlan != null) {
                String status = wlan.optString("status");
                if (status.equalsIgnoreCase("inactive")) {
                    wifiAddress = getString(R.string.not_configured);
                } else {
                    wifiAddress = wlan.optString("address");
                }
            }

            if (eth1 != null) {
                String status2 = eth1.optString("status");
                if (status2.equalsIgnoreCase("inactive")) {
                    ethernetAddress = getString(R.string.not_connected);
                } else {
                    ethernetAddress = eth1.optString("address");
                }
            }
        }
    }

    /**
     * The title comes from the dialog's own resources. Since the dialog cannot be cancelled, it
     * stays until a status callback dismisses it.
     */
    private void showProgressDialog(int stringId) {
        if (progressDialog == null) {
            progressDialog = new FullScreenProgressDialog(getContext(), false);
            progressDialog.setCancelable(false);
            progressDialog.titleView
                    .setText(progressDialog.titleView.getResources().getString(stringId));
            progressDialog.show();
        }
    }

    /**
     * Repeats the email, name, firmware and sync rows from onCreateView with fresh hub data. The
     * local hi shadows the field, so initTextViews still reads the hub info captured at creation.
     */
    private void updateAboutSettings() {

        HubInfo hi = mCurrentHub.getHubInfo();
        user_Value.setText(hi.getEmail());
        deviceName_value.setText(hi.getName());
        firmwareVersion_Value.setText(hi.getFWVersion());

        // The hub's custom object is cast to HubModel; lastSynced is the only value read from it.
        Date lastSynced = ((HubModel) mCurrentHub.getCustomObject()).lastSynced;
        // A date whose text equals that of epoch zero is treated as never synced and shows "NA".
        // Any other date is formatted in the default locale as short weekday, full month name,
        // day, 24-hour time and four-digit year.
        if (lastSynced != null
                && !lastSynced.toString().equalsIgnoreCase(new Date(0).toString())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "EEE MMMM dd HH:mm:ss yyyy");
            String lastSyncDate = simpleDateFormat.format(lastSynced);
            lastSyncDate_value.setText(lastSyncDate);
        } else {
            lastSyncDate_value.setText("NA");
        }
    }

    /**
     * Supplies no entries to view-model factories that read the default creation extras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mView = inflater.inflate(R.layout.settings_about, container, false);

        mCurrentHub = mSession.getActiveHub();

        // The moosehead row is queried only when the config manager reports a non-null result for
        // that gateway; otherwise the row is never made visible by this class.
        if (mCurrentHub != null && mCurrentHub.getConfigManager() != null
                && mSession.getActiveHub().getConfigManager().isGatewayAvailable("moosehead") != null) {
            Thread version = new Thread() {
                public void run() {
                    getMooseheadPackageVersion();
                }
            };
            version.start();
        }

        // With this listener returning true, touches on the root are consumed and do not reach
        // views underneath.
        View about = mView.findViewById(R.id.ABOUT_View);
        about.setOnTouchListener(this);

        ImageView back = (ImageView) mView.findViewById(R.id.TITLE_MenuBack);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back pops this fragment off the back stack; close ends the whole activity.
                getFragmentManager().popBackStack();
            }
        });

        RelativeLayout closeButton = (RelativeLayout) mView
                .findViewById(R.id.TITLE_MenuClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        hi = mCurrentHub.getHubInfo();

        String user = hi.getEmail();
        // Each row is an included layout with a key label and a value view, looked up by the same
        // two ids.
        View view = mView.findViewById(R.id.ABOUT_user);
        TextView val = (TextView) view.findViewById(R.id.value);
        user_Value = val;
        val.setText(user);
        val = (TextView) view.findViewById(R.id.key);
        val.setText(getResources().getString(R.string.ABOUT_UserName));

        String name = hi.getName();
        view = mView.findViewById(R.id.ABOUT_devicename);
        val = (TextView) view.findViewById(R.id.key);
        TextView value = (TextView) view.findViewById(R.id.value);
        deviceName_value = value;
        val.setText(getResources().getString(R.string.ABOUT_DeviceName));
        value.setText(name);

        String fwVer = hi.getFWVersion();
        view = mView.findViewById(R.id.ABOUT_firmware);
        val = (TextView) view.findViewById(R.id.key);
        firmwareVersion_Value = (TextView) view.findViewById(R.id.value);
        val.setText(getResources().getString(R.string.ABOUT_FirmwareVersion));
        firmwareVersion_Value.setText(fwVer);

        view = mView.findViewById(R.id.ABOUT_appversion);
        val = (TextView) view.findViewById(R.id.key);
        value = (TextView) view.findViewById(R.id.value);
        val.setText(getResources().getString(R.string.ABOUT_AppVersion));
        value.setText(mSession.getAppVersion());

        view = mView.findViewById(R.id.ABOUT_buildversion);
        val = (TextView) view.findViewById(R.id.key);
        value = (TextView) view.findViewById(R.id.value);
        val.setText(getResources().getString(R.string.ABOUT_BuildVersion));
        value.setText(mSession.getAppBuild());

        view = mView.findViewById(R.id.ABOUT_lastsync);
        val = (TextView) view.findViewById(R.id.key);
        value = (TextView) view.findViewById(R.id.value);
        lastSyncDate_value = value;
        // The divider under the last-sync row is hidden.
        View lineView = view.findViewById(R.id.line);
        val.setText(getResources().getString(R.string.ABOUT_LastSyncDate));
        // sync date
        Date lastSynced = ((HubModel) mCurrentHub.getCustomObject()).lastSynced;
        if (lastSynced != null
                && !lastSynced.toString().equalsIgnoreCase(new Date(0).toString())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "EEE MMMM dd HH:mm:ss yyyy");
            String lastSyncDate = simpleDateFormat.format(lastSynced);
            lastSyncDate_value.setText(lastSyncDate);
        } else {
            lastSyncDate_value.setText("NA");
        }

        lineView.setVisibility(View.GONE);

        // Called last, after every row view exists, because its callbacks call initTextViews.
        getWifiStatus();

        return mView;
    }

    @Override
    public void onResume() {
        // updateAboutSettings relies on the TextView fields cached in onCreateView, which runs
        // before the first resume.
        super.onResume();
        // show appropriate data
        updateAboutSettings();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch as handled.
        return true;
    }

}
