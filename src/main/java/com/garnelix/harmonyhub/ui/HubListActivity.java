/*
 * Shows hubs found by Wi-Fi discovery together with hubs saved in the database, and routes a tap
 * on a hub to connecting, setup, a browser page or another app. onResume loads the saved hubs and
 * builds the adapter, then starts discovery, or calls connectToHub if the session already holds a
 * connected active hub. Discovery results arrive in onItemFound, which merges them into the shared
 * mAvailableHubData list under that list's own lock; updateListView then may auto-connect to a
 * freshly set up hub or to the last paired hub. Connect results come back through onComplete and
 * onError.
 */
package com.garnelix.harmonyhub.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IDiscovery;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.setup.SetupBTPairingActivity;
import com.garnelix.harmonyhub.ui.setup.SetupFirmwareUpdateNotSupportedActivity;
import com.garnelix.harmonyhub.ui.setup.SetupPCActivity;
import com.garnelix.harmonyhub.ui.setup.SetupTabletBTPairingActivity;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import json.JsonException;
import json.JsonObject;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Activity listens to WiFi state changes, discovers available Hubs and
 * displays them.
 */

public class HubListActivity extends BaseActivity implements OnClickListener, IDiscoveryObserver, IWifiChangeListener, IChannelSelector
{

    // Constant
    private static final long DISCOVERY_RETRY = 3000;
    /**
     * Used both as the delay of the posted timeout runnable and as the limit on time spent with an
     * empty list in updateListView; the log text in both places repeats the same 30000.
     */
    private static final long DISCOVERY_TIMEOUT = 30000;

    // Members
    boolean isConnectionInProgress = false; // Value true indicates
    // an
    // on going connection attempt is in progress
    ListView mHubListView;
    /**
     * True unless the launching intent sets key:DisableAutoLogin; a cancelled or failed connect
     * clears it, and updateListView only auto-connects to a matched hub while it is true.
     */
    boolean isAutoLoginEnabled = true;
    /**
     * Uptime in ms when the list was first seen empty; -1 means no empty period is being timed. It
     * goes back to -1 when hubs appear, while a connect is in progress, or when the help screen
     * opens.
     */
    long mNoHubStartTime = -1;
    /**
     * True from onResume until onPause or onDestroy; the delayed-restart thread polls it from a
     * background thread to decide whether to keep waiting and whether to restart discovery.
     */
    boolean isScreenInView = false;
    /**
     * UIDs of every hub reported by discovery, kept sorted and free of duplicates by the TreeSet;
     * it is never cleared here and is handed to the session when the help screen opens.
     */
    private TreeSet<String> mDiscoveredHubs = new TreeSet<String>();
    /**
     * Storage of the adapter, holding saved hubs plus discovered ones; code that reads or changes
     * it from callbacks locks on the list itself.
     */
    private ArrayList<HubInfo> mAvailableHubData = new ArrayList<HubInfo>();
    /**
     * Hubs saved in the database, reloaded in each onResume; each rebuild of the available list in
     * startDiscovery, wifiNotEnabled and onWifiChanged starts again from these.
     */
    private ArrayList<HubInfo> mRemoteHubData;
    /**
     * Recreated in each onResume over the same mAvailableHubData list, so it is null before the
     * first onResume.
     */
    HubAdapter mHubAdapter = null;
    // Handling discovery timeout
    private Handler discoveryTimeoutHandler = new Handler();
    /**
     * Fetched anew by each startDiscovery; stopDiscovery acts only on the most recent one and does
     * nothing before the first start.
     */
    private IDiscovery discoveryMgr = null;
    /**
     * SSID for which discovery was last started by setChangedNetworkNameNHubList; comparing
     * against it tells whether the network changed. onWifiChanged nulls it when the SSID becomes
     * empty.
     */
    private String mNetworkName;
    /**
     * Hub object built from the tapped row in onClick and handed to connectToHub or setupHub.
     */
    private IHub mConnectingHub;
    /**
     * Loaded once in onCreate and shared by every row whose connection type is 102.
     */
    private Drawable mCloudDrawable;
    /**
     * Container found through the title bar; the preloaded setup view is attached to it in
     * onResume and removed in onPause, and both places check it for null.
     */
    private RelativeLayout rlSetup = null;
    /**
     * Session setup view; loaded in onCreate only when preloading is enabled, and nulled in
     * onResume when it is not.
     */
    private SetupWebView setupView = null;
    private TextView mHubScanningTxt;
    private ImageView mArrow;
    private HarmonyTextView mSetupHint;
    private LinearLayout mHubsContainer;
    private Button mSetup;
    /**
     * Posted with the DISCOVERY_TIMEOUT delay by startDiscovery, and removed by onClick on a
     * hub-type tap and by onDestroy; onPause leaves it posted.
     */
    private Runnable mDiscoveryTimeoutRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // With any hub in the adapter nothing happens and discovery keeps running; only an
            // empty list stops discovery, posts a remote E0010 log entry and opens the
            // troubleshooting screen, which finishes this activity.
            if (mHubAdapter.getCount() == 0)
            {
                stopDiscovery();
                Loggly.post(HubListActivity.this, "E0010",
                            "Hub Discovery Timedout", "No Hub found within a timeout period of 30000",
                            "error");
                // Show discovery help screen
                showHelp(true);
            }
        }

    };

    /**
     * Base-class flags are assigned before super.onCreate runs. Views are bound and the auto-login
     * flag is read here, but discovery is only started from onResume.
     */
    @SuppressLint( "ResourceAsColor" )
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        mShowHome = false;
        mShowTitleBar = true;
        mShowMenu = false;
        mShowHelp = true;
        super.onCreate(savedInstanceState);

        // Store the UI elements defined in the layout file
        setContentView(R.layout.hublist);
        TitleBar mTitlebar = getTitleBar().setBgColor(getResources().getColor(R.color.control_bg_color)).setTitle(R.string.HUBLIST_Title)
                .setTitleColor(getResources().getColor(R.color.white)).setLeftIcon(R.drawable.arrow_back_white)
                .setRightIcon(R.drawable.nav_help_white).build();
        mTitlebar.setDividerLineColor(getResources().getColor(R.color.devices_separator_color_darkbg));
        // Looked up through the title bar rather than the content view; it may be null, which
        // onResume and onPause check before adding or removing the setup view.
        rlSetup = (RelativeLayout) getTitleBar().findViewById(R.id.cachelayout);
        // With preloading enabled, the session's setup view starts loading the account-creation
        // page now; onResume later attaches that same view into rlSetup.
        if (SetupChannelSelector.isPreloadingEnabled(this))
        {
            setupView = mSession.getSetupView(this);
            setupView.loadUrl(mSession.getURL("127.0.0.1", "Harmony", "&createAccount"));
        }

        // Auto-login is on by default; a caller turns it off by passing key:DisableAutoLogin as
        // true.
        isAutoLoginEnabled = !getIntent().getBooleanExtra("key:DisableAutoLogin", false);

        Logger.debug(getClass().getSimpleName(), "onCreate", "isAutoLoginEnabled=" + isAutoLoginEnabled);

        mArrow = (ImageView) findViewById(R.id.HUBLIST_DownArrow);
        mSetupHint = (HarmonyTextView) findViewById(R.id.HUBLIST_SetupTip);

        mHubsContainer = (LinearLayout) findViewById(R.id.HUBLIST_ListView);
        mHubScanningTxt = (TextView) findViewById(R.id.HUBLIST_ScanningTxt);
        mHubListView = (ListView) findViewById(R.id.HUBLIST_HubsList);
        mSetup = (Button) findViewById(R.id.HUBLIST_Setup);
        // The setup button goes through the dev-build check, which may show a channel dialog
        // before setup starts.
        mSetup.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                verifyDevBuildAndShowSetup();
            }
        });

        // With no SSID the setup button and hint are hidden from the start; onResume sets their
        // visibility again from the network state.
        if (mSession.getSsid() == null)
        {
            mSetup.setVisibility(View.GONE);
            hideSetupHint();
        }
        // Row buttons of connection type 102 show this drawable on top; all other rows clear their
        // compound drawables.
        mCloudDrawable = ViewUtil.getDrawable(getResources(), R.drawable.cloud);
    }

    /**
     * Sets the hub container width to a share of the screen width when getHandheldType is true:
     * 65% in portrait, 50% in landscape. A 1080-pixel portrait width gives 1080 * 65 / 100 = 702,
     * with integer division truncating; other orientations leave the width as it is.
     */
    void setListViewSize()
    {
        if (mSession.getHandheldType())
        {
            if (mSession.getHandheldType())
            {
                if (getCurrentOrientation() == Configuration.ORIENTATION_PORTRAIT)
                {
                    mHubsContainer.getLayoutParams().width = mSession.getScreenWidthinPortrait() * 65 / 100;
                }
                else if (getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mHubsContainer.getLayoutParams().width = mSession.getScreenWidthinLandscape() * 50 / 100;
                }
            }
        }
    }

    /**
     * Starts an analytics session before super.onStart and logs one app-user event whose parameter
     * values are all the device's unique ID.
     */
    @Override
    protected void onStart()
    {
        AnalyticsManager.startFlurrySession(this);
        super.onStart();

        HashMap<String, String> parameters = new HashMap<String, String>();
        String mobileId = mSession.getUniqueID();

        parameters.put("mobile_id", mobileId);
        parameters.put(getString(R.string.FLURRY_screen_type), mobileId);

        // The platform version string is used as a map key here, with the device ID as its value.
        parameters.put(mSession.getPlatformVersion(), mobileId);

        AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_app_user), parameters);
    }

    @Override
    protected void onStop()
    {
        // End any Analytics session associated /w this activity.
        AnalyticsManager.stopFlurrySession(this);

        super.onStop();
    }

    /**
     * Back does not just pop this screen: after super.onBackPressed it opens WelcomeActivity with
     * key:isInitialLaunch false and finishes. The title bar's left command and the guard in
     * onResume also land here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("key:isInitialLaunch", false);
        startActivity(intent);
        finish();

    }

    /*
     * OnResume will set up all the UI elements and start Discovery
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared on every resume; while it is true onClick, startDiscovery, updateListView and
        // connectToHub all return early, so a leftover true value would leave the screen
        // unresponsive.
        isConnectionInProgress = false;
        // Registered here and unregistered in onPause, so onWifiChanged is only called back during
        // the resumed period.
        mSession.registerWifiChangeListener(this);
        // If the layout lacks the scanning text or setup button, the screen falls back to the
        // welcome screen instead of running with null views.
        if (mHubScanningTxt == null)
        {
            onBackPressed();
            finish();
        }
        else if (mSetup == null)
        {
            onBackPressed();
            finish();
        }
        else
        {
            // Create Hub data from previously discovered hubs
            mRemoteHubData = DBManager.getSavedHubs();
            // Saved hubs are appended here without clearing the list first; the rebuilds in
            // startDiscovery and wifiNotEnabled clear and re-add them.
            if (mRemoteHubData != null && mRemoteHubData.size() > 0)
            {
                synchronized (mAvailableHubData)
                {
                    mAvailableHubData.addAll(mRemoteHubData);
                }
            }
            synchronized (mAvailableHubData)
            {
                if (mAvailableHubData.size() > 0)
                {
                    hideSetupHint();
                }
            }

            // The footer is added only once, because onResume runs on every return to this screen
            // and each addFooterView call would stack another copy.
            if (mHubListView.getFooterViewsCount() == 0)
            {
                View footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                                                                                                    R.layout.hub_list_footer,
                                                                                                                    null, false);
                mHubListView.addFooterView(footerView);
            }

            // Initializing adapter for listview.
            mHubAdapter = new HubAdapter(this, R.layout.hublist_items);
            mHubListView.setAdapter(mHubAdapter);

            // Network state 1 shows the scanning text with the current SSID and the setup button;
            // any other state shows the no-Wi-Fi text and hides the setup button, arrow and hint.
            if (1 == mSession.getNetworkState())
            {
                mHubScanningTxt.setText(String.format(getResources().getString(R.string.HUBLIST_Scanning), mSession.getSsid()));
                mSetup.setVisibility(View.VISIBLE);
            }
            else
            {
                mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));
                mSetup.setVisibility(View.GONE);
                mArrow.setVisibility(View.GONE);
                mSetupHint.setVisibility(View.GONE);
            }

            // Set before any discovery start so that a delayed-restart thread is allowed to
            // proceed.
            isScreenInView = true;

            // Outside network state 1, discovery is stopped and, unless DBManager reports stored
            // ooh hubs, the no-Wi-Fi screen replaces this one.
            if (1 != mSession.getNetworkState())
            {
                stopDiscovery();
                checkAndLaunchTroubleshooting();
            }
            else
            {

                IHub activeHub = mSession.getActiveHub();
                // Discovery runs only when there is no active hub or it is not connected; a
                // connected active hub goes straight to connectToHub as the last connected hub.
                if ((activeHub == null) || (!activeHub.isConnected()))
                {

                    if ((rlSetup != null) && (1 == mSession.getNetworkState()))
                    {
                        if (SetupChannelSelector.isPreloadingEnabled(this))
                        {
                            if (null == setupView)
                            {
                                setupView = mSession.getSetupView(this);
                            }
                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                              RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The setup view fills the title bar container; onPause removes it
                            // again, so it is detached before a later resume adds it back.
                            rlSetup.addView(setupView, rlp);

                        }
                        else
                        {
                            // With preloading off no setup view is kept, so onPause has nothing to
                            // remove.
                            setupView = null;
                        }
                    }

                    // setChangedNetworkNameNHubList already starts discovery when the SSID is new,
                    // and returns false only under network state 1 with a null or unchanged SSID;
                    // only then is discovery started here, so it is not started twice.
                    if (!setChangedNetworkNameNHubList())
                    {
                        startDiscovery();
                    }
                }
                else
                {
                    // Ensure connection type of medium in case of scenario
                    // where
                    // firmware is updated.
                    if (100 == Utils.getLocalTransport(activeHub.getHubInfo().getFWVersion()))
                    {
                        // When the firmware version maps to local transport 100, the stored
                        // connection type and discovery type are overwritten with 100 and Wi-Fi
                        // before connecting.
                        activeHub.getHubInfo().setConnectionType(100);
                        activeHub.getHubInfo().setDiscoveryType("Wi-Fi");
                    }

                    // true tells ConnectingToHubActivity that this is the last connected hub.
                    connectToHub(activeHub, true, activeHub.getHubInfo().getConnectionType());
                }
            }

        }
    }

    /**
     * Undoes onResume: stops Wi-Fi callbacks, clears isScreenInView so a delayed-restart thread
     * gives up, stops discovery and detaches the setup view. The discovery timeout stays posted.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        mSession.unregisterWifiChangeListener(this);
        isScreenInView = false;
        stopDiscovery();
        if (setupView != null && rlSetup != null)
        {
            rlSetup.removeView(setupView);
        }
    }

    /**
     * Stops discovery and opens troubleshooting with timeout set to false; showHelp finishes this
     * activity. Returns false.
     */
    @Override
    public boolean onHelp()
    {
        stopDiscovery();
        showHelp(false);
        return false;
    }

    /**
     * The timeout runnable and handler are nulled after their callback is removed, so
     * startDiscovery and onClick, which check the handler for null, post or remove nothing
     * afterwards.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The screen-in-view flag is set to false on destroy, so that a pending
        // startDiscoveryWithDelay thread does not restart discovery afterwards.
        isScreenInView = false;
        stopDiscovery();

        if (null != discoveryTimeoutHandler)
        {
            discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
            mDiscoveryTimeoutRunnable = null;
            discoveryTimeoutHandler = null;
        }

        // Drops the Connect observer in case a connect started from this screen has not reported
        // back yet.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);
    }

    /**
     * Refreshes the scanning text and hint for the current network and restarts discovery when the
     * SSID changed. Returns false only under network state 1 with a null or unchanged SSID;
     * otherwise true. UI updates are posted with runOnUiThread, which runs them at once when
     * already on the UI thread.
     */
    public boolean setChangedNetworkNameNHubList()
    {
        boolean isWifiChanged = true;

        final String networkName = mSession.getSsid();
        if (1 == mSession.getNetworkState())
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {

                    mHubScanningTxt.setText(String.format(getResources().getString(R.string.HUBLIST_Scanning), networkName));
                    if (mAvailableHubData.size() > 0)
                    {
                        hideSetupHint();
                    }
                    else
                    {
                        showSetupHint();
                    }
                    mSetup.setVisibility(View.VISIBLE);
                }
            });

            // Example: mNetworkName Home and current SSID Office stores Office, resets the list to
            // saved hubs and restarts discovery; a repeat call with Office only refreshes the UI
            // and returns false.
            if ((null != networkName) && (!networkName.equals(mNetworkName)))
            {
                mNetworkName = networkName;
                // wifiNotEnabled doubles as a reset here: it stops discovery and rebuilds the list
                // from the saved hubs before the new scan starts.
                wifiNotEnabled();
                startDiscovery();
            }
            else
            {
                isWifiChanged = false;
            }

        }
        else
        // if not connected to Wifi..
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));
                    hideSetupHint();
                    mHubsContainer.setVisibility(View.GONE);
                    mSetup.setVisibility(View.GONE);
                }
            });

            wifiNotEnabled();
        }
        return isWifiChanged;
    }

    /**
     * Stops discovery and rebuilds the available list from the saved hubs only, dropping
     * discovered ones. With hubs listed the hint is hidden; an empty list shows the hint under
     * network state 1 and otherwise hides both hint and container. It changes views directly, so
     * it has to run on the UI thread.
     */
    private void wifiNotEnabled()
    {

        stopDiscovery();

        synchronized (mAvailableHubData)
        {
            mAvailableHubData.clear();
            if (mRemoteHubData != null && mRemoteHubData.size() > 0)
            {
                mAvailableHubData.addAll(mRemoteHubData);
            }
            if (null != mHubAdapter)
            {
                mHubAdapter.notifyDataSetChanged();
            }

            if (mAvailableHubData.size() > 0)
            {
                hideSetupHint();
            }
            else
            {
                // hideSetupHint makes the container visible, so it is hidden again right after for
                // the no-network case.
                if (1 != mSession.getNetworkState())
                {
                    hideSetupHint();
                    mHubsContainer.setVisibility(View.GONE);
                }
                else
                {
                    showSetupHint();
                }
            }
        }
    }

    /*
     * This method is called when a connect request is completed.
     */
    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage status)
    {
        // The observer is removed first so this registration yields a single callback. A cancel
        // clears the connect flag and auto-login so updateListView does not reconnect. A result
        // whose key:data holds isPartialConnect true clears the active hub and sends the user to
        // the firmware screen or to setup in the browser; any other result simply finishes this
        // screen.
        Logger.debug("HubListActivity", "onComplete", "event=" + event + "; this=" + this);

        switch (event)
        {
            case Connect:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);

                if (status.isCancelled())
                {
                    isConnectionInProgress = false;
                    isAutoLoginEnabled = false;
                }
                else
                {
                    JSONObject obj = status.getType("key:data", new JSONObject());
                    boolean isSetupVerification = obj.optBoolean("isPartialConnect", false);
                    if (isSetupVerification)
                    {
                        Logger.debug("HubListActivity", "onComplete", "is Setup Verification flow");
                        // Setting the active hub null.
                        IHub setupHub = mSession.getActiveHub();
                        mSession.setActiveHub(null);
                        if (setupHub != null)
                        {
                            // A hub paired with JRF whose firmware compares as -1 against 3.11.29
                            // gets the firmware-update-not-supported screen; all other hubs
                            // continue to setup in BrowserActivity.
                            if (setupHub.getHubInfo().getPairedDevices().contains(IHub.PairedDevice.JRF)
                                && Utils.compareVersions("3.11.29", setupHub.getHubInfo().getFWVersion()) == -1)
                            {
                                // Firmware not supported for setup, show the
                                // firmware update screen
                                Logger.debug("HubListActivity", "onComplete", "JRF hub with minimum firmware");
                                Intent hubSetupIntent = new Intent(this, SetupFirmwareUpdateNotSupportedActivity.class);
                                startActivity(hubSetupIntent);
                                finish();
                            }
                            else
                            {
                                Logger.debug("HubListActivity", "onComplete", "Allow hub to setup");
                                // The UID lets updateListView recognise this hub when discovery
                                // lists it again and auto-connect once its setup is complete.
                                mSession.setSetupHubUID(setupHub.getHubInfo().getUID());
                                Intent i = new Intent(this, BrowserActivity.class);
                                String url = mSession.getURL(setupHub.getHubInfo().getHostAddress(), setupHub.getHubInfo().getName(), "");
                                // The session's setup view starts loading the same URL that is
                                // passed to BrowserActivity as key:SetupURL.
                                mSession.getSetupView(this).loadUrl(url);
                                i.putExtra("key:SetupURL", url);
                                i.putExtra("key:SetupHubName", setupHub.getHubInfo().getName());
                                if (setupHub.getHubInfo().getAuthData() != null)
                                {
                                    i.putExtra("authDetails", setupHub.getHubInfo().getAuthData().toString());
                                }
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                    else
                    {
                        // A full connect needs nothing more from this list, so the screen closes.
                        finish();
                    }
                    isConnectionInProgress = false;
                }
                break;

            default:
                break;

        }
    }

    /**
     * Removes the observer and clears the active hub, the hub-initialization-failed flag, the
     * connect flag and auto-login. When key:data is true and there was an active hub, E0009 opens
     * that hub's page in BrowserActivity and finishes; any other code in that case leaves the list
     * open.
     */
    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage error)
    {
        Logger.debug("HubListActivity", "onError", "event=" + event + "; this=" + this + "; errorCode=" + error.getErrCode());

        switch (event)
        {
            case Connect:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);
                // Captured before setActiveHub(null) below, because the browser branch needs the
                // hub's address and name.
                HubInfo hubInfo = null;
                if (mSession.getActiveHub() != null)
                {
                    hubInfo = mSession.getActiveHub().getHubInfo();
                }
                mSession.setActiveHub(null);
                mSession.resetHubInitializationFailedFlag();
                isConnectionInProgress = false;
                isAutoLoginEnabled = false;

                if (error.getBoolean("key:data", false) && hubInfo != null)
                {
                    if (error.getErrCode().equalsIgnoreCase("E0009"))
                    {
                        // Open the hub in the browser.
                        Intent intent = new Intent(this, BrowserActivity.class);
                        String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "");
                        intent.putExtra("URL", url);
                        
                        startActivity(intent);
                        finish();

                    }
                    
                    break;
                }
                mSession.setActiveHub(null);
                isConnectionInProgress = false;
                isAutoLoginEnabled = false;
                break;

            default:
                break;

        }

    }

    /**
     * Based on the build media type, it lists out the different supported
     * channels.
     */
    private void verifyDevBuildAndShowSetup()
    {
        // In dev binary mode a channel dialog is shown first, and its onChannelSelected callback
        // then calls showSetup; other modes go straight to showSetup.
        if (mSession.getBinaryMode().equalsIgnoreCase("dev"))
        {
            SetupChannelSelector.showChannelDialog(this, this);
        }
        else
        {
            showSetup();
        }
    }

    /**
     * This method will chart out setup.
     */
    private void showSetup()
    {
        // Picks the setup entry screen: tablet Bluetooth pairing when setup is supported on the
        // device and getHandheldType is true, phone Bluetooth pairing when it is false, and the PC
        // setup screen when setup is not supported; this screen then finishes.
        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_started));

        Intent i = null;
        if (HubSetupManager.isSetupSupportedInMobileDevice())
        {
            if (mSession.getHandheldType())
            {
                i = new Intent(this, SetupTabletBTPairingActivity.class);
            }
            else
            {
                i = new Intent(this, SetupBTPairingActivity.class);
            }
        }
        else
        {
            // Not supported, display alternate options.
            AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_not_supported));
            i = new Intent(this, SetupPCActivity.class);
        }
        startActivity(i);

        finish();
    }

    /**
     * Shared click handler for the connect and setup buttons of every row; the row comes from the
     * button tag set in getView. Hub and home-hub types connect when setup is complete or start
     * setup otherwise, while link-type hubs get a dialog about a separate app.
     */
    @Override
    public void onClick(final View v)
    {
        if (isConnectionInProgress)
        {
            Logger.debug("HubListActivity", "onClick", "Connection already in progress. Ignoring this request");
            return;
        }

        // getItem returns null for a position at or past the end of the list, so a tap on a row
        // that no longer exists does nothing.
        int position = Integer.parseInt(v.getTag().toString());
        final HubInfo hubdetails = mHubAdapter.getItem(position);

        if (hubdetails != null)
        {
            mConnectingHub = SDKFactory.getInstance().getHub(hubdetails);

            if (mConnectingHub.getHubType().equals(IHub.HubType.HARMONY_HUB)
                || mConnectingHub.getHubType().equals(IHub.HubType.HARMONY_HOME_HUB))
            {

                // Cancels the pending discovery timeout so it cannot open the help screen while a
                // connect or setup is starting.
                if (discoveryTimeoutHandler != null)
                {
                    discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
                }

                if ((hubdetails).isSetupComplete())
                {
                    AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_ConnectPressed));
                    stopDiscovery();

                    // Ensure connection type of medium in case of scenario
                    // where
                    // firmware is updated.
                    if (mConnectingHub.getHubInfo().getConnectionType() != 102)
                    {
                        // Connection type 102 is left as it is; any other type is switched to 100
                        // and Wi-Fi when the firmware maps to local transport 100.
                        if (100 == Utils.getLocalTransport(mConnectingHub.getHubInfo().getFWVersion()))
                        {
                            mConnectingHub.getHubInfo().setConnectionType(100);
                            mConnectingHub.getHubInfo().setDiscoveryType("Wi-Fi");
                        }
                    }

                    // false marks a manual tap rather than the last-connected auto path.
                    connectToHub(mConnectingHub, false, mConnectingHub.getHubInfo().getConnectionType());
                }
                else
                {
                    AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_SetupPressed));
                    setupHub(mConnectingHub);
                }
            }
            else if (mConnectingHub.getHubType().equals(IHub.HubType.HARMONY_LINK))
            {
                // Link-type hubs are not connected here; the dialog either launches the installed
                // package or opens its store page.
                final String pName = "com.garnelix.harmonylink";
                boolean appInstalled = mSession.appInstalledOrNot(pName);

                final AlertDialog.Builder alertLinkDialogBuilder = new AlertDialog.Builder(this);
                if (appInstalled)
                {
                    alertLinkDialogBuilder.setTitle(R.string.APP_Installed_Title);
                    alertLinkDialogBuilder.setMessage(R.string.APP_Installed_Msg).setPositiveButton(R.string.APP_Installed_Launchapp,
                                                                                                    new DialogInterface.OnClickListener()
                                                                                                    {
                                                                                                        public void onClick(final DialogInterface dialog,
                                                                                                                            final int id)
                                                                                                        {
                                                                                                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pName);
                                                                                                            startActivity(launchIntent);
                                                                                                            dialog.cancel();
                                                                                                            // The whole task goes to the background before this
                                                                                                            // screen finishes, leaving the launched app in
                                                                                                            // front.
                                                                                                            moveTaskToBack(true);
                                                                                                            finish();
                                                                                                        }
                                                                                                    }

                                   )
                                   .setNegativeButton(R.string.COMMON_CANCEL_BTN, new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(final DialogInterface dialog, final int id)
                                       {
                                           dialog.cancel();
                                       }
                                   });
                }
                else
                {
                    alertLinkDialogBuilder.setTitle(R.string.APP_Get_PlayStore_Title);
                    alertLinkDialogBuilder.setMessage(R.string.APP_Get_PlayStore_Msg).setPositiveButton(R.string.APP_Get_PlayStore_Getapp,
                                                                                                        new DialogInterface.OnClickListener()
                                                                                                        {
                                                                                                            public void onClick(final DialogInterface dialog,
                                                                                                                                final int id)
                                                                                                            {
                                                                                                                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                                                                                viewIntent.setData(Uri.parse("market://details?id=com.garnelix.harmonylink"));

                                                                                                                // With no app to handle the store link, the dialog
                                                                                                                // still closes and this screen still finishes.
                                                                                                                try
                                                                                                                {
                                                                                                                    startActivity(viewIntent);
                                                                                                                }
                                                                                                                catch (ActivityNotFoundException e)
                                                                                                                {
                                                                                                                    // No installed app handles the store link.
                                                                                                                }
                                                                                                                dialog.cancel();
                                                                                                                finish();
                                                                                                            }
                                                                                                        }

                                   )
                                   .setNegativeButton(R.string.COMMON_CANCEL_BTN, new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(final DialogInterface dialog, final int id)
                                       {
                                           dialog.cancel();
                                       }
                                   });
                }
                AlertDialog alertDialog = alertLinkDialogBuilder.create();
                // Final copy so the show listener can reach the dialog's positive button.
                final AlertDialog alertDialog1 = alertDialog;
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(final DialogInterface dialog)
                    {
                        // Focus moves to the positive button when the dialog appears, so key
                        // navigation starts on it.
                        Button positive = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);

                        positive.setFocusable(true);
                        positive.setFocusableInTouchMode(true);
                        positive.requestFocus();
                    }
                });
                // Touches outside the dialog do not dismiss it; the user has to choose a button.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Shares the discovered UID set with the session, opens hub-discovery troubleshooting under
     * network state 1 or the no-Wi-Fi screen otherwise, passes whether a timeout caused it, and
     * finishes. mNoHubStartTime is reset so the empty timer starts fresh.
     */
    private void showHelp(final boolean hasTimedout)
    {
        mSession.setDiscoveredHubs(mDiscoveredHubs);
        Intent intent = null;
        if (1 == mSession.getNetworkState())
        {
            intent = new Intent(this, HubDiscoveryTroubleshootActivity.class);
        }
        else
        {
            intent = new Intent(this, NoWiFiTroubleshootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        mNoHubStartTime = -1;
        intent.putExtra("timeout", hasTimedout);
        startActivity(intent);
        finish();
    }

    /**
     * Returns without doing anything while connecting, without network, or with the app in the
     * background. Otherwise it resets the list to the saved hubs, starts Wi-Fi discovery with this
     * activity as observer, and arms the timeout again.
     */
    private void startDiscovery()
    {
        if (isConnectionInProgress)
        {
            return;
        }

        if (!mSession.isNetworkAvailable())
        { // Wifi
            // disabled
            return;
        }

        if (!mSession.isApplicationInForeground())
        {
            return;
        }

        // The list is rebuilt under its lock and the hint change is posted to the UI thread,
        // because startDiscovery can also run on the delayed-restart thread.
        synchronized (mAvailableHubData)
        {
            mAvailableHubData.clear();
            if (mRemoteHubData != null && mRemoteHubData.size() > 0)
            {
                mAvailableHubData.addAll(mRemoteHubData);
            }
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mAvailableHubData.size() > 0)
                    {
                        hideSetupHint();
                    }
                    else
                    {
                        showSetupHint();
                    }
                }
            });
        }

        // The hubId filter limits discovery to the two hub type IDs; HARMONY_LINK is not among
        // them.
        final Map<String, ArrayList<String>> filter = new HashMap<String, ArrayList<String>>();

        String[] filterData = { IHub.HubType.HARMONY_HUB.getID(), IHub.HubType.HARMONY_HOME_HUB.getID() };
        filter.put("hubId", new ArrayList<String>(Arrays.asList(filterData)));
        discoveryMgr = SDKManager.getFactory().getDiscoveryImp("Wi-Fi");
        discoveryMgr.startDiscovery(this, filter, null);

        // The handler is null only after onDestroy; removing first keeps at most one pending
        // timeout, so the 30 s count restarts from this call.
        if (discoveryTimeoutHandler != null)
        {
            // remove previous one
            // so that we don't get a
            // discrepancy
            discoveryTimeoutHandler.removeCallbacks(mDiscoveryTimeoutRunnable);
            discoveryTimeoutHandler.postDelayed(mDiscoveryTimeoutRunnable, DISCOVERY_TIMEOUT);
        }
    }

    /**
     * Records the UID, then on the UI thread refreshes the network text and merges the hub. A hub
     * also in the saved list has copyInfo applied with the saved entry and replaces it in the
     * list; a new hub is appended; an already listed unsaved hub is replaced in place. Matching
     * relies on HubInfo equality through contains and indexOf.
     */
    @Override
    public void onItemFound(final HubInfo item)
    {
        mDiscoveredHubs.add(item.getUID());

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Runs on every find, so an SSID change since the last scan resets the list and
                // restarts discovery before this hub is merged.
                setChangedNetworkNameNHubList();
                // Each discovered hub is stamped with the current SSID, which connectToHub
                // compares with the session SSID.
                item.setSsid(mSession.getSsid());
                if ((mRemoteHubData != null) && mRemoteHubData.contains(item))
                {
                    // update stored remoteHubList with discovered info
                    HubInfo remoteHubInfo = mRemoteHubData.get(mRemoteHubData.indexOf(item));
                    item.copyInfo(remoteHubInfo);
                    synchronized (mAvailableHubData)
                    {
                        int index = mAvailableHubData.indexOf(item);
                        if (index > -1)
                        {
                            mAvailableHubData.set(index, item);
                        }
                    }
                    updateListView(item);
                }
                else
                {
                    synchronized (mAvailableHubData)
                    {
                        if (!mAvailableHubData.contains(item))
                        {
                            mAvailableHubData.add(item);
                            // Only a newly appended hub calls updateListView from this branch;
                            // replacing a listed unsaved hub does not.
                            updateListView(item);
                        }
                        else
                        {
                            int index = mAvailableHubData.indexOf(item);
                            if (index > -1)
                            {
                                mAvailableHubData.set(index, item);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * If discovery has already stopped on the error it is stopped explicitly and restarted after
     * about DISCOVERY_RETRY ms on a background thread; in every case the error is posted to the
     * remote log as a warning.
     */
    @Override
    public void onDiscoveryError(final String errorCode, final String message, final boolean isDiscoveryRunning)
    {
        Logger.debug("HubListActivity", "onDiscoveryError", "errorCode=" + errorCode + ";message=" + message);
        if (!isDiscoveryRunning)
        {
            stopDiscovery();
            startDiscoveryWithDelay();
        }
        Loggly.post(this, errorCode, message, null, "warning");
    }

    /*
     * Refreshes the list of available hubs and connects automatically to a
     * freshly set up hub or the last paired hub.
     */
    private void updateListView(final HubInfo item)
    {
        // Besides refreshing the list it runs the empty-list timeout check, and then at most one
        // auto-connect path: the pending setup hub first, otherwise the auto-login hub.
        Logger.debug("HubListActivity", "updateListView", "in");

        // During a connect the empty timer is reset and nothing else runs.
        if (isConnectionInProgress)
        {
            mNoHubStartTime = -1;
            return;
        }

        synchronized (mAvailableHubData)
        {
            if (mAvailableHubData.size() > 0)
            {
                hideSetupHint();
                mNoHubStartTime = -1;
                mHubListView.setVisibility(View.VISIBLE);
                mHubAdapter.notifyDataSetChanged();
            }
            else
            {
                // The empty timer starts at the first empty update and later empty updates do not
                // move it.
                if (mNoHubStartTime == -1)
                {
                    mNoHubStartTime = SystemClock.uptimeMillis();
                }
                mHubListView.setVisibility(View.GONE);
                showSetupHint();
            }
        }

        long currTime = SystemClock.uptimeMillis();
        // A start time ahead of the current uptime is pulled back to now, which restarts the
        // count.
        if (currTime < mNoHubStartTime)
        {
            mNoHubStartTime = currTime;
        }

        // Example: empty since uptime 10000 and now 40500 gives 30500 > 30000, so discovery stops
        // and help opens. An unset timer of -1 fails the > 0 test and skips this.
        if (mNoHubStartTime > 0 && (currTime - mNoHubStartTime) > DISCOVERY_TIMEOUT)
        {
            stopDiscovery();
            Loggly.post(this, "E0010", "Hub Discovery Timedout",
                        "No Hub found within a timeout period of 30000", "error");
            showHelp(true);
        }
        else
        {
            // A setup hub UID left by a browser setup flow takes priority over auto-login.
            String setupHubUID = mSession.getSetupHubUID();

            if (setupHubUID != null)
            {
                synchronized (mAvailableHubData)
                {
                    for (HubInfo newItem : mAvailableHubData)
                    {
                        String newItemUID = newItem.getUID();

                        // Once the setup hub is listed its stored UID is cleared, so this branch
                        // runs once; setup info held by the session is copied in and written to
                        // the database.
                        if (newItemUID.compareTo(setupHubUID) == 0)
                        {
                            mSession.setSetupHubUID(null);
                            newItem.setSsid(mSession.getSsid());
                            if (mSession.getSetupHubInfo() != null)
                            {
                                newItem.copyInfo(mSession.getSetupHubInfo());
                                DBManager.insertHubInfo(newItem);
                                mSession.setSetupHubInfo(null);
                            }

                            // Only a hub with setup complete is connected; a pending OAuth
                            // response is stored as the auth token first.
                            if (newItem.isSetupComplete())
                            {
                                String str = mSession.getOAuthResponse();

                                if (str != null)
                                {
                                    // Cleared before use so the response is applied only once.
                                    mSession.setOAuthResponse(null);
                                    setResponse(str);
                                }

                                connectToHub(SDKManager.getFactory().getHub(newItem),
                                             true,
                                             Utils.getLocalTransport(newItem.getFWVersion()));
                                // The loop stops after the first connect.
                                break;
                            }
                        }
                    }
                }
            }
            else if (isAutoLoginEnabled)
            {
                Logger.debug("HubListActivity", "updateListView", "AutoLogin is enabled. Checking for matching hub");
                HubInfo hub = null;
                synchronized (mAvailableHubData)
                {
                    // The DAO picks the hub to auto-connect from the current list; a connect also
                    // needs a last-paired record containing access_token and a matching SSID.
                    hub = CustomizationDao.identifyAutoConnectHub(mAvailableHubData);
                }
                if (hub != null)
                {
                    String lastPairedHub = mSession.getLastPairedHubInfo();
                    Logger.debug("HubListActivity", "updateListView", "lastPairedHub available=" + !TextUtils.isEmpty(lastPairedHub));
                    // The token check is a plain substring test on the stored JSON text.
                    if (TextUtils.isEmpty(lastPairedHub) || !lastPairedHub.contains("access_token"))
                    {
                        Logger.debug("HubListActivity", "updateListView", "no auth token and no auto connection");
                    }
                    else
                    {
                        Logger.debug("HubListActivity", "updateListView", "has auth token");
                        try
                        {
                            JsonObject obj = new JsonObject(lastPairedHub);
                            HubInfo lastHubInfo = new HubInfo(obj);
                            // copyInfo on the listed hub is given the parsed last-paired record;
                            // the SSID check below uses the record's SSID, not the listed hub's.
                            hub.copyInfo(lastHubInfo);
                            String currSsid = mSession.getSsid();
                            // Example: last paired on Home while now on Office gives no connect,
                            // and the user picks from the list.
                            if (currSsid != null && currSsid.equals(lastHubInfo.getSsid()))
                            {
                                connectToHub(SDKManager.getFactory().getHub(hub),
                                             true,
                                             Utils.getLocalTransport(hub.getFWVersion()));
                            }
                        }
                        catch (JsonException e)
                        {
                            Logger.error(getClass().getSimpleName(), "updateListView", "Unable to create JSONObject from last paired hub info", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the manager from the latest startDiscovery is stopped; before any start this only logs.
     */
    private void stopDiscovery()
    {
        Logger.info("HubListActivity", "stopDiscovery", "In");
        if (discoveryMgr != null)
        {
            discoveryMgr.stopDiscovery();
        }
    }

    /*
     * Connects to the given hub, or opens it in the browser when running in
     * preview mode against a production hub.
     */
    private synchronized void connectToHub(final IHub hub, final boolean isLastConnected, final int connectionType)
    {
        // Synchronized together with setupHub, so two callers cannot both pass the in-progress
        // check. In preview binary mode, a hub whose discovery server URI contains a specific
        // service host opens in the browser instead. Otherwise it marks a connect in progress,
        // stops discovery, sets the active hub, applies saved database info, and opens the
        // connecting screen or the change-network screen.
        Logger.info("HubListActivity", "connectToHub", "Connecting to hub - " + hub.getHubInfo().getName());
        final HubInfo hubInfo = hub.getHubInfo();

        String hubDiscoveryurl = hubInfo.getDiscoveryServerUri();

        // The application context is cast to Session here, whereas the rest of the class goes
        // through mSession.
        if (((Session) getApplicationContext()).getBinaryMode().equalsIgnoreCase("preview")
            && hubDiscoveryurl.contains("svcs.myharmony.com"))
        {
            launchBrowser(hub);
        }
        else
        {
            if (isConnectionInProgress)
            {
                Logger.debug("HubListActivity", "connectToHub", "Connection already in progress. Ignoring this request");
                return;
            }

            // Set before stopDiscovery so discovery callbacks arriving meanwhile do not restart
            // scanning or auto-connect.
            isConnectionInProgress = true;
            stopDiscovery();
            // Set before the SSID check because navigateChangeNetworkActivity reads the active
            // hub's SSID.
            mSession.setActiveHub(hub);
            HubInfo savedHubInfo;
            // Firmware 3.x hubs are looked up by UID and others by remote ID; the forget dialog
            // uses the same split.
            if (hubInfo.getFWVersion().startsWith("3."))
            {
                savedHubInfo = DBManager.get3xHubInfo(hubInfo.getUID());
            }
            else
            {
                savedHubInfo = DBManager.getHubInfo(hubInfo.getRemoteId());
            }

            if (savedHubInfo != null)
            {
                hubInfo.copyInfo(savedHubInfo);
            }

            // Example: with current SSID Home, a hub saved with SSID Home connects; with SSID
            // Office it connects only if getOohEnabled is true, otherwise the change-network
            // screen opens.
            if ((mSession.getSsid() != null && mSession.getSsid().equals(hubInfo.getSsid()))
                || hubInfo.getOohEnabled())
            {
                navigateConnectScreen(isLastConnected, connectionType);
            }
            else
            {
                // The connect flag is released because the change-network screen replaces this one
                // without a connect attempt.
                isConnectionInProgress = false;
                navigateChangeNetworkActivity();
            }
        }
    }

    /**
     * Opens the hub's settings in BrowserActivity with the preview parameters both as
     * setProperties JSON and in the URL, started for result with request code 1030; this activity
     * is not finished.
     */
    private void launchBrowser(final IHub hub)
    {
        Intent intent = new Intent(this, BrowserActivity.class);
        HubInfo hubInfo = hub.getHubInfo();
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("startScreen", "settings&preview");
        }
        catch (JSONException e)
        {}
        String navigateUrl = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&startScreen=settings&preview");

        intent.putExtra("setProperties", jObj.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key:SetupURL", navigateUrl);
        intent.putExtra("key:SetupHubName", hubInfo.getName());
        if (hubInfo.getAuthData() != null)
        {
            intent.putExtra("authDetails", hubInfo.getAuthData().toString());
        }
        startActivityForResult(intent, 1030);

    }

    /**
     * Registers this activity for the Connect event before launching ConnectingToHubActivity, so
     * the outcome reaches onComplete or onError. The extras carry the source class name, the
     * last-connected flag and the connection type; this screen stays open underneath.
     */
    private void navigateConnectScreen(final boolean isLastConnected, final int connectionType)
    {
        SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);
        Logger.info("HubListActivity", "connectToHub", "showing Connecting screen");

        Intent intent = new Intent(this, ConnectingToHubActivity.class);
        intent.putExtra("source", getClass().getSimpleName());
        intent.putExtra("is_last_connected_hub", isLastConnected);
        intent.putExtra("connection_type", connectionType);
        startActivity(intent);
    }

    /*
     * Starts the setup of a hub whose setup is not complete.
     */
    private synchronized void setupHub(final IHub hub)
    {
        // A hub with a non-blank account ID is connected through ConnectingToHubForSetupActivity
        // with the Connect observer registered, and onComplete then routes on isPartialConnect. A
        // hub without one goes straight to browser setup with isLoginRequired false, and this
        // screen finishes.
        Logger.info("HubListActivity", "setupHub", "restarting configuration of Hub -" + hub.getHubInfo().getName());

        if (isConnectionInProgress)
        {
            Logger.debug("HubListActivity", "setupHub", "Setup already in progress. Ignoring this request");
            return;
        }

        isConnectionInProgress = true;
        stopDiscovery();

        // An account ID made only of spaces counts as none, because it is trimmed before the
        // length check.
        if (hub.getHubInfo().getAccountId() != null && hub.getHubInfo().getAccountId().trim().length() > 0)
        {
            mSession.setActiveHub(hub);
            SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);
            Logger.info("HubListActivity", "setupHub", "showing Connecting screen");

            Intent intent = new Intent(this, ConnectingToHubForSetupActivity.class);
            startActivity(intent);
        }
        else
        {
            // No account on the hub, continue setup in the browser
            Logger.debug("HubListActivity", "setupHub", "Allow hub to setup");
            // Stored so updateListView can auto-connect this hub once discovery lists it with
            // setup complete.
            mSession.setSetupHubUID(hub.getHubInfo().getUID());
            Intent i = new Intent(this, BrowserActivity.class);
            String url = mSession.getURL(hub.getHubInfo().getHostAddress(), hub.getHubInfo().getName(), "");
            mSession.getSetupView(this).loadUrl(url);
            i.putExtra("key:SetupURL", url);
            i.putExtra("key:SetupHubName", hub.getHubInfo().getName());
            i.putExtra("isLoginRequired", false);
            if (hub.getHubInfo().getAuthData() != null)
            {
                i.putExtra("authDetails", hub.getHubInfo().getAuthData().toString());
            }
            startActivity(i);

            finish();
        }
    }

    /**
     * Waits up to DISCOVERY_RETRY on a new background thread, then restarts discovery if the
     * screen is still in view; startDiscovery then runs off the UI thread.
     */
    private void startDiscoveryWithDelay()
    {
        Thread tHandleMsg = new Thread()
        {

            @Override
            public void run()
            {
                // The thread name is changed for the wait and restored at the end.
                String name = Thread.currentThread().getName();
                Thread.currentThread().setName("Starting Discovery with Delay");

                long startTime = SystemClock.uptimeMillis();
                long duration = 0;
                // The loop waits while the screen is in view, sleeping for the rest of a
                // DISCOVERY_RETRY (3000 ms) window; a negative duration, meaning the clock went
                // backwards, also ends the wait. For example, if 1200 ms have passed, it sleeps
                // 1800 ms.
                while (isScreenInView)
                {
                    duration = SystemClock.uptimeMillis() - startTime;
                    if (duration < 0 || duration > DISCOVERY_RETRY)
                    {
                        break;
                    }
                    Utils.sleep(DISCOVERY_RETRY - duration);
                }

                // Discovery is restarted only if the screen is still in view after the wait;
                // startDiscovery then returns early unless the network is up and the app is in the
                // foreground.
                if (isScreenInView)
                {
                    startDiscovery();
                }

                Thread.currentThread().setName(name);
            }
        };
        tHandleMsg.start();
    }

    @Override
    public void onLeftCommandClick(final View v)
    {
        // The title bar's left command acts like the back key.
        onBackPressed();
    }

    @Override
    public void onRightCommandClick(final View v)
    {
        onHelp();
    }

    /**
     * Shows the down arrow and setup tip and hides the hub list container; hideSetupHint does the
     * exact reverse, and the two always switch all three views together.
     */
    private void showSetupHint()
    {
        mArrow.setVisibility(View.VISIBLE);
        mSetupHint.setVisibility(View.VISIBLE);
        mHubsContainer.setVisibility(View.GONE);
    }

    private void hideSetupHint()
    {
        mArrow.setVisibility(View.GONE);
        mSetupHint.setVisibility(View.GONE);
        mHubsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or null SSID forgets the network name, resets the list to the saved hubs, stops
     * discovery, shows the no-Wi-Fi text and, unless ooh hubs are stored, opens the no-Wi-Fi
     * screen. Any other SSID goes through setChangedNetworkNameNHubList, which restarts discovery
     * only when it differs from mNetworkName.
     */
    @Override
    public void onWifiChanged(final String newSsid)
    {
        if (TextUtils.isEmpty(newSsid))
        {
            // With the name nulled, the next non-empty SSID counts as a change even if it is the
            // same network as before.
            mNetworkName = null;
            synchronized (mAvailableHubData)
            {
                mAvailableHubData.clear();
                if (mRemoteHubData != null && mRemoteHubData.size() > 0)
                {
                    mAvailableHubData.addAll(mRemoteHubData);
                }
                if (null != mHubAdapter)
                {
                    mHubAdapter.notifyDataSetChanged();
                }
            }
            hideSetupHint();
            stopDiscovery();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mHubScanningTxt.setText(getString(R.string.HUBLIST_NoWifiNw));
                    // Sets the UI again from the current network state on the UI thread.
                    setChangedNetworkNameNHubList();
                    mSetup.setVisibility(View.GONE);
                }
            });

            checkAndLaunchTroubleshooting();
        }
        else
        {
            setChangedNetworkNameNHubList();
        }
    }

    /**
     * Leaves for the no-Wi-Fi screen and finishes only when no ooh hubs are stored; with stored
     * ones the list stays open.
     */
    private void checkAndLaunchTroubleshooting()
    {
        // Check for ooh hubs
        if (!DBManager.hasStoredOohHubs())
        {
            launchNoWifiActivity();
            finish();
        }
    }

    /**
     * Clears activities above an existing no-Wi-Fi screen in the task and passes timeout false;
     * each caller decides whether to finish this activity.
     */
    private void launchNoWifiActivity()
    {
        Intent helpIntent = new Intent(this, NoWiFiTroubleshootActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        helpIntent.putExtra("timeout", false);
        startActivity(helpIntent);
    }

    /**
     * Called back from the dev-mode channel dialog opened by verifyDevBuildAndShowSetup.
     */
    @Override
    public void onChannelSelected()
    {
        // Initializing the setup flow.
        showSetup();
    }

    /**
     * Adapter over the outer mAvailableHubData list; its reads and its clear take that list's
     * lock, matching the outer writers. Each row's connect and setup buttons carry the row
     * position as tag and call the outer onClick, and a long press offers to forget the hub.
     */
    private class HubAdapter extends ArrayAdapter<HubInfo>
    {

        private final LayoutInflater mInflater;
        private int mItemResourceId;
        private Context mCtx;

        public HubAdapter(final Context ctx, final int itemResourceId)
        {
            // The outer list is handed to ArrayAdapter as its storage, so changes made to it
            // elsewhere appear after notifyDataSetChanged.
            super(ctx, itemResourceId, mAvailableHubData);
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mItemResourceId = itemResourceId;
            mCtx = ctx;
            notifyDataSetChanged();
        }

        /**
         * Clears under the same lock the other writers use.
         */
        @Override
        public void clear()
        {
            synchronized (mAvailableHubData)
            {
                mAvailableHubData.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public HubInfo getItem(final int position)
        {
            HubInfo item;
            synchronized (mAvailableHubData)
            {
                // Positions at or past the end return null instead of throwing; onClick relies on
                // this to ignore taps on rows that no longer exist.
                item = mAvailableHubData.size() > position ? mAvailableHubData.get(position) : null;
            }
            return item;
        }

        @Override
        public int getCount()
        {
            int cnt;
            synchronized (mAvailableHubData)
            {
                cnt = mAvailableHubData != null ? mAvailableHubData.size() : 0;
            }
            return cnt;
        }

        @Override
        public View getView(final int position, View hubView, final ViewGroup parent)
        {
            if (hubView == null)
            {
                mInflater.inflate(mItemResourceId, null);
            }
            final HubInfo hubInfo = getItem(position);

            // A fresh row is inflated on each call, so its button tags and listeners always match
            // this position.
            View item = mInflater.inflate(mItemResourceId, null);

            item.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View v)
                {
                    // 3.x firmware hubs are forgotten by UID and others by remote ID; returning
                    // false leaves the long press unconsumed.
                    if (hubInfo.getFWVersion().startsWith("3."))
                    {
                        showForgetDialog(hubInfo.getUID(), hubInfo.getName(), true);
                    }
                    else
                    {
                        showForgetDialog(hubInfo.getRemoteId(), hubInfo.getName(), false);
                    }
                    return false;
                }
            });

            // The account column shows the email's local part: name@host shows name, and an email
            // with no @ is shown whole.
            String accountName = hubInfo.getEmail().split("@")[0];
            TextView txtVwHubName = (TextView) item.findViewById(R.id.HUBLIST_HubNameTxt);

            txtVwHubName.setText(hubInfo.getName());
            TextView txtVwAccountName = (TextView) item.findViewById(R.id.HUBLIST_AccountNameTxt);
            txtVwAccountName.setText(accountName);
            Button btnConnect = (Button) item.findViewById(R.id.HUBLIST_ConnectBtn);
            // Both buttons carry the position as tag; onClick parses it back with
            // Integer.parseInt.
            btnConnect.setTag(position);
            btnConnect.setOnClickListener((HubListActivity) mCtx);

            if (hubInfo.getConnectionType() == 102)
            {
                btnConnect.setCompoundDrawablesWithIntrinsicBounds(null, mCloudDrawable, null, null);
            }
            else
            {
                btnConnect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            Button btnSetup = (Button) item.findViewById(R.id.HUBLIST_SetupBtn);
            btnSetup.setTag(position);

            btnSetup.setOnClickListener((HubListActivity) mCtx);

            // Only one of the two buttons is made visible here, chosen by setup state; the other
            // keeps the visibility it has in the layout.
            if (hubInfo.isSetupComplete())
            {
                item.findViewById(R.id.HUBLIST_ConnectBtn).setVisibility(View.VISIBLE);
            }
            else
            {
                item.findViewById(R.id.HUBLIST_SetupBtn).setVisibility(View.VISIBLE);
            }
            return item;
        }

        /**
         * Returns early unless the id is already paired or exists as a UUID in the database. On
         * forget, if a row was deleted, it clears the active hub when the last-paired record has
         * the same uuid or remoteId, removes the hub from the saved and available lists, and then
         * chooses the next screen from what remains and the network state.
         */
        private void showForgetDialog(final String id, final String hubName, final boolean is3xFw)
        {
            if (null == id || !(DBManager.isAlreadyPaired(id) || DBManager.doesUuidExist(id)))
            {
                /*
                 * Doesn't corresponds to a hub in DB so ignoring. Though it
                 * should not be the case.
                 */
                return;
            }
            // A plain dialog without a title, using the forget_pairing layout with cancel and
            // forget buttons.
            final Dialog dialog = new Dialog(mCtx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.forget_pairing);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setText(mCtx.getString(R.string.HUBLIST_ForgetHubTitle, hubName));

            HarmonyButton btn = (HarmonyButton) dialog.findViewById(R.id.cancel);

            btn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });

            btn = (HarmonyButton) dialog.findViewById(R.id.forget);
            btn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(final View v)
                {
                    if (dialog.isShowing())
                    {
                        // The remote-ID table is tried first; the 3.x table is tried only when
                        // that deleted nothing, since || short-circuits.
                        if (DBManager.deleteHubInfo(id) > 0 || DBManager.delete3xHub(id) > 0)
                        {
                            String lastPairedHUb = mSession.getLastPairedHubInfo();
                            if (!TextUtils.isEmpty(lastPairedHUb))
                            {
                                try
                                {
                                    // Last-paired text that is not valid JSON throws and is
                                    // swallowed below, leaving the active hub as it is.
                                    JSONObject jsonHub = new JSONObject(lastPairedHUb);
                                    if (is3xFw)
                                    {
                                        if (jsonHub.has("uuid") && id.equals(jsonHub.getString("uuid")))
                                        {
                                            mSession.setActiveHub(null);
                                        }
                                    }
                                    else if (jsonHub.has("remoteId")
                                             && id.equals(jsonHub.getString("remoteId")))
                                    {
                                        mSession.setActiveHub(null);

                                    }
                                }
                                catch (Exception e)
                                {

                                }
                            }
                            synchronized (mAvailableHubData)
                            {
                                // The hub is looked up by its stored id; it is removed from both
                                // the saved list and the available list, so a later discovery
                                // rebuild does not bring it back from mRemoteHubData.
                                HubInfo hub = null;
                                for (HubInfo candidate : mAvailableHubData)
                                {
                                    if (id.equals(is3xFw ? candidate.getUID() : candidate.getRemoteId()))
                                    {
                                        hub = candidate;
                                        break;
                                    }
                                }
                                if (mRemoteHubData.contains(hub))
                                {
                                    mRemoteHubData.remove(hub);
                                }
                                mAvailableHubData.remove(hub);
                                HubAdapter.this.notifyDataSetChanged();
                                // An empty list outside network state 1 opens the no-Wi-Fi screen
                                // and finishes, and under network state 1 shows the setup hint. A
                                // non-empty list outside network state 1 goes through the ooh-hub
                                // check.
                                if (mAvailableHubData.size() == 0)
                                {
                                    if (1 != mSession.getNetworkState())
                                    {
                                        launchNoWifiActivity();
                                        dialog.dismiss();
                                        finish();
                                        return;

                                    }
                                    else
                                    {
                                        showSetupHint();
                                    }
                                }
                                else
                                {
                                    if (1 != mSession.getNetworkState())
                                    {
                                        dialog.dismiss();
                                        checkAndLaunchTroubleshooting();

                                        return;
                                    }
                                }
                            }

                        }
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

        }
    }

    /**
     * Reads the SSID of the session's active hub, so it must run after connectToHub has set that
     * hub; passes it to ChangeNetworkActivity and finishes.
     */
    private void navigateChangeNetworkActivity()
    {
        Intent intent = new Intent(this, ChangeNetworkActivity.class);
        intent.putExtra("hub_network", mSession.getActiveHub().getHubInfo().getSsid());
        intent.putExtra("nonSetupFlow", "nonSetupFlow");
        startActivity(intent);
        finish();
    }
    
    /**
     * Stores the OAuth response as the auth token with the second argument true; any exception is
     * printed only, and the connect that follows in updateListView still goes ahead.
     */
    private void setResponse(String response)
    {
         try
         {
             mSession.setAuthToken(response, true);
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
    }
}
