/*
 * Builds a tablet gesture-control screen: it inflates a gesture layout into a supplied container,
 * hands that layout the gesture commands from a GestureInfo, and can show a Sonos now-playing
 * panel. attachToActivity must run before initGestureView, because initGestureView calls
 * enableMetaViewInfo, which queries the request listener. initGestureView must run before
 * resetCursor, stopHoldAction, setGestureHintSetVisbile or enableMetaViewInfo are used on their
 * own, since it sets gestureLayout, myGestView and mHub. The edit callbacks toggle isInEditMode,
 * which blocks the hint tap. Finishing a gesture edit saves the commands for the hub and the
 * current activity, and detaching from the window unregisters the view from the listener.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.IGesture;
import com.garnelix.harmonyhub.tablet.widget.TabletGestureRelativeView;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.SonosNowPlayingView;
import com.garnelix.harmonyhub.ui.fragment.GestureInfo;
import com.garnelix.harmonyhub.ui.fragment.IRequestListener;

import java.util.ArrayList;

public class TabletControlGestureView extends View implements IGesture, IGestureParent {

	private ViewGroup mContainer;
	private IGestureChild mParentObserver;
	private TabletGestureRelativeView gestureLayout;

	private boolean mIsInfoDisplayed;
	private ArrayList<GestureCommand> mActivityGestureCommands;
	private IHarmonyActivity mCurrentActivity;
	View myGestView;
	private RelativeLayout mNowPlayingView;
	String mActivityId;	
	private boolean isInEditMode = false;
	SonosNowPlayingView sonosNowPlayingView = null;
	private IHub mHub ;
	private Activity mControlActivity;
	GestureInfo mGestureInfo;
	ITabletRequestListener mParentActivity;

	public TabletControlGestureView(Context context) {
		super(context);
		// The context is cast straight to Activity, so building this view with any other kind of
		// Context throws ClassCastException.
		mControlActivity = (Activity) context;
		mGestureInfo  =  new GestureInfo(mControlActivity);
	}

	
	@Override
	public void addListener(IGestureChild childViewObserver) {
		mParentObserver = childViewObserver;

	}

	@Override
	public void attachToActivity(IRequestListener requestListener) {
		mParentActivity = (ITabletRequestListener) requestListener;

	}	

	public void enableMetaViewInfo(String activityUUID){
		// The now-playing panel is set up only when the listener reports speaker participation;
		// otherwise nothing in the layout is touched.
		if (mParentActivity.checkSpeakerParticipation()) {

			// Stays 0, so resetLayout below always receives zero.
			int gestureHeight = 0;

			// altering the layout parameters for gesture info
			RelativeLayout gestInfoLayout = (RelativeLayout) myGestView.findViewById(R.id.gestureInfo);
			RelativeLayout.LayoutParams gestParams = (RelativeLayout.LayoutParams) gestInfoLayout.getLayoutParams();
			gestParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mNowPlayingView = (RelativeLayout) myGestView.findViewById(R.id.nowPlayingInfoview);

			//initilizing the nowPlayingView
			if(sonosNowPlayingView==null){
				sonosNowPlayingView = new SonosNowPlayingView((mControlActivity));
			}
			sonosNowPlayingView.setCenterAlign();
			sonosNowPlayingView.resetLayout(gestureHeight);

			sonosNowPlayingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			sonosNowPlayingView.setParent(mNowPlayingView);
			// Metadata is looked up by the activity UUID through the SonosManager singleton and
			// pushed into the panel just configured.
			updateSonosNowPlayingView(SonosManager.getInstance().getMetaDataHandler().getMetaData(activityUUID));
			mNowPlayingView.setVisibility(View.VISIBLE);
		}	
	}
	

	public ArrayList<GestureCommand> getActivityGestureCommands() {
		return mActivityGestureCommands;
	}

	@Override
	public int getId() {
		// Returns a fixed resource id, so any id given through setId is ignored.
		return R.id.CTRL_GestureParent;
	}

	@Override
	public int getOneFingerGestureSize() {
		return mGestureInfo.getGestureSize();
	}


	/**
	 * 
	 * @param container
	 * @param height
	 * @param activityUUID
	 * @param isLandscape 
	 */
	public void initGestureView(final ViewGroup container, int height, final String activityUUID, final boolean isLandscape) {
		
		mHub=((Session)mControlActivity.getApplication()).getActiveHub();
		
		mContainer = container;

		LayoutInflater mInflater = LayoutInflater.from(mControlActivity);

		// With a non-null root, inflate attaches the layout to mContainer and returns that root,
		// so myGestView is the container and later lookups search all of it.
		myGestView = mInflater.inflate(R.layout.tablet_control_gesture, mContainer);
		gestureLayout=(TabletGestureRelativeView)	myGestView.findViewById(R.id.CTRL_GestureLayout);

		ImageView gestIcon = (ImageView)myGestView.findViewById(R.id.GestureIcon_img);	
		TextView gestCmdTxt = (TextView)myGestView.findViewById(R.id.GestureCmd_txt);	

		enableMetaViewInfo(activityUUID);


		// The activity is captured once here, and onEditGestureComplete saves edits against this
		// activity, not whichever one is current later.
		mCurrentActivity = mHub.getCurrentActivity();
		mActivityGestureCommands = mGestureInfo.getGestureCommands();

		gestureLayout.initGestureView(mControlActivity, mHub, gestIcon, gestCmdTxt, mActivityGestureCommands,
				mGestureInfo.isWiiCursorAvailable(), mGestureInfo.getDeviceId(),height,mGestureInfo.isCursorAvailable(), isLandscape);

		myGestView.findViewById(R.id.GestureHint).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit view slides in on a hint tap only when no edit is already running.
				if(!isInEditMode) 
					mParentActivity.slideInEditView(1);
			}
		});

		resetCursor();			

	}

	public boolean isEditMode() {
		return isInEditMode;
	}
	@Override
	public void onDetachedFromWindow() {
		unRegister();
		super.onDetachedFromWindow();
	}

	@Override
	public void onEdit() {
		isInEditMode= true;
	}

	@Override
	public void onEditComplete() {
		isInEditMode = false;
		if(mParentObserver!=null)
			mParentObserver.onEditComplete();
	}

	@Override
	public void onEditGesture() {
		isInEditMode = true;
		// Entering gesture edit clears the info flag, so a later resetView returns false until the
		// flag is set again.
		mIsInfoDisplayed = false;
	}

	@Override
	public void onEditGestureComplete() {
		isInEditMode = false;
		mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.VISIBLE);
		// Customized gestures are stored under the hub UID and the activity captured at init, and
		// only then is the gestures-screen analytics event dispatched.
		CustomizationDao.insertCustomizedGestures(mHub.getHubUID(),mCurrentActivity, mActivityGestureCommands);
		AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.GESTURES);
	}

	public void onInfo() {
	}	


	public void reloadGestureCommands() {
		mActivityGestureCommands = null;
		// The list is fetched again from GestureInfo, and the child observer, if one was added, is
		// then told to reload.
		mActivityGestureCommands = mGestureInfo.getGestureCommands();
		if(mParentObserver!=null) mParentObserver.reloadGestureCmmands();
	}



	public void resetCursor() {
		gestureLayout.resetCursor();

	}

	public boolean resetView() {
		// The null check lets this run before initGestureView; resetCursor has no such check and
		// needs gestureLayout to be set.
		if(gestureLayout!=null)gestureLayout.resetCursor();
		if(mIsInfoDisplayed){
			mIsInfoDisplayed = false;
			mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.VISIBLE);
			// Returning true tells the caller that this call restored the gesture layout from the
			// info state.
			return true;
		}
		return false;
	}

	public void setGestureHintSetVisbile(boolean isChecked) {
		if (isChecked) {
			myGestView.findViewById(R.id.GestureHint).setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the hint's space in the layout, unlike INVISIBLE.
			myGestView.findViewById(R.id.GestureHint).setVisibility(View.GONE);
		}

	}

	public void stopHoldAction() {
		gestureLayout.stopHoldAction();

	}
	
	@Override
	public void unRegister() {
		// Runs on every window detach, so mParentActivity must be attached by then.
		mParentActivity.removeChangeObserver(this);
	}	
	
	public void updateGesture(Intent response) {
	}

	public void updateSonosNowPlayingView(MetaData metaData) {
		// Metadata that arrives before enableMetaViewInfo has created the panel is dropped.
		if(sonosNowPlayingView!=null){
			sonosNowPlayingView.setMetaData(metaData);		
		}

	}


}
