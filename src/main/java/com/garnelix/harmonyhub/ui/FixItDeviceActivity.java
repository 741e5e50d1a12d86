/*
 * Shows a grid of help entries for the devices in the active hub's current activity, and each cell
 * offers a power button, an input button, both or neither that send a fix command to the hub.
 * onCreate picks which FixIt entries to show and sets the welcome text, then hands the list to the
 * inner adapter. The adapter stores each row's position as the tag of its visible buttons. The
 * activity is the buttons' click listener and parses that tag back into a position to fetch the
 * FixIt to send.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHub;

import java.util.ArrayList;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class FixItDeviceActivity extends BaseSmartStateActivity implements View.OnClickListener {

	private static final String POWER_ON = "on";
	private static final String POWER_OFF = "off";
	GridView mFixitList;
	TextView mFixitWelcomeTxt;
	private FixItAdapter mFixItAdapter;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.FIXIT_PowerBtn:
			// The tag was set to the row position in getView, so a tag of 3 is read as "3", parsed
			// to 3 and resolves to getItem(3); the button's view id alone chooses between a power
			// and an input command.
			mSession.getActiveHub().sendFixItCommand(
					(FixIt) mFixItAdapter.getItem(Integer.parseInt(v.getTag()
							.toString())), IHub.FixItType.Power);
			AnalyticsManager.genericLogEvent(getResources().getString(
					R.string.FLURRY_Help_Power_Pressed));
			break;
		case R.id.FIXIT_InputBtn:
			mSession.getActiveHub().sendFixItCommand(
					(FixIt) mFixItAdapter.getItem(Integer.parseInt(v.getTag()
							.toString())), IHub.FixItType.Input);
			AnalyticsManager.genericLogEvent(getResources().getString(
					R.string.FLURRY_Help_Input_Pressed));
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_view,
				R.anim.right_to_left_view);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIsActivitySmartState = true;
		mShowMenu = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fixit_devices);
		if (getTitleBar() != null) {
			getTitleBar()
					.setTitleColor(getResources().getColor(R.color.bg_white))
					.setBgColor(
							getResources().getColor(
									R.color.tab_bottom_color))
					.setLeftIcon(-1)
					.setRightIcon(R.drawable.cross_white)
					.setTitle(mHub.getCurrentActivity() != null ?
							getString(R.string.MENU_Help, mHub
									.getCurrentActivity().getName()) : getString(R.string.MENU_Fix)).build();
		}
		// When the inherited abort flag is set, the title bar is still configured but the list is
		// never built.
		if (mShouldAbort)
			return;
		findViewById(R.id.header).setVisibility(View.GONE);
		mFixitList = (GridView) findViewById(R.id.FIXIT_GridView);
		mFixitWelcomeTxt = (TextView) findViewById(R.id.FIXIT_WelcomeTxt);

		// Without a session or active hub there is nothing to list, so the screen closes.
		if (mSession != null && mSession.getActiveHub() != null) {
			
			ArrayList<FixIt> fixItList = null;
			if (mSession.getActiveHub().getCurrentActivity() == null) {
				mFixitWelcomeTxt.setText(R.string.FIXIT_OffWelcomeTxt);
				// in case of power off show on & off device
				fixItList = new ArrayList<FixIt>();
				// With no current activity, entries come from the activity with id "-1", and only
				// those whose power value is "on" or "off" (any case) are kept.
				for (FixIt fixIt : mSession.getActiveHub()
						.getConfigManager().getActivityFromId("-1")
						.getSelfHelpState()) {
					// The explicit null check is needed here because the call runs on the value
					// itself; the other branch puts the constant first, so a null power value
					// simply fails the match.
					if (fixIt.getPowerValue() != null
							&& (fixIt.getPowerValue().equalsIgnoreCase("on") || fixIt
							.getPowerValue().equalsIgnoreCase("off"))) {
						fixItList.add(fixIt);
					}
				}

			} else if (mSession.getActiveHub().getCurrentActivity().getId()
					.equalsIgnoreCase("-1")) {
				// A null list reaches the adapter, whose getCount reports 0 for it, and the
				// empty-list check below then sets the no-device text.
				fixItList = null;
			} else {
				fixItList = new ArrayList<FixIt>();
				for (FixIt fixIt : mSession.getActiveHub()
						.getCurrentActivity().getSelfHelpState()) {
					// Entries in a running activity are kept when powered "on" or when they carry
					// an input, even an empty one.
					if (POWER_ON.equalsIgnoreCase(fixIt.getPowerValue())
							|| fixIt.getInput() != null) {
						fixItList.add(fixIt);
					}
				}
			}
			mFixItAdapter = new FixItAdapter(R.layout.fixit_devices_items,
					fixItList);
			mFixitList.setAdapter(mFixItAdapter);

			// The message depends on whether an activity is running: the power-off text when none
			// is, the general text otherwise.
			if (fixItList == null || fixItList.size() <= 0) {
				if (mSession.getActiveHub().getCurrentActivity() == null) {
					mFixitWelcomeTxt
							.setText(R.string.FIXIT_WelcomeTxt_OffNoDevice);
				} else {
					mFixitWelcomeTxt.setText(R.string.FIXIT_WelcomeTxt_NoDevice);
				}
			}
		} else {
			finish();
		}

	}

	@Override
	public void onRightCommandClick(View view) {
		super.onRightCommandClick(view);
		finish();
		overridePendingTransition(R.anim.left_to_right_view,
				R.anim.right_to_left_view);
	}

	@Override
	public void onStart() {
		AnalyticsManager.startFlurrySession(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}

	/**
	 * Returns empty creation extras in place of the defaults, so view model factories get no
	 * arguments from this activity.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	public class FixItAdapter extends BaseAdapter {
		int mfixitDevicesItems;
		ArrayList<FixIt> mFixItList = new ArrayList<FixIt>();
		IHub mActiveHub;
		LayoutInflater mInflater;

		public FixItAdapter(int fixitDevicesItems, ArrayList<FixIt> fixItList) {

			mFixItList = fixItList;
			mfixitDevicesItems = fixitDevicesItems;

			// The hub is read once here, and each getView call looks up device names from this
			// same hub.
			mActiveHub = mSession.getActiveHub();
			mInflater = (LayoutInflater) FixItDeviceActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			// the list is null when there is nothing to show
			return mFixItList == null ? 0 : mFixItList.size();
		}

		@Override
		public Object getItem(int position) {
			// The grid asks only for positions below getCount, so a null list never reaches this
			// call.
			return mFixItList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views keep the previous row's state, so each button's visibility and tag
			// are set again for every row.
			FixIt myFixIt = mFixItList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(mfixitDevicesItems, null);
			}
			TextView deviceInfo = (TextView) convertView
					.findViewById(R.id.FIXIT_DeviceInfo);
			Button powerButton = (Button) convertView
					.findViewById(R.id.FIXIT_PowerBtn);
			Button inputButton = (Button) convertView
					.findViewById(R.id.FIXIT_InputBtn);
			IEntity device = mActiveHub.getConfigManager().getHEDeviceFromId(
					myFixIt.getDeviceID());
			if (device != null) {
				deviceInfo.setText(device.getName());
			}

			String powerValue = myFixIt.getPowerValue();
			// A power value of "on" or "off" shows the power button and tags it with this row's
			// position.
			if (POWER_ON.equalsIgnoreCase(powerValue)
					|| "off".equalsIgnoreCase(powerValue)) {
				powerButton.setText(R.string.FIXIT_Power);
				powerButton.setVisibility(View.VISIBLE);
				powerButton.setTag(position);
			} else {
				powerButton.setVisibility(View.GONE);
			}
			// The listener is attached even to a hidden button; onClick sorts clicks by view id.
			powerButton.setOnClickListener(FixItDeviceActivity.this);

			String inputStr = myFixIt.getInput();
			if (inputStr != null && inputStr.length() > 0) {
				inputButton.setText(inputStr);
				inputButton.setVisibility(View.VISIBLE);
				inputButton.setTag(position);
			} else {
				// INVISIBLE keeps the input button's space in the cell, while a missing power
				// button is GONE and gives up its space.
				inputButton.setVisibility(View.INVISIBLE);
			}
			inputButton.setOnClickListener(FixItDeviceActivity.this);
			return convertView;

		}

	}
}
