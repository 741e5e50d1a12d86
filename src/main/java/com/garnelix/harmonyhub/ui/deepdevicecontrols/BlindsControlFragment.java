/*
 * Shows a blinds control screen: a stack of white rows sized to fill the screen, with a draggable
 * handle under them. Dragging moves the whole stack upward. On release, the offset is turned into
 * a 0–255 "position" and sent to the device, or to its group when the footer checkbox is ticked.
 * setDevice must be called before the view is created, or onCreateView returns null. Device state
 * changes arrive through the observer registered in onResume. They are applied on the UI thread by
 * moving the stack back to the reported position.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import java.util.ArrayList;
import java.util.Calendar;

import json.JsonException;
import json.JsonObject;

public class BlindsControlFragment extends BaseFragment  implements IDeviceStateChangeObserver {

	private IHub mHub;
	private IHCDevice mDevice;

	/**
	 * Height of each row and of the drag handle, in pixels. It is also the part of the stack that
	 * stays visible when the blinds are fully raised.
	 */
	int mRowHeight;
	/**
	 * Raw screen Y limits between which a drag is applied; they are set in onCreateView.
	 */
	int mTopOffset;
	int mBottomOffset;
	private LinearLayout layout;
	private RelativeLayout mRightIcon;
	private RelativeLayout mBlindsLayout;
	private String mGroupId;
	/**
	 * Group device resolved from mGroupId; it receives the command instead of mDevice while the
	 * checkbox is ticked.
	 */
	private IHCDevice mGroup;
	private IHCDevice device;

	private ImageView mLeftIcon;
	private View mParentView;
	private int titleBarHeight;
	private CheckBox mGroupCheck;
	
	/**
	 * Updated by the footer checkbox listener and read by changeBlindState to choose the target
	 * device.
	 */
	boolean mIsGroupChecked;
	private int screenHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_BLINDS_VIEWED));
        
		mParentView = inflater.inflate(R.layout.controls_blinds, container, false);
		
		// Returning before anything else is bound means none of the listeners or fields below are
		// set up in this case.
		if(mDevice==null||mSession.getActiveHub()==null||mSession.getActiveHub().getConfigManager()==null)
			 return null;
		// Asks the device for fresh state; the answer comes back through onStateChanged.
		mDevice.refreshDeviceState();
	      Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.dd_right_to_left);
	      mParentView.startAnimation(slideOut);
	
	      mBlindsLayout = (RelativeLayout) mParentView.findViewById(R.id.blinds_layouts);
		
		mHub =mSession.getActiveHub();
	
		mGroup=mHub.getConfigManager().getHCDeviceFromId(mGroupId);
		
        mParentView.findViewById(R.id.header).setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		((TextView) mParentView.findViewById(R.id.SETTINGS_TITLE_Text)).setText(mDevice.getName());
		((TextView) mParentView.findViewById(R.id.SETTINGS_TITLE_Text)).setOnClickListener(new TripleClickListener(getActivity()));

		mRightIcon =(RelativeLayout) mParentView.findViewById(R.id.TITLE_MenuClose);
		mRightIcon.setVisibility(View.GONE);
		mLeftIcon=(ImageView) mParentView.findViewById(R.id.TITLE_MenuBack);
		ImageView mMenuIcon = (ImageView) mParentView.findViewById(R.id.right_command);
		mMenuIcon.setImageResource(R.drawable.navigate_white);
		mLeftIcon.setImageResource(R.drawable.menu_back_arrow);
		mLeftIcon.setVisibility(View.VISIBLE);
		mLeftIcon.setOnClickListener(onTitleClick);
		
	    mGroupCheck = (CheckBox) mParentView.findViewById(R.id.Footer_CheckBox);
	    
	    // Needs mBlindsLayout, which is looked up above.
	    setBlindsBackground();

		mRowHeight = this.getResources().getDimensionPixelSize(R.dimen.blinds_row_height);
		int mRowPadding = getResources().getDimensionPixelSize(R.dimen.blinds_row_padding);
		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.TITLE_NewBarHeight);
		int BlindsBottomhieght = this.getResources().getDimensionPixelSize(R.dimen.blinds_bottom);

		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		boolean isLaunchedFromTablet = this.isLaunchedFromTablet;
		int height = display.getHeight();
		
		screenHeight = height ;
		
		layout = (LinearLayout) mParentView.findViewById(R.id.blinds);
		
		// Fits as many row-plus-padding slots as the height left after the title bar, the handle
		// row and the bottom area allows. For example, (1920 - 150 - 100 - 200) / (100 + 20) = 12,
		// and the loop from 1 then adds 11 rows.
		int mRowCount =  (height- titleBarHeight-mRowHeight-BlindsBottomhieght) /(mRowHeight+mRowPadding);

		for(int i =1 ; i < mRowCount ; i++)  {
			View view = new View(getActivity());
			layout.addView(view);
			// The layout params exist only after addView, which is why the view is added before
			// they are changed.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.height=mRowHeight;
			params.leftMargin=mRowPadding;
			params.rightMargin=mRowPadding;
			params.bottomMargin=mRowPadding;
			params.width=ViewGroup.LayoutParams.MATCH_PARENT;
			view.setBackgroundColor(Color.WHITE);
			view.setLayoutParams(params);
		}
		// The handle is the last child of the stack, so it moves together with the rows when the
		// stack is translated.
		LinearLayout moveLayout = new LinearLayout(getActivity());
		layout.addView(moveLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moveLayout.getLayoutParams();
		params.height=mRowHeight;
		params.width=ViewGroup.LayoutParams.WRAP_CONTENT;
		moveLayout.setLayoutParams(params);
		ImageView moveView = new ImageView(getActivity());
		moveLayout.addView(moveView);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) moveView.getLayoutParams();
		params1.height=LinearLayout.LayoutParams.WRAP_CONTENT;
		params1.width=LinearLayout.LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.CENTER;
		moveView.setImageResource(R.drawable.blinds_move);
		moveView.setLayoutParams(params);
		// The saved position can only be turned into pixels once the stack has a measured height.
		// The listener removes itself, so the initial position is applied once.
		mParentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						Integer translateValue = Integer.valueOf(mDevice.getString("position", "0"));
						setBlindstate(translateValue);
					}
				});
		
		
		int bottomPadding = (int) getResources().getDimension(R.dimen.blinds_bottom);
		// A drag counts only below the title bar and handle row and above the bottom padding.
		mTopOffset = titleBarHeight+mRowHeight;
		mBottomOffset = height-bottomPadding;
		
		moveLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				 case MotionEvent.ACTION_UP: {
					 // The final offset, which is zero or negative, is converted and sent as the
					 // new position.
					 changeBlindState(layout.getTranslationY());
		                break;
		            }
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// getRawY is in screen coordinates and is checked against the offsets. getY is
					// relative to the handle and is used as the step to add.
					if (event.getRawY()> mTopOffset && event.getRawY() < mBottomOffset) {
						
						// need to prevent blinds going below last,
						// and above first row
						if (event.getY()>0 && layout.getTranslationY()<0) {
							// Clamps the offset to the range from -(stack height - row height) to
							// 0. For a 1340 px stack with 100 px rows, that range is -1240 to 0.
							layout.setTranslationY(Math.max(-(layout.getHeight()-mRowHeight), Math.min(0, layout.getTranslationY()+event.getY())));
						}
						else if (event.getY()<0 && (layout.getHeight()+layout.getTranslationY()>mRowHeight)) {
							layout.setTranslationY(Math.max(-(layout.getHeight()-mRowHeight), Math.min(0, layout.getTranslationY()+event.getY())));
						}
						
				}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}

				// Consuming every event keeps the MOVE and UP events coming to this handle.
				return true;
			}
		});
		
		mGroupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsGroupChecked = isChecked;
				if (isChecked) {
					AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_BLINDS_APPLYTOALL));
				}
			}
		});
		
		if (mSession.isTablet()) {
			setLayoutParam();
		}
		
		return mParentView;
	}

	@Override
	public void onDestroy() {
		if(mSession.getActiveHub()!=null&&mSession.getActiveHub().getConfigManager()!=null)
			mSession.getActiveHub().getConfigManager().unRegisterDeviceStateObserver(BlindsControlFragment.this);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		if(mSession.getActiveHub()!=null&&mSession.getActiveHub().getConfigManager()!=null)
			mSession.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
		super.onResume();
	}

	private void setBlindsBackground() {
		Calendar mCalendar = Calendar.getInstance();
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		// early morning
		if(6<=hour && 9>= hour){
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_01);
		}
		// later morning 
		if(10<=hour && 16>= hour){
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_02);
		}
		// afternoon 
		if(17<=hour && 20>= hour){
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_03);
		}
		// nighttime
		if(21<=hour || 5>= hour){
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_04);
		}
	}

	private void changeBlindState(float distance) {
	
		
		// Travel range: the stack can move up by its height minus the one row that stays visible.
		int totalPossible = layout.getHeight()-mRowHeight;
		// Maps the offset onto 0–255. For example, -620 px over 1240 px gives -127, which is sent
		// as 127.
		int value = (int) (distance*255/totalPossible);
		
		AnalyticsManager.genericLogEvent(getActivity().getResources().getString(R.string.FLURRY_HA4_DDC_BLINDS_SET_LEVEL));
		
		JsonObject cmd = new JsonObject();
		try {
			cmd.put(Math.abs(value), "position");
			IHCDevice mHCDevice = mIsGroupChecked? mGroup:mDevice;
			mHCDevice.setState(cmd);
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	private void setBlindstate(float value) {
		int totalPossible = layout.getHeight()-mRowHeight;
		// The inverse of changeBlindState. A position of 127 over 1240 px gives about 617.6 px,
		// and the stack is moved up by that amount.
		float convertedValue = value*totalPossible/255;
		layout.setTranslationY(-convertedValue);
	}

	private View.OnClickListener onTitleClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Plays the slide-back animation, pops this fragment and tells the container activity
			// that the control is closing.
			if(v.getId() == R.id.TITLE_MenuBack){
				Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.dd_left_to_right);
				mParentView.startAnimation(slideIn);
				getActivity().getFragmentManager().popBackStack();
				((DeepDeviceContainerActivity)getActivity()).onExitDDCActivity();
			}
		}
	};

	@Override
	public void onStateChanged(ArrayList<String> arrHcDeviceId) {
		// Ignores updates that do not include this device.
		if (arrHcDeviceId != null
				&& arrHcDeviceId.contains(mDevice.getId())) {
			device = mSession.getConfigManager().getHCDeviceFromId(mDevice.getId());
			// Stale state is not applied, so the blinds keep their current position.
			if(device.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)){
				return;
			}
			// The fresh device and its position are applied through post, which runs them on the
			// UI thread where the stack is changed.
			mParentView.post(new Runnable() {
			
				@Override
				public void run() {
					mDevice = device;
					int value = Integer.valueOf(mDevice.getString("position", "0"));
					setBlindstate(value);
				}
			});
		}
		
	}
	
	/**
	 * Must be called before the fragment's view is created; onCreateView reads both values.
	 */
	public void setDevice(IHCDevice mDevice, String mGroupId){
		this.mDevice = mDevice;
		this.mGroupId = mGroupId;
	}
	
    public void setLayoutParam(){
        // The cast requires the inflated root to carry FrameLayout params. The 60 px side margins
        // are applied only on tablets.
        FrameLayout.LayoutParams mParam = (FrameLayout.LayoutParams)mParentView.getLayoutParams();
        mParam.leftMargin = 60;
        mParam.rightMargin = 60;
        mParentView.setLayoutParams(mParam);
       }

}
