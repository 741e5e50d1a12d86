/*
 * Shows a control screen for one blind whose position runs from 0 to 255. The device JSON in the
 * arguments supplies the name, settings and present state, and the view builds a column of white
 * slat rows with a draggable handle row at the bottom. Dragging the handle moves the whole column
 * upward. On each release the translation is mapped back to a position, written into
 * mPresentStateObj, and mResult is sent to BrowserActivity through onDeviceActionComplete. The
 * close button sends the result once more with status 0 and pops the screen. readBundle runs in
 * onCreateView and fills the shared JSON objects that the touch and close paths later read.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.BrowserActivity;

import java.util.Calendar;

import json.JsonException;
import json.JsonObject;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

@SuppressLint("ValidFragment")
public class SetupBlindsControlFragment extends BaseFragment
{

	private CheckBox mApplyToAllCheckBox;
	private String mCallBackId = null;
	private RelativeLayout mRightIcon;
	private ImageView mLeftIcon;
	/**
	 * Result sent to the host: cbId from the arguments, status -1 until close sets 0, and
	 * stateInfo keyed by deviceId.
	 */
	private JsonObject mResult;
	private RelativeLayout mBlindsLayout;
	private JsonObject mDeviceObj;
	private JsonObject mSettingObj;
	private JsonObject mPresentStateObj;
	private static final String BLIND_OBJECT = "blindObject";

	private View mFooter;
	private boolean showApplyToAll;
	private View mParentView;
	/**
	 * Height of each slat and of the handle row; the column can move up by at most its height
	 * minus one row, so one row always stays showing.
	 */
	int mRowHeight;
	private int titleBarHeight;
	private LinearLayout layout;
	/**
	 * Raw screen Y bounds within which move events are applied, set in onCreateView.
	 */
	private int mTopOffset;
	private int mBottomOffset;
	private int screenHeight;
	private int mY;
	private String mDeviceName = "";
	
	private View.OnClickListener onTitleClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.TITLE_MenuClose:
				((BrowserActivity)getActivity()).onBackButtonPressed();
				
				// Send the device state result back
				try
				{
					// stateInfo is rebuilt from the current presentState, so the host gets the
					// last position even when no drag happened.
					JsonObject stateInfoObj = new JsonObject();
					stateInfoObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
					mResult.put("stateInfo", stateInfoObj);
					mResult.put(0, "status");

					//...only add boolean flag if needed
					if(mFooter.getVisibility() == View.VISIBLE)
						mResult.put("canApplyAll", mApplyToAllCheckBox.isChecked());
					
					((BrowserActivity)getActivity()).onDeviceActionComplete(mResult);
				}
				catch(JsonException e)
				{
					Logger.debug(getClass().getSimpleName(), "onTitleClick()", e.getMessage());
				}

				// onBackButtonPressed above shows the page again; the pop removes this screen.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			}
		}
	};

	/**
	 * The blind JSON is stored as a string in the arguments and parsed back by readBundle in
	 * onCreateView.
	 */
	public static SetupBlindsControlFragment newInstance(JsonObject mBlindObject)
	{

		SetupBlindsControlFragment fragment = new SetupBlindsControlFragment();
		Bundle arguments = new Bundle();
		arguments.putString(BLIND_OBJECT, mBlindObject.toString());
		fragment.setArguments(arguments);
		return fragment;
	}

	private void readBundle(Bundle bundle)
	{
		if(bundle != null)
		{

			String callbackParam = bundle.getString(BLIND_OBJECT);
			try
			{
				JsonObject callbackObj = new JsonObject(callbackParam);
				mCallBackId = callbackObj.optString("callbackId");

				mDeviceObj = callbackObj.optJsonObject("device");
				mSettingObj = callbackObj.optJsonObject("settings");
				mPresentStateObj = mDeviceObj.optJsonObject("presentState");
				boolean canShowApplyToAll;
				// A missing settings object or canShowApplyAll flag lands in the catch and counts
				// as false, which hides the apply-to-all footer.
				try
				{
					canShowApplyToAll = mSettingObj.getBoolean("canShowApplyAll");
				}
				catch(Exception e)
				{
					canShowApplyToAll = false;
				}
				showApplyToAll = canShowApplyToAll;
				// Build results object
				mResult = new JsonObject();
				try
				{
					mResult.put("cbId", mCallBackId);
					mResult.put(-1, "status");
				}
				catch(JsonException e)
				{
					Logger.debug(getClass().getSimpleName(), "SetupThermostatControlFragment()", e.getMessage());
				}

				// Grab name of blind
				mDeviceName = mDeviceObj.has("rename") ? mDeviceObj.optString("rename") : mDeviceObj.optString("name");
			}
			catch(JsonException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The hour ranges 6–9, 10–16, 17–20 and 21–5 cover every hour once, so exactly one background
	 * is set; for example, hour 18 picks bg_shade_03.
	 */
	private void setBlindsBackground(){
		Calendar cal = Calendar.getInstance();

		int h = cal.get(Calendar.HOUR_OF_DAY); 
		if(6 <= h && 9 >= h)
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_01);
		if(10 <= h && 16 >= h)
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_02);
		if(17 <= h && 20 >= h)
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_03);
		if(21 <= h || 5 >= h)
			mBlindsLayout.setBackgroundResource(R.drawable.bg_shade_04);
	}

	/**
	 * Maps a position to an upward translation: it clamps to 0–255, then moves up by (height −
	 * rowHeight)·position/255. For example, height 1000, row 100 and position 128 give 900·128/255
	 * ≈ 451.8, so the translation is −451.8; at 255 only one row shows.
	 */
	private void setBlindstate(float position){
		
		position = position > 255 ? 255 : position;
		position = position < 0 ? 0 : position;

		float h = (layout.getHeight() - mRowHeight )* position / 255;

		
		layout.setTranslationY(- h);
	}

	/**
	 * Inverse of setBlindstate. The translation is zero or negative, so the computed position is
	 * negative and its absolute value is stored. For example, −450 with height 1000 and row 100
	 * gives 255·−450/900 = −127.5, which truncates to −127 and is stored as 127. Each call reports
	 * the state to the host at once.
	 */
	private void changeBlindState(float translationDx){
		int position = (int) (255*translationDx / (layout.getHeight() - mRowHeight));
		try
		{		
			mPresentStateObj.put(Math.abs(position), "position");
			JsonObject stateInfoObj = new JsonObject();
			stateInfoObj.put(mDeviceObj.getString("deviceId"), mPresentStateObj);
			mResult.put("stateInfo", stateInfoObj);
			
			((BrowserActivity)getActivity()).onDeviceActionComplete(mResult);
		}
		catch(JsonException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Supplies no extras to view-model factories for this fragment.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mParentView = inflater.inflate(R.layout.controls_setup_blinds, container, false);
		// Must run before the code below, which reads mDeviceName, showApplyToAll and
		// mPresentStateObj.
		readBundle(getArguments());

		// Animate window in
		if(!isLaunchedFromTablet)
		{
			mParentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right_view));
		}
		
		mParentView.findViewById(R.id.header).setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		TextView textView = ((TextView) mParentView.findViewById(R.id.SETTINGS_TITLE_Text));
		textView.setText(mDeviceName);

		mRightIcon = (RelativeLayout) mParentView.findViewById(R.id.TITLE_MenuClose);
		mLeftIcon = (ImageView) mParentView.findViewById(R.id.TITLE_MenuBack);
				
		((ImageView)mParentView.findViewById(R.id.right_command)).setImageResource(R.drawable.device_navigate_black);
		mLeftIcon.setImageResource(R.drawable.device_navigate_white);
			
		mRightIcon.setVisibility(View.VISIBLE);
		mLeftIcon.setVisibility(View.GONE);
		mRightIcon.setOnClickListener(onTitleClick);

		mFooter = mParentView.findViewById(R.id.bottom);
		// INVISIBLE keeps the footer's space; the close listener also checks this visibility to
		// decide whether to send canApplyAll.
		if(!showApplyToAll)
			mFooter.setVisibility(View.INVISIBLE);
		
		mApplyToAllCheckBox = (CheckBox) mParentView.findViewById(R.id.Footer_CheckBox);


		mRowHeight = getResources().getDimensionPixelSize(R.dimen.blinds_row_height);
		int blindMarginBottom = getResources().getDimensionPixelSize(R.dimen.blinds_row_padding);

		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.TITLE_NewBarHeight);
		int bottomHeight = getResources().getDimensionPixelSize(R.dimen.blinds_bottom);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		
		mBlindsLayout = (RelativeLayout)mParentView.findViewById(R.id.blinds_layouts);
		
		setBlindsBackground();

		// Counts the rows that fit between the title bar and the bottom area after one row is
		// reserved. For example, screen 1920, title 150, row 60, bottom 200 and padding 10 give
		// (1920−150−60−200)/70 = 21, and the loop from 1 adds 20 white slats.
		int blindsNumber = (screenHeight - titleBarHeight - mRowHeight - bottomHeight) / (mRowHeight + blindMarginBottom);
		layout = (LinearLayout) mParentView.findViewById(R.id.blinds);
		View tempBlindView;
		for(int i = 1; i < blindsNumber; i++)
		{
			tempBlindView = new View(getActivity());
			layout.addView(tempBlindView);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempBlindView.getLayoutParams();
			params.height = mRowHeight;
			params.leftMargin = blindMarginBottom;
			params.rightMargin = blindMarginBottom;
			params.bottomMargin = blindMarginBottom;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tempBlindView.setBackgroundColor(Color.WHITE);
			tempBlindView.setLayoutParams(params);
		}

		// Handle row, added last so it sits at the bottom of the column; the touch listener on it
		// drives the drag.
		LinearLayout blind = new LinearLayout(getActivity());
		layout.addView(blind);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blind.getLayoutParams();
		params.height = mRowHeight;
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		blind.setLayoutParams(params);
		
		ImageView moveImage = new ImageView(getActivity());
		blind.addView(moveImage);
		LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) moveImage.getLayoutParams();
		margin.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		margin.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER;
		moveImage.setImageResource(R.drawable.blinds_move);
		moveImage.setLayoutParams(params);

		// The initial position is applied after the first layout because setBlindstate needs
		// layout.getHeight(); the listener removes itself so it runs once, and a missing position
		// leaves 0.
		mParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				mParentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int position=0;
				try
				{
					position = mPresentStateObj.getInt("position");
				}
				catch(JsonException e)
				{
					e.printStackTrace();
				}
				setBlindstate(position);
			}
		});
		
		int iOSBottomMargin = (int) getResources().getDimension(R.dimen.blinds_bottom);

			// Moves are allowed below the title bar plus one row and above the bottom margin.
			mTopOffset = titleBarHeight + mRowHeight;
			mBottomOffset = screenHeight - iOSBottomMargin;

		blind.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						Log.i("Blind", "touch y: " + mY + "view height: " + layout.getHeight());
					}
					// Release commits the current translation as the new position.
					if(event.getAction() == MotionEvent.ACTION_UP){
						changeBlindState(layout.getTranslationY());
						
						return true;
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						if(event.getRawY() > mTopOffset && event.getRawY() < mBottomOffset)
						{
							float eventY = event.getY();

							// Moves only when dragging down while the column is raised, or
							// dragging up while more than one row shows; eventY is relative to the
							// handle and is added to the current translation, then clamped to
							// [−(height − rowHeight), 0].
							if((eventY > 0 && layout.getTranslationY() < 0) || (eventY < 0 && (layout.getHeight()+ layout.getTranslationY()) > mRowHeight))
							{
								float translation = layout.getTranslationY();
								layout.setTranslationY(Math.max(-(layout.getHeight() - mRowHeight), Math.min(0, eventY + translation)));
								return true;
							}							
						}
					}			
				}
				// Every event is consumed, including moves outside the offsets, so the handle
				// keeps receiving the gesture.
				return true;
			}
		});		
		
		return mParentView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
