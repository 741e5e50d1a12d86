/*
 * Builds and drives a two-level expandable list of the active hub's devices, and turns taps,
 * slides and drags on its rows into device state changes. sortDevices fills mGroups with virtual
 * top-level groups (lights, locks, blinds, sensors, plugs, speakers) and appends thermostats,
 * water heaters and other non-HC devices; each virtual group holds a flat list of child ids, and
 * an expanded sub-group has its members' ids inserted straight after it. Every row is inflated
 * fresh, tagged with its group and child position, and wired to listeners that read those tags
 * back to find the device. State callbacks refresh the list, but the refresh is held back while a
 * row animation or slider drag is running and replayed when it ends. A tap on a stale device first
 * records the wanted action in mStaleObject, then starts a refresh with a timeout, and the action
 * is sent once the refresh answers or the timeout fires.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.GlobalUIListener;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDevice.DeviceStatus;
import com.garnelix.harmonyhub.sdk.IDevice.DeviceType;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IGroup.GroupType;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.config.Thermostat;
import com.garnelix.harmonyhub.sdk.imp.util.ImageParams;
import com.garnelix.harmonyhub.sdk.imp.util.ImageReceiver;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.DeepDeviceContainerActivity;
import com.garnelix.harmonyhub.ui.DeviceOrderedCommandsActivity;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;
import com.garnelix.harmonyhub.ui.helper.CoveringView;
import com.garnelix.harmonyhub.ui.helper.DeviceItemView;
import com.garnelix.harmonyhub.ui.helper.HEDeviceView;
import com.garnelix.harmonyhub.ui.helper.LightView;
import com.garnelix.harmonyhub.ui.helper.LockView;
import com.garnelix.harmonyhub.ui.helper.PimentoTheme;
import com.garnelix.harmonyhub.ui.helper.SensorView;
import com.garnelix.harmonyhub.ui.helper.ThermostatView;
import com.garnelix.harmonyhub.ui.helper.WaterHeaterHelper;
import com.garnelix.harmonyhub.ui.helper.WaterHeaterView;
import com.garnelix.harmonyhub.views.DeviceCustomListView;
import com.garnelix.harmonyhub.widget.AnimHelper;
import com.garnelix.harmonyhub.widget.IReorder;
import com.garnelix.harmonyhub.widget.SeekAnim;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.DragShadow;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

import androidx.collection.LongSparseArray;

/**
 * Adapter for the expandable device list, and at once the listener for hub-wide state changes, hub
 * switches, finished image downloads and drag-and-drop reorder drops.
 */
public class DeviceListAdapter extends BaseExpandableListAdapter implements IDeviceStateChangeObserver, GlobalUIListener.ISwitchHub, ImageReceiver.IStoreImage, IReorder {

	/**
	 * Scene button handler: takes the device from the R.id.scenes_device tag on the clicked view
	 * and opens its scenes screen.
	 */
	public class SceneClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			IDevice device = (IDevice) v.getTag(R.id.scenes_device);
			scenesViewHandler(device);
		}
	}

	/**
	 * Expansion record for one sub-group inside a top-level group. Only isExpanded creates these,
	 * since the constructor is private. subGroupPos holds the child position at which the
	 * sub-group was last looked up.
	 */
	public static class SubGroupMetaData {
		private boolean isExpanded;
		private String subGroupId;
		private int subGroupPos;

		private SubGroupMetaData() {
		}
	}

	/**
	 * Long-press drag support for one row in edit mode. It is attached to the row's right icon,
	 * and the row itself is read back from that icon's R.id.parent tag.
	 */
	public class DragGesture extends GestureDetector.SimpleOnGestureListener {
		private View dragView;
		private GestureDetector detector;
		/**
		 * On ACTION_DOWN it asks the list not to intercept, so the list does not scroll while a
		 * drag may start, and returns true so the later events of the gesture still arrive. Up,
		 * cancel, or an event the detector consumes hands interception back to the list.
		 */
		OnTouchListener onTouch = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (detector.onTouchEvent(event)) {
					dragView.getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dragView.getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					dragView.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		};

		public DragGesture(View view) {
			dragView = view;
			view.setOnTouchListener(onTouch);
			// The detector reports back to this object's onShowPress. It uses mContext, so a
			// DragGesture can only be made after the adapter is constructed.
			detector = new GestureDetector(mContext, this);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i("DRAG", "onshowpress");
			// Drags start only in edit mode. The ViewState carries group and child position to the
			// drop target; childPos stays -1 for a top-level row, which has no child_pos tag.
			if (mIsEditMode) {
				DeviceCustomListView.ViewState state = new DeviceCustomListView.ViewState();
				View view = (View) dragView.getTag(R.id.parent);
				int groupPos = (Integer) view.getTag(R.id.group_pos);
				state.groupPos = groupPos;
				Log.i(LOG_TAG, "long click group pos: " + groupPos + " child pos: " + view.getTag(R.id.child_pos) + " view: " + view);

				int childPos = -1;
				if (view.getTag(R.id.child_pos) != null) {
					childPos = (Integer) view.getTag(R.id.child_pos);
					state.childPos = childPos;
				}
				IDevice group = getGroup(groupPos);

				// Dragging is refused for an expanded top-level virtual group, or for a child
				// sub-group that isExpanded reports as open. An open sub-group's members sit as
				// separate ids after it, so they would not move with it. isExpanded also stores
				// the sub-group's current position as a side effect.
				if ((childPos == -1 && group instanceof VirtualDeviceGroup && mListView.isGroupExpanded(groupPos)) || ((childPos >= 0) && group instanceof VirtualDeviceGroup && getChild(groupPos, childPos).isGroup() && isExpanded(groupPos, getChild(groupPos, childPos).getId(), childPos))) {
					Toast.makeText(mContext, "collapse group to reorder...", Toast.LENGTH_SHORT).show();
				} else {
					// The drawing cache is built before DragShadow copies the row's image. The
					// ViewState goes to startDrag as local state, so the drop handler gets back
					// the positions.
					view.invalidate();
					view.buildDrawingCache();
					DragShadow shadow = new DragShadow(view);
					shadow.createShadow();
					view.startDrag(null, shadow, state, 0);
					super.onShowPress(e);
				}
			}
		}

	}

	/**
	 * Handler for the left icon of a top-level row: toggles a whole group, opens a single device,
	 * or opens setup in edit mode.
	 */
	public class GroupClick implements OnClickListener {
		/**
		 * Light groups: if any member is on, the group is sent on=false, otherwise on=true; with 2
		 * of 5 lights on, the tap turns all off. Covering groups: any member with position above 0
		 * sends position 0, otherwise 255. Other types send nothing. JSON errors are printed and
		 * swallowed.
		 */
		private void handleGroupClick(IGroup group, View v) {
			try {
				IDevice device = (IDevice) group;
				switch (device.getDeviceType()) {
				case Light:
					JsonObject scratch = null;
					AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_ALL_LIGHTS_GROUP_ONOFF));
					if (getPositiveStateCount(group, "on") > 0) {
						scratch = new JsonObject();
						scratch.put("on", false);
					} else {
						scratch = new JsonObject();
						scratch.put("on", true);
					}
					device.setState(scratch);
					break;
				case Covering:
					JsonObject object = null;
					if (getBlindStateCount(group, "position") > 0) {
						object = new JsonObject();
						object.put(0, "position");
					} else {
						object = new JsonObject();
						object.put(255, "position");
					}
					device.setState(object);
					break;
				}
			} catch (JsonException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			// Taps are ignored while a row animation is running, so a second toggle cannot start
			// during the first one's slide.
			if (mAnimHelper.isAnimPlaying()) {
				return;
			}
			// Each user interaction re-enables the alert that is shown when a refresh stops. Only
			// replaying a stale action turns it off.
			mDisableAlert = false;
			int groupPos = (Integer) v.getTag(R.id.group_pos);
			int viewPos = -1;
			// A position of -1 means the row is no longer part of the list, and the null-pointer
			// catch covers a view that has lost its parent chain. In either case the tap is
			// dropped.
			try {
				viewPos = mListView.getPositionForView(v);
				if (viewPos == -1) {
					return;
				}
			} catch (NullPointerException ex) {
				return;
			}
			IDevice group = getGroup(groupPos);
			ViewGroup view = (ViewGroup) v.getParent();
			if (mIsEditMode) {
				frag.navigateToSetup(group);
			} else {
				// Single top-level devices: a non-HC device opens its command screen, a non-stale
				// thermostat opens its detail screen, and any stale device is refreshed instead.
				// Other non-stale HC devices do nothing.
				if (!group.isGroup()) {
					if (!group.isHCDevice()) {
						launchHEDevice(group);
					} else if (group.getDeviceType() == DeviceType.Thermostat && !group.getDeviceStatus().equals(DeviceStatus.Stale)) {
						launchHCDevice((IHCDevice) group, v);
					} else if (group.getDeviceStatus().equals(IDevice.DeviceStatus.Stale)) {
						refreshDeviceState(group);
					}
					return;
				} else if (!(group.getDeviceType().equals(DeviceType.Lock) || group.getDeviceType().equals(DeviceType.AnalogSensor) || group.getDeviceType().equals(DeviceType.BinarySensor))) {
					VirtualDeviceGroup virtualGroup = (VirtualDeviceGroup) group;
					int count = mListView.getExpandableListAdapter().getChildrenCount(groupPos);
					Logger.info(LOG_TAG, "onGroupClick", "clicked the group: " + groupPos + "child count: " + count + " is expanded: " + mListView.isGroupExpanded(groupPos));
					// Collapsed group: only the group row slides. Right-to-left is used when
					// something is on or open, because the tap will turn it off or close it.
					// Speaker groups get no slide, and handleGroupClick sends nothing for their
					// type.
					if (!mListView.isGroupExpanded(groupPos)) {
						if (group.getDeviceType().equals(DeviceType.Covering)) {
							if (getBlindStateCount(virtualGroup, "position") > 0) {
								mAnimHelper.startRightToLeftAnim(view, 0, 250);
							} else {
								mAnimHelper.startLeftToRightAnim(view, 0, 250);
							}
						} else if (!SonosManager.isSpeakerGroupSupport(group)) {
							if (getPositiveStateCount(virtualGroup, "on") > 0) {
								mAnimHelper.startRightToLeftAnim(view, 0, 250);
							} else {
								mAnimHelper.startLeftToRightAnim(view, 0, 250);
							}
						}
						handleGroupClick(virtualGroup, view);
						return;
					} else {
						// Expanded group: getChildAt takes an index among the visible rows, so the
						// list position is shifted by the first visible one. Example: viewPos 12,
						// first visible 10, count 4, last visible 14 gives start 2. Since 4 >=
						// 14-12, end is clamped to 14-10 = 4, and rows 2..4 (the group row and two
						// children) animate.
						int start = viewPos;
						if (viewPos >= mListView.getFirstVisiblePosition()) {
							start = viewPos - mListView.getFirstVisiblePosition();
						}
						int end = count + start;
						if (count >= (mListView.getLastVisiblePosition() - viewPos)) {
							end = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
						}
						Logger.info(LOG_TAG, "onGroupClick", "start: " + start + " end: " + end);

						for (int cPos = start; cPos <= end; cPos++) {
							View childView = mListView.getChildAt(cPos);
							if (childView != null) {
								Logger.info(LOG_TAG, "onGroupClick", "on count: " + getPositiveStateCount(virtualGroup, "on"));
								if (group.getDeviceType().equals(IDevice.DeviceType.Covering)) {
									if (getBlindStateCount(virtualGroup, "position") > 0) {
										// The start delay grows by 5 ms per visible index, so rows
										// further down start a little later in a cascade.
										mAnimHelper.startRightToLeftAnim((ViewGroup) childView, cPos * 5, 250);
									} else {
										mAnimHelper.startLeftToRightAnim((ViewGroup) childView, cPos * 5, 250);
									}
								} else {
									if (SonosManager.isSpeakerGroupSupport(group)) {
										continue;
									} else if (getPositiveStateCount(virtualGroup, "on") > 0) {
										mAnimHelper.startRightToLeftAnim((ViewGroup) childView, cPos * 5, 250);
									} else {
										mAnimHelper.startLeftToRightAnim((ViewGroup) childView, cPos * 5, 250);
									}
								}
							}
						}
						handleGroupClick(virtualGroup, v);
					}
				}
			}
			Logger.info(LOG_TAG, "onGroupClick", "clicked the group: " + " first vis: " + mListView.getFirstVisiblePosition() + " last vis: " + mListView.getLastVisiblePosition() + " view pos: " + viewPos);

		}
	}

	/**
	 * Handler for the icon on a child row: toggles a light, plug, sub-group or blind in place, or
	 * opens setup in edit mode.
	 */
	public class ChildClickListener implements OnClickListener {
		/**
		 * Lights: a sub-group toggles all its members, and a single light toggles itself. Locks do
		 * nothing on tap, since the slider drives them. Coverings open the scenes screen for a
		 * sub-group with scenes, and otherwise flip between fully closed (0) and fully open (255).
		 */
		private void handleChildClick(IDevice device, int groupPos, int pos, View v) {
			View view = (View) v.getParent();
			mDisableAlert = false;
			switch (device.getDeviceType()) {
			case Light:
				JsonObject scratch = null;
				IHCDevice hcd = (IHCDevice) device;
				try {
					if (hcd.isGroup()) {
						AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_LIGHTS_GROUP_ONOFF));
						IGroup grp = (IGroup) hcd;
						int vPos;
						try {
							vPos = mListView.getPositionForView(view);
						} catch (NullPointerException ex) {
							return;
						}
						if (vPos == -1) {
							return;
						}
						// Last list position to animate: the sub-group row plus its members,
						// clamped to the last visible row. Example: vPos 8, 3 members, last
						// visible 20; since 3 < 12 the result is 11, so rows 8..11 slide. The loop
						// also stops early at the first position with no view.
						int lastVis = (grp.getChildCount() >= (mListView.getLastVisiblePosition() - vPos)) ? mListView.getLastVisiblePosition() : grp.getChildCount() + vPos;
						// When the sub-group is expanded, its member rows below it slide as well.
						// When it is collapsed, only its own row does.
						if (isExpanded(groupPos, hcd.getId(), pos)) {

							if (getPositiveStateCount(grp, "on") > 0) {
								while (vPos <= lastVis) {
									View child = mListView.getViewByPosition(vPos, mListView);
									if (child != null) {
										mAnimHelper.startRightToLeftAnim((ViewGroup) child, vPos * 5, 250);
										vPos++;
									} else {
										break;
									}
								}
								scratch = new JsonObject();
								scratch.put("on", false);
							} else {
								while (vPos <= lastVis) {
									View child = mListView.getViewByPosition(vPos, mListView);
									if (child != null) {
										mAnimHelper.startLeftToRightAnim((ViewGroup) child, vPos * 5, 250);
										vPos++;
									} else {
										break;
									}
								}
								scratch = new JsonObject();
								scratch.put("on", true);
							}
						} else {
							if (getPositiveStateCount(grp, "on") > 0) {
								mAnimHelper.startRightToLeftAnim((ViewGroup) view, 0, 250);
								scratch = new JsonObject();
								scratch.put("on", false);
							} else {
								mAnimHelper.startLeftToRightAnim((ViewGroup) view, 0, 250);
								scratch = new JsonObject();
								scratch.put("on", true);
							}
						}
					} else {
						// For a stale light, the current on value is stored under its id, and the
						// refresh later replays the opposite value through setStaleDeviceState.
						// Nothing is sent now.
						if (device.getDeviceStatus().equals(DeviceStatus.Stale)) {
							mStaleObject.put(KEY_DEVICEID, device.getId());
							mStaleObject.put(KEY_ONOFF, hcd.getBool("on", false));
							refreshDeviceState(device);
							return;
						}
						// Plugs and lights log different analytics events, chosen by whether the
						// id is in the plug group's id list.
						AnalyticsManager.genericLogEvent((mAllPlugIds.contains(hcd.getId())) ? mContext.getResources().getString(R.string.FLURRY_HA4_PLUG_ONOFF) : mContext.getResources().getString(R.string.FLURRY_HA4_LIGHT_ONOFF));
						if (!hcd.getBool("on", false)) {
							mAnimHelper.startLeftToRightAnim((ViewGroup) view, 0, 300);
							scratch = new JsonObject();
							scratch.put("on", true);
						} else {
							mAnimHelper.startRightToLeftAnim((ViewGroup) view, 0, 300);
							scratch = new JsonObject();
							scratch.put("on", false);
						}
					}
					hcd.setState(scratch);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			case Lock:
				break;
			case Covering:
				IHCDevice hcd2 = (IHCDevice) device;
				// A covering sub-group that has scenes opens the scenes screen instead of moving.
				if (device.getDeviceType().toString().equalsIgnoreCase("Covering") && device.isGroup()) {
					HCGroup hcGroup = (HCGroup) device;
					if (hcGroup.getScenes() != null && hcGroup.getScenes().size() > 0) {
						scenesViewHandler(hcd2);
						return;
					}
				}
				// For a stale blind, the current position is stored so the refresh can replay the
				// toggle: a position above 0 later becomes 0, and otherwise 255.
				if (device.getDeviceStatus().equals(DeviceStatus.Stale)) {
					mStaleObject.put(KEY_DEVICEID, device.getId());
					mStaleObject.put(KEY_POSITION, hcd2.getInt("position", 0));
					refreshDeviceState(device);
					return;
				}
				JsonObject obj = null;
				try {
					if (hcd2.getInt("position", 0) > 0) {
						mAnimHelper.startRightToLeftAnim((ViewGroup) view, 0, 250);
						obj = new JsonObject();
						obj.put(0, "position");
					} else {
						mAnimHelper.startLeftToRightAnim((ViewGroup) view, 0, 250);
						obj = new JsonObject();
						obj.put(255, "position");
					}
					device.setState(obj);
				} catch (JsonException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			if (mAnimHelper.isAnimPlaying()) {
				return;
			}
			// Child rows exist only under virtual groups, so the top-level device is cast to
			// VirtualDeviceGroup and the child is looked up by the child_pos tag.
			int groupPos = (Integer) v.getTag(R.id.group_pos);
			IGroup group = (IGroup) getGroup(groupPos);
			int pos = (Integer) v.getTag(R.id.child_pos);
			VirtualDeviceGroup virtualGroup = (VirtualDeviceGroup) group;
			IDevice childDevice = virtualGroup.getChildAt(pos);
			if (mIsEditMode) {
				frag.navigateToSetup(childDevice);
			} else {
				handleChildClick(childDevice, groupPos, pos, v);
			}
			Logger.info(LOG_TAG, "onChildClick", "child clicked at pos: " + pos + " is:" + virtualGroup.getChildAt(pos));
		}
	}

	/**
	 * Click on a whole top-level row. Groups expand or collapse; single devices open, refresh, or
	 * go to setup in edit mode.
	 */
	public class TopgroupExpand implements OnClickListener {
		@Override
		public void onClick(View v) {
			mDisableAlert = false;
			int groupPos = (Integer) v.getTag(R.id.group_pos);
			IDevice group = getGroup(groupPos);
			// In edit mode, speaker groups neither expand nor open setup.
			if (mIsEditMode && group instanceof VirtualDeviceGroup && SonosManager.isSpeakerGroupSupport(group)) {
				return;
			}
			// Despite the variable name, this holds isThermostatReady: true when the device is not
			// stale or its status message is "locked" or "limex".
			boolean isUnknownThermostat = isThermostatReady(group);
			if (group.isGroup()) {
				if (mListView.isGroupExpanded(groupPos)) {
					mListView.collapseGroup(groupPos);
				} else {
					mListView.expandGroup(groupPos);
					if (group.getDeviceType().equals(DeviceType.BinarySensor)) {
						AnalyticsManager.genericLogEvent(mContext.getResources().getString(R.string.FLURRY_HA4_SENSOR_GROUP_VIEWED));
					}
				}
			} else {
				if (mIsEditMode) {
					IDevice device = getGroup(groupPos);
					frag.navigateToSetup(device);
				} else if (!group.isHCDevice()) {
					launchHEDevice(group);
				} else if ((group.isHCDevice() && (isUnknownThermostat))) {
					launchHCDevice((IHCDevice) group, v);
				} else if (!isUnknownThermostat) {
					refreshDeviceState(group);
				}
			}
		}
	}

	/**
	 * Time in milliseconds that a device refresh may run before progressTimeout ends it: 15
	 * seconds.
	 */
	private static final long PROGRESS_TIMEOUT = 15000L;
	// Map from group position to a list of SubGroupMetaData. This way both
	// expand and collapse status (SubGroupMetaData.isExpanded), and position of
	// the subgroup (SubGroupMetaData.subGroupPos) is kept.
	SparseArray<ArrayList<SubGroupMetaData>> mSubGroupData;

	/**
	 * Slides rows on toggle. isAnimPlaying blocks clicks and holds back list refreshes until
	 * animListener's onAnimationEnd.
	 */
	AnimHelper mAnimHelper;

	/**
	 * The expandable list this adapter feeds. Click handlers read visible positions and expansion
	 * state from it.
	 */
	protected DeviceCustomListView mListView;
	/**
	 * List of device
	 */
	private ArrayList<IDevice> mGroups;

	/**
	 * Shows and hides the progress and lock status messages for refreshes and lock sliders.
	 */
	private LockHandler mLockHandler;

	protected Activity mContext;

	/**
	 * Set through setSyncStatus. While it is true, onStateChanged neither refreshes nor defers, so
	 * changes become visible at the next notify.
	 */
	private boolean isSyncInProgress;

	/* flag to indicate whether to show the device reorder view or not */
	private boolean mIsEditMode;
	/**
	 * Background image loader, started in the constructor. setCustomImage queues requests on it,
	 * and results come back through storeBitmap.
	 */
	public ImageReceiver mAsyncImgReceiver;
	/**
	 * Icon size in pixels, read from dimensions and sent as strings with each image request.
	 */
	private Integer mHeight;
	private Integer mWidth;

	/**
	 * Owning fragment. It is used only to open the setup screen for a device in edit mode.
	 */
	private DeviceFragment frag;
	private Session mSession;

	/**
	 * Hub info captured at construction. It supplies the base image URI, the auth token and the
	 * firmware version checked before controlling a critical device.
	 */
	private HubInfo hubInfo;

	private static final String LOG_TAG = "DeviceListAdapter";

	/**
	 * Keys of mStaleObject: the stale device's id, plus one of the recorded on value, position or
	 * wanted lock status.
	 */
	private static final String KEY_DEVICEID = "DeviceId";
	private static final String KEY_ONOFF = "OnOff";
	private static final String KEY_POSITION = "Position";
	private static final String KEY_LOCKSTATUS = "LockStatus";

	/**
	 * Degree suffix appended to the temperature labels on the thermostat and water heater sliders.
	 */
	protected String degree;
	private String mBaseImageUri;

	/**
	 * The auto group with id "all-plugs-group", found by sortDevices, or null when the hub has
	 * none.
	 */
	protected IDevice mPlugs;
	/**
	 * Member ids of the plug group. They decide whether a light row is drawn and logged as a plug,
	 * and whether it goes under the plugs group.
	 */
	protected ArrayList<String> mAllPlugIds = new ArrayList<String>();
	/**
	 * Stored order list for the active hub. When it is null, sortDevices skips the final sort and
	 * notify.
	 */
	private ArrayList<String> mDbDeviceList = null;
	private boolean mLoginSelected = false;

	/**
	 * Pending action for one stale device. Only one fits at a time, because each key is
	 * overwritten. It is filled before refreshDeviceState, replayed by setStaleDeviceState, and
	 * cleared after the replay.
	 */
	public HashMap<String, Object> mStaleObject = new HashMap<String, Object>();
	/**
	 * True after a stale action was replayed, so the progress ends without an alert. Every tap,
	 * slide or expand sets it back to false.
	 */
	public boolean mDisableAlert = false;

	/**
	 * Slider logic shared by every row's SeekAnim. Its fields describe the one drag in progress,
	 * and the row is found again through the group_pos and child_pos tags.
	 */
	SeekAnim.OnSeekListener onSeekListener = new SeekAnim.OnSeekListener() {

		// Set by setPendingRequest when a state change arrives during a drag. The finally block of
		// onSeekComplete then refreshes the list once.
		private boolean isPendingRequest;
		// x of the previous move, used to tell the drag direction near the thermostat's center.
		private int previousX;
		private boolean isSeekInProgress;
		// Decoded in onSeekStarted. Their widths set the lock and unlock thresholds in
		// onSeekComplete, so a lock drag has to start through onSeekStarted.
		Bitmap bitmapLock, bitmapUnLock;

		// Hides the row's labels and icons while the slider is dragged and shows them again
		// afterwards. Thermostat rows show a left text instead of an icon.
		private void enableView(View view, boolean enable, IDevice device) {
			view.findViewById(R.id.device_name).setVisibility(
					(enable) ? View.VISIBLE : View.INVISIBLE);
			view.findViewById(R.id.device_state).setVisibility(
					(enable) ? View.VISIBLE : View.INVISIBLE);
			if (device.getDeviceType().equals(DeviceType.Thermostat)) {
				view.findViewById(R.id.device_text_left).setVisibility(
						(enable) ? View.VISIBLE : View.INVISIBLE);
			} else {
				view.findViewById(R.id.device_icon).setVisibility(
						(enable) ? View.VISIBLE : View.INVISIBLE);
			}
			view.findViewById(R.id.device_right_icon).setVisibility(
					(enable) ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public boolean isSeekInProgress() {
			return isSeekInProgress;
		}

		@Override
		public void onSeekComplete(View view, int x, int y) {
			isSeekInProgress = false;

			int groupPos = (Integer) view.getTag(R.id.group_pos);
			int parentWidgth = view.getWidth();
			IDevice group = getGroup(groupPos);
			enableView(view, true, group);
			// Drop point as a fraction of row width. Lights send brightness (int)(250 * factor): x
			// = 300 on a 600-pixel row sends 125.
			float factor = (float) x / (float) parentWidgth;
			int scaledValue = 0;

			JsonObject object = new JsonObject();
			try {
				switch (group.getDeviceType()) {
				case Light:
					AnalyticsManager.genericLogEvent(mContext.getResources()
							.getString(
									R.string.FLURRY_HA4_BRIGHTNESS_SLIDER_USED));
					scaledValue = (int) (250 * factor);
					object.put(scaledValue, "brightness");
					// A child_pos tag means the slider belongs to a child row. The background set
					// to white in onSeekStarted is restored to the sub-group or child shade before
					// sending.
					if (view.getTag(R.id.child_pos) != null) {
						int pos = (Integer) view.getTag(R.id.child_pos);
						VirtualDeviceGroup groupdevice = (VirtualDeviceGroup) group;
						IDevice lightDevice = groupdevice.getChildAt(pos);
						view.setBackgroundColor(lightDevice.isGroup() ? view
								.getContext().getResources()
								.getColor(R.color.device_subgroup_darkbg)
								: view.getContext().getResources()
										.getColor(R.color.device_child_darkbg));

						lightDevice.setState(object);
					} else {
						view.setBackgroundColor(view.getContext()
								.getResources()
								.getColor(R.color.devices_color_darkbg));
						group.setState(object);
					}

					break;
				case Lock:
					AnalyticsManager
							.genericLogEvent(mContext
									.getResources()
									.getString(
											R.string.FLURRY_HA4_LOCK_SLIDER_USED));
					float offset = mContext
							.getResources()
							.getDimension(R.dimen.devicerow_margin);
					// Lock zones: dropping left of half the unlocked icon's width plus the row
					// margin unlocks, and dropping right of the width minus half the locked icon's
					// width and the margin locks. Between the two, no "locked" value is put.
					int unlockLeft = (int) (bitmapUnLock.getWidth() / 2 + offset);
					int unlockRight = (int) (view.getWidth() - bitmapLock
							.getWidth()
							/ 2 - offset);
					if (view.getTag(R.id.child_pos) != null) {
						int pos = (Integer) view.getTag(R.id.child_pos);
						VirtualDeviceGroup groupdevice = (VirtualDeviceGroup) group;
						IDevice lockDevice = groupdevice.getChildAt(pos);
						// For a stale child lock, only the wanted status is recorded and a refresh
						// starts; a drop between the zones starts nothing. The lock command is
						// sent later by setStaleDeviceState.
						if (lockDevice.getDeviceStatus().equals(
								DeviceStatus.Stale)) {
							mStaleObject.put(KEY_DEVICEID, lockDevice.getId());
							if (x < unlockLeft) {
								mStaleObject.put(KEY_LOCKSTATUS, false);
							} else if (x > unlockRight) {
								mStaleObject.put(KEY_LOCKSTATUS, true);
							} else {
								break;
							}
							refreshDeviceState(lockDevice);
							break;
						}
						// The lock is handed to the lock handler before the command, so its
						// progress message refers to this device. The message is shown only when
						// setState returns true.
						mLockHandler.setLock(lockDevice);
						if (x < unlockLeft) {
							object.put("locked", false);
						} else if (x > unlockRight) {
							object.put("locked", true);
						}
						if (lockDevice.setState(object)) {
							if (object.getBoolean("locked")) {
								mLockHandler.onLockStateInitiated(mContext
										.getResources().getString(
												R.string.home_lock_locking)
										+ " " + lockDevice.getName());
							} else {
								mLockHandler.onLockStateInitiated(mContext
										.getResources().getString(
												R.string.home_lock_unlocking)
										+ " " + lockDevice.getName());
							}
						}
					} else {
						mLockHandler.setLock(group);
						if (x < unlockLeft) {
							object.put("locked", false);
						} else if (x > unlockRight) {
							object.put("locked", true);
						}
						if (group.setState(object)) {
							if (object.getBoolean("locked")) {
								mLockHandler.onLockStateInitiated(mContext
										.getResources().getString(
												R.string.home_lock_locking)
										+ " " + group.getName());
							} else {
								mLockHandler.onLockStateInitiated(mContext
										.getResources().getString(
												R.string.home_lock_unlocking)
										+ " " + group.getName());
							}
						}
					}
					break;
				case Thermostat:
					AnalyticsManager.genericLogEvent(mContext.getResources()
							.getString(
									R.string.FLURRY_HA4_TEMERATURE_SLIDER_USED));
					SeekAnim temp = (SeekAnim) view.findViewById(R.id.seek);
					// The helper returns the temperature in the unit saved for this device, where
					// "f" is the default. Fahrenheit values above 32 are converted: 72 becomes
					// (72-32)*5/9 ≈ 22.2. The target key follows the mode, and other modes put no
					// target.
					float newTemp = ThermostatHelper.getTemp(x,
							temp.getOffset(), view.getWidth(), group.getId(), mContext);
					boolean is_f = HarmonyPrefManager.getInstance(mContext)
							.getString(group.getId() + "Key:Units", "f")
							.equals("f");
					if (is_f && newTemp > 32) {
						newTemp = (newTemp - 32) * (5f / 9f);
					}
					String mode = ((IHCDevice) group).getString(
							"mode", null);
					if ("cool".equalsIgnoreCase(mode)) {
						object.put("coolTargetTemp",
								newTemp);
					} else if ("heat".equalsIgnoreCase(mode)) {
						object.put("heatTargetTemp",
								newTemp);
					}
					group.setState(object);
					break;
				case WaterHeater:
					SeekAnim waterHeater = (SeekAnim) view
							.findViewById(R.id.seek);
					// Same conversion as the thermostat, then cut to a whole number: 120 °F
					// becomes 48.9 and is sent as 48.
					float newTemp2 = WaterHeaterHelper.getTemp(x,
							waterHeater.getOffset(), view.getWidth(), group.getId(),
							mContext);
					boolean isInF = HarmonyPrefManager.getInstance(mContext)
							.getString(group.getId() + "Key:Units", "f")
							.equals("f");
					if (isInF && newTemp2 > 32) {
						newTemp2 = (newTemp2 - 32) * (5f / 9f);
					}
					newTemp2 = (int) newTemp2;
					object.put("heatTargetTemp", newTemp2);
					group.setState(object);
					break;
				case Covering:
					AnalyticsManager
							.genericLogEvent(mContext
									.getResources()
									.getString(
											R.string.FLURRY_HA4_BLIND_SLIDER_USED));
					// Blind position scales x to 0..255 with integer math: x = 150 on a 600-pixel
					// row gives 63. Math.abs turns a negative x from dragging past the left edge
					// into a positive value.
					scaledValue = (x * 255) / view.getWidth();
					if (view.getTag(R.id.child_pos) != null) {
						int pos = (Integer) view.getTag(R.id.child_pos);
						VirtualDeviceGroup groupdevice = (VirtualDeviceGroup) group;
						IDevice deviceBlind = groupdevice.getChildAt(pos);
						try {
							scaledValue = Math.abs(scaledValue);
							object.put(scaledValue, "position");
							deviceBlind.setState(object);
						} catch (JsonException ex) {
							ex.printStackTrace();
						}
					} else {
						try {
							scaledValue = Math.abs(scaledValue);
							object.put(scaledValue, "position");
							group.setState(object);
						} catch (JsonException ex) {
							ex.printStackTrace();
						}
					}
					break;
				}
			} catch (JsonException ex) {
				ex.printStackTrace();
			} finally {
				// Runs even after a JSON error, so a refresh held back during the drag is not
				// lost.
				if (isPendingRequest) {
					notifyList();
					isPendingRequest = false;
				}
			}
		}

		@Override
		public void onSeekProgress(View view, int x, int y) {
			int groupPos = (Integer) view.getTag(R.id.group_pos);
			IDevice group = getGroup(groupPos);

			float scaledValue = view.getResources().getDimension(
					R.dimen.thermostat_centerOffset);

			final SeekAnim seek = (SeekAnim) view.findViewById(R.id.seek);

			if (group.getDeviceType() == DeviceType.Thermostat) {
				int width = view.getWidth();
				int center = width / 2;
				if (x >= center && x <= center + scaledValue && x > previousX) {
					seek.changeColor(0xffe88b43);
					seek.setAlphaInverse(false);
				} else if (x <= center && x >= center - scaledValue
						&& x < previousX) {
					seek.changeColor(0xff49a8a8);
					seek.setAlphaInverse(true);
				}
				seek.setText(new StringBuilder().append(
						ThermostatHelper.getTemp(x, seek.getOffset(), width,
								group.getId(), mContext)).append(degree)
						.toString());
			} else if (group.getDeviceType().equals(DeviceType.WaterHeater)) {
				int width = view.getWidth();
				int center = width / 2;
				if (x >= center && x <= center + scaledValue && x > previousX) {
					seek.changeColor(0xffe88b43);
					seek.setAlphaInverse(false);
				} else if (x <= center && x >= center - scaledValue
						&& x < previousX) {
					seek.changeColor(0xff49a8a8);
					seek.setAlphaInverse(true);
				}

				seek.setText(new StringBuilder()
						.append((int) WaterHeaterHelper.getTemp(x,
								seek.getOffset(), width, group.getId(), mContext))
						.append(degree).toString());
			}
			previousX = x;
		}

		@Override
		public void onSeekStarted(View view, int x, int y) {
			isSeekInProgress = true;
			mDisableAlert = false;
			mLockHandler.resetLock();
			bitmapLock = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.device_lock_green);
			bitmapUnLock = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.device_lock_white);
			int groupPos = (Integer) view.getTag(R.id.group_pos);
			IDevice group = getGroup(groupPos);
			enableView(view, false, group);
			final SeekAnim seek = (SeekAnim) view.findViewById(R.id.seek);
			if (group.getDeviceType() == DeviceType.Thermostat) {
				seek.drawText(true);
				seek.setNoAlpha(false);
				seek.setText(new StringBuilder().append(
						ThermostatHelper.getTemp(x, seek.getOffset(),
								view.getWidth(), group.getId(), mContext))
						.append(degree).toString());
				// A thermostat or water heater drag starting right of the middle begins in the
				// right-hand color.
				if (x > view.getWidth() / 2) {
					seek.setColor(0xffe88b43);
					seek.setAlphaInverse(false);
				}
			} else if (group.getDeviceType() == DeviceType.WaterHeater) {
				seek.drawText(true);
				seek.setNoAlpha(false);
				seek.setText(new StringBuilder()
						.append((int) WaterHeaterHelper.getTemp(x,
								seek.getOffset(), view.getWidth(),
								group.getId(), mContext)).append(degree)
						.toString());
				if (x > view.getWidth() / 2) {
					seek.setColor(0xffe88b43);
					seek.setAlphaInverse(false);
				}
			} else if (group.getDeviceType() == DeviceType.Light) {
				view.setBackgroundColor(0xffffffff);
				seek.setColor(0xff49a8a8);
				seek.setAlphaInverse(true);
				seek.setNoAlpha(false);
				seek.drawText(false);

				seek.setIcon(false);
			} else if (group.getDeviceType() == DeviceType.Lock) {
				seek.setNoAlpha(true);
				seek.drawText(true);
				seek.setColor(0xff718586);
				seek.setIcon(true);
			} else if (group.getDeviceType() == DeviceType.Covering) {
				seek.setNoAlpha(true);
				seek.drawText(false);
				seek.setColor(0xff718586);
				seek.setIcon(false);
			}
		}

		@Override
		public void setPendingRequest(boolean pendingRequest) {
			isPendingRequest = pendingRequest;
		}
	};

	/**
	 * Replays one held-back list refresh when a row animation ends, then clears the flag.
	 */
	AnimHelper.OnAnimListener animListener = new AnimHelper.OnAnimListener() {
		private boolean mPendingNotifyChange;

		@Override
		public void onAnimationEnd() {
			if (mPendingNotifyChange) {
				notifyList();
				setPendingRequest(false);
			}
		}

		@Override
		public void setPendingRequest(boolean isPendingRequest) {
			mPendingNotifyChange = isPendingRequest;
		}
	};

	/**
	 * Click on a whole child row. A sub-group expands or collapses in place; a single device
	 * opens, refreshes or opens its command screen.
	 */
	OnClickListener onSubGroupExpand = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDisableAlert = false;
			int groupPos = (Integer) v.getTag(R.id.group_pos);
			int pos = (Integer) v.getTag(R.id.child_pos);
			IDevice group = getChild(groupPos, pos);
			Logger.info(LOG_TAG, "onSubGroupExpand", "child expand clicked group pos: " + groupPos + " child pos: " + pos);
			if (group.isGroup()) {
				// A covering sub-group with scenes opens its scenes outside edit mode and does
				// nothing in edit mode.
				if (group.getDeviceType().toString().equalsIgnoreCase("Covering")) {
					HCGroup hcGroup = (HCGroup) group;
					if (hcGroup.getScenes() != null && hcGroup.getScenes().size() > 0) {
						if (mIsEditMode) {
							return;
						} else {
							scenesViewHandler(group);
							return;
						}
					}
				}
				Logger.info(LOG_TAG, "onSubGroupExpand", "child is a group");
				IGroup grp = (IGroup) group;
				Collection<IHCDevice> list = grp.getSortedDevices(mSession.getActiveHub().getHubUID());
				int offset = 1;
				VirtualDeviceGroup vGro = (VirtualDeviceGroup) getGroup(groupPos);
				// Expansion is stored in the top-level group's own id list. Expanding inserts the
				// members' ids after the sub-group: a sub-group at 2 with 3 members fills 3, 4 and
				// 5. Collapsing removes index pos+1 once per member the sub-group currently lists,
				// each removal moving the next id into that slot.
				if (isExpanded(groupPos, group.getId(), pos)) {
					for (int i = 0; i < list.size(); i++) {
						vGro.removeDeviceIdAt(pos + offset);
					}
					setExpanded(groupPos, group.getId(), false);
				} else {
					Collection<IHCDevice> someList = grp.getSortedDevices(mSession.getActiveHub().getHubUID());
					int added = 0;
					for (IHCDevice device : someList) {
						vGro.addDeviceIdAt(pos + offset + added, device.getId());
						added++;
					}
					setExpanded(groupPos, group.getId(), true);
				}
				notifyList();
			} else {
				if (mIsEditMode) {
					return;
				} else if (group.isHCDevice() && !group.getDeviceStatus().equals(DeviceStatus.Stale)) {
					launchHCDevice((IHCDevice) group, v);
				} else if (group.getDeviceStatus().equals(DeviceStatus.Stale)) {
					refreshDeviceState(group);
				} else if (group instanceof HEDevice) {
					launchHEDevice(group);
				}
			}
		}
	};

	/**
	 * Device that triggered the login dialog, or that timed out. onAuthError marks it stale.
	 */
	private IHCDevice mRefreshingDevice = null;

	/**
	 * One-shot listener for a device being refreshed. It replays a matching stale action, stops
	 * the progress, cancels the timeout and unregisters itself.
	 */
	public class DeviceStateListener implements IDeviceStateChangeObserver {

		@Override
		public void onStateChanged(final ArrayList<String> deviceIds) {
			for (final String id : deviceIds) {
				final IHCDevice d = mSession.getActiveHub().getConfigManager()
						.getHCDeviceFromId(id);
				// The replay runs on the callback's thread before the UI work is posted, so
				// mDisableAlert is already set when the progress is stopped.
				if (!(mStaleObject.isEmpty())
						&& (mStaleObject.containsKey(KEY_DEVICEID))) {
					if (d.getId().equalsIgnoreCase((String) mStaleObject.get(KEY_DEVICEID))) {
						mDisableAlert = true;
						setStaleDeviceState(mStaleObject);
					}
				}
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Logger.debug("DeviceListAdapter.DeviceStateListener.onStateChanged", "run",
								"in");
						if (!mDisableAlert) {
							mLockHandler.onStopProgressWithAlert();
						} else {
							mLockHandler.onStopProgress();
						}
						mRefreshHandler.removeCallbacks(progressTimeout);
						isDeviceRefreshing = false;
						// The inner Runnable is started with run(), not Thread.start(), so the
						// unregister runs inline on the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Logger.debug(
										"DeviceListAdapter.DeviceStateListener.onStateChanged.new Runnable() {...}.run().new Runnable() {...}",
										"run", "in");
								d.unRegisterObserver(mDeviceStateListener);
							}
						}).run();
					}
				});
				Logger.debug("DeviceListAdapter.DeviceStateListener",
						"onStateChanged", "id = d.getDeviceStatusMsg() : ");
			}
		}
	};

	/**
	 * A single instance, so the same object is registered and unregistered.
	 */
	private final DeviceStateListener mDeviceStateListener = new DeviceStateListener();

	/**
	 * True from refreshDeviceState until the device answers or the timeout fires. onAuthError acts
	 * only while it is true.
	 */
	private boolean isDeviceRefreshing = false;

	/**
	 * Ends a refresh after PROGRESS_TIMEOUT. A pending stale action is still sent, and the
	 * progress then stops without an alert; with no pending action, the alert is shown.
	 */
	Runnable progressTimeout = new Runnable() {

		@Override
		public void run() {
			mRefreshingDevice = null;
			isDeviceRefreshing = false;
			if (!(mStaleObject.isEmpty())
					&& (mStaleObject.containsKey(KEY_DEVICEID))) {
				mDisableAlert = true;
				setStaleDeviceState(mStaleObject);
			}
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!mDisableAlert) {
						mLockHandler.onStopProgressWithAlert();
					} else {
						mLockHandler.onStopProgress();
					}
				}
			});
		}

	};

	/**
	 * A new Handler is created for each refresh, on the calling thread's looper. Only the latest
	 * one's timeout can be cancelled.
	 */
	private Handler mRefreshHandler;

	/**
	 * @param context Context object
	 * @param listview Listview object
	 */
	public DeviceListAdapter(Activity context, DeviceCustomListView listview,
			DeviceFragment frag) {
		// Order matters: the session, hub info and sub-group map must be set before sortDevices
		// runs, and the state observer is registered with the hub's config manager first. The
		// image loader is started last.
		super();
		mListView = listview;
		// The list's scrolling cache is turned off, since rows are rebuilt on each refresh.
		mListView.setScrollingCacheEnabled(false);

		this.mContext = context;
		mHeight = context.getResources().getDimensionPixelSize(R.dimen.HOME_Grid_img_height);
		mWidth = context.getResources().getDimensionPixelSize(R.dimen.HOME_Grid_img_width);

		HarmonyPrefManager manager = HarmonyPrefManager.getInstance(mContext);
		/*
		 * remove light background for activity devices, in case it is set.
		 */
		if (manager.hasKey("activitiesdevices_bg_light")) {
			manager.removePref("activitiesdevices_bg_light");
		}

		theme = new PimentoTheme(PimentoTheme.DARK, mContext);
		mAnimHelper = new AnimHelper(mContext);
		mAnimHelper.setAnimListener(animListener);

		mSubGroupData = new SparseArray<ArrayList<SubGroupMetaData>>();
		mLockHandler = new LockHandler(context);

		this.mSession = (Session) mContext.getApplication();
		hubInfo = mSession.getActiveHub().getHubInfo();
		mBaseImageUri = hubInfo.getBaseImageUri();
		mSession.getActiveHub().getConfigManager()
				.registerDeviceStateObserver(this);

		// Registered through a SoftReference, so the hub-switch registry by itself does not hold
		// the adapter strongly.
		mSession.getGlobalUIListener().registerSwitchHub(
				new SoftReference<GlobalUIListener.ISwitchHub>(this));

		Logger.debug(LOG_TAG, "customNotifyDataSetChanged",
				"sortDevices for first Time");
		sortDevices();

		this.frag = frag;
		degree = mContext.getResources().getString(R.string.degree);
		mAsyncImgReceiver = new ImageReceiver(mContext.getApplicationContext());
		mAsyncImgReceiver.start();
	}

	/**
	 * Returns the first auto group of the given device type, or null. The plug group is skipped
	 * here even though it is Light-typed, because sortDevices gives it its own top-level entry.
	 */
	public IDevice checkAutoGroup(ArrayList<IDevice> groups, DeviceType type) {
		for (IDevice device : groups) {
			if (((IGroup) device).isAuto()
					&& device.getDeviceType().equals(type)
					&& !device.getId().equalsIgnoreCase("all-plugs-group")) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Same search keyed on group type. sortDevices uses it to find the sensor group.
	 */
	public IDevice checkAutoGroup(ArrayList<IDevice> groups, GroupType type) {
		for (IDevice device : groups) {
			if (((IGroup) device).isAuto()
					&& ((IGroup) device).getGroupType().equals(type)
					&& !device.getId().equalsIgnoreCase("all-plugs-group")) {
				return device;
			}
		}
		return null;
	}

	/**
	 * True only when the device reports the "lamp.xy" capability.
	 */
	public boolean doNeedLightDDC(IHCDevice device) {
		return device.hasCapability("lamp.xy");
	}

	/**
	 * Valid only for top-level entries that are VirtualDeviceGroups; the list asks for children
	 * only where getChildrenCount is above 0.
	 */
	@Override
	public IDevice getChild(int groupPosition, int childPosition) {
		VirtualDeviceGroup group = ((VirtualDeviceGroup) mGroups.get(groupPosition));
		return group.getChildAt(childPosition);
	}

	/**
	 * Counts members whose integer value for the key is above 0, with a missing value read as 0.
	 * Blind positions 0, 128 and 255 count 2.
	 */
	public int getBlindStateCount(IGroup grp, String key) {
		int count = 0;
		for (IHCDevice d : grp.getDevices()) {
			int b = d.getInt(key, 0);
			if (b > 0) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0, and hasStableIds returns false, so the list does not rely
		// on ids.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		IDevice device = getChild(groupPosition, childPosition);

		DeviceItemView view = (DeviceItemView) inflateChildView(parent.getContext(), device);
		DeviceItemView.ViewHolder holder = view.holder;
		view.onStartRefresh();
		if (mIsEditMode) {
			registerDragListener(view);
		}

		if (device.isGroup()) {
			refreshSubGroup(device, view, isExpanded(groupPosition, device.getId(), childPosition));
		} else {
			refreshHCDevice(device, groupPosition, view);
		}

		// Sub-group rows and direct members of the top-level group get the sub-group shade. Rows
		// inside an expanded sub-group get the darker child shade.
		if (device.isGroup() || getSubGroupOfChild(groupPosition, device, childPosition) == null)
			view.setBackgroundResource(R.color.device_subgroup_darkbg);
		else
			view.setBackgroundResource(R.color.device_child_darkbg);

		// Outside edit mode, a stale device shows its status message in the state text.
		if (device.getDeviceStatus().equals(IDevice.DeviceStatus.Stale) && !mIsEditMode) {
			holder.deviceState.setVisibility(View.VISIBLE);
			holder.deviceState.setTextColor(theme.getTextColor());
			holder.deviceState.setText(DeviceItemView.getDeviceStatusMsg(device, mContext));
		}
		// These tags are the only way the click, seek and drag handlers find the device again.
		holder.deviceIconLayout.setTag(R.id.group_pos, groupPosition);
		holder.deviceIconLayout.setTag(R.id.child_pos, childPosition);
		view.setTag(R.id.group_pos, groupPosition);
		view.setTag(R.id.child_pos, childPosition);

		if (device instanceof IHCDevice) {
			setCustomImage((IHCDevice) device, view);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For a virtual group the count includes the ids inserted by expanded sub-groups. Single
		// devices have no children.
		if (mGroups.get(groupPosition).isGroup()) {
			return ((IGroup) mGroups.get(groupPosition)).getChildCount();
		}
		return 0;
	}

	/**
	 * Unregisters the state observer from the current hub's config manager, checking for a missing
	 * hub or manager first. The hub-switch registration stays.
	 */
	public void clear() {
		IHub hub = mSession.getActiveHub();
		if (hub != null) {
			IConfigManager config = hub.getConfigManager();
			if (config != null) {
				config.unRegisterDeviceStateObserver(this);
			}
		}
	}

	public void collapseGroup() {
		int groupCount = mGroups.size();
		for (int i = 0; i < groupCount; i++) {
			if (mGroups.get(i).isGroup() && mListView.isGroupExpanded(i)) {
				mListView.collapseGroup(i);
			}
		}
		notifyList();
	}

	/**
	 * Rebuilds the rows from the hub's configuration and refreshes. Without an active hub it does
	 * nothing.
	 */
	public void customNotifyDataSetChanged() {
		Logger.debug(LOG_TAG, "customNotifyDataSetChanged",
				"sortDevices from BackendSync");

		if (mSession.getActiveHub() == null) {
			return;
		}
		sortDevices();

		notifyList();
	}
	
	public String getColor(String key, IHCDevice d) {
		boolean state = getDevieState(d);
		String imgSource = key.replace(".png",
				(state) ? "_green@2x.png" : "_white@2x.png");
		return imgSource;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		IDevice device = getGroup(groupPosition);
		DeviceItemView item = (DeviceItemView) inflateGroupView(parent.getContext(), device);
		item.holder.deviceIconLayout.setTag(R.id.group_pos, groupPosition);
		item.setTag(R.id.group_pos, groupPosition);
		item.onStartRefresh();

		if (mIsEditMode) {
			registerDragListener(item);
		}

		if (!device.isHCDevice()) {
			item.updateHEView(device);
		} else if (device.isGroup() && (device.getDeviceType() != DeviceType.Thermostat || device.getDeviceType() != DeviceType.WaterHeater)) {
			refreshGroupView(device, item, isExpanded);
		} else {
			refreshMainGroupView(device, item, isExpanded);
		}
		return item;

	}

	@Override
	public IDevice getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	/**
	 * Counts members whose boolean value is false or missing. For "locked" that is the number of
	 * unlocked locks.
	 */
	public int getNegativeStateCount(IGroup grp, String key) {
		int negativeCount = 0;
		for (IHCDevice d : grp.getDevices()) {
			boolean b = d.getBool(key, false);
			if (!b) {
				negativeCount += 1;
			}
		}
		return negativeCount;
	}

	/**
	 * For a virtual group, the count comes from a query such as ".[on=true]" over its device type.
	 * Other groups are counted member by member: on values true, false and missing give 1.
	 */
	public int getPositiveStateCount(IGroup grp, String key) {

		if (grp instanceof VirtualDeviceGroup) {
			String query = ".[" + key + "=true]";
			return (int) grp.getCount(((VirtualDeviceGroup) grp).getDeviceType(), query);
		} else {
			int positiveCount = 0;
			for (IHCDevice d : grp.getDevices()) {
				boolean b = d.getBool(key, false);
				if (b) {
					positiveCount += 1;
				}
			}
			return positiveCount;
		}

	}

	/**
	 * Returns the expanded sub-group whose inserted range holds this child, or null. A sub-group
	 * at 2 with 3 members covers positions 3..5, and the device must also be one of its members.
	 * subGroupPos is as fresh as the last isExpanded call.
	 */
	public IDevice getSubGroupOfChild(int groupPosition, IDevice group, int childPosition) {
		ArrayList<SubGroupMetaData> list = mSubGroupData.get(groupPosition);

		if (list != null) {
			for (SubGroupMetaData meta : list) {
				IDevice subGroup = getChild(groupPosition, meta.subGroupPos);
				if (subGroup != null && subGroup instanceof IGroup) {
					IGroup grp = (IGroup) subGroup;
					if (meta.isExpanded) {
						for (IHCDevice d : grp.getDevices()) {
							if (d.getId().equals(group.getId())) {
								if ((childPosition > meta.subGroupPos) && childPosition <= (meta.subGroupPos + grp.getChildCount())) {
									return subGroup;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reorders a speaker virtual group of one manufacturer. Coordinators come first, or every
	 * speaker when no coordinators are reported. Each coordinator gets its other members, sorted
	 * by name, through setSonosGroupDevice, and those members leave the top-level list. Ids not
	 * placed are appended, then the group is sorted.
	 */
	public void groupSpeakerDevices(ArrayList<IDevice> groups, String manufactureName) {
		SonosManager ioInstance = SonosManager.getInstance();
		if (ioInstance.getMetaDataHandler() == null) {
			return;
		}
		for (IDevice group : groups) {
			if (group instanceof VirtualDeviceGroup) {
				VirtualDeviceGroup virtualGroup = (VirtualDeviceGroup) group;

				if (virtualGroup.getManufacturerName() != null && virtualGroup.getManufacturerName().equals(manufactureName)) {
					IConfigManager mManager = ((Session) mContext.getApplication()).getActiveHub().getConfigManager();
					LongSparseArray<List<MetaDataHandler.SonosRequestData>> coordinatedSpeakers = ioInstance.getCoordinateSonosGroups(group.getManufacturerName());
					// A null coordinator map stops the whole pass, including any other groups not
					// yet visited.
					if (coordinatedSpeakers == null) {
						return;
					} else if (coordinatedSpeakers.size() == 0) {
						coordinatedSpeakers = ioInstance.getAllSpeakerByManufacture(group.getManufacturerName());
					}

					ArrayList<String> ids = virtualGroup.getDeviceIdArrayList();
					ArrayList<String> ccIds = new ArrayList<String>();
					ccIds.addAll(ids);
					ids.clear();
					for (int i = 0; i < coordinatedSpeakers.size(); i++) {
						long key = coordinatedSpeakers.keyAt(i);
						String strId = String.valueOf(key);
						HEDevice coordinator = (HEDevice) mManager.getHEDeviceFromId(strId);
						if (coordinator != null) {
							ids.add(strId);
							ccIds.remove(strId);
							List<MetaDataHandler.SonosRequestData> subDevice = coordinatedSpeakers.get(key, null);
							if (subDevice != null && subDevice.size() != 0) {
								ArrayList<HEDevice> settDevices = new ArrayList<HEDevice>(subDevice.size());
								for (MetaDataHandler.SonosRequestData data : subDevice) {
									// A coordinator listed among its own members is skipped, so it
									// is not nested under itself.
									if (data.getDeviceId() != key) {
										String strSubId = String.valueOf(data.getDeviceId());
										HEDevice sub = (HEDevice) mManager.getHEDeviceFromId(strSubId);

										if (sub != null) {
											ccIds.remove(strSubId);
											settDevices.add(sub);
										}
									}
								}
								Collections.sort(settDevices, new Comparator<HEDevice>() {
									@Override
									public int compare(HEDevice lhs, HEDevice rhs) {
										return lhs.getName().compareTo(rhs.getName());
									}
								});

								coordinator.setSonosGroupDevice(settDevices);
							}
						}
					}
					ids.addAll(ccIds);

					((VirtualDeviceGroup) group).sortDevices(mSession.getActiveHub().getHubUID());

				}
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public View inflateChildView(Context context, IDevice device) {
		// The view class is chosen by device type. Row click goes to onSubGroupExpand, icon click
		// to mChildClick, and the scene button to mSceneClickListener.
		DeviceItemView view = (DeviceItemView) DeviceItemView.getObject(device.getDeviceType(), context);
		view.setEditMode(mIsEditMode);
		view.holder.seekView.setOnSeekListener(onSeekListener, view);
		view.setOnClickListener(onSubGroupExpand);
		view.holder.deviceIconLayout.setOnClickListener(mChildClick);
		view.holder.sceneView.setOnClickListener(mSceneClickListener);
		return view;
	}

	public View inflateGroupView(Context context, IDevice device) {
		// Top-level rows use their left column icon for GroupClick and the whole row for
		// TopgroupExpand.
		DeviceItemView view = (DeviceItemView) DeviceItemView.getObject(device.getDeviceType(), context);
		view.setEditMode(mIsEditMode);
		SeekAnim seekView = (SeekAnim) view.findViewById(R.id.seek);
		seekView.setOnSeekListener(onSeekListener, view);
		View icon = view.findViewById(R.id.left_coulmn);
		icon.setOnClickListener(mLeftActionListener);
		view.setOnClickListener(mTopgroupExpand);
		view.holder.sceneView.setOnClickListener(mSceneClickListener);

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void launchHCDevice(IHCDevice device, View v) {
		// A critical device needs a login on hubs whose major firmware is above 3 when no auth
		// token is stored. The dialog is shown, the device is remembered, and nothing opens.
		if (device.isCriticalDevice()) {
			if (TextUtils.isEmpty(hubInfo.getAuthToken())
					&& (hubInfo.getMajorFWVersion() > 3)) {
				showLoginDialog();
				mRefreshingDevice = device;
				return;
			}
		}

		final Intent intent = new Intent(mContext,
				DeepDeviceContainerActivity.class);
		intent.putExtra("pref:device_id",
				device.getId());
		intent.putExtra("pref:device_type", device
				.getDeviceType().toString());
		switch (device.getDeviceType()) {
		case Light:
			// Plugs have no detail screen. Lights and blinds pass their parent, which is the
			// enclosing expanded sub-group or else the top-level group. Both read the child_pos
			// tag, which child rows set.
			if (mAllPlugIds.contains(device.getId())) {
				break;
			}
			int grpPos = (Integer) v.getTag(R.id.group_pos);
			int childPos = (Integer) v.getTag(R.id.child_pos);
			IEntity grp = getSubGroupOfChild(grpPos, device, childPos);
			if (grp == null) {
				grp = getGroup(grpPos);
			}
			intent.putExtra("pref:parent_id",
					grp.getId());
			mContext.startActivity(intent);

			break;
		case Lock:
		case WaterHeater:
			mContext.startActivity(intent);
			break;
		case Covering:
			int grpPos2 = (Integer) v.getTag(R.id.group_pos);
			int childPos2 = (Integer) v.getTag(R.id.child_pos);
			IEntity grp2 = getSubGroupOfChild(grpPos2, device, childPos2);
			if (grp2 == null) {
				grp2 = getGroup(grpPos2);
			}
			intent.putExtra("pref:parent_id",
					grp2.getId());
			mContext.startActivity(intent);

			break;
		case Thermostat:
			Thermostat device_thermal = (Thermostat) device;
			// A thermostat whose presence is "away" or "auto-away" shows the away message instead
			// of opening.
			if (device_thermal.hasCapability("thermostat.presence")) {
				String availability = device_thermal.getString(
						"presence", " ");
				if (availability.equals("away")
						|| availability.equals("auto-away")) {
					ThermostatHelper.showThermostatAway(device_thermal, mContext);
					break;
				}
			}
			mContext.startActivity(intent);
			break;
		}

	}

	public void launchHEDevice(IDevice device) {
		Intent intent = new Intent(mContext, DeviceOrderedCommandsActivity.class);
		intent.putExtra("com.garnelix.harmony.sdk.imp.Device", device.getId());
		mContext.startActivity(intent);
	}

	public void launchScenes(String deviceType, String parendId) {
		Intent intent = new Intent(mContext, DeepDeviceContainerActivity.class);
		intent.putExtra("pref:device_type", deviceType);
		intent.putExtra("pref:parent_id", parendId);
		mContext.startActivity(intent);
	}

	public void notifyList() {
		this.notifyDataSetChanged();
	}

	/**
	 * Called on an authentication failure during a refresh. It unregisters the listener from the
	 * remembered device, marks that device stale, cancels the timeout and stops the progress
	 * without an alert.
	 */
	public void onAuthError() {
		if (isDeviceRefreshing && mRefreshHandler != null) {
			if (mRefreshingDevice != null) {
				mRefreshingDevice.unRegisterObserver(mDeviceStateListener);
				mRefreshingDevice.setDeviceStatusAsStale();
			}
			mRefreshHandler.removeCallbacks(progressTimeout);
			if (mLockHandler != null) {
				mLockHandler.onStopProgress();
			}
		}
	}

	/**
	 * Leaves edit mode and collapses all groups. The new order is saved on a background thread,
	 * and the rebuild is then posted to the list's UI thread, where sortDevices refreshes the
	 * list.
	 */
	public void onEditComplete() {
		mIsEditMode = false;
		int groupCount = mGroups.size();
		for (int i = 0; i < groupCount; i++) {
			if (mGroups.get(i).isGroup() && mListView.isGroupExpanded(i)) {
				mListView.collapseGroup(i);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomizationDao.UpdateDevices(mGroups, mSession.getActiveHub()
						.getHubUID());
				mListView.post(new Runnable() {

					@Override
					public void run() {
						sortDevices();
					}
				});
			}
		}).start();
	}

	@Override
	public void onHCDeviceReorder(IHCDevice device, int toGroupPos, int fromPos, int toPos, int groupPos, int[] nextPos, String toGroupId) {

		VirtualDeviceGroup group = (VirtualDeviceGroup) mGroups.get(toGroupPos);

		IGroup toGroup = (IGroup) group.getChildAt(groupPos);
		toGroup.removeDeviceAt(nextPos[0]);
		toGroup.addDeviceAt(nextPos[1], device);
		Log.i(LOG_TAG, "received drop for HC device from: " + fromPos + " to: " + toPos + " group: " + toGroup + " oldPos: " + nextPos[0] + " new Pos: " + nextPos[1]);
		group.removeDeviceIdAt(fromPos);
		group.addDeviceIdAt(toPos, device.getId());

		notifyList();
	}

	@Override
	public void onHCGroupReorder(IHCDevice device, int groupPos, int fromPos, int toPos) {
		DeviceModel deviceModel = (DeviceModel) device.getCustomObject();
		VirtualDeviceGroup group = (VirtualDeviceGroup) mGroups.get(groupPos);

		Log.i(LOG_TAG, "received drop for HC group from: " + fromPos + " to: " + toPos + " contains: " + group.contains(device.getId()));
		deviceModel.order = toPos;
		deviceModel.groupId = group.getId();
		group.removeDeviceIdAt(fromPos);
		group.addDeviceIdAt(toPos, device.getId());

		notifyList();
	}

	public void onPause() {
		if (mLockHandler != null) {
			mLockHandler.dismissDialogs();
		}
	}

	@Override
	public void onStateChanged(ArrayList<String> deviceIds) {
		IConfigManager manager = mSession.getActiveHub().getConfigManager();
		if (deviceIds == null) {
			deviceIds = new ArrayList<String>(manager.getHCDeviceIds());
		}
		for (String id : deviceIds) {
			mLockHandler.checkLockState(id);
		}
		Logger.info(LOG_TAG, "onStateChanged", " state changed: " + deviceIds + " seek listener: " + onSeekListener);
		// defer the refresh while an animation or a seek is running
		if (mAnimHelper.isAnimPlaying()) {
			animListener.setPendingRequest(true);
		} else if (onSeekListener.isSeekInProgress()) {
			onSeekListener.setPendingRequest(true);
		} else if (!isSyncInProgress) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyList();
				}
			});
		}
	}

	@Override
	public void onTopLevelReorder(IDevice device, int fromPos, int toPos) {
		Log.i(LOG_TAG, "received drop for device from: " + fromPos + " to: " + toPos + " contains: " + mGroups.contains(device));

		DeviceModel deviceModel = (DeviceModel) device.getCustomObject();
		deviceModel.order = toPos;

		mGroups.remove(device);
		mGroups.add(toPos, device);
		notifyList();

	}

	/**
	 * Same login rule as launchHCDevice for critical devices. Single devices get the state
	 * listener and a refresh request, while a group only shows progress, which the timeout ends.
	 */
	public void refreshDeviceState(IDevice device) {
		if (device instanceof IHCDevice) {
			IHCDevice d = (IHCDevice) device;
			if (d.isCriticalDevice()) {
				if (TextUtils.isEmpty(hubInfo.getAuthToken())
						&& (hubInfo.getMajorFWVersion() > 3)) {
					showLoginDialog();
					mRefreshingDevice = d;
					return;
				}
			}
		}
		if (!device.isGroup()) {
			IHCDevice d = (IHCDevice) device;
			d.registerObserver(mDeviceStateListener);
			d.refreshDeviceState();
		}
		mLockHandler.onStartProgress(device);
		isDeviceRefreshing = true;
		// The timeout handler is created here, so the first call must come from a thread with a
		// looper.
		mRefreshHandler = new Handler();
		mRefreshHandler.postDelayed(progressTimeout, PROGRESS_TIMEOUT);
	}

	/**
	 * Group rows show counts: lights that are on, locks that are unlocked, blinds that are open,
	 * and sensors whose state is true. Only the plug virtual group is drawn as a plug. Speaker
	 * groups draw as groups, other custom devices as plain HE rows.
	 */
	public void refreshGroupView(IDevice device, DeviceItemView view,
			boolean isExpanded) {

		switch (device.getDeviceType()) {
		case Light:
			int count = getPositiveStateCount((IGroup) device, "on");
			((LightView) view).setPlug((mPlugs == null || !mPlugs.getId()
					.equalsIgnoreCase(device.getId()))?false:true);
			view.updateGroupView(device, isExpanded, count);
			break;
		case Lock:
			int lockCount = getNegativeStateCount((IGroup) device, "locked");
			((LockView) view).updateGroupView(device, isExpanded, lockCount);
			break;
		case Covering:
			int blindCount = getBlindStateCount((IGroup) device, "position");
			((CoveringView) view).updateGroupView(device, isExpanded, blindCount);
			break;
		case BinarySensor:

			((SensorView) view).updateGroupView(device, isExpanded, getPositiveStateCount((IGroup) device, "state"));
			break;
		case AnalogSensor:

			((SensorView) view).updateGroupView(device, isExpanded, getPositiveStateCount((IGroup) device, "state"));
			break;
		case MultiDevice:

			((SensorView) view).updateGroupView(device, isExpanded, getPositiveStateCount((IGroup) device, "state"));
			break;
		case Custom:
			HEDeviceView deviceView = (HEDeviceView) view;
			if (SonosManager.isSpeakerGroupSupport(device)) {
				deviceView.updateGroupView(device, isExpanded, 0);
			} else {
				deviceView.updateHEView(device);
			}
			break;
		default:
			break;
		}
	}

	public void refreshHCDevice(IDevice device, int groupPos, DeviceItemView view) {
		IHCDevice hcd;
		// HE devices are drawn by their own view and skip the HC switch.
		if (device instanceof IHEDevice) {
			switch (device.getDeviceType()) {

			default:
				HEDeviceView deviceView = (HEDeviceView) view;
				deviceView.updateChildHEView(device);
				break;
			}
			return;
		}

		hcd = (IHCDevice) device;
		switch (device.getDeviceType()) {
		case Thermostat:

			break;
		case AnalogSensor:

			((SensorView) view).updateAnalogSensorView((IHCDevice) device);
			break;
		case BinarySensor:

			((SensorView) view).updateBinarySensorView((IHCDevice) device);
			break;
		case MultiDevice:

			((SensorView) view).updateMultiSensorView((IHCDevice) device);
			break;
		case N_ArySensor:

			((SensorView) view).updateNarySensorView((IHCDevice) device);
			break;
		// A light is drawn as a plug when a plug group exists and its id is listed in it.
		case Light:
			((LightView) view).setPlug((mPlugs != null && mAllPlugIds
					.contains(device.getId()))?true:false);
			view.updateChildView(device, hcd.getBool("on", false));
			break;
		case Lock:
			((LockView) view).updateChildView(device, hcd.getBool("locked", false));
			break;
		case Covering:
			((CoveringView) view).updateChildView(device, (hcd.getInt("position", 0) > 0) ? true : false);
			// A stale single blind hides its slider, so only a tap, which triggers a refresh, can
			// move it.
			if (!(hcd.isGroup()) && hcd.getDeviceStatus().equals(DeviceStatus.Stale)) {
				view.holder.seekView.setVisibility(View.GONE);
			}
			break;
		case WaterHeater:

			break;
		}
	}

	/**
	 * A virtual group opens all scenes with parent "all". Any other device is treated as an
	 * HCGroup, and its id is the parent only when it has scenes. Only light and covering types
	 * open a scenes screen.
	 */
	public void scenesViewHandler(IDevice device) {
		String str = device.getDeviceType().toString();
		String parendId = null;

		if (device instanceof VirtualDeviceGroup) {
			parendId = "all";
		} else {
			HCGroup hcGroup = (HCGroup) device;
			if (hcGroup.getScenes() != null && hcGroup.getScenes().size() > 0) {
				parendId = device.getId().toString();
			}
		}
		if (str.equalsIgnoreCase("light")) {
			str = "lightScenes";
		} else if (str.equalsIgnoreCase("covering")) {
			str = "coveringScenes";
		} else {
			str = null;
		}
		if (str != null) {
			launchScenes(str, parendId);
		}
	}

	public void setCustomImage(IHCDevice d, DeviceItemView view) {
		// A cached file for the state-specific icon is shown at once. Otherwise a download of base
		// URI plus file name is queued; storeBitmap saves it under the same file name and
		// refreshes, so the next getChildView finds it.
		Message message = Message.obtain();
		if (d.getImageKey() != null) {
			String file = getColor(d.getImageKey(), d);
			if (Utils.isFileExists(file)) {
				final Bitmap bm = Utils.getBitmap(file);
				view.holder.deviceIcon.setImageBitmap(bm);
			} else {
				message.obj = new ImageParams(mBaseImageUri + file, mWidth.toString(), mHeight.toString(), null, this);
				mAsyncImgReceiver.sendMessageDelayed(message);
			}
		}
	}

	/**
	 * Creates and stores an order record for a device that has none. sortDevices passes
	 * mGroups.size()+1, so with two top-level entries already present the new one gets order 3.
	 */
	public void setCustomObject(IDevice device, int position) {
		IHub hub = mSession.getActiveHub();
		DeviceModel dev = new DeviceModel();
		dev.deviceID = device.getId();
		dev.hubUID = hub.getHubUID();
		dev.order = position;
		DBManager.insert(dev);
		device.setCustomObject(dev);
	}

	/**
	 * Enters edit mode. Groups are collapsed because expanded ones cannot be dragged, and the
	 * refresh re-inflates the rows with drag listeners.
	 */
	public void setEditMode() {
		mIsEditMode = true;
		int groupCount = mGroups.size();
		for (int i = 0; i < groupCount; i++) {
			if (mGroups.get(i).isGroup() && mListView.isGroupExpanded(i)) {
				mListView.collapseGroup(i);
			}
		}
		notifyList();
	}

	/**
	 * The first argument is the top-level group position. An entry for that position must already
	 * exist, which isExpanded guarantees when it runs first.
	 */
	private void setExpanded(int childPos, String group_id, boolean isExpanded) {
		for (SubGroupMetaData meta : mSubGroupData.get(childPos)) {
			if (meta.subGroupId.equals(group_id)) {
				meta.isExpanded = isExpanded;
				break;
			}
		}
	}

	public void setSyncStatus(boolean val) {
		isSyncInProgress = val;
	}

	/**
	 * Whether a device counts as active for its icon color: a sensor's state, a light's on value,
	 * a blind open above 0, or a lock that is unlocked. Other types are never active.
	 */
	private boolean getDevieState(IHCDevice device) {
		switch (device.getDeviceType()) {
		case AnalogSensor:
		case BinarySensor:
			return device.getBool("state", false);

		case Light:
			return device.getBool("on", false);
		case Covering:
			return (device.getInt("position", 0) > 0) ? true : false;
		case Lock:
			return !device.getBool("locked", false);
		}

		return false;
	}

	/**
	 * Looks up the sub-group's record and creates a collapsed one if it is missing. It also always
	 * stores subGroupPos, which keeps getSubGroupOfChild's ranges current as rows render.
	 */
	private boolean isExpanded(int childPos, String group_id, int subGroupPos) {

		SubGroupMetaData groupMeta = null;
		ArrayList<SubGroupMetaData> list = mSubGroupData.get(childPos);
		if (list == null) {
			list = new ArrayList<DeviceListAdapter.SubGroupMetaData>();
		} else {
			for (SubGroupMetaData meta : list) {
				if (meta.subGroupId.equals(group_id)) {
					groupMeta = meta;
					break;
				}
			}
		}

		if (groupMeta == null) {
			groupMeta = new SubGroupMetaData();
			groupMeta.isExpanded = false;
			groupMeta.subGroupId = group_id;
			list.add(groupMeta);
			mSubGroupData.put(childPos, list);
		}
		groupMeta.subGroupPos = subGroupPos;
		return groupMeta.isExpanded;
	}

	/**
	 * True when no non-auto group of the same type lists the device. Members of such groups appear
	 * under their sub-group instead of directly in the top-level group.
	 */
	private boolean isIsolateDevice(ArrayList<IDevice> autoGroups, IDevice device) {
		for (IDevice group : autoGroups) {
			if (group.getDeviceType().equals(device.getDeviceType())) {
				boolean isAutoGroup = ((IGroup) group).isAuto();
				if (!isAutoGroup) {
					for (IHCDevice d : ((IGroup) group).getDevices()) {
						if (d.getId().equals(device.getId())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private boolean isThermostatReady(IDevice group) {
		boolean unknownThermostat = (group != null && group.getDeviceStatus().equals(DeviceStatus.Stale)) ? true : false;
		boolean newThermostat = (group.getDeviceStatusMsg() != null && (group.getDeviceStatusMsg().equalsIgnoreCase("locked") || group.getDeviceStatusMsg().equalsIgnoreCase("limex"))) ? true : false;
		return (!unknownThermostat) || newThermostat;
	}

	/**
	 * Single thermostat and water heater rows, with the edit arrow hidden.
	 */
	private void refreshMainGroupView(IDevice device, DeviceItemView view, boolean isExpanded) {
		view.holder.editArrow.setVisibility(View.INVISIBLE);
		switch (device.getDeviceType()) {
		case Thermostat:
			ThermostatView TView = (ThermostatView) view;
			TView.updateThermostatView((IHCDevice) device);
			break;
		case WaterHeater:
			((WaterHeaterView) view).refreshView((IHCDevice) device);
			break;
		}
	}

	/**
	 * Sub-group rows: a light sub-group is drawn as a plug if any member id is in the plug list.
	 * Lock and blind sub-groups show unlocked and open counts.
	 */
	private void refreshSubGroup(IDevice device, DeviceItemView view, boolean isExpanded) {
		switch (device.getDeviceType()) {
		case Light:
			view.holder.rightIcon.setVisibility(View.VISIBLE);
			IGroup grp = (IGroup) device;
			int onCount = getPositiveStateCount(grp, "on");
			boolean temp = false;
			Object[] list = grp.getDeviceIdList().toArray();

			for (int i = 0; i < list.length; i++) {
				if (mAllPlugIds != null && mAllPlugIds.contains(list[i])) {
					temp = true;
					break;
				}
			}
			((LightView) view).setPlug(temp);
			view.updateGroupView(device, isExpanded, onCount);
			break;
		case Lock:
			int lockCount = getNegativeStateCount((IGroup) device, "locked");
			((LockView) view).updateGroupView(device, isExpanded, lockCount);
			break;
		case Covering:
			int blindCount = getBlindStateCount((IGroup) device, "position");
			((CoveringView) view).updateGroupView(device, isExpanded, blindCount);
			break;
		default:
			break;
		}

	}

	/**
	 * The R.id.parent tag lets DragGesture find the row from the icon it listens on.
	 */
	private void registerDragListener(DeviceItemView view) {
		view.holder.rightIcon.setTag(R.id.parent, view);
		new DragGesture(view.holder.rightIcon);
	}

	/**
	 * Replays the recorded action. A light is sent the opposite of the stored on value, a lock the
	 * wanted status directly, and a blind 0 if it was open and 255 otherwise. The map is cleared
	 * afterwards, even when the key for the device type was missing.
	 */
	private void setStaleDeviceState(HashMap<String, Object> m) {

		IDevice staleDevice = mSession.getActiveHub().getConfigManager()
				.getHCDeviceFromId((String) (m.get(KEY_DEVICEID)));
		switch (staleDevice.getDeviceType()) {
		case Light:
			try {
				JsonObject lightState = new JsonObject();
				if (m.containsKey(KEY_ONOFF)) {
					if ((Boolean) m.get(KEY_ONOFF)) {
						lightState = new JsonObject();
						lightState.put("on", false);
					} else {
						lightState = new JsonObject();
						lightState.put("on", true);
					}

					staleDevice.setState(lightState);
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
			break;
		case Lock:
			JsonObject statusPayload = new JsonObject();
			try {
				mLockHandler.setLock(staleDevice);
				if (m.containsKey(KEY_LOCKSTATUS)) {
					statusPayload.put("locked", (Boolean) m.get(KEY_LOCKSTATUS));
					if (staleDevice.setState((statusPayload))) {
						if (statusPayload.getBoolean("locked")) {
							// This may run on a callback or handler thread, so the lock message is
							// posted to the UI thread.
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									mLockHandler.onLockStateInitiated(mContext
											.getResources().getString(
													R.string.home_lock_locking)
											+ " " + staleDevice.getName());
								};
							});
						} else {
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									mLockHandler.onLockStateInitiated(mContext
											.getResources().getString(
													R.string.home_lock_unlocking)
											+ " " + staleDevice.getName());
								};
							});
						}
					}
				}
			} catch (JsonException ex) {
				ex.printStackTrace();
			}
			break;
		case Covering:
			try {
				JsonObject blindState = new JsonObject();
				if (m.containsKey(KEY_POSITION)) {
					if ((Integer) m.get(KEY_POSITION) > 0) {
						blindState = new JsonObject();
						blindState.put(0, "position");
					} else {
						blindState = new JsonObject();
						blindState.put(255, "position");
					}
					staleDevice.setState(blindState);
				}
			} catch (JsonException e) {
				e.printStackTrace();
			}
			break;
		}
		mStaleObject.clear();
	}

	private void showDialog() {

		HarmonyDialog dialog = new HarmonyDialog(mContext, 96);
		dialog.setMessageText(R.string.out_out_home);
		dialog.setMessgeTextSize(14);
		dialog.show();
	}

	/**
	 * Right button opens the login screen. The dialog is not shown if the activity is finishing.
	 */
	private void showLoginDialog() {
		HarmonyDialog dialog = new HarmonyDialog(mContext, 64);
		dialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN,
				R.string.LOGIN_Btn);
		int messgeSize = mSession.isTablet() ? 20 : 14;
		dialog.setMessgeTextSize(messgeSize);
		dialog.setMessageText(R.string.login_to_control_device);
		dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

			@Override
			public void onLeftButtonPress() {
			}

			@Override
			public void onRightButtonPress() {
				mSession.showLogin(true);
				mLoginSelected = true;
			}

			@Override
			public void onNeutralButtonPress() {
			}
		});
		if (!mContext.isFinishing()) {
			dialog.show();
		}
	}

	private void sortDevices() {

		// Sub-group positions are rebuilt from scratch, so every sub-group starts collapsed after
		// a rebuild.
		if (mSubGroupData != null) {
			mSubGroupData.clear();
		}

		Collection<IDevice> devices = mSession.getActiveHub()
				.getConfigManager().getDevices();

		ArrayList<IDevice> unGroups = new ArrayList<IDevice>();

		mDbDeviceList = DBManager.getAllSortedDevices(mSession.getActiveHub()
				.getHubInfo().getUID());
		mGroups = new ArrayList<IDevice>();

		ArrayList<IDevice> autoGroups = new ArrayList<IDevice>();

		// Groups and single devices are split apart. Every group, auto or not, goes into
		// autoGroups.
		for (IDevice device : devices) {
			if (device.isGroup()) {
				autoGroups.add(device);
			} else {
				unGroups.add(device);
			}
		}

		mPlugs = null;
		mAllPlugIds.clear();
		for (int i = 0; i < autoGroups.size(); i++) {

			if (autoGroups.get(i).getId().equalsIgnoreCase("all-plugs-group")) {
				mPlugs = autoGroups.get(i);
				HCGroup plug = (HCGroup) autoGroups.get(i);
				for (String plugId : plug.getDeviceIdList()) {
					mAllPlugIds.add(plugId);
				}
			}
		}

		IDevice lightGroup = checkAutoGroup(autoGroups, DeviceType.Light);
		IDevice lockGroup = checkAutoGroup(autoGroups, DeviceType.Lock);
		IDevice blindGroup = checkAutoGroup(autoGroups, DeviceType.Covering);
		IDevice sensorGroup = checkAutoGroup(autoGroups, GroupType.Sensor);

		HubInfo hubInfo = mSession.getActiveHub().getHubInfo();

		// Virtual top-level groups are created in the order lights, locks, blinds, sensors, plugs,
		// each taking the id of its source auto group. A saved order record is reused; otherwise
		// one is created with the next order number.
		if (lightGroup != null) {
			VirtualDeviceGroup vLightGrp = new VirtualDeviceGroup(mContext);
			vLightGrp.setName(mContext.getString(R.string.GRP_Lights));
			vLightGrp.setId(lightGroup.getId());
			vLightGrp.setType(DeviceType.Light);
			if (DBManager.getDevice(hubInfo.getUID(), lightGroup.getId()) != null) {
				vLightGrp.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), lightGroup.getId()));
			} else {
				setCustomObject(vLightGrp, mGroups.size() + 1);
			}
			mGroups.add(vLightGrp);
		}

		if (lockGroup != null) {
			VirtualDeviceGroup vLockGrp = new VirtualDeviceGroup(mContext);
			vLockGrp.setName(mContext.getString(R.string.GRP_Locks));
			vLockGrp.setId(lockGroup.getId());
			vLockGrp.setType(DeviceType.Lock);
			if (DBManager.getDevice(hubInfo.getUID(), lockGroup.getId()) != null) {
				vLockGrp.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), lockGroup.getId()));
			} else {
				setCustomObject(vLockGrp, mGroups.size() + 1);
			}
			mGroups.add(vLockGrp);
		}

		if (blindGroup != null) {
			VirtualDeviceGroup vBlindGrp = new VirtualDeviceGroup(mContext);
			vBlindGrp.setName(mContext.getString(R.string.GRP_Blinds));
			vBlindGrp.setId(blindGroup.getId());
			vBlindGrp.setType(DeviceType.Covering);
			if (DBManager.getDevice(hubInfo.getUID(), blindGroup.getId()) != null) {
				vBlindGrp.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), blindGroup.getId()));
			} else {
				setCustomObject(vBlindGrp, mGroups.size() + 1);
			}
			mGroups.add(vBlindGrp);
		}

		if (sensorGroup != null) {
			VirtualDeviceGroup vBlindGrp = new VirtualDeviceGroup(mContext);
			vBlindGrp.setName(mContext.getString(R.string.GRP_Sensors));
			vBlindGrp.setId(sensorGroup.getId());
			vBlindGrp.setType(DeviceType.BinarySensor);
			if (DBManager.getDevice(hubInfo.getUID(), sensorGroup.getId()) != null) {
				vBlindGrp.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), sensorGroup.getId()));
			} else {
				setCustomObject(vBlindGrp, mGroups.size() + 1);
			}
			mGroups.add(vBlindGrp);
		}

		if (mPlugs != null) {
			VirtualDeviceGroup vPlug = new VirtualDeviceGroup(mContext);
			vPlug.setName(mContext.getString(R.string.GRP_Plugs));
			vPlug.setId(mPlugs.getId());
			vPlug.setType(DeviceType.Light);
			if (DBManager.getDevice(hubInfo.getUID(), mPlugs.getId()) != null) {
				vPlug.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), mPlugs.getId()));
			} else {
				setCustomObject(vPlug, mGroups.size() + 1);
			}
			mGroups.add(vPlug);
		}
		// Thermostats come before water heaters, and both are added as single top-level rows.
		for (IDevice ungrouped : unGroups) {
			DeviceType _type = ungrouped.getDeviceType();
			if (_type.equals(DeviceType.Thermostat)) {
				mGroups.add(ungrouped);
			}
		}
		for (IDevice ungrouped : unGroups) {
			DeviceType _type = ungrouped.getDeviceType();
			if (_type.equals(DeviceType.WaterHeater)) {
				mGroups.add(ungrouped);
			}
		}

		// Speaker devices that support grouping are kept per manufacturer, and a later device
		// replaces an earlier one of the same manufacturer. Other non-HC devices become top-level
		// rows, and HC singles are placed further down.
		HashMap<String, IDevice> sonosGroupCoods = new HashMap<String, IDevice>(
				2);
		for (IDevice ungrouped : unGroups) {
			if (ungrouped.isHCDevice()) {

			} else {
				if (SonosManager.isSpeakerGroupSupport(ungrouped)) {
					sonosGroupCoods.put(ungrouped.getManufacturerName(),
							ungrouped);
				} else {
					mGroups.add(ungrouped);
				}
			}
		}
		Set<String> keys = sonosGroupCoods.keySet();

		for (String key : keys) {
			createSpeakerVirtualGroup(sonosGroupCoods.get(key), hubInfo);
		}

		// Auto groups without scenes are not shown; their members are placed directly below. Other
		// groups become sub-groups under the virtual group of their type, and light groups go
		// under plugs when their group type is Plug.
		for (IDevice group : autoGroups) {
			if (group.isGroup()) {
				if (((IGroup) group).isAuto()
						&& ((HCGroup) group).getScenes().size() == 0) {
					/*
					 * it's an auto group and there is no one having scenes. So
					 * we will not show this group.
					 */
				} else {
					if (group.getDeviceType().equals(DeviceType.Light)
							&& (lightGroup != null)
							&& !group.getId().equals("all-plugs-group")
							&& !((HCGroup) group).getGroupType().equals(
									GroupType.Plug)) {
						getTopGroup(lightGroup.getId()).addDeviceId(
								group.getId());
					} else if (group.getDeviceType().equals(DeviceType.Light)
							&& (mPlugs != null)
							&& ((HCGroup) group).getGroupType().equals(
									GroupType.Plug)) {
						getTopGroup(mPlugs.getId()).addDeviceId(group.getId());
					} else if (group.getDeviceType().equals(DeviceType.Lock)
							&& (lockGroup != null)) {
						getTopGroup(lockGroup.getId())
								.addDeviceId(group.getId());
					} else if (group.getDeviceType().equals(DeviceType.Covering)
							&& (blindGroup != null)) {
						getTopGroup(blindGroup.getId()).addDeviceId(
								group.getId());
					} else if (((IGroup) group).getGroupType().equals(
							GroupType.Sensor)
							&& (sensorGroup != null)) {
						getTopGroup(sensorGroup.getId()).addDeviceId(
								group.getId());
					}
				}
			}
		}

		for (IDevice device : unGroups) {

			// A light reaches the plug branch either because it is listed as a plug or because
			// there is no lights group. Sensor-like types all go under the sensor group. A device
			// is added only if no non-auto group of its type already lists it.
			if (device.getDeviceType().equals(DeviceType.Light)
					&& (!mAllPlugIds.contains(device.getId()))
					&& (lightGroup != null)) {
				if (isIsolateDevice(autoGroups, device)) {
					getTopGroup(lightGroup.getId()).addDeviceId(
							device.getId());
				}
			} else if (device.getDeviceType().equals(DeviceType.Light)
					&& (mPlugs != null)) {
				if (isIsolateDevice(autoGroups, device)) {

					getTopGroup(mPlugs.getId())
							.addDeviceId(device.getId());
				}
			}

			else if (device.getDeviceType().equals(DeviceType.Lock)) {
				if (lockGroup != null) {
					if (isIsolateDevice(autoGroups, device)) {
						getTopGroup(lockGroup.getId()).addDeviceId(
								device.getId());

					}
				}
			}

			else if (device.getDeviceType().equals(DeviceType.Covering)) {
				if (blindGroup != null) {
					if (isIsolateDevice(autoGroups, device)) {
						getTopGroup(blindGroup.getId()).addDeviceId(
								device.getId());
					}
				}
			} else if (device.getDeviceType().equals(DeviceType.BinarySensor)
					|| device.getDeviceType().equals(DeviceType.MultiDevice)
					|| device.getDeviceType().equals(DeviceType.AnalogSensor)
					|| device.getDeviceType().equals(DeviceType.N_ArySensor)) {
				if (sensorGroup != null) {
					if (isIsolateDevice(autoGroups, device)) {
						getTopGroup(sensorGroup.getId()).addDeviceId(
								device.getId());
					}
				}
			}
		}

		Set<String> keySet = sonosGroupCoods.keySet();

		for (String key : keySet) {
			storeSpeakerGroupDevice(unGroups, sonosGroupCoods.get(key), key);
		}

		// Children of each virtual group, and members of each non-auto group, are sorted for the
		// active hub before speaker ordering runs.
		sortSubGroups(mGroups);
		sortSubgroupDevices(autoGroups);
		for (String key : keySet) {
			if (SonosManager.isSpeakerGroupSupport(sonosGroupCoods.get(key))) {
				groupSpeakerDevices(mGroups, key);
			}
		}

		// Top-level rows are sorted by their natural order, then the list is refreshed on the UI
		// thread.
		if (mDbDeviceList != null) {
			Collections.sort(mGroups);
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyList();
				}
			});
		}

	}

	private void sortSubGroups(ArrayList<IDevice> grp) {

		for (IDevice device : grp) {
			if (device instanceof VirtualDeviceGroup) {
				((VirtualDeviceGroup) device).sortDevices(mSession
						.getActiveHub().getHubUID());
			}
		}
	}

	private void sortSubgroupDevices(ArrayList<IDevice> autoGroups) {

		for (IDevice device : autoGroups) {
			IGroup group = (IGroup) device;
			if (group.isAuto()) {
				continue;
			}
			group.sortDevices(mSession.getActiveHub().getHubUID());
		}
	}

	/**
	 * Makes a custom-type virtual group that stands for all of one manufacturer's grouped
	 * speakers, named through the speaker manager and carrying the source device's id and
	 * capabilities.
	 */
	private void createSpeakerVirtualGroup(IDevice virtualDevice,
			HubInfo hubInfo) {
		if (virtualDevice != null) {
			VirtualDeviceGroup vSpeakerGrp = new VirtualDeviceGroup(mContext);
			vSpeakerGrp
					.setName(SonosManager.getInstance().getGroupName(
							virtualDevice));
			vSpeakerGrp.setId(virtualDevice.getId());
			vSpeakerGrp.setType(DeviceType.Custom);
			vSpeakerGrp.setCapabilities(virtualDevice.getCapabilities());
			vSpeakerGrp.setManufacturer(virtualDevice.getManufacturerName());
			if (DBManager.getDevice(hubInfo.getUID(), virtualDevice.getId()) != null) {
				vSpeakerGrp.setCustomObject(DBManager.getDevice(
						hubInfo.getUID(), virtualDevice.getId()));
			} else {
				// A new order record goes on the source device, and the virtual group shares the
				// same record.
				setCustomObject(virtualDevice, mGroups.size() + 1);
				vSpeakerGrp.setCustomObject(virtualDevice.getCustomObject());
			}
			mGroups.add(vSpeakerGrp);
		}
	}

	/**
	 * Adds the ids of the manufacturer's groupable speaker HE devices to its virtual group, in the
	 * order sortDeviceByCoordinator leaves them.
	 */
	private void storeSpeakerGroupDevice(ArrayList<IDevice> unGroups, IDevice group, String manufactureName) {
		if (unGroups == null || group == null || manufactureName == null) {
			return;
		}
		ArrayList<IDevice> sameManu = new ArrayList<IDevice>(unGroups.size() / 2);
		for (IDevice ungrouped : unGroups) {
			if (ungrouped instanceof HEDevice && SonosManager.isSpeakerGroupSupport(ungrouped)) {
				if (ungrouped.getManufacturerName().equals(manufactureName)) {
					sameManu.add(ungrouped);
				}
			}
		}
		SonosManager.getInstance().sortDeviceByCoordinator(sameManu);
		VirtualDeviceGroup virtualGrp = getTopGroup(group.getId());

		Iterator<IDevice> iterate = sameManu.iterator();
		while (iterate.hasNext()) {
			IDevice dev = iterate.next();
			virtualGrp.addDeviceId(dev.getId());
		}
	}

	/**
	 * Linear search of the top-level rows by id, returning null if none matches. Callers pass ids
	 * of virtual groups created earlier in sortDevices, which makes the cast hold.
	 */
	private VirtualDeviceGroup getTopGroup(String id) {
		for (IDevice device : mGroups) {
			if (device.getId().equals(id)) {
				return (VirtualDeviceGroup) device;
			}
		}
		return null;
	}

	protected PimentoTheme theme;
	/**
	 * Listeners shared by every row. Field initializers run before the constructor body, so they
	 * exist before any row is inflated.
	 */
	protected GroupClick mLeftActionListener = new GroupClick();
	protected ChildClickListener mChildClick = new ChildClickListener();
	protected TopgroupExpand mTopgroupExpand = new TopgroupExpand();
	protected SceneClickListener mSceneClickListener = new SceneClickListener();

	@Override
	public void storeBitmap(String key, String url, Bitmap bMap, int retry) {

		if (key == null || bMap == null)
			return;

		try {
			Utils.saveBitmapToFile(bMap, key.replace(mBaseImageUri, ""));
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						notifyList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSwitchHubSelected() {
		mGroups.clear();
		notifyList();
	}
}
