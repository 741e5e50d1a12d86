/*
 * Shows the active hub's devices in an expandable list whose footer switches it into an edit mode.
 * In edit mode, rows can be reordered and the add-device or add-group rows open hub setup pages in
 * BrowserActivity. The view is only built when a hub and its config manager exist; otherwise the
 * bare layout is returned and the adapter stays null. Backend-sync events from SDKManager, plus
 * local broadcasts for unit changes and global errors, drive adapter refreshes. onEdit and
 * OnEditComplete switch edit mode on and off, and each reports the change to the host activity
 * through mHomeScreenHandler.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tabletnew.TabletDeviceListAdapter;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.adapter.DeviceListAdapter;
import com.garnelix.harmonyhub.views.DeviceCustomListView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

public class DeviceFragment extends BaseFragment implements TabletHomeContainer.IAnimationListener, View.OnClickListener {
	private LinearLayout mAddDeviceLayout;
	private View maddDeviceLayoutDivider;
	private LinearLayout mAddGroupLayout;
	private View mAddLayout;
	private View mFooterView;
	private DeviceListAdapter mAdapter;
	/**
	 * Local broadcast action that makes the receiver redraw the list; it is registered together
	 * with the global error action in onCreateView.
	 */
	private static final String ACTION_UNITSCHANGED = "units";
	DeviceCustomListView mListView;
	View mView;
	/**
	 * True between onEdit and OnEditComplete.
	 */
	boolean mIsEditMode = false;
	private ImageView mImgAddDevice;
	/**
	 * Set in onAttach only when the host activity implements OnEditHomeScreenListener; onEdit,
	 * OnEditComplete and the tablet paths call through it, so the host is expected to implement
	 * it.
	 */
	public OnEditHomeScreenListener mHomeScreenHandler;
	private View mInfotab;
	/**
	 * Shared instance handed out by newInstance until clearInstance resets it to null.
	 */
	static DeviceFragment mDeviceFragment;

	/**
	 * Written only by setBackground, which always stores false.
	 */
	private boolean lightBg = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9876 && Activity.RESULT_OK == resultCode
				&& mSession.getActiveHub() != null) {
			mSession.getActiveHub().updateDeviceState(null);
		}
	}

	/**
	 * Applies the dark look: background colour, white text on the footer and on both add rows, and
	 * a one-pixel separator for group and child rows alike. It needs the footer and add layouts
	 * already found, so it runs late in onCreateView.
	 */
	private void setBackground() {
		lightBg = false;
		mView.setBackgroundColor(getResources().getColor(R.color.devices_color_darkbg));
		ColorDrawable mDivider = new ColorDrawable(getResources().getColor(R.color.actdev_seperator_color));

		((TextView) mFooterView.findViewById(R.id.add_edit_textView)).setTextColor(
				getResources().getColor(R.color.font_white));
		((HarmonyTextView) mAddGroupLayout.findViewById(R.id.addgroup_textView)).setTextColor(
				getResources().getColor(R.color.font_white));
		((HarmonyTextView) mAddDeviceLayout.findViewById(R.id.adddevice_textView)).setTextColor(
				getResources().getColor(R.color.font_white));

		mListView.setDivider(mDivider);
		mListView.setChildDivider(mDivider);
		mListView.setDividerHeight(1);
		// Redraws the visible rows so the new divider shows at once.
		mListView.invalidateViews();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void clearInstance() {
		mDeviceFragment = null;
	}

	/**
	 * Creates the fragment only on the first call or after clearInstance; every other call returns
	 * the same object.
	 */
	public static Fragment newInstance(Context context) {
		if (mDeviceFragment == null) {
			mDeviceFragment = new DeviceFragment();
		}
		return mDeviceFragment;
	}

	private int screenWidth;

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater mInflater;
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.devices, container, false);

		// With no active hub or no config manager, no views are looked up, mAdapter stays null and
		// no observer or receiver is registered.
		if (mSession.getActiveHub() == null) {
			return mView;
		}
		IConfigManager mConfigManager = mSession.getActiveHub().getConfigManager();
		if (mConfigManager == null) {
			return mView;
		}

		mListView = (DeviceCustomListView) mView.findViewById(R.id.device_listview);
		mAddLayout = mView.findViewById(R.id.addLayout);
		mAddDeviceLayout = (LinearLayout) mView.findViewById(R.id.addDeviceLayout);
		mAddGroupLayout = (LinearLayout) mView.findViewById(R.id.addGroupLayout);
		mImgAddDevice = (ImageView) mView.findViewById(R.id.addDevice);
		mInfotab = mView.findViewById(R.id.infotab);
		maddDeviceLayoutDivider = mView.findViewById(R.id.addDeviceLayoutDivider);

		// The add rows stay hidden until onEdit shows them.
		mAddLayout.setVisibility(View.GONE);
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = mInflater.inflate(R.layout.activities_list_footer, null, false);
		TextView mAddEditTextView = ((TextView) mFooterView.findViewById(R.id.add_edit_textView));
		mAddEditTextView.setText(R.string.title_EditDevices);
		// The footer is added before setAdapter, which older Android list views require.
		mListView.addFooterView(mFooterView);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEdit();

			}
		});

		setAddGrpVisibilty();

		// The tablet adapter is chosen only when launched from a tablet and the host implements
		// the edit listener; otherwise the phone adapter is used.
		if (isLaunchedFromTablet && mHomeScreenHandler != null) {
			mAdapter = new TabletDeviceListAdapter(getActivity(), mListView, this);
		} else {
			mAdapter = new DeviceListAdapter(getActivity(), mListView, this);
		}

		mListView.setGroupIndicator(null);
		mListView.setAdapter(mAdapter);

		// Starts in the not-syncing state; onProgress and onComplete toggle it later.
		mAdapter.setSyncStatus(false);
		setBackground();
		mAdapter.notifyDataSetChanged();

		// Registers for BackendSync events and for the two local actions below; onDestroy undoes
		// both.
		SDKManager.registerAsyncObserver(SDKManager.EventType.BackendSync, this, true);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UNITSCHANGED);
		filter.addAction("com.garnelix.harmony.global_error");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deviceStateListener, filter);
		return mView;
	}

	/**
	 * Shows the add-group row and its divider only when hasGroup is true and the hub firmware
	 * version does not start with "3."; the add-device icon margins follow the same branch. For
	 * example, firmware "3.x" with lights present still hides the group row.
	 */
	private void setAddGrpVisibilty() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImgAddDevice.getLayoutParams();
		if (hasGroup() && !mSession.getActiveHub().getHubInfo().getFWVersion().startsWith("3.")) {
			mAddGroupLayout.setVisibility(View.VISIBLE);
			maddDeviceLayoutDivider.setVisibility(View.VISIBLE);
			int leftmargin = (int) (getActivity().getResources().getDimension(R.dimen.TITLE_TextMarginLeft));
			int rightmargin = (int) (getActivity().getResources().getDimension(R.dimen.TITLE_TextMarginRight));
			lp.setMargins(leftmargin, 0, rightmargin, 0);
		} else {
			mAddGroupLayout.setVisibility(View.GONE);
			maddDeviceLayoutDivider.setVisibility(View.GONE);
			int leftmargin = (int) (getActivity().getResources().getDimension(R.dimen.DEVICE_AddIconMarginLeft));
			int rightmargin = (int) (getActivity().getResources().getDimension(R.dimen.DEVICE_AddIconMarginRight));
			lp.setMargins(leftmargin, 0, rightmargin, 0);
		}
		mImgAddDevice.setLayoutParams(lp);
	}

	/**
	 * Scans every home-control device and returns true if any maps to a Plug, Covering or Light
	 * group type; device types with no group type come back null and are skipped. No hub, no
	 * config manager or an empty device collection all give false.
	 */
	private boolean hasGroup() {
		Boolean bDimmables = Boolean.FALSE;
		if (mSession.getActiveHub() != null) {
			IConfigManager mConfigManager = mSession.getActiveHub().getConfigManager();
			if (mConfigManager != null) {
				Collection<IHCDevice> mDevices = mConfigManager.getHCDevices();
				Iterator<IHCDevice> itr = mDevices.iterator();
				while (itr.hasNext()) {
					IHCDevice dev = itr.next();
					IGroup.GroupType mType = HCGroup.getGroupTypeFromDeviceType(dev.getDeviceType());
					if (mType != null
							&& (mType.equals(IGroup.GroupType.Plug) || mType.equals(IGroup.GroupType.Covering) || mType
									.equals(IGroup.GroupType.Light))) {
						bDimmables = true;
					}
				}
			}
		}
		return bDimmables;
	}

	/**
	 * Handles the local broadcasts registered in onCreateView: a units change redraws the rows,
	 * and a global error is passed on to the adapter's auth-error handling.
	 */
	BroadcastReceiver deviceStateListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UNITSCHANGED.equals(intent.getAction())) {
				mAdapter.notifyDataSetChanged();
			} else if ("com.garnelix.harmony.global_error".equals(intent.getAction())) {
				onAuthErrorOccured();
			}
		}
	};

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			mAdapter.clear();
		}

		super.onDestroy();
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BackendSync, this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deviceStateListener);
	}

	/**
	 * Uses the adapter's own refresh and does nothing before the adapter exists.
	 */
	public void notifyDeviceList() {
		if (mAdapter != null) {
			mAdapter.customNotifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAnimationEnd(int state) {
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onProgress(SDKManager.EventType eventType, AsyncEventMessage message) {
		super.onProgress(eventType, message);
		switch (eventType) {
			case BackendSync:
				mAdapter.setSyncStatus(true);
				break;
		}
	}

	@Override
	public void onComplete(SDKManager.EventType eventType, AsyncEventMessage message) {
		switch (eventType) {
			case BackendSync: {
				mAdapter.setSyncStatus(false);
				notifyDeviceList();
				setAddGrpVisibilty();
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHomeScreenHandler = (OnEditHomeScreenListener) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Both footer toggles expect the footer built in onCreateView.
	 */
	public void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	public void fragmentNotify() {
		mAdapter.collapseGroup();
	}

	public void visibleFooterView() {
		mFooterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEdit() {
		mIsEditMode = true;
		mHomeScreenHandler.onEditDevices(true);

		mFooterView.setVisibility(View.GONE);
		mAddLayout.setVisibility(View.VISIBLE);
		if (isLaunchedFromTablet) {
			mInfotab.setVisibility(View.VISIBLE);
		}

		// Shared add-device action: it leaves edit mode first, on tablets through the container's
		// onSaveControls, which needs the host to be a TabletHomeContainer. It then opens the
		// addDevice setup page.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLaunchedFromTablet) {
					((TabletHomeContainer) mHomeScreenHandler).onSaveControls();
				} else {
					OnEditComplete();
				}
				addDeviceOrGroup("addDevice");
			}
		};
		// Same test as setAddGrpVisibilty: when the group row is shown, only the add-device row
		// takes the click; otherwise the whole add area acts as add-device.
		if (hasGroup() && !mSession.getActiveHub().getHubInfo().getFWVersion().startsWith("3.")) {
			mAddDeviceLayout.setOnClickListener(onClickListener);
		} else {
			mAddLayout.setOnClickListener(onClickListener);
		}

		// Add-group always leaves edit mode through OnEditComplete, even on tablets.
		mAddGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnEditComplete();
				addDeviceOrGroup("groups");
			}
		});

		mListView.setFooterDividersEnabled(false);
		mListView.registerReorder(mAdapter);
		mAdapter.setEditMode();
	}

	@Override
	public void OnEditComplete() {
		mIsEditMode = false;
		mHomeScreenHandler.onEditDevices(false);

		mFooterView.setVisibility(View.VISIBLE);
		mAddLayout.setVisibility(View.GONE);

		mAdapter.onEditComplete();
		mListView.unRegisterReorder(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setFooterDividersEnabled(true);

		if (isLaunchedFromTablet) {
			mInfotab.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TITLE_MenuClose: {
				mListView.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	/**
	 * Opens the edit page for one device or group. Out of home, when the compatibility rules
	 * forbid launching setup remotely, only the warning dialog appears. Otherwise edit mode ends
	 * first, out-of-home launches post an analytics event, and BrowserActivity receives the hub
	 * URL plus a JSON of start properties.
	 */
	public void navigateToSetup(IDevice selectedDevice) {
		if (mSession.isOohMode() && !AppCompatibility.getInstance().canLaunchMsInOoh()) {
			showDialog();
			return;
		}
		String mSetupUrl = "";
		if (isLaunchedFromTablet) {
			((TabletHomeContainer) mHomeScreenHandler).onSaveControls();
		} else {
			OnEditComplete();
		}
		if (mSession.isOohMode()) {
			HashMap<String, String> dimensions = new HashMap<>(1);
			dimensions.put("action", "setupLaunched");
			dimensions.put("from", "AddDevice");
			AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", dimensions);
		}
		// The URL always names editDevice with the id, while the JSON below may switch to
		// editGroup.
		mSetupUrl = "&settings&startScreen=editDevice&deviceId=" + selectedDevice.getId();

		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		Session session = (Session) getActivity().getApplication();
		HubInfo hubInfo = session.getActiveHub().getHubInfo();
		String url = session.getURL(hubInfo.getHostAddress(), hubInfo.getName(), mSetupUrl);

		JsonObject setupProps = new JsonObject();
		try {
			String detailKey = "";
			// A group is edited with editGroup and groupId unless SonosManager reports
			// speaker-group support for it; in that case it is edited like a device with deviceId.
			if (selectedDevice.isGroup() && !SonosManager.isSpeakerGroupSupport(selectedDevice)) {
				detailKey = "groupId";
				setupProps.put("startScreen", "editGroup");
			} else {
				detailKey = "deviceId";
				setupProps.put("startScreen", "editDevice");
			}
			setupProps.put(detailKey, selectedDevice.getId());
		} catch (JsonException e) {
		}
		// If a put fails, the JSON still carries whatever keys were set before the failure.
		intent.putExtra("setProperties", setupProps.toString());

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("key:SetupURL", url);
		intent.putExtra("key:SetupHubName", hubInfo.getName());
		if (hubInfo.getAuthData() != null) {
			intent.putExtra("authDetails", hubInfo.getAuthData().toString());
		}
		// Started through the activity, so the 1030 result reaches the host activity's
		// onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(intent, 1030);
	}

	/**
	 * Routes an add request. Installers in out-of-home mode open BrowserActivity directly, with a
	 * null host address, the installer hub's name and the access policy. Installers not out of
	 * home, and other users allowed to launch setup, go through editDevice, while other users out
	 * of home without permission only see the dialog.
	 */
	private void addDeviceOrGroup(String startPage) {
		if (Session.isInstaller()) {
			if ((InstallerHelper.getInstance().installerDetails != null)
					&& InstallerHelper.getInstance().installerDetails.isOOH()) {
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				HubInfo info = mSession.getActiveHub().getHubInfo();
				String mStartPage = "&settings&startScreen=" + startPage;
				String url = mSession.getURL(null, InstallerHelper.getInstance().installerDetails
						.getActiveHub().getName(), mStartPage);
				JsonObject setupProps = new JsonObject();
				String policy = InstallerHelper.getInstance().getInstallerDetails().getAccessPolicy();
				// Without an access policy the properties stay empty; not even startScreen is set.
				if (policy != null) {
					try {
						setupProps.put("startScreen", startPage);
						setupProps.put("accessPolicy", policy);
					} catch (JsonException e) {
					}
				}
				intent.putExtra("key:SetupURL", url);
				intent.putExtra("setProperties", setupProps.toString());
				// Unlike editDevice, this starts through the fragment, so the result comes back to
				// this fragment.
				startActivityForResult(intent, 1030);
				return;
			}
		} else if (mSession.isOohMode() && !AppCompatibility.getInstance().canLaunchMsInOoh()) {
			showDialog();
			return;
		}
		editDevice(startPage);
	}

	private void showDialog() {
		HarmonyDialog dialog = new HarmonyDialog(getActivity(), 96);
		dialog.setMessgeTextSize(14);
		dialog.setMessageText(R.string.out_out_home);
		dialog.show();
	}

	/**
	 * Builds the setup URL from the active hub's address and name with the given start screen,
	 * which is addDevice or groups from the callers here. It passes the hub name, and the auth
	 * data when present, then starts BrowserActivity through the activity with request code 1030.
	 */
	private void editDevice(String startPage) {
		if (mSession.isOohMode()) {
			HashMap<String, String> dimensions = new HashMap<>(1);
			dimensions.put("action", "setupLaunched");
			dimensions.put("from", "AddDevice");
			AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", dimensions);
		}
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		HubInfo hubInfo = mSession.getActiveHub().getHubInfo();
		String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&settings&startScreen=" + startPage);

		JsonObject setupProps = new JsonObject();
		try {
			setupProps.put("startScreen", startPage);
		} catch (JsonException e) {
		}
		intent.putExtra("setProperties", setupProps.toString());

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("key:SetupURL", url);
		intent.putExtra("key:SetupHubName", hubInfo.getName());
		if (hubInfo.getAuthData() != null) {
			intent.putExtra("authDetails", hubInfo.getAuthData().toString());
		}

		getActivity().startActivityForResult(intent, 1030);
	}

	/**
	 * Ignored before the adapter exists.
	 */
	public void onAuthErrorOccured() {
		if (mAdapter != null) {
			mAdapter.onAuthError();
		}

	}

}
