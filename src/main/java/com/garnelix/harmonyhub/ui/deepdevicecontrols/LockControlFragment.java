/*
 * Shows a lock device's state and lets the user drag a SeekAnim slider to lock or unlock it
 * through the active hub. readBundle resolves the device from the fragment arguments, and
 * onCreateView then registers for state changes, asks the device to refresh, and fills the title
 * bar, battery text and lock image. onSeekComplete turns the drag position into a "locked" value
 * and sends it with setState. onStateChanged re-reads the device and redraws through mView.post.
 * mLockHandler, mDevice and mLockState are shared by these paths, and mLockHandler is only created
 * in readBundle once a device is found.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.adapter.LockHandler;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.widget.SeekAnim;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

@SuppressLint("ValidFragment")
public class LockControlFragment extends BaseFragment implements IDeviceStateChangeObserver {
	private static final String DEVICE_ID = "deviceId";
	/**
	 * Copy of the device looked up again by id in onStateChanged and read inside the posted
	 * Runnable, separate from mDevice, which is resolved once from the arguments.
	 */
	private IHCDevice device;
	private IHCDevice mDevice;
	ImageView mLockStateImage;
	SeekAnim mSeekAnim; 
	/**
	 * -1 means no level is known, and setBatteryLevelText then hides the battery text. readBundle
	 * sets 0 when the device has the lock.battery capability but reports no level.
	 */
	int mBatteryLevel = -1;
	/**
	 * Levels at or below this show in red: 20 is red and 21 is white.
	 */
	private static int BATTERY_THERSHOLD_VALUE = 20;
	Bitmap bitmapUnLock ;
    Bitmap bitmapLock;
    TextView mBatteryStatusTextView;
    private Activity activity;
    boolean mLockState;
    private LockHandler mLockHandler;
    private IHub mHub;
    /**
     * isSeekInProgress always reports false, and setPendingRequest ignores its argument.
     */
    SeekAnim.OnSeekListener mSeekListener = new SeekAnim.OnSeekListener() {
        @Override
        public boolean isSeekInProgress() {
            return false;
        }

        @Override
        public void setPendingRequest(boolean b) {
        }

        @Override
        public void onSeekStarted(View v, int seekValue, int type) {
        	mLockHandler.resetLock();
    		// These bitmaps are only loaded here, and onSeekComplete measures their widths to size
    		// the lock and unlock end zones.
    		bitmapLock = BitmapFactory
    				.decodeResource(activity.getResources(),
    						R.drawable.device_lock_green);
    		bitmapUnLock = BitmapFactory
    				.decodeResource(activity.getResources(), 
    						R.drawable.device_lock_white);
    		mSeekAnim.setNoAlpha(true);
    		mSeekAnim.drawText(true);
    		mSeekAnim.setColor(0xFF718586);
    		mSeekAnim.setIcon(true);
        }

        @Override
        public void onSeekProgress(View v, int seekValue, int type) {
 
        }

        @Override
        public void onSeekComplete(View v, int seekValue, int type) {
            try {
            	JsonObject state = new JsonObject();
            	float marginSize = activity.getResources().getDimension(R.dimen.devicerow_margin);
            	// Unlock zone is the unlock icon's half width plus the margin. With an 80 px icon
            	// and a 16 px margin, unlockRange is 56. On a 600 px wide view with the same icon,
            	// lockRange is 600 - 16 - 40 = 544.
            	int imageWidth = (int) (bitmapUnLock.getWidth() / 2
						+ marginSize);
            	int unlockRange = imageWidth;
            	int lockRange = (int) (v.getWidth() - marginSize - (bitmapLock
						.getWidth() / 2));
            	// A stale device gets no lock handling and no command.
            	if (mDevice.getDeviceStatus().equals(IDevice.DeviceStatus.Stale))
            	  return;
            	mLockHandler.setLock(mDevice);
            	// A seekValue of 30 sends locked=false and 560 sends locked=true. A value of 300
            	// lies between the two zones and puts no "locked" key into the state.
            	if (seekValue < unlockRange) {
            		state.put("locked", false);
            	} else if (seekValue > lockRange){
            		state.put("locked", true);
            	}
            	boolean commandSent = mDevice.setState(state);
            	String deviceName = mDevice.getName();
				// The "locking" or "unlocking" message goes to the handler only when setState
				// reports the command as sent.
				if (commandSent) {
					if (state.getBoolean("locked")) {
						mLockHandler.onLockStateInitiated(activity.getResources().getString(R.string.home_lock_locking)+" "+deviceName);
					} else {
						mLockHandler.onLockStateInitiated(activity.getResources().getString(R.string.home_lock_unlocking)+" "+deviceName);
					}
				}
            } catch (JsonException exception) {
                exception.printStackTrace();
            }

        }

    };
	View mView;
	
	/**
	 * Stores the device id under DEVICE_ID, where readBundle reads it back.
	 */
	public static LockControlFragment newInstance(String id) {
		LockControlFragment powerFragment = new LockControlFragment();
		Bundle args = new Bundle();
		args.putString(DEVICE_ID, id);
		powerFragment.setArguments(args);
		return powerFragment;
	}
	View.OnClickListener onTitleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back arrow or its layout slides the view out, pops the back stack and tells the
			// container activity to exit. A click from any other view id removes all fragments
			// instead.
			if (v.getId() == R.id.left_command
				|| v.getId() == R.id.left_command_layout){
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.dd_left_to_right);
				mView.startAnimation(anim);
				activity.getFragmentManager().popBackStack();
				((DeepDeviceContainerActivity)activity).onExitDDCActivity();
			}else{
				removeAllFragment();
			}
		}
	};
	/**
	 * Returns early, leaving mDevice null, when there is no hub, no config manager or no matching
	 * device. onCreateView checks for that null.
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			mHub = mSession.getActiveHub();
			if (mHub == null || mHub.getConfigManager() == null)
				return;
			mDevice = (IHCDevice) mHub.getConfigManager().getDeviceFromId(bundle.getString(DEVICE_ID));
			if (mDevice == null)
				return;
			mLockState = mDevice.getBool("locked", false);
        	mLockHandler = new LockHandler(activity);
        	// A reported batteryLevel takes priority. Otherwise the lock.battery capability with
        	// battery detail "true" sets 0, which shows as "0%" in red.
        	if (mDevice.getInt("batteryLevel", -1) != -1)
				mBatteryLevel = mDevice.getInt("batteryLevel", -1);
			else if (mDevice.hasCapability("lock.battery")
					&& mDevice.getCapabilityDetails("battery").equalsIgnoreCase("true")) {
				mBatteryLevel = 0;
			}
		}
	}
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}
	 @Override
	 public void onAttach(Context context) {
	     super.onAttach(context);
	     // Stays null when the context is not an Activity.
	     activity = (context instanceof Activity) ? (Activity)context : null;
	 }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.deep_device_lock_control, container, false);
		//load Right to Left slidding Animation
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.dd_right_to_left);
		mView.startAnimation(anim);
		mView.setBackgroundColor(mParentActivity.getResources().getColor(R.color.devices_color_darkbg));
		readBundle(getArguments());
		// Without a device or hub, the bare inflated view is returned with no title bar, seek
		// listener or observer set up.
		if (mDevice == null || mSession.getActiveHub() == null || mSession.getActiveHub().getConfigManager() == null)
			return mView;
		// Registered before the state is asked for, so that the hub's reply reaches this screen.
		mSession.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
		// The hub's reply arrives later through onStateChanged, which redraws the lock image.
		mDevice.refreshDeviceState();
		// On tablets the title bar is hidden, so it gets no back or triple-click handling.
		if (isLaunchedFromTablet) {
			// Title bar
			TitleBar mTitleBar = ((TitleBar) mView.findViewById(R.id.title_bar));
			mTitleBar.setVisibility(View.GONE);
		}else{
		// Title bar
		TitleBar mTitleBar = ((TitleBar) mView.findViewById(R.id.title_bar))
				.setTitle(mDevice.getName())
				.setBgColor(mParentActivity.getResources().getColor(R.color.devices_color_darkbg))
				.setLeftIcon(R.drawable.arrow_back_white).setTitleColor(-1)
				.setRightIcon(-1).build();
		// back navigation and triple tap on title bar
		mTitleBar.getLeftLayout().setOnClickListener(onTitleClick);
		mTitleBar.getLeftView().setOnClickListener(onTitleClick);
		mTitleBar.setOnClickListener(new TripleClickListener(getActivity()));
		}
		mBatteryStatusTextView = (TextView)mView.findViewById(R.id.DDC_BatteryStatusTextView);
		setBatteryLevelText();
		mLockStateImage = (ImageView)mView.findViewById(R.id.DDC_LockImage);
				
		mSeekAnim = ((SeekAnim) mView.findViewById(R.id.seekBar));
		mSeekAnim.setOnSeekListener(mSeekListener, mView);
		loadDeviceStatus();
		return mView;
	}
	/**
	 * The locked state shows the white locked image, and the unlocked state shows the green
	 * unlocked image.
	 */
	private void loadDeviceStatus() {
		setBatteryLevelText();
		if (mLockState) {
			mLockStateImage.setBackgroundResource(R.drawable.locked_white);
		} else {
			mLockStateImage.setBackgroundResource(R.drawable.unlocked_green);
		}
	}
	/**
	 * The text is hidden when the battery capability detail is "false" or the level is unknown. A
	 * level of 45 is passed to the DDC_LockBatteryText string as "45%".
	 */
	private void setBatteryLevelText() {
		if (mDevice.getCapabilityDetails("battery").equalsIgnoreCase("false")
				|| (mBatteryLevel == -1)) {
			mBatteryStatusTextView.setVisibility(View.GONE);
		} else {
			mBatteryStatusTextView.setVisibility(View.VISIBLE);
			String batText = mParentActivity
					.getResources().getString(R.string.DDC_LockBatteryText, String.valueOf(mBatteryLevel + "%"));
			
			if (mBatteryLevel <= BATTERY_THERSHOLD_VALUE) {
				mBatteryStatusTextView.setTextColor(mParentActivity.getResources().getColor(R.color.battery_low_red));
			} else {
				mBatteryStatusTextView.setTextColor(mParentActivity.getResources().getColor(R.color.font_white));
			}

			mBatteryStatusTextView.setText(batText);
		}
	}
	@Override
	public void onDestroy() {
		// Looks up the session again from the activity and unregisters only when a hub and config
		// manager are still available.
		Session mSession = (Session) activity.getApplication();
		if(mSession.getActiveHub() != null && mSession.getActiveHub().getConfigManager() != null)
		mSession.getActiveHub().getConfigManager().unRegisterDeviceStateObserver(this);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		Session mSession = (Session) activity.getApplication();
		// Registration also happens in onCreateView, so on first display the fragment registers
		// from both places.
		if(mSession.getActiveHub() != null && mSession.getActiveHub().getConfigManager() != null)
		mSession.getActiveHub().getConfigManager().registerDeviceStateObserver(this);
		super.onResume();
	}

	@Override
	public void onStateChanged(ArrayList<String> changedDeviceIds) {
		// Reacts only to change lists that contain this device's id.
		if (changedDeviceIds != null && mDevice != null){
		if(changedDeviceIds.contains(mDevice.getId())){
			mLockHandler.checkLockState(mDevice.getId());
			// The device is fetched again by id from the session's config manager, and a stale
			// result skips the redraw.
			device = mSession.getConfigManager().getHCDeviceFromId(mDevice.getId());
			if(device.getDeviceStatus().equals(IDevice.DeviceStatus.Stale))
			return;
			// The update is posted to mView so that the image and battery text change on the UI
			// thread, with the lock state read through optBoolean("locked").
			mView.post(new Runnable() {
                @Override
                public void run() {
                    mLockState = device.getState().optBoolean("locked");
        			loadDeviceStatus();
                }
            });
		   }
		}
	}
}
