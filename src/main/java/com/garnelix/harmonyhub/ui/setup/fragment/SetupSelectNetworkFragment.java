/*
 * Lists the Wi-Fi networks returned by the SDK's asynchronous BTGetWiFiNetwork event, and lets the
 * user pick one or choose an extra "other network" footer row. onCreateView registers this
 * fragment as an observer and requests the list. Rescan removes the footer, registers again and
 * requests a new list behind a non-cancelable progress dialog. onComplete unregisters, stores the
 * result in a static list, rebuilds the adapter and footer, and closes the dialog; onError only
 * closes the dialog. Picking a row passes that network to the host and opens the password screen.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.widget.FastSetupTitleBar;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupSelectNetworkFragment extends BaseFragment {
    private final static String TAG = SetupSelectNetworkFragment.class.getSimpleName();
    private NetworkGridAdapter mNtwGridAdapter;
    /**
     * Static, so the last received list is shared by all instances and is replaced by each result.
     * The adapter keeps its own field with the same name.
     */
    public static ArrayList<WiFiNetwork> mNtwList;
	ISetupParent iSetupParent;

    private TransparentProgressDialog mProgDialog;

    private ListView mNtwListView;
    private View footerView;
    private FastSetupTitleBar titlebar;

    /**
     * Open networks have any stored password cleared to an empty string before the host receives
     * them.
     */
    private void connectToNetwork(WiFiNetwork ntw) {
        if (ntw.isOpen) {
            ntw.password = "";
        }
        iSetupParent.setNetwork(ntw);
        iSetupParent.addFragment(new SetupOtherNetworkPasswordFragment(), true, TAG);
    }
    
    @Override
	public void onDestroyView() {
    	super.onDestroyView();    	
    	// Stops BTGetWiFiNetwork callbacks once the views they would update are gone.
    	SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
		View view = inflater.inflate(R.layout.setup_select_wifi_network, container, false);
        TitleBar titleBar = (TitleBar)view.findViewById(R.id.header_menu);
        titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
        	.setTitle(R.string.STPCHOOSENW_Title)
        		.setTitleColor(getResources().getColor(R.color.white))
        			.setLeftIcon(R.drawable.arrow_back_white)
        				.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
        				.build();
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
        iSetupParent = (ISetupParent)getActivity();

        mNtwListView = (ListView) view.findViewById(R.id.STPCHOOSENW_ListView); 
        // Marks the list as not being a scroll container, which the window uses when deciding
        // whether to resize or pan for the soft keyboard.
        mNtwListView.setScrollContainer(false);
        
		// Registered before the request is sent, so a fast reply still reaches onComplete. The
		// first load passes false to getWiFiNetworks, and Rescan passes true.
		SDKManager.registerAsyncObserver(EventType.BTGetWiFiNetwork, this, true);
		HubSetupManager.getWiFiNetworks(false);

        final View rescanButton = view.findViewById(R.id.STPCHOOSENW_RescanButton);
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// onComplete adds a fresh footer each time. Without this removal, each rescan
            	// would stack another "other network" row.
            	mNtwListView.removeFooterView(footerView);
        		// Registering again is needed because onComplete unregisters after every result.
        		SDKManager.registerAsyncObserver(EventType.BTGetWiFiNetwork, SetupSelectNetworkFragment.this, true);
            	HubSetupManager.getWiFiNetworks(true);
				mProgDialog = new TransparentProgressDialog(getActivity());
				mProgDialog.setProgressTitle(R.string.select_ntwk_rescan_hint);
                // Not cancelable, so only onComplete or onError closes it.
                mProgDialog.setCancelable(false);
                mProgDialog.show();
            }
        });

        mNtwListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                  
                // The network comes from the tag that getView put on the row.
                WiFiNetwork ntw = (WiFiNetwork) view.getTag();
                connectToNetwork(ntw);
            }
        });
        
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        //Handle backkey pressed
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.setOnKeyListener(new View.OnKeyListener() {         
        	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {                
        		if( (event.getAction() == KeyEvent.ACTION_DOWN) && 
    				(keyCode == KeyEvent.KEYCODE_BACK) )
    			{
        			iSetupParent.popBackStack();
        			return true;
        		}
        		return false;
        	}
        });
        
        return view;
    }

    /**
     * Builds one row per network, showing its ssid. Each call inflates a new row and ignores
     * convertView. The row is tagged with its WiFiNetwork so the item click listener can read it
     * back.
     */
    public class NetworkGridAdapter extends BaseAdapter {
        private Context mCtx;
        ArrayList<WiFiNetwork> mNtwList;
        public NetworkGridAdapter(Context ctx, ArrayList<WiFiNetwork> ntwList) {
            mCtx = ctx;
            mNtwList = ntwList;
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
            // Every row reports id 0, so rows are identified by position and tag.
            return 0;
        }        
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ntwTilebtn = inflater.inflate(R.layout.setup_select_network_items, null);   
            WiFiNetwork ntw = mNtwList.get(position);
            ((TextView)ntwTilebtn.findViewById(R.id.STPCHOOSENW_TextView)).setText(ntw.ssid);
            ntwTilebtn.setTag(ntw);
            return ntwTilebtn;
        }
    }

    @Override
	public void onComplete(EventType eventType, AsyncEventMessage message) {
    	// isAttachedToActivity comes from BaseFragment. A result that arrives after detach is only
    	// logged, because getActivity() would be needed below.
    	if (!isAttachedToActivity) {
    		Logger.debug(TAG, "onComplete", "isAttachedToActivity =" + isAttachedToActivity);
    		return;
    	}
    	switch (eventType) {
		case BTGetWiFiNetwork:
			// Only the first result per registration is handled; Rescan registers again before
			// asking for more.
			SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
			// The list is read from "key:btReqResult" with an unchecked cast to ArrayList.
			mNtwList = (ArrayList<WiFiNetwork>) message.getType("key:btReqResult");
			mNtwGridAdapter = new NetworkGridAdapter(getActivity(), mNtwList);
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            footerView = inflater.inflate(R.layout.setup_select_network_items, null, false);
            // The footer is added before setAdapter. On older Android versions, addFooterView had
            // to precede setAdapter. The list then shows the footer after the last network.
            mNtwListView.addFooterView(footerView);
            TextView textView = (TextView)footerView.findViewById(R.id.STPCHOOSENW_TextView);
            textView.setText(R.string.STPCURNW_OtherNetwork);
            // The footer has its own click listener, which adds SetupOtherNetworkFragment instead
            // of reading a tagged network.
            footerView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				iSetupParent.addFragment(new SetupOtherNetworkFragment(), true, TAG);
    			}
	        });
			mNtwListView.setAdapter(mNtwGridAdapter);            
            // A dialog exists only after a rescan; the first load has none, so both the null and
            // isShowing checks are needed.
            if (null != mProgDialog && mProgDialog.isShowing()) {
                mProgDialog.dismiss();
            }
			break;
		default:
			break;
		}
    }
    
    @Override
    public void onError(EventType eventType, AsyncEventMessage message) {
    	// Calls super first, then only closes the dialog. The observer stays registered here until
    	// a later result or onDestroyView removes it.
    	super.onError(eventType, message);
    	switch (eventType) {
		case BTGetWiFiNetwork:
            if (null != mProgDialog && mProgDialog.isShowing()) {
                mProgDialog.dismiss();
            }
			break;
		default:
			break;
		}
    }

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}
}
