/*
 * Shows the WiFi networks the hub reports over Bluetooth and lets the user pick one. onCreateView
 * registers for the BTGetWiFiNetwork event and requests the list, and the rescan button repeats
 * that registration and request. onComplete unregisters, stores the result in a static list,
 * builds the adapter and sizes the list view so that it holds every row. Tapping a row stores the
 * network on the host and adds the password screen, while the other-network button adds the name
 * screen instead. The observer is also removed in onDestroyView.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

/**
 * Screen to choose the user's WiFi network via BT
 */
public class SetupChooseNetworkFragment extends BaseFragment {

    private static final String TAG = "SetupChooseNetworkFragment";

    /**
     * Static, so it is shared by every instance; it is assigned in onComplete and must be set
     * before getListHight or the adapter reads it.
     */
    public static ArrayList<WiFiNetwork> mNtwList;
    /**
     * The host activity, cast in onCreateView; a host that is not an ISetupParent throws
     * ClassCastException there.
     */
    ISetupParent iSetupParent;
    private ListView mNtwListView;
    private NetworkGridAdapter mNtwGridAdapter;

    /**
     * Open networks get an empty password before the network is handed to the host, so the
     * password screen always receives a non-null value for them.
     */
    private void connectToNetwork(WiFiNetwork wifiNetwork) {
        if (wifiNetwork.isOpen)
            wifiNetwork.password = "";
        iSetupParent.setNetwork(wifiNetwork);
        iSetupParent.addFragment(new SetupOtherNetworkPasswordFragment(), true, TAG);
    }

    /**
     * The height is (row height + divider height) × row count, with each dimension truncated to
     * int first. Example: with rows of 56 px and 1 px dividers, 3 networks give 57 × 3 = 171 px.
     * When the fragment is not added, the method returns the bare count.
     */
    private int getListHight() {
        //List row view height  + divider height
        if (isAdded()) {
            int nBuffer = (int) getResources().getDimension(R.dimen.STPCHOOSENW_ListRowHight) + (int) getResources().getDimension(R.dimen.COMMON_DividerHeight);
            return nBuffer * mNtwList.size();
        }
        return mNtwList.size();
    }

    /**
     * The cast assumes the list view sits in a RelativeLayout; the height is set to an exact pixel
     * value.
     */
    private void setHight(int hight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNtwListView.getLayoutParams();
        params.height = hight;
        mNtwListView.setLayoutParams(params);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    /**
     * Maps a numeric level string to one of five icons, using thresholds 200, 175, 150 and 125.
     * Example: "180" gives white3 and "124" gives white0. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int setWiFiIocn(String level) {
        int wLevel = Integer.valueOf(level);
        int levelRet;
        if (wLevel >= 200)
            levelRet = R.drawable.hs_icon_wifi_white4;
        else if (wLevel >= 175)
            levelRet = R.drawable.hs_icon_wifi_white3;
        else if (wLevel >= 150)
            levelRet = R.drawable.hs_icon_wifi_white2;
        else if (wLevel >= 125)
            levelRet = R.drawable.hs_icon_wifi_white1;
        else
            levelRet = R.drawable.hs_icon_wifi_white0;
        return levelRet;
    }

    @Override
    public void onComplete(SDKManager.EventType type, AsyncEventMessage msg) {
        // Results that arrive after detachment are dropped.
        if (!isAttachedToActivity) {
            Logger.debug(TAG, "onError", "isAttachedToActivity =" + isAttachedToActivity);
            return;
        }
        switch (type) {
            case BTGetWiFiNetwork:
                //sdk triggered event to get the list of network.
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
                mNtwList = (ArrayList<WiFiNetwork>) msg.getType("key:btReqResult");
                mNtwGridAdapter = new NetworkGridAdapter(getActivity(), mNtwList);
                // The height is set from the new list before the adapter is attached.
                setHight(getListHight());
                mNtwListView.setAdapter(mNtwGridAdapter);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.setup_choose_network, container, false);

        TitleBar tb = view.findViewById(R.id.header_menu);
        tb.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                .setTitle(R.string.STPCHOOSENW_Title)
                .setTitleColor(getResources().getColor(R.color.white))
                .setLeftIcon(R.drawable.arrow_back_white)
                .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                .build();

        iSetupParent = (ISetupParent) getActivity();

        mNtwListView = view.findViewById(R.id.STPCHOOSENW_ListView);
        // The list view does not act as a scroll container.
        mNtwListView.setScrollContainer(false);

        view.findViewById(R.id.STPCHOOSENW_OtherNWButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSetupParent.addFragment(new SetupOtherNetworkNameFragment(), true, TAG);
            }
        });

        //Register callback to get the list of discovered WiFi network
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);
        // The initial request passes false; the rescan button passes true.
        HubSetupManager.getWiFiNetworks(false);

        //On click event for Rescan button
        view.findViewById(R.id.STPCHOOSENW_RescanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //register callback action to get the list of discovered WiFi network after Rescan called.
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, SetupChooseNetworkFragment.this, true);
                HubSetupManager.getWiFiNetworks(true);
            }
        });
        //Assign called to connect to selected WiFi
        mNtwListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2,
                                    long arg3) {
                // The row's tag is the WiFiNetwork object that getView attached to it.
                WiFiNetwork wifiNet = (WiFiNetwork) v.getTag();
                connectToNetwork(wifiNet);
            }
        });

        //Block all touch events
        View.OnTouchListener blockTouches = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        view.setOnTouchListener(blockTouches);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
    }

    /**
     * Keeps its own reference to the list passed in; this field hides the static list of the outer
     * class.
     */
    public class NetworkGridAdapter extends BaseAdapter {

        private Context mCtx;
        ArrayList<WiFiNetwork> mNtwList;

        public NetworkGridAdapter(Context ctx, ArrayList<WiFiNetwork> list) {
            mCtx = ctx;
            mNtwList = list;

        }

        @Override
        public int getCount() {
            return mNtwList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNtwList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so item ids carry no meaning.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused.
            LayoutInflater layoutInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.setup_choose_network_items, null);
            WiFiNetwork wifiNet = mNtwList.get(position);
            TextView tw = v.findViewById(R.id.STPCHOOSENW_TextView);
            tw.setText(wifiNet.ssid);
            int vis = View.VISIBLE;
            if (wifiNet.isOpen) {
                // INVISIBLE hides the lock icon on open networks while keeping its space, so the
                // rows stay aligned.
                vis = View.INVISIBLE;
            }
            v.findViewById(R.id.STPCHOOSENW_Lock).setVisibility(vis);
            ((ImageView) v.findViewById(R.id.STPCHOOSENW_Level)).setImageResource(setWiFiIocn(wifiNet.signalStrength));
            // The network is tagged on the navigate view as well as on the row itself.
            v.findViewById(R.id.STPCHOOSENW_Navigate).setTag(wifiNet);
            v.setTag(wifiNet);
            return v;
        }

    }

}
