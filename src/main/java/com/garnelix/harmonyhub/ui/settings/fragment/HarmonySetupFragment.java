/*
 * Shows the hub setup menu and runs the action tied to each entry. The entries come from a
 * typed-array resource and are filtered by hub type. Each row's integer tag picks the action:
 * manual sync, new setup, browser-based editing, or changing Wi-Fi. On every start, the active hub
 * is asked for its Wi-Fi status on a background thread, and the current SSID is kept in mSsid. The
 * Wi-Fi alert shows that SSID and can start a scan through mIRequestCallback, whose result is
 * parsed into a list for ChangeWiFiFragment. A single progressDialog field is shared by every
 * request, so at most one spinner exists at a time.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

import progressdialog.FullScreenProgressDialog;

/**
 * mSession and isLaunchedFromTablet are not declared here; they come from BaseFragment.
 */
public class HarmonySetupFragment extends BaseFragment {
    private ListView mListView;
    /**
     * Set in onCreateView; setFragment adds every pushed fragment into this container, so it must
     * be set before any push.
     */
    private int mFragmentContainerId;
    /**
     * Resource ids of the per-item typed arrays that passed isSetupMenuItemRequired; MenuAdapter
     * receives this same list.
     */
    private ArrayList<Integer> mMenuItems = new ArrayList<Integer>();
    /**
     * Captured in onCreateView and read later by showChangeWiFiAlert.
     */
    private IHub mHub = null;
    /**
     * The one spinner shared by all requests; null means no spinner is held.
     */
    private FullScreenProgressDialog progressDialog;
    /**
     * Current hub SSID, written by the getWifiStatus callback and later handed to
     * ChangeWiFiFragment.
     */
    private String mSsid;
    /**
     * Receives the Wi-Fi scan started in getWifi; every outcome except progress removes the
     * spinner, and only onComplete goes on to build the network list.
     */
    final IRequestCallback mIRequestCallback = new IRequestCallback() {

        @Override
        public void onAdditionalInfoRequired(int i, HarmonyMessage harmonyMessage) {
            dismissProgressDialog();
        }

        @Override
        public void onComplete(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("HarmonySetupFragment", "IRequestCallback", "onComplete");
            dismissProgressDialog();
            // getWiFiList returns early on null data, so a completed scan without a payload just
            // leaves the menu showing.
            getWiFiList(harmonyMessage.data);
        }

        @Override
        public void onError(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("HarmonySetupFragment", "IRequestCallback", "onError" + harmonyMessage);
            dismissProgressDialog();
        }

        @Override
        public void onProgress(int i, HarmonyMessage harmonyMessage) {

        }
    };

    private void dismissProgressDialog() {
        // A dialog that exists but is not showing stays in the field, and showProgressDialog will
        // then not build a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a fresh dialog.
            progressDialog = null;
        }
    }

    private void editActivityOrDevice() {
        // The analytics event is posted only in OOH mode; the browser is launched either way.
        if (mSession.isOohMode()) {
            //Setup data to send to analytics
            HashMap<String, String> setupData = new HashMap<String, String>(1);
            setupData.put("action", "setupLaunched");
            AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", setupData);
        }

        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        HubInfo hubInfo = mSession.getActiveHub().getHubInfo();
        // The URL is built from the active hub's host address and name plus the settings
        // start-screen suffix.
        String setupUrl = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&settings&startScreen");
        JsonObject jsObj = new JsonObject();
        // If put throws, the exception is swallowed and an empty JSON object is sent as
        // setProperties.
        try {
            jsObj.put("startScreen", "settings");
        } catch (JsonException e) {
        }
        intent.putExtra("setProperties", jsObj.toString());
        // SINGLE_TOP makes an existing BrowserActivity at the top of the stack receive the intent
        // instead of a new copy starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key:SetupURL", setupUrl);
        intent.putExtra("key:SetupHubName", hubInfo.getName());
        if (hubInfo.getAuthData() != null) {
            intent.putExtra("authDetails", hubInfo.getAuthData().toString());
        }
        // Request code 1030 is the value onActivityResult tests to decide whether to finish on
        // tablets.
        startActivityForResult(intent, 1030);
        // The hosting activity is finished straight after the browser is launched.
        getActivity().finish();
    }

    /**
     * Turns the scan payload into WiFiNetwork entries. Only keys whose value is a JSON object with
     * a non-empty ssid are used. Example: two entries both named "Home" give one list item, the
     * one met first in key order.
     */
    private void getWiFiList(JsonObject data) {
        if (data == null)
            return;
        ArrayList<WiFiNetwork> wiFiList = new ArrayList<WiFiNetwork>();
        ArrayList<String> encryptionList = new ArrayList<>();
        Iterator itr = data.keys();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            try {
                if (data.get(key) instanceof JsonObject) {
                    // The value is re-parsed from its string form into a new JsonObject before its
                    // fields are read.
                    JsonObject jObj = new JsonObject(data.get(key).toString());
                    String ssid = jObj.optString("ssid");
                    if (ssid.length() > 0) {
                        // getInt and getJsonArray throw JsonException if the field is missing; the
                        // catch below skips that one key and the loop continues.
                        int siganlStrength = jObj.getInt("signal_strength");
                        String encryption = "";
                        JsonArray encryptionArray = jObj.getJsonArray("encryption");
                        // First encryption type other than WPS
                        for (int i = 0; i < encryptionArray.length(); i++) {
                            if (!encryptionArray.getString(i).equalsIgnoreCase("WPS")) {
                                encryption = encryptionArray.getString(i);
                                break;
                            }
                        }
                        // encryptionList records the SSIDs already added, so a later duplicate is
                        // dropped even if its signal is stronger.
                        if (!encryptionList.contains(ssid)) {
                            encryptionList.add(ssid);
                            // The signal strength is stored as its decimal string; the fourth
                            // argument is always an empty string here.
                            wiFiList.add(new WiFiNetwork(ssid, String.valueOf(siganlStrength), encryption, ""));
                        }
                    }
                }
            } catch (JsonException e) {
                e.printStackTrace();
                Logger.error("HarmonySetupFragment", "getWiFiList", e.getMessage(), e);
            }
        }
        // Repeats the dismissal done in onComplete; this is a no-op when the field is already
        // null.
        dismissProgressDialog();
        // ChangeWiFiFragment is pushed even when no network survived the filtering, receiving an
        // empty list.
        setFragment(ChangeWiFiFragment.newInstance(wiFiList, mSsid));
    }

    /**
     * Does nothing, and shows no spinner, when there is no active hub.
     */
    private void getWifi() {
        IHub hub = mSession.getActiveHub();
        if (hub != null) {
            showProgressDialog(R.string.select_ntwk_rescan_hint);
            hub.getWiFi(mIRequestCallback);
            Logger.debug("HarmonySetupFragment", "getWifi", "called");
        }
    }

    /**
     * Fetches the hub's current Wi-Fi state on a new thread; the result reaches the UI only
     * through mSsid, which the alert reads later.
     */
    private void getWifiStatus() {
        final IHub hub = mSession.getActiveHub();
        if (hub != null) {
            showProgressDialog(R.string.installer_hub_discovery_msg);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every callback, including onProgress, dismisses the spinner shown above.
                    hub.getWifiStatus(new IRequestCallback() {
                        @Override
                        public void onAdditionalInfoRequired(int i, HarmonyMessage harmonyMessage) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete(int i, HarmonyMessage harmonyMessage) {
                            dismissProgressDialog();
                            JsonObject data = harmonyMessage.data;
                            if (data != null) {
                                // The SSID sits under the "wlan" object; if that object is
                                // missing, mSsid keeps its previous value.
                                JsonObject jObj = data.optJsonObject("wlan");
                                if (jObj != null)
                                    mSsid = jObj.optString("ssid");
                            }
                        }

                        @Override
                        public void onError(int i, HarmonyMessage harmonyMessage) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onProgress(int i, HarmonyMessage harmonyMessage) {
                            dismissProgressDialog();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Reads R.array.MENU_HarmonySetup, whose elements are resource ids of further typed arrays.
     * Ids that pass isSetupMenuItemRequired are kept for MenuAdapter to open again.
     */
    private void initialiseMenu() {
        TypedArray menuItems = getActivity().getResources().obtainTypedArray(R.array.MENU_HarmonySetup);
        int itemsCount = menuItems.length();
        // Clearing first stops a repeated onCreateView from adding duplicate rows.
        mMenuItems.clear();
        for (int i = 0; i < itemsCount; i++) {
            int menuID = menuItems.getResourceId(i, 0);
            HarmonyMenuItem harmonyMenuItem = HarmonyMenuItem.getMenuItemFromID(menuID);
            if (isSetupMenuItemRequired(harmonyMenuItem))
                mMenuItems.add(menuID);
        }
        // TypedArray instances must be recycled after use.
        menuItems.recycle();
    }

    /**
     * Drops the current hub connection and restarts the main activity in setup-flow mode.
     */
    private void launchNewSetup() {
        // Disconnecting must come first: once setActiveHub(null) runs, getActiveHub no longer
        // returns this hub.
        mSession.getActiveHub().disconnect();
        mSession.setActiveHub(null);
        Intent intent = new Intent(getActivity(), HarmonyMainActivity.class);
        intent.putExtra("key:isInitialLaunch", false);
        intent.putExtra("setup_flow", true);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Uses add rather than replace, so this menu stays in the container beneath the new fragment;
     * the back-stack entries let popBackStack uncover it again.
     */
    private void setFragment(Fragment fragment) {
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(mFragmentContainerId, fragment, null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The message is filled only when the hub has info; otherwise the dialog shows an empty text.
     */
    private void showChangeWiFiAlert() {
        String strMessage = "";
        if (mHub.getHubInfo() != null) {
            if (TextUtils.isEmpty(mSsid)) {
                // The placeholder is written back into mSsid, so it is also what
                // ChangeWiFiFragment receives after a scan.
                mSsid = getString(R.string.not_configured);
            }
            strMessage = String.format(getResources().getString(R.string.MENU_ChangeWiFi_Msg), mSsid);
        }
        HarmonyDialog dlg = new HarmonyDialog(getActivity(), 96);
        dlg.setMessageText(strMessage);
        // -1 is passed for the right button text, and the right-press handler below is empty.
        dlg.setLeftAndRightButtonText(R.string.MENU_ChangeWiFi_Btn_Txt, -1);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {

            }

            @Override
            public void onNeutralButtonPress() {
                // Only the neutral button starts the scan; the left and right handlers do nothing.
                getWifi();
            }

            @Override
            public void onRightButtonPress() {

            }
        });
        dlg.show();
    }

    /**
     * Shown instead of the browser when in OOH mode and AppCompatibility reports that the editor
     * cannot be launched there.
     */
    private void showDialog() {
        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 96);
        dialog.setMessgeTextSize(14);
        String warningMessage = getString(R.string.out_out_home);
        dialog.setMessageText(warningMessage);
        dialog.show();
    }

    /**
     * Does nothing while a dialog is held, so nested requests keep the first message.
     */
    private void showProgressDialog(int resourceID) {
        if (progressDialog == null) {
            progressDialog = new FullScreenProgressDialog(getContext(), false);
            progressDialog.setCancelable(false);
            String message = progressDialog.titleView.getResources().getString(resourceID);
            progressDialog.titleView.setText(message);
            progressDialog.show();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns the shared empty instance instead of the default extras built by the base class.
        return CreationExtras.Empty.INSTANCE;
    }

    public boolean isConnectedLocal() {
        IHub hub = mSession.getActiveHub();
        // True only for a connected active hub whose connection type equals 200.
        return (hub != null && hub.isConnected() && hub.getConnectionType() == 200);
    }

    /**
     * The first three items are always shown. WiFi appears only when the active hub's type is
     * CRACKERJACK; any other value shows nothing.
     */
    public boolean isSetupMenuItemRequired(HarmonyMenuItem menuItem) {
        boolean required = false;
        switch (menuItem) {
            case ManualSyn:
            case SetupNewRemote:
            case EditDevicesAndActivities:
                required = true;
                break;
            case WiFi:
                IHub hub = mSession.getActiveHub();
                if (hub != null && hub.getHubType().equals(IHub.HubType.CRACKERJACK)) {
                    required = true;
                }
                break;

        }
        return required;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1026 pops every entry from the back stack of the same fragment manager that
        // setFragment pushes onto.
        if (resultCode == 1026) {
            androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        } else if (resultCode == 1035 || requestCode == 1030) {
            // In Tablet mode
            if (mSession.isTablet())
                getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.menu_new, container, false);
        mHub = mSession.getActiveHub();
        if (mHub == null)
            return view;
        boolean isTablet = isLaunchedFromTablet;
        mFragmentContainerId = R.id.menu_container;
        mListView = view.findViewById(R.id.MENU_List);
        TextView titleText = view.findViewById(R.id.SETTINGS_TITLE_Text);
        titleText.setText(R.string.HAMENU_HarmonySetup);
        //Show Menu Items
        initialiseMenu();
        MenuAdapter menuItemsAdapter = new MenuAdapter(getActivity(), mMenuItems);
        mListView.setAdapter(menuItemsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Starts at 0; elapsedRealtime counts from boot, so the first click normally passes
            // the threshold.
            private long lastClickMillis;
            private static final long THRESHOLD_MILLIS = 1000;

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

                // elapsedRealtime is monotonic, so changing the wall clock does not affect the
                // debounce.
                long uptimeMillis = SystemClock.elapsedRealtime();
                // Example: clicks at 5000 ms and 5600 ms; the second is 600 ms apart and ignored.
                // Because it returns before lastClickMillis is updated, a click at 6100 ms is
                // accepted.
                if (uptimeMillis - lastClickMillis < THRESHOLD_MILLIS) {
                    return;
                }

                // The tag is the integer code that MenuAdapter.getView read from index 0 of the
                // item's typed array; codes 1 to 4 are handled.
                int selectedItem = Integer.parseInt(view.getTag().toString());
                switch (selectedItem) {
                    case 1:
                        setFragment(new ManualSyncFragment());
                        break;
                    case 2:
                        launchNewSetup();
                        break;
                    case 3:
                        if (Session.isInstaller()) {
                            // Installer sessions in OOH open the browser with the installer's
                            // access policy; both keys are set only when the policy is non-null.
                            if (InstallerHelper.getInstance().installerDetails != null && InstallerHelper.getInstance().installerDetails.isOOH()) {
                                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                String accessJson = InstallerHelper.getInstance().getInstallerDetails().getAccessPolicy();
                                JsonObject jsObj = new JsonObject();
                                if (accessJson != null) {
                                    try {
                                        jsObj.put("startScreen", "settings");
                                        jsObj.put("accessPolicy", accessJson);
                                    } catch (JsonException e) {
                                    }
                                }
                                // A null host is passed to getURL, and the name comes from the
                                // installer's active hub rather than mSession.
                                intent.putExtra("key:SetupURL", mSession.getURL(null, InstallerHelper.getInstance().installerDetails.getActiveHub().getName(), "&settings&startScreen"));
                                intent.putExtra("setProperties", jsObj.toString());
                                startActivityForResult(intent, 1030);
                            } else
                                editActivityOrDevice();
                        } else if (mSession.isOohMode() && !AppCompatibility.getInstance().canLaunchMsInOoh())
                            showDialog();
                        else
                            editActivityOrDevice();
                        break;
                    case 4:
                        showChangeWiFiAlert();
                        break;
                }
                // The timestamp is updated only for clicks that got past the debounce.
                lastClickMillis = uptimeMillis;
            }
        });

        ImageView imgBack = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of this fragment manager's back stack, the same stack that
                // setFragment pushes onto.
                getFragmentManager().popBackStack();
            }
        });
        RelativeLayout imgClose = (RelativeLayout) view.findViewById(R.id.TITLE_MenuClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit from menu
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a spinner still showing, so it does not outlive the fragment.
        dismissProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every return to the started state fetches the SSID again.
        getWifiStatus();
    }

    /**
     * Precomputes each row's label and integer code when constructed, so getView does no resource
     * lookups.
     */
    public class MenuAdapter extends BaseAdapter {

        private ArrayList<Integer> mMenuItems = null;
        private ArrayList<Integer> itemList;
        private ArrayList<String> itemString;
        private Context mContext;

        /**
         * Constructor
         *
         * @param mContext   - context of the MenuAdapter
         * @param menuItems- menu items to be displayed
         */
        public MenuAdapter(Context mContext, ArrayList<Integer> menuItems) {
            this.mContext = mContext;
            setMenuItems(menuItems);
        }

        /**
         * This method sets the menu items for the given menu selection
         */
        @SuppressLint("ResourceType")
        private void setMenuItems(ArrayList<Integer> menuItems) {
            // Holds the caller's list by reference; the labels and codes are only computed here,
            // so later changes to the list are not reflected.
            this.mMenuItems = menuItems;
            itemString = new ArrayList<String>();
            itemList = new ArrayList<Integer>();
            for (int i = 0; i < mMenuItems.size(); i++) {
                // Each item array has its integer code at index 0 and its label at index 1.
                TypedArray typedArray = mContext.getResources().obtainTypedArray(mMenuItems.get(i));
                itemString.add(typedArray.getString(1));
                itemList.add(typedArray.getInt(0, 0));
                typedArray.recycle();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // The row count follows the label list, built once in setMenuItems.
            return itemString.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int,
         * android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = mInflater.inflate(R.layout.menu_items, null);
            }

            TextView text = (TextView) view.findViewById(R.id.MENU_MenuText);
            text.setText(itemString.get(position));
            Integer miCode = itemList.get(position);
            // The click listener parses this tag back to an int to choose the action.
            view.setTag(miCode);
            return view;
        }

    }

    /**
     * Links each menu entry to the resource id of its typed array, as listed in
     * R.array.MENU_HarmonySetup.
     */
    public static enum HarmonyMenuItem {
        ManualSyn(R.array.SETTINGS_ManualSyn),
        SetupNewRemote(R.array.SETTINGS_SetupNewRemote),
        EditDevicesAndActivities(R.array.SETTINGS_EditDevicesAndActivities),
        WiFi(R.array.SETTINGS_WiFi);

        private final int resID;

        HarmonyMenuItem(int resID) {
            this.resID = resID;
        }

        /**
         * Compares the id against each constant in turn; an id matching none of them returns null.
         */
        private static HarmonyMenuItem getMenuItemFromID(int resID) {
            HarmonyMenuItem menuItem = null;

            if (resID == ManualSyn.resID) {
                menuItem = ManualSyn;
            } else if (resID == SetupNewRemote.resID) {
                menuItem = SetupNewRemote;
            } else if (resID == EditDevicesAndActivities.resID) {
                menuItem = EditDevicesAndActivities;
            } else if (resID == WiFi.resID) {
                menuItem = WiFi;
            }

            return menuItem;
        }
    }
}
