/*
 * Lists the configured home-entertainment devices with an icon and name under a fixed header row.
 * When the arguments' source is "gesture", a footer button is added below them that ends the
 * activity with empty action extras. Tapping a device opens DeviceCommandsFragment for its id in
 * the activity's fragment container. Any result returned to this fragment is passed on to the
 * activity as RESULT_OK, and the activity then finishes.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHEDevice;

import java.util.ArrayList;

public class DeviceListFragment extends BaseFragment
{
	private ListView mDeviceList;
	/**
	 * Copy of the config manager's devices taken in onCreateView; the adapter and the click
	 * handler both index into it.
	 */
	private ArrayList<IHEDevice> mDevices;
	private TextView DEVLIST_header=null;
	private static final int GET_CUSTOM_CMD=1;

	private View mView;
	
	/**
	 * Adapter over mDevices that inflates the row layout given to it; getItem and getItemId return
	 * placeholders, so the click handler works from the position alone.
	 */
	public class DeviceListAdapter extends BaseAdapter
	{
		Context mContext;
		int    mDeviceListItems;
		
		public DeviceListAdapter(Context context,int deviceListItems)
		{
			mContext = context;
			mDeviceListItems=deviceListItems;
		}
		
		@Override
		public int getCount()
		{
			return mDevices.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Reuses convertView when one is given, otherwise inflates a new row with no parent; the
		 * icon comes from getIconResourceIDbyDeviceType.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			TextView deviceName = null;;
			ImageView mDeviceImage;
			IHEDevice device = mDevices.get(position);
			
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null)
			{
				view = new View(mContext);
				view = mInflater.inflate(mDeviceListItems, null );
			}
			else
			{
				view = convertView;
			}
							
			deviceName= (TextView)view.findViewById(R.id.DEVLIST_DisplayName);
			mDeviceImage = (ImageView) view.findViewById(R.id.DEVLIST_Image);
			
			int id = getIconResourceIDbyDeviceType(device);
			mDeviceImage.setImageResource(id);
			deviceName.setText(device.getName());
									
			return view;
		}
		
	}
	
	/**
	 * A case-insensitive model-name match wins first, so "xbox one" gives icon_xboxone; otherwise
	 * the device type decides, with AVSwitch sharing the DVD icon. An unmatched type keeps
	 * icon_other unless the icon string equals "50", which gives the camera icon. The model number
	 * must not be null.
	 */
	private static int getIconResourceIDbyDeviceType(IHEDevice device)
	{
		int id = R.drawable.icon_other;
		String icon = device.getIcon();
		String modelName = device.getModelNumber();
		if(modelName.equalsIgnoreCase("Xbox One"))
			id = R.drawable.icon_xboxone;
		else if(modelName.equalsIgnoreCase("PlayStation 4"))
			id = R.drawable.icon_ps4;
		else if(modelName.equalsIgnoreCase("PlayStation 3"))
			id = R.drawable.icon_ps3;
		else if(modelName.equalsIgnoreCase("Xbox 360"))
			id = R.drawable.icon_xbox360;
		else if(modelName.equalsIgnoreCase("XBOX"))
			id = R.drawable.icon_xbox;
		else
		{	
			
			switch(device.getDeviceType())
			{
			case TV:
				id = R.drawable.icon_tv;
				break;
			case AVR:
				id = R.drawable.icon_avr;
				break;
			case Camera:
				id = R.drawable.icon_tvcam;
				break;
			case DVD:
				id = R.drawable.icon_dvd;
				break;
			case AVSwitch:
				id = R.drawable.icon_dvd;
				break;
			case STB:
				id = R.drawable.icon_stb;
				break;
			case Projector:
				id = R.drawable.icon_projector;
				break;
			case GameConsole:
				id = R.drawable.icon_game;
				break;			
			case HomeAppliance:
				id = R.drawable.icon_home_automation;
				break;
			case Laptop:
				id = R.drawable.icon_laptop;
				break;
			case PC:
				id = R.drawable.icon_computer;
				break;
	
			default:
				if(("50").equals(icon)){
					id = R.drawable.icon_tvcam;
				}
				break;
			}
		}
		
		return id;		
	}
	
	/**
	 * Adds on top of this fragment rather than replacing it. Only phones push the transaction to
	 * the back stack, so Back returns here; tablets do not.
	 */
	private void addFragment(Fragment fragment) 
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (!mSession.isTablet()) {
			fragmentTransaction.addToBackStack(null);
		}
		int fragmentContainerId = R.id.fragment_container;
		fragmentTransaction.add(fragmentContainerId, fragment, null);
		fragmentTransaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.devicelist, container, false);
		mSession  = (Session) getActivity().getApplication();

		mDeviceList = (ListView) mView.findViewById(R.id.DEVLIST_List);

		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mListHeader = mInflater.inflate(R.layout.device_list_header , null, false);
		mDeviceList.addHeaderView(mListHeader);
		DEVLIST_header = (TextView) mListHeader.findViewById(R.id.DEVLIST_header);
		DEVLIST_header.setText(R.string.DEVLIST_subtitle);
		
		String mSource = null; 
		// An arguments bundle is required; the "source" key is optional.
		Bundle bundle = getArguments();
		if(bundle.containsKey("source")) {
			mSource = bundle.getString("source");
		}
		if(mSource != null && "gesture".equals(mSource)) {
			View mGestureFooter = mInflater.inflate(R.layout.clear_gesture , null, false);
			mDeviceList.addFooterView(mGestureFooter);
			Button clearGesture = (Button) mGestureFooter.findViewById(R.id.clear_gesture);
			clearGesture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the gesture by returning RESULT_OK with empty action, label, name and
					// display label.
					Intent data = new Intent();
					data.putExtra("action", "");
					data.putExtra("label","");
					data.putExtra("name", "");
					data.putExtra("displabel", "");
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			});
		}
		
		mDevices = new ArrayList<IHEDevice>(mSession.getConfigManager().getHEDevices());
	
		DeviceListAdapter deviceListAdapter = new DeviceListAdapter(getActivity(),R.layout.devicelist_items);
		mDeviceList.setAdapter(deviceListAdapter);
		
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the header and size+1 is the gesture footer, so device rows are
				// offset by one: position 3 selects mDevices.get(2).
				if ((position == 0) || (position == mDevices.size() + 1)) {
					// Header and footer rows
				} 
				else 
				{
					IHEDevice selectedDevice= mDevices.get(position-1);

					Bundle bundle = new Bundle();
					bundle.putString("deviceId", selectedDevice.getId());

					Fragment deviceCommandsFragment = new DeviceCommandsFragment();
					deviceCommandsFragment.setArguments(bundle);

					addFragment(deviceCommandsFragment);
				}
			}
		});
		
		return mView;
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
}
