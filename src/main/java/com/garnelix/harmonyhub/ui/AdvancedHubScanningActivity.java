/*
 * Scans the phone's Wi-Fi subnet for hubs, lists them, and connects to the one the user picks. A
 * background IpScanning thread keeps the first three octets of the broadcast address and probes
 * last octets 2 through 254. For each reachable host it asks DiscoveryInfoTask for hub info, then
 * posts one message per address to mHandler. On the main thread, mHandler advances the progress
 * bar and appends found hubs to mPimntoHub, the list HubIPAdapter shows. Tapping Connect on a row
 * stops the scan and runs DiscoveryInfoTask asynchronously; its setHubInfo callback makes that hub
 * active and hands off to ConnectingToHubActivity, while setError shows a dialog.
 */
package com.garnelix.harmonyhub.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.DiscoveryInfoTask;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class AdvancedHubScanningActivity extends BaseActivity implements DiscoveryInfoTask.DiscoveryInfoListener {
    private static final String SOURCE = "From AdvancedHubScanningActivity";
    private ProgressBar mProgressBar;
    private TextView mScannedIPTxt;
    private Thread mThread;
    /**
     * Hubs found so far, in scan order, shared with HubIPAdapter and appended to only by mHandler
     * on the UI thread; Rescan replaces it with a new list instead of clearing it.
     */
    private ArrayList<IHub> mPimntoHub = new ArrayList<>();
    private HubIPAdapter mHubIPadapter;

    /**
     * Dotted address of the host being probed, written by the scan thread just before its hub info
     * is fetched.
     */
    private String mScanningIPAddress;
    /**
     * Hub chosen through Connect, set in setHubInfo and read by connectToHub for the attributes
     * and the transport extra.
     */
    private HubInfo mHubInfo;

    @Override
    public void onCreate(Bundle b) {
        // Cleared before super.onCreate runs, so the value is already in place during the base
        // class's setup.
        mShowMenu = false;
        super.onCreate(b);
        setContentView(R.layout.advanced_hub_scanning);
        if (getTitleBar() != null) {
            getTitleBar()
                    .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.ADVSCAN_Title)
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .build();
        }
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
        // When the base class has flagged an abort, the screen stops after styling: no observers
        // are registered and no scan starts.
        if (mShouldAbort) return;
        SDKManager.registerAsyncObserver(SDKManager.EventType.IPConnect, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.IPScann, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.Disconnect, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.ADVSCAN_progressBar);
        mScannedIPTxt = (TextView) findViewById(R.id.ADVSCAN_ScannedTextView);
        final TextView networkName = (TextView) findViewById(R.id.ADVSCAN_SSIDTextView);
        // Progress runs in units of 100 per address, so address n sets 100*n; e.g. address 127
        // gives 12700 of 25400, half the bar.
        mProgressBar.setMax(100 * 254);
        // The scan starts before the adapter exists; this works because results arrive as mHandler
        // messages, which the main thread handles only after onCreate returns.
        startScanning();
        mScannedIPTxt.setText(getString(R.string.ADVSCAN_Scanned, "1/254"));
        // Android reports this placeholder when the network name is unavailable, and the label is
        // hidden rather than showing it.
        if (mSession.getSsid().equalsIgnoreCase("<unknown SSID>")) {
            networkName.setVisibility(View.INVISIBLE);
        } else {
            networkName.setText(mSession.getSsid());
        }
        mHubIPadapter = new HubIPAdapter(AdvancedHubScanningActivity.this, mPimntoHub);
        ListView lv = (ListView) findViewById(R.id.IPHUB_ListView);
        setbackgroundTransparent(R.id.ADVSCAN_InnerLayout);
        lv.setAdapter(mHubIPadapter);
        findViewById(R.id.ADVSCAN_RescanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkName.setText(mSession.getSsid());
                // The old thread is only flagged to stop; the new one starts at once with its own
                // loop from address 2.
                stopScanning();
                startScanning();
                // The adapter is given the new empty list so rows from the previous scan are no
                // longer counted.
                mPimntoHub = new ArrayList<IHub>();
                mHubIPadapter.setHubList(mPimntoHub);
            }
        });
        findViewById(R.id.HUBIP_EnterIPBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for manual entry stops the scan and hides the bar, and this screen
                // closes so the back stack skips it.
                stopScanning();
                mProgressBar.setVisibility(View.GONE);
                Intent intent = new Intent(AdvancedHubScanningActivity.this, HubIPManualActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * This runs on the main thread. The scan thread only posts progress and found hubs; the list
     * and adapter are updated here because views may only be touched from the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is the probed last octet, 2 to 254, so the text reads e.g. "37/254".
            mProgressBar.setProgress(100 * msg.arg1);
            mScannedIPTxt.setText(getString(R.string.ADVSCAN_Scanned, msg.arg1 + "/254"));
            // arg2 == 1 means the probe of address arg1 found a hub, which obj carries.
            if (msg.arg2 == 1 && msg.obj != null) {
                mPimntoHub.add((IHub) msg.obj);
                mHubIPadapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each call creates and starts a fresh IpScanning thread; callers that restart a scan call
     * stopScanning first, as the Rescan button does.
     */
    public void startScanning() {
        mThread = new IpScanning();
        mThread.start();
    }

    /**
     * Only sets the running thread's stop flag and returns without waiting; the thread finishes
     * and reports the address it is probing before the loop check ends it.
     */
    public void stopScanning() {
        if (mThread != null) {
            ((IpScanning) mThread).shutdown();
        }

    }

    public class IpScanning extends Thread {
        /**
         * Stop flag checked before each address, set by shutdown from the UI thread.
         */
        private boolean isInterrupted;

        private IpScanning() {
        }

        private void shutdown() {
            isInterrupted = true;
        }

        @Override
        public void run() {
            try {
                // Only the last byte of this array is overwritten per probe, so every probed
                // address shares the broadcast address's first three octets.
                byte[] ipbytes = getBroadcastAddress().getAddress();
                DiscoveryInfoTask task = new DiscoveryInfoTask();

                // At most 253 addresses are probed; each silent one can take the full 4000 ms
                // timeout, so a scan of only silent addresses runs about 1012 seconds.
                for (int ip = 2; ip <= 254 && !isInterrupted; ip++) {
                    // addresses are skipped while the network is unavailable
                    if (!mSession.isNetworkAvailable())
                        continue;
                    ipbytes[3] = (byte) ip;
                    InetAddress tempAddr = InetAddress.getByAddress(ipbytes);

                    HubInfo info = null;
                    IHub hub = null;
                    boolean hostReachableOrFancy = tempAddr.isReachable(4000);
                    if (hostReachableOrFancy) {
                        mScanningIPAddress = tempAddr.toString().replace("/", "");
                        // A failure while fetching info or building the hub is swallowed and
                        // leaves hub null, so the loop moves on to the next address.
                        try {
                            info = task.getHubInfo(mScanningIPAddress);
                            Log.e("AdvancedHubScan", "HubInfo: " + info);
                            if (info != null) {
                                // The hub is handed to the UI thread in the posted message, which
                                // adds it to the list the adapter reads.
                                hub = SDKFactory.getInstance().getHub(info);
                            }
                        } catch (Exception ex) {
                            //ignore
                        }
                    }
                    // One message is posted for every probed address, hub or not, so the bar
                    // advances across empty addresses; addresses skipped while the network is down
                    // post nothing.
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = ip;
                    msg.obj = hub;
                    // arg2 follows info, not hub: if getHub failed after info arrived, arg2 is 1
                    // with a null obj, and the handler's null check keeps it out of the list.
                    if (info != null) {
                        msg.arg2 = 1;
                    } else {
                        msg.arg2 = 0;
                    }
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // Any exception reaching here ends the whole scan, so later addresses are not
                // probed.
                e.printStackTrace();
            }
        }
    }

    /**
     * List adapter over the found hubs; it reads whichever list was last set and does not notify
     * the view itself when that list changes.
     */
    public class HubIPAdapter extends BaseAdapter {
        private Context mCtx;
        ArrayList<IHub> pimntoHub;

        public HubIPAdapter(Context cxt, ArrayList<IHub> hublist) {
            mCtx = cxt;
            pimntoHub = hublist;
        }

        @Override
        public int getCount() {
            return pimntoHub.size();
        }

        @Override
        public Object getItem(int i) {
            return pimntoHub.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell hubs apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) mCtx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.hublist_items;
            // A new row is inflated on every call; the recycled view passed in is not reused.
            View hub_row = inflater.inflate(layout, null);
            final HubInfo hubInfo = pimntoHub.get(i).getHubInfo();
            TextView titleTxt = (TextView) hub_row.findViewById(R.id.HUBLIST_HubNameTxt);
            titleTxt.setText(hubInfo.getHostAddress());
            TextView accountTxt = (TextView) hub_row.findViewById(R.id.HUBLIST_AccountNameTxt);
            if (hubInfo.getName() != null) {
                accountTxt.setText(hubInfo.getName());
            }
            final TextView connect = (TextView) hub_row.findViewById(R.id.HUBLIST_Connect);
            // Connect is only made visible for hubs whose setup is complete; otherwise the
            // layout's default visibility applies.
            if (hubInfo.isSetupComplete()) {
                connect.setVisibility(View.VISIBLE);
            }
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled right away so repeated taps do not start several discovery tasks.
                    connect.setClickable(false);
                    stopScanning();
                    mProgressBar.setVisibility(View.GONE);
                    // Discovery runs again for the chosen host, and the result arrives through
                    // setHubInfo or setError.
                    getDiscoveryInfo(hubInfo.getHostAddress());
                }
            });
            return hub_row;
        }

        public void setHubList(ArrayList<IHub> hubList) {
            pimntoHub = hubList;
        }
    }

    /**
     * Computes the subnet broadcast address from DHCP data and returns null when no DHCP info is
     * available.
     */
    private InetAddress getBroadcastAddress() throws UnknownHostException {
        WifiManager wifi = (WifiManager) SDKManager.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    /**
     * The lookup runs asynchronously and reports back to this activity through the
     * DiscoveryInfoListener callbacks.
     */
    private void getDiscoveryInfo(String hostAddress) {
        DiscoveryInfoTask task = new DiscoveryInfoTask();
        task.setListener(this);
        task.execute(hostAddress);
    }

    /**
     * The passed message is not shown; the user always sees the generic unable-to-connect text,
     * and no dialog appears once the activity is finishing.
     */
    @Override
    public void setError(String message) {
        String defaultMsg = getString(R.string.HUBIP_UnableConnect);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(defaultMsg);
        alertDialog.setPositiveButton(R.string.COMMON_OK_BTN, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        if (!isFinishing()) {
            alertDialog.create().show();
        }

    }

    /**
     * Success callback of the Connect lookup: the hub becomes the session's active hub before the
     * hand-off.
     */
    @Override
    public void setHubInfo(HubInfo hubInfo) {
        mHubInfo = hubInfo;
        mSession.setActiveHub(SDKFactory
                .getInstance().getHub(mHubInfo));
        connectToHub();
    }

    /**
     * Swaps the scan-time observers for the Connect event, records a manual-connect event, then
     * opens the connecting screen and closes this one. Account id and email are added only when
     * non-null, and failures building the attributes or sending the event are ignored so the
     * hand-off still happens.
     */
    private void connectToHub() {

        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.IPConnect, this);
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.IPScann, this);
        SDKManager.registerAsyncObserver(
                SDKManager.EventType.Connect, this, true);
        HashMap<String, String> attributeList = new HashMap<String, String>();
        try {
            attributeList.put("mobile_id", mSession.getUniqueID());
            if (mHubInfo.getAccountId() != null) {
                attributeList.put("account_id", mHubInfo.getAccountId());
            }
            if (mHubInfo.getEmail() != null) {
                attributeList.put("account_name", mHubInfo.getEmail());
            }
        } catch (Exception e) {
        }
        try {
            mSession.sendEventsForManualConnect(mHubInfo, attributeList, SOURCE);
        } catch (Exception e) {
        }
        Logger.info("AdvancedHubScanningActivity", "connectToHub", "showing Connecting screen");

        Intent intent = new Intent(this, ConnectingToHubActivity.class);
        intent.putExtra("source", this.getClass().getSimpleName());
        // The transport passed on is chosen from the hub's firmware version.
        intent.putExtra("connection_type", Utils.getLocalTransport(mHubInfo.getFWVersion()));
        intent.putExtra("has_connection", false);
        intent.putExtra("ooh_connection",true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops any running scan and removes the three observers registered in onCreate.
        super.onDestroy();
        stopScanning();
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.IPConnect, this);
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.IPScann, this);
        SDKManager.unRegisterAsyncObserver(
                SDKManager.EventType.Disconnect, this);

    }

    /**
     * Supplies no creation extras to view model factories.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
