/*
 * Builds a help panel that lists the active hub's devices with power and input buttons for putting
 * each device back into the expected state. initView inflates the layout, reads the Session from
 * the application context and then calls updateDeviceState, so it must run before
 * updateDeviceState, hideTitleBar or getView. updateDeviceState collects FixIt entries from the
 * running activity, or from activity "-1" when nothing runs. It orders them by the config
 * manager's device order, swaps in zone entries and hands the list to FixItAdapter. Each row's
 * buttons carry their row position as a tag, which onClick reads back to send the matching fix-it
 * command to the hub and log an analytics event.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FixItDeviceView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
	private Context mContext;
	private Session mSession;
	private GridView mFixitList;
	private FixItAdapter mFixItAdapter;
	/**
	 * Root returned by the inflater; stays null until initView runs.
	 */
	private View view;
	private static final String POWER_ON = "on";
	private static final String POWER_OFF = "off";
	
	public FixItDeviceView(Context context) {
		super(context);
		mContext = context;
		
	}

	public View initView(ViewGroup parent){
		
		// With a non-null root, inflate attaches the layout and returns that root, so view is the
		// parent (or this view) rather than the layout itself; the findViewById lookups below
		// search its children.
		view = LayoutInflater.from(mContext).inflate(R.layout.fixit_devices, parent == null ? this : parent);
		AnalyticEventManager.postActivityAnalyticEvent("help start");
		
		RelativeLayout closeButton = (RelativeLayout) view.findViewById(R.id.TITLE_MenuClose);
		if(closeButton != null)
			closeButton.setVisibility(View.VISIBLE);
		
		ImageView backButton = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
		if(backButton != null)
			backButton.setVisibility(View.VISIBLE);
		
		view.setOnTouchListener(this);
		// Assumes the application object is a Session.
		mSession = (Session) mContext.getApplicationContext();
		mFixitList = (GridView) view.findViewById(R.id.FIXIT_GridView);
		TextView textView = (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
		IHub activeHub = mSession.getActiveHub();
		
		// With an activity running, its name is put into the help title; otherwise the general fix
		// title is shown.
		String title = activeHub.getCurrentActivity() != null ?
						mContext.getString(R.string.MENU_Help, activeHub.getCurrentActivity().getName()) :
						mContext.getString(R.string.MENU_Fix);
				
		textView.setText(title);
		updateDeviceState();

		return view;
	}
	
	public void hideTitleBar(){
		RelativeLayout headerMenuControlRL = (RelativeLayout) view.findViewById(R.id.header_menu);
		headerMenuControlRL.setVisibility(View.GONE);
	}
	
	public class FixItAdapter extends BaseAdapter{

		ArrayList<FixIt> mFixItList = new ArrayList<FixIt>();
		IHub mActiveHub;
		LayoutInflater mInflater;
		Context context;
		/**
		 * Layout resource inflated for each grid row.
		 */
		int mfixitDevicesItems;
		
		public FixItAdapter(int mfixitDevicesItems, ArrayList<FixIt> list, Context context){
			this.mFixItList = list;
			this.mfixitDevicesItems = mfixitDevicesItems;
			// The hub is read once here; updateDeviceState builds a fresh adapter on each refresh.
			this.mActiveHub = mSession.getActiveHub();
			this.context = context;
			mInflater = (LayoutInflater) context
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mFixItList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFixItList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by the position stored in the button
			// tags instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			FixIt fixItDevice = mFixItList.get(position);
			
			if(itemView == null){
				// A recycled convertView keeps the previous row's state, so every branch below
				// resets weights, visibility, tags and listeners.
				itemView =   mInflater.inflate(mfixitDevicesItems, null);
			}
			
			TextView deviceNameTxt = (TextView) itemView.findViewById(R.id.FIXIT_DeviceInfo);
			Button power = (Button) itemView.findViewById(R.id.FIXIT_PowerBtn);
			Button input = (Button) itemView.findViewById(R.id.FIXIT_InputBtn);
			
			IHEDevice device = null;
			if (mActiveHub.getConfigManager() != null)
				device = mActiveHub.getConfigManager().getHEDeviceFromId(fixItDevice.getDeviceID());
			
			if(device != null)
			  deviceNameTxt.setText(device.getName());
			
			String powerValue = fixItDevice.getPowerValue();
			String inputValue = fixItDevice.getInput();
			
			LinearLayout.LayoutParams power_LayoutParams = (LinearLayout.LayoutParams) power.getLayoutParams();
			LinearLayout.LayoutParams input_LayoutParams = (LinearLayout.LayoutParams) input.getLayoutParams();
			
			// With an input, power and input split the row 5 to 5; without one, power takes all 10
			// and input gets 0.
			if(inputValue != null && inputValue.length()> 0 ){
				power_LayoutParams.weight = 5;
				input_LayoutParams.weight = 5;
			}else{
				power_LayoutParams.weight = 10;
				input_LayoutParams.weight = 0;
			}
			
			input.setLayoutParams(input_LayoutParams);
			power.setLayoutParams(power_LayoutParams);
			
			// equalsIgnoreCase returns false for a null argument, so a missing power value hides
			// the button.
			if(POWER_ON.equalsIgnoreCase(powerValue) ||
					POWER_OFF.equalsIgnoreCase(powerValue) ){
				power.setText(R.string.FIXIT_Power);
				power.setVisibility(View.VISIBLE);
				// onClick parses this position back to find the FixIt for the pressed button.
				power.setTag(position);
			}else{
				power.setVisibility(View.GONE);
			}
			
			power.setOnClickListener(FixItDeviceView.this);
			
			if(inputValue != null && inputValue.length()>0){
				input.setText(inputValue);
				input.setVisibility(View.VISIBLE);
				input.setTag(position);
			}else{
				input.setVisibility(View.GONE);
			}
			
			input.setOnClickListener(FixItDeviceView.this);
			
			return itemView;
		}
		
	}
	public void updateDeviceState(){
		
		ArrayList<FixIt> alFixIt = new ArrayList<FixIt>();
		TextView txtWelcome = (TextView) view.findViewById(R.id.FIXIT_WelcomeTxt);
		
		// Three cases: nothing running (the "-1" activity's power entries), a normal activity (its
		// own entries), or a current activity whose id is "-1".
		if (mSession.getActiveHub().getCurrentActivity() == null) {
			//All Off Mode
			txtWelcome.setText(R.string.FIXIT_OffWelcomeTxt);
			alFixIt = new ArrayList<FixIt>();
			
			if(mSession.getActiveHub().getConfigManager() != null){
				IHarmonyActivity activity = mSession.getActiveHub().getConfigManager().getActivityFromId("-1");
				if(activity != null){
					for(FixIt fixIt : activity.getSelfHelpState())
						if(fixIt.getPowerValue() != null && (fixIt.getPowerValue().equalsIgnoreCase(POWER_ON) || fixIt.getPowerValue().equalsIgnoreCase(POWER_OFF))){
							alFixIt.add(fixIt);
						}
				}
			}
		} else if (!mSession.getActiveHub().getCurrentActivity().getId().equalsIgnoreCase("-1")) {
			//Normal Activity
			alFixIt = new ArrayList<FixIt>();
			IHarmonyActivity activity = mSession.getActiveHub().getCurrentActivity();
			List<FixIt> listFixIt = activity.getSelfHelpState();
			for(FixIt fixIt : listFixIt){
				// This keeps an entry when its power value is "on" or its input is non-null. For
				// example, power "off" with a null input is dropped, while a null power with an
				// input is kept.
				if((fixIt.getPowerValue() != null || fixIt.getInput() != null) && (POWER_ON.equalsIgnoreCase(fixIt.getPowerValue()) || fixIt.getInput() != null) ){
					alFixIt.add(fixIt);
				}
			}
		}
		
		// When the current activity's id is "-1" the list stays empty, so the zone step and the
		// adapter receive an empty list.
		sortFixIt(alFixIt);
		// Runs after sorting, so the zone entries it appends always end the list.
		removeNonIncludeZoneFromFixIt(alFixIt);
		
		mFixItAdapter = new FixItAdapter(R.layout.fixit_devices_items, alFixIt, mContext);
		mFixitList.setAdapter(mFixItAdapter);
		
		// The list is never null here; the empty message depends on whether an activity is
		// running.
		if(alFixIt == null || alFixIt.size() <= 0){
			txtWelcome.setText( mSession.getActiveHub().getCurrentActivity() == null ? R.string.FIXIT_WelcomeTxt_OffNoDevice : R.string.FIXIT_WelcomeTxt_NoDevice);
		}

	}

	/**
	 * For each zone, removes the first entry whose device id matches the zone's device, then
	 * appends a generated entry for every zone marked as included in the activity. Nothing changes
	 * when no presenter or zone list is available.
	 */
	private void removeNonIncludeZoneFromFixIt(ArrayList<FixIt> alFixIt) {
		
		ZoneInfoPresenter mZoneInfoPresenter = getZoneInfoPresenter();
		if(mZoneInfoPresenter == null)
			return;
		List<ZoneInfoViewModel> mZoneInfoViewModels = mZoneInfoPresenter.getZoneInfoViewModels();
	
		if(mZoneInfoViewModels == null)
			return;
		
		HashMap<String, FixIt> nonZoneDevices = new HashMap<String, FixIt>();
		for(ZoneInfoViewModel viewModel : mZoneInfoViewModels){
		for(FixIt fixIt : alFixIt){
			// Device ids are compared as integers; a non-numeric FixIt id makes parseInt throw
			// NumberFormatException.
			if(viewModel.getZoneInfo().getDeviceId() == Integer.parseInt(fixIt.getDeviceID())){
				nonZoneDevices.put(fixIt.getDeviceID(), fixIt);
				// Breaking right after the removal stops the for-each iterator from advancing over
				// the changed list, which would throw ConcurrentModificationException.
				alFixIt.remove(fixIt);
				break;
			}
		}
	 }
		
		//Add zone devices that are included in the activity
		for(ZoneInfoViewModel viewModel : mZoneInfoViewModels){
			if(viewModel == null)
				continue;
			
			ZoneInfo zoneInfo = viewModel.getZoneInfo();
			if(zoneInfo == null)
				continue;
			
			String deviceId = String.valueOf(zoneInfo.getDeviceId());
			
				if(zoneInfo.isInculdeInActivity()){
					// The power value "On" passes the adapter's case-insensitive check, so a power
					// button is shown for the zone device.
					FixIt fixIt = new FixIt(null, deviceId, "On", zoneInfo.getInput(), false);
					alFixIt.add(fixIt);
				}
		}
	}
	
	/**
	 * The presenter source depends on the context type; any other context yields null, and the
	 * zone step is then skipped.
	 */
	private ZoneInfoPresenter getZoneInfoPresenter(){
		ZoneInfoPresenter mZoneInfoPresenter = null;
		if(mContext instanceof ControlActivity){
			ControlActivity activity = (ControlActivity) mContext;
			mZoneInfoPresenter = activity.getZoneInfoPresenter();
		}
		else if(mContext instanceof TabletHomeContainer){
			TabletHomeContainer activity = (TabletHomeContainer) mContext;
			mZoneInfoPresenter = activity.getZoneInfoPresenter();
		}else if(mContext instanceof MenuActivity){
			Object zoneInfoPresenter = ((Session) ((MenuActivity)mContext).getApplicationContext()).getZoneInfoPersenter();
			if(zoneInfoPresenter instanceof ZoneInfoPresenter)
				 mZoneInfoPresenter = (ZoneInfoPresenter)zoneInfoPresenter;
		}
		
		return mZoneInfoPresenter;
	}
	
	private void sortFixIt(ArrayList<FixIt> listFixIt) {
		 
		 if(listFixIt == null)
			 return;
		 Collection<IDevice> devices = null;
		 
		 if(mSession.getConfigManager() != null)
			 devices = mSession.getConfigManager().getDevices();
		 
		 if(devices == null)
			 return;
		 
		 // Maps each device id to its position in the config manager's device collection, used as
		 // the sort key.
		 final HashMap<Object, Integer> deviceLongSparseArray = new HashMap<Object, Integer>(devices.size());
		 
		 int index = 0;
		 for(IDevice device : devices){
			 deviceLongSparseArray.put(device.getId(), index);
			 index++;
		 }
		 
		 Collections.sort(listFixIt, new Comparator<FixIt>() {
			
			@Override
			public int compare(FixIt lhs, FixIt rhs) {
				
				// Entries whose device is unknown sort before known ones and keep their relative
				// order; for example, known indexes 0 and 3 follow any unknown entries.
				if(deviceLongSparseArray.get(lhs.getDeviceID()) == null  && 
						deviceLongSparseArray.get(rhs.getDeviceID()) == null)
					return 0;
				
				if(deviceLongSparseArray.get(lhs.getDeviceID()) == null)
					return -1;
				
				if(deviceLongSparseArray.get(rhs.getDeviceID()) == null)
					return 1;
				
				// Both values are small non-negative positions, so the subtraction cannot
				// overflow.
				int res =  deviceLongSparseArray.get(lhs.getDeviceID()) - deviceLongSparseArray.get(rhs.getDeviceID());
				return res;
			}
		});
		 
	 }
	 

	/**
	 * Touches on any view are handed to this view's own onTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int nViewID = v.getId();
		switch (nViewID) {
			case 0:
			default:
				return super.onTouchEvent(event);
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row position set in getView.
		int index = Integer.parseInt(v.getTag().toString());
		FixIt fixIt = (FixIt) mFixItAdapter.getItem(index);
		
		IConfigManager configManager = mSession.getActiveHub().getConfigManager();
		IHEDevice iHEDevice = null;
		if(configManager!=null)
		 iHEDevice = mSession.getActiveHub().getConfigManager()
				.getHEDeviceFromId(fixIt.getDeviceID());
		
		switch (v.getId()) {
		case R.id.FIXIT_PowerBtn:
			mSession.getActiveHub().sendFixItCommand((FixIt) mFixItAdapter.getItem(index),
					IHub.FixItType.Power);
			
			HashMap<String, String> param = null;
			if(iHEDevice != null){
				param = new HashMap<String, String>();
				// The analytics parameter is keyed by device type; when the device is unknown the
				// event is logged with null parameters.
				param.put(iHEDevice.getType().toString(), "power_on");
			}
			
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Help_Power_Pressed), param);
			
			break;
		case R.id.FIXIT_InputBtn:
			mSession.getActiveHub().sendFixItCommand(
					(FixIt) mFixItAdapter.getItem(index),
					IHub.FixItType.Input);
			
			HashMap<String, String> param13 = null;
			if(iHEDevice != null){
				param13 = new HashMap<String, String>();
				param13.put(iHEDevice.getType().toString(), "input");
			}
			
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Help_Input_Pressed), param13);
			
			break;

		}
	}
	
	@Override
	public int getId() {
		// Always reports the fixed fixIt id, whatever id is set on the view.
		return R.id.fixIt;
	}
	
	/**
	 * Replaces the context used for zone lookup, adapter creation and strings; mSession keeps the
	 * value read in initView.
	 */
	public void setContext(Context context){
		mContext = context;
	}
	
	public void showTitle(View view) {
		// Looks up the title bar inside the given view, not in this panel; build() is called after
		// all setters.
		TitleBar mTitleBar = (TitleBar)view.findViewById(R.id.title_bar);
		mTitleBar.setTitleColor(getResources().getColor(R.color.bg_white))
		 .setBgColor(0)
		 .setTitle(R.string.title_Activities)
		 .setLeftIcon(R.drawable.menu_white)
		 .setRightIcon(R.drawable.navigate_white)
		 .build();
	}
}
