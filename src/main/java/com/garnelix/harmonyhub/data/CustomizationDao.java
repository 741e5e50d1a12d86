/*
 * Stores and reads per-hub remote customizations through DBManager: button layouts in
 * customize_button, gestures in customize_gesture, a snapshot of each activity's commands in
 * activity_config, and the hub's device ids in devices. Candidate button lists are built by
 * intersecting an activity's or device's commands with label lists from string-array resources,
 * then sorted and stamped with screen and command types. prepareForCustomization records a status
 * of new, changed or nochange on the activity's model. getCustomizableButtons and
 * insertCustomizedButton branch on that status, and insertCustomizedButton resets it to nochange.
 * The static DPad flag and page set by setDPadPageNumber decide how insertCustomizedButton assigns
 * screen types to its rows.
 */
package com.garnelix.harmonyhub.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.CommandComparator;
import com.garnelix.harmonyhub.sonos.SonosManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import json.JsonException;

public class CustomizationDao {

	/**
	 * Column names shared by the customization tables; every where clause and ContentValues key
	 * below is built from these, so renaming one changes the SQL for each table that uses it.
	 */
	private static final String GESTURE_NAME = "gestureName";

	private static final String HUB_ID = "hubId";

	private static final String HUBPK = "hubPK";

	private static final String CMD_ACTION_TYPE = "actionType";

	private static final String ACTIVITY_ID = "activityId";

	private static final String PAGE_NO = "pageNumber";

	private static final String POSITION = "position";

	private static final String CMD_LABEL = "cmdLabel";

	private static final String CMD_ACTION = "cmdAction";

	private static final String CMD_NAME = "cmdName";

	private static final String CMD_DISPLAY_NAME = "cmdDisplayname";

	private static final String CMD_TYPE = "cmdType";

	private static final String SCREEN_TYPE = "screenType";

	private static final String DEVICE_ID = "deviceId";

	/**
	 * Shared static state written only by setDPadPageNumber and read by insertCustomizedButton;
	 * the value holds for every caller until it is set again.
	 */
	private static boolean isDpadAvailableinActivity = false;

	/**
	 * Page number treated as the DPad page while the flag above is true; rows stored on this page
	 * get screen type DPAD.
	 */
	private static int DPAD_PGNO = 0;

	/**
	 * Removes activity model rows of the hub identified by hubPK whose activity id is not among
	 * the given ids; the ids are bound as arguments while hubPK is concatenated into the clause as
	 * a number.
	 */
	public static void deleteUnavailabelActivities(long hubPK, final Collection<String> harmonyActivityModels) {
		List<String> activityIds = new ArrayList<String>();
		activityIds.addAll(harmonyActivityModels);
		DBManager.open();
		// For two ids and hubPK 7 the clause reads "hubPK = 7 and activityID not in (?, ?)", and
		// the ids fill the placeholders in list order.
		String whereClause = HUBPK + " = " + hubPK + " and activityID not in ("
				+ buildPlaceholders(activityIds.size()) + ")";
		DBManager.delete(HarmonyActivityModel.TABLE_NAME, whereClause,
				activityIds.toArray(new String[activityIds.size()]));
	}

	/**
	 * Returns count question marks separated by ", ", so 3 gives "?, ?, ?" and 0 gives an empty
	 * string; callers pass the size of the argument array they bind, which keeps placeholders and
	 * arguments equal in number.
	 */
	private static String buildPlaceholders(int count) {
		final StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				placeholders.append(", ");
			}
			placeholders.append('?');
		}
		return placeholders.toString();
	}

	/**
	 * Puts the device's transport commands first, sorted by CommandComparator against the
	 * transport list, then appends the rest of the device's commands. Example: device commands
	 * [Menu, Play, Guide] and transport list [Play, Pause] give a block of Play and Pause in
	 * comparator order, followed by Menu and Guide. When the device type has no transport list,
	 * the cloned command list is returned unsorted.
	 */
	public static Commands getCustomizableButtons(final Context context, final IHEDevice device) {
		Commands availableCommands;

		final ArrayList<Command> transportCommands = getTransportCommands(
				context, device);

		availableCommands = (Commands) Commands
				.getCommandsFromCollection(device.getCommands()).clone();

		// if transport commands exist
		if (null != transportCommands) {
			// retain common elements to availableCommands and transportCommands
			// in availableCommands
			availableCommands.retainAll(transportCommands);

			// add remaining elements of transportCommands to availableCommands
			for (final Command command : transportCommands) {
				// Transport commands the device does not report are added as well, so the result
				// can hold labels missing from device.getCommands().
				if (!availableCommands.contains(command)) {
					availableCommands.add(command);
				}
			}

			// sort availableCommands now
			final CommandComparator commandComparator = new CommandComparator();
			commandComparator.setTransportCommands(transportCommands);
			// Sorting happens before the remaining device commands are appended, so only the
			// transport block is ordered by the comparator.
			Collections.sort(availableCommands, commandComparator);

			// add other elements now
			for (final ICommand command : device.getCommands()) {
				// contains skips device commands already placed in the transport block, so each
				// equal command appears once.
				if (!availableCommands.contains(command)) {
					availableCommands.add((Command) command);
				}
			}

		}
		return availableCommands;
	}

	/**
	 * Convenience overload that turns the activity's commands into a Commands list and applies the
	 * slider filter of the overload below.
	 */
	public static Commands getSliderBarCommands(final Context context, final IHarmonyActivity activity)
	{
		final Commands sliderables = getSliderBarCommands(context, Commands.getCommandsFromCollection(activity.getCommands()));
		return sliderables;

	}

	/**
	 * Chooses a string-array of default transport labels from the device. Speaker-group support is
	 * tested first, so a Sonos or Heos speaker gets its music list whatever its device type.
	 * Returns null for types without a list, which getCustomizableButtons(Context, IHEDevice)
	 * treats as having no transport block.
	 */
	private static ArrayList<Command> getTransportCommands(final Context context, final IHEDevice ihedevice) {
		int resourceId = 0;

		if (SonosManager.isSpeakerGroupSupport(ihedevice)) {
			resourceId = SonosManager.isSONOSDevice(ihedevice) ? R.array.DEFAULT_CMD_Transport_Play_Music_Sonos : R.array.DEFAULT_CMD_Transport_Play_Music_Heos;
		} else if (ihedevice.getDeviceType() == IDevice.DeviceType.TV
				|| ihedevice.getDeviceType() == IDevice.DeviceType.STB) {
			resourceId = R.array.DEFAULT_CMD_Transport_Watch_TV;
		} else if (ihedevice.getDeviceType() == IDevice.DeviceType.GameConsole) {
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Game;
		} else if (ihedevice.getDeviceType() == IDevice.DeviceType.AVR) {
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Music;
		} else if (ihedevice.getDeviceType() == IDevice.DeviceType.Laptop
				|| ihedevice.getDeviceType() == IDevice.DeviceType.PC) {
			resourceId = R.array.DEFAULT_CMD_Transport_PC_to_TV;
		} else if (ihedevice.getDeviceType() == IDevice.DeviceType.Camera) {
			resourceId = R.array.DEFAULT_CMD_Transport_Skype_Call;
		} else {
			return null;
		}
		// resourceId is always a real resource here, because the final else branch has already
		// returned.
		final List<String> resources = Arrays.asList(context.getResources()
				.getStringArray(resourceId));
		return getResoureAsCommands(resources);
	}

	/**
	 * Compares the stored activity_config snapshot with the activity's current commands and
	 * records the outcome on the activity's HarmonyActivityModel. getCustomizableButtons(Context,
	 * IHarmonyActivity, boolean) and insertCustomizedButton read this status, so this must run
	 * before them.
	 */
	public static void prepareForCustomization(IHarmonyActivity harmonyActivity) {
		String activityStatus = null;
		final String actId = harmonyActivity.getId();
		HarmonyActivityModel ham = (HarmonyActivityModel) harmonyActivity.getCustomObject();
		// isCustomized looks for the activity id in customize_button across every hub, so an
		// activity with no saved buttons counts as new even if a config snapshot exists.
		if (isCustomized(actId)) {
			final ArrayList<ICommand> customizedCommands = getConfigCommands(actId);
			final Commands latestCommands = Commands
					.getCommandsFromCollection(harmonyActivity.getCommands());

			// Equal size plus containment both ways treats the lists as equal regardless of order:
			// [A, B] against [B, A] gives nochange, while [A, B] against [A, B, C] gives changed.
			if (customizedCommands.size() == latestCommands.size()
					&& customizedCommands.containsAll(latestCommands)
					&& latestCommands.containsAll(customizedCommands)) {
                // nothing will change
				activityStatus = "nochange";
			} else {
                // commands changed, as lengths are different or commands are different
				activityStatus = "changed";
			}
		} else {
			// not customized yet, new activity
			activityStatus = "new";
		}
		// The model is the activity's custom object, so the status travels with the activity
		// object to later calls.
		ham.setActivityStatus(activityStatus);
	}

	/**
	 * Copies the set into a list and removes, via deleteActivities, the customization rows of the
	 * hub's activities that are not in it; activity model rows are handled by the hubPK overload.
	 */
	public static void deleteUnavailabelActivities(final String hubUId,
			final Set<String> availableActivities) {
		ArrayList<String> awailableActitivityIds = new ArrayList<String>();
		awailableActitivityIds.addAll(availableActivities);
		deleteActivities(hubUId, awailableActitivityIds);
	}

	/**
	 * Builds the button list for an activity: the transport block first, stamped and sorted, then
	 * extra commands chosen by the status from prepareForCustomization. For new, the remaining
	 * commands are appended as dump commands. For changed, the dump commands are appended and then
	 * any saved DUMP shortcut buttons. For nochange or any other status only the transport block
	 * is returned.
	 */
	public static Commands getCustomizableButtons(Context context,
			IHarmonyActivity harmonyActivity, boolean enableSliderBarCommands) {
		final ArrayList<Command> transportCommands = getTransportCommands(
				context, harmonyActivity);

		Commands availableCommands = Commands
				.getCommandsFromCollection(harmonyActivity.getCommands());

		// Keeps only the activity commands that equal one of the transport labels.
		availableCommands.retainAll(transportCommands);

		// add transport commands
		for (final Command command : transportCommands) {
			if (!availableCommands.contains(command)) {
				availableCommands.add(command);
			}
		}

		// set screen type || page no | position
		setScreenAndCommandTypes(availableCommands, "CONFIG",
				"DUMP");

		// sort availableCommands now
		CommandComparator commandComparator = new CommandComparator();
		commandComparator.setTransportCommands(transportCommands);
		// Sorting before the status branch keeps every appended command after the ordered
		// transport block.
		Collections.sort(availableCommands, commandComparator);

		// Check whether customized
		final String activityStatus = ((HarmonyActivityModel) harmonyActivity
				.getCustomObject()).getActivityStatus();
		ArrayList<Command> addCommands = null;
		// Status strings are compared as literals, so they must match the values written by
		// prepareForCustomization and insertCustomizedButton.
		if ("new".equals(activityStatus)) {
			// Dump commands are the activity's commands minus the transport block and the slider,
			// DPad and numeric sets; see getDumpCommands.
			final Commands tobeDumpCommands = Commands.getCommandsFromCollection(harmonyActivity.getCommands());
			addCommands = getDumpCommands(context, tobeDumpCommands, availableCommands, enableSliderBarCommands);
		} else if ("changed".equals(activityStatus)) {
			final Commands tobeDumpCommands = Commands.getCommandsFromCollection(harmonyActivity.getCommands());
			ArrayList<Command> newCommands = getDumpCommands(context, tobeDumpCommands, availableCommands, enableSliderBarCommands);
			// For a changed activity the dump commands are added here, and the saved shortcut
			// buttons are added after them at the end.
			availableCommands.addAll(newCommands);

			final Commands shortcutCommands = getShortcutCommands(
					harmonyActivity.getId(), "DUMP");
			// getShortcutCommands returns null rather than an empty list when nothing is saved, so
			// this check keeps a null from reaching addAll.
			if (null == shortcutCommands) {
				return availableCommands;
			}
			addCommands = shortcutCommands;
		} else {
			return availableCommands;
		}
		availableCommands.addAll(addCommands);
		return availableCommands;
	}

	/**
	 * Filters the given commands down to the labels of the slider resource and orders them with
	 * CommandComparator given that list. Each command is then stamped with screen type SLIDER,
	 * command type CONFIG, page -3 and position -1. The parameter is reassigned to its clone
	 * first, so the filtering acts on the clone.
	 */
	public static Commands getSliderBarCommands(Context context, Commands availableCommands) {
		final List<String> resources = Arrays.asList(context.getResources()
				.getStringArray(R.array.DEFAULT_CMD_Slider));
		final ArrayList<Command> transportCommands = getResoureAsCommands(resources);

		availableCommands = (Commands) availableCommands.clone();

		availableCommands.retainAll(transportCommands);

		final CommandComparator commandComparator = new CommandComparator();
		commandComparator.setTransportCommands(transportCommands);
		Collections.sort(availableCommands, commandComparator);
		setScreenAndCommandTypes(availableCommands, "SLIDER", "CONFIG");
		return availableCommands;

	}

	/**
	 * Maps the activity type to its default transport label list. Generic and the plain TV, smart
	 * TV, Roku and GTV types share the Watch TV list, while Apple TV, Fire TV, movies, games,
	 * music, Sonos, Heos, PC-to-TV and Skype each have their own.
	 */
	private static ArrayList<Command> getTransportCommands(Context context,
			IHarmonyActivity harmonyActivity) {
		int resourceId = 0;

		switch (harmonyActivity.getType()) {

		case Generic:
		case WatchGTV:
		case WatchTV:
		case WatchSmartTV:
		case WatchRoku:
			resourceId = R.array.DEFAULT_CMD_Transport_Watch_TV;
			break;
		case WatchAppleTV:
			resourceId = R.array.DEFAULT_CMD_Transport_Watch_Apple_Tv;
			break;
		case WatchMovie:
			resourceId = R.array.DEFAULT_CMD_Transport_Watch_Movie;
			break;
		case PlayGame:
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Game;
			break;
		case PlayMusic:
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Music;
			break;
			case PlaySonos:
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Music_Sonos;
			break;
		case PlayHeos:
			resourceId = R.array.DEFAULT_CMD_Transport_Play_Music_Heos;
			break;
		case PCTV:
			resourceId = R.array.DEFAULT_CMD_Transport_PC_to_TV;
			break;
		case SkypeCall:
			resourceId = R.array.DEFAULT_CMD_Transport_Skype_Call;
			break;
		case WatchFireTv:
			resourceId = R.array.DEFAULT_CMD_Transport_FireTV;
			break;
		}
		final List<String> resources = Arrays.asList(context.getResources().getStringArray(resourceId));
		return getResoureAsCommands(resources);
	}

	/**
	 * Syncs the devices table with the hub's current device ids. Example: stored [d1, d2] and
	 * current [d2, d3] delete d1 from devices and customize_button and clear d1 from the hub's
	 * gestures, then insert d3, while d2 is left as it is.
	 */
	public static void prepareForCustomization(final String hubUID, final ArrayList<String> devices) {
		final ArrayList<String> avaialbleDevices = new ArrayList<String>();
		avaialbleDevices.addAll(devices);

		// get existing devices
		final ArrayList<String> existingDevices = getAllDevices(hubUID);

		// The copy is needed because existingDevices is reduced to the removed ids on the next
		// line, while the full stored list is still needed afterwards to find which current ids
		// are new.
		final ArrayList<String> clonedExistingDevices = AppUtils.cloneArrayList(existingDevices);

		existingDevices.removeAll(avaialbleDevices);

		// delete unavailable devices and existing devices
		deleteDevices(existingDevices);

		// remove customized gestures which has a unavailable/nonexisting
		// devices
		if (existingDevices.size() > 0) {
			for (String device : existingDevices) {
				removeCustomizedGestures(hubUID, device);
			}
		}

		// remove on going devices from availableDevices
		avaialbleDevices.removeAll(clonedExistingDevices);

		// insert new devices
		insertDevices(hubUID, avaialbleDevices);

	}

	/**
	 * Saves each activity model from index from through to inclusive, passing the list index to
	 * save; both bounds must lie inside the list.
	 */
	public static void UpdateActivities(final ArrayList<IHarmonyActivity> activityList, int from, int to) {
		DBManager.open();
		for (int i = from; i <= to; i++) {
			HarmonyActivityModel ham = (HarmonyActivityModel) activityList.get(i).getCustomObject();
			ham.save(i);
		}
		DBManager.close();
	}

	/**
	 * Stores each device's list index as its position for the hub.
	 */
	public static void UpdateDevices(final ArrayList<IDevice> deviceList, final String hubUId) {
		DBManager.open();
		for (int i = 0; i < deviceList.size(); i++) {
			final IDevice iDevice = deviceList.get(i);
			iDevice.savePosInDB(i, hubUId);
		}
		DBManager.close();
	}

	/**
	 * Saves favorites from index from up to but not including to, unlike UpdateActivities, whose
	 * upper bound is inclusive.
	 */
	public static void UpdateFavorites(final List<IFavorite> favoriteList, int from, int to) {
		DBManager.open();
		for (int i = from; i < to; i++) {
			IFavorite iFavorite = favoriteList.get(i);
			iFavorite.save();
		}
		DBManager.close();
	}

	/**
	 * Deletes gesture, button and config rows of the hub whose activity is not listed. With hub H
	 * and activities [a1, a2] the clause is "hubId = ? and activityId not in (?, ?)", bound to [H,
	 * a1, a2]; the hub id must stay first to match the first placeholder.
	 */
	public static void deleteActivities(final String hubUId, final ArrayList<String> activities) {
		DBManager.open();
		// Removing non-available activities
		final StringBuilder activitiesBuilder = new StringBuilder(HUB_ID);
		activitiesBuilder.append(" = ? and ");
		activitiesBuilder.append(ACTIVITY_ID);
		activitiesBuilder.append(" not in (");
		activitiesBuilder.append(buildPlaceholders(activities.size()));
		activitiesBuilder.append(")");

		final String[] selectArgs = new String[activities.size() + 1];
		selectArgs[0] = hubUId;
		for (int i = 0; i < activities.size(); i++) {
			selectArgs[i + 1] = activities.get(i);
		}

		final String selectClause = activitiesBuilder.toString();
		DBManager.delete("customize_gesture", selectClause, selectArgs);
		DBManager.delete("customize_button", selectClause, selectArgs);
		DBManager.delete("activity_config", selectClause, selectArgs);

	}

	/**
	 * Clears a hub completely. Activity model rows are keyed by the numeric hubPK, while the three
	 * customization tables are keyed by the hub's string id, so both identifiers are needed.
	 */
	public static void deleteAllActivities(String hubUId, long hubPK) {

		final StringBuilder activitiesBuilder = new StringBuilder(HUBPK);
		activitiesBuilder.append(" = ?");

		final String selectClause = activitiesBuilder.toString();
		DBManager.delete(HarmonyActivityModel.TABLE_NAME, selectClause,
				new String[] { Long.toString(hubPK) });

		final StringBuilder customizedGesturesBuilder = new StringBuilder(
				HUB_ID);
		customizedGesturesBuilder.append(" = ?");

		final String customizedGesturesSelectClause = customizedGesturesBuilder
				.toString();
		DBManager.delete("customize_gesture",
				customizedGesturesSelectClause, new String[] { hubUId });
		DBManager.delete("customize_button",
				customizedGesturesSelectClause, new String[] { hubUId });

		DBManager.delete("activity_config",
				customizedGesturesSelectClause, new String[] { hubUId });
	}

	/**
	 * Deletes the hub's rows from devices (column hubId) and from the DeviceModel table (column
	 * hubUID). It then clears the device and command fields of all the hub's gestures; passing
	 * null as the device makes removeCustomizedGestures match the whole hub.
	 */
	public static void deleteAllDevices(final String hubUId) {
		StringBuilder devicesBuilder = new StringBuilder(HUB_ID);
		devicesBuilder.append(" = ?");

		final String devicesSelectClause = devicesBuilder.toString();
		DBManager.delete("devices", devicesSelectClause,
				new String[] { hubUId });

		devicesBuilder = new StringBuilder("hubUID");
		devicesBuilder.append(" = ?");

		DBManager.delete(DeviceModel.TABLE_NAME, devicesBuilder.toString(),
				new String[] { hubUId });

		CustomizationDao.removeCustomizedGestures(hubUId, null);

	}

	/**
	 * Removes the activity_config snapshot of one activity on one hub; insertCustomizedButton and
	 * insertCustomizedGestures call it before writing a fresh snapshot.
	 */
	public static void deleteConfigCommands(final String hubUid,
			final String activityId) {
		final StringBuilder configCommandsBuilder = new StringBuilder(
				ACTIVITY_ID);
		configCommandsBuilder.append(" = ? and ");
		configCommandsBuilder.append(HUB_ID);
		configCommandsBuilder.append(" = ?");

		final String configCommandsSelectClause = configCommandsBuilder
				.toString();

		DBManager.delete("activity_config",
				configCommandsSelectClause, new String[] { activityId, hubUid });
	}

	/**
	 * Matches on activity id only, so that activity's buttons are removed on every hub.
	 */
	public static void deleteCustomizedButton(final String activityId) {

		final StringBuilder gesturesBuilder = new StringBuilder(ACTIVITY_ID);
		gesturesBuilder.append(" = ?");

		final String gesturesSelectClause = gesturesBuilder.toString();

		DBManager.delete("customize_button", gesturesSelectClause,
				new String[] { activityId });
	}

	/**
	 * Level 0 deletes favorites bound to the activity, levels 1 to 3 delete those bound to the
	 * device, and any other level deletes nothing. The Favorite table is matched on its hubPK
	 * column and hub_favorite on hubId, both bound to the given hubUID.
	 */
	public static void deleteCustomizedFavorites(int customizationLevel,
			String hubUID, String activityId, String deviceUid) {
		switch (customizationLevel) {
		case 0: // activity level
			StringBuilder delteBuilder = new StringBuilder(
					ACTIVITY_ID).append(" = ? and ")
					.append(HUBPK).append(" = ?");
			DBManager.delete("Favorite", delteBuilder.toString(),
					new String[] { activityId, hubUID });
			delteBuilder = new StringBuilder(ACTIVITY_ID).append(" = ? and ").append(HUB_ID).append(" = ?");
			DBManager.delete("hub_favorite", delteBuilder.toString(), new String[] { activityId, hubUID });
			break;
		case 1: // device level
		case 2:
		case 3:
			delteBuilder = new StringBuilder(DEVICE_ID).append(" = ? and ").append(HUBPK).append(" = ?");
			DBManager.delete("Favorite", delteBuilder.toString(),
					new String[] { deviceUid, hubUID });
			delteBuilder = new StringBuilder(DEVICE_ID).append(" = ? and ").append(HUB_ID).append(" = ?");
			DBManager.delete("hub_favorite", delteBuilder.toString(), new String[] { deviceUid, hubUID });
			break;
		}

	}

	/**
	 * Removes the activity's gestures on every hub, since only the activity id is matched.
	 */
	public static void deleteCustomizedGesture(final String activityId) {

		final StringBuilder gesturesBuilder = new StringBuilder(ACTIVITY_ID);
		gesturesBuilder.append(" = ?");

		final String gesturesSelectClause = gesturesBuilder.toString();

		DBManager.delete("customize_gesture", gesturesSelectClause,
				new String[] { activityId });

	}

	/**
	 * Removes the gestures of one activity on one hub; insertCustomizedGestures calls it so that
	 * the edited set replaces the stored set.
	 */
	public static void deleteCustomizedGestures(final String hubUID, final String activityId) {

		final StringBuilder gesturesBuilder = new StringBuilder(ACTIVITY_ID);
		gesturesBuilder.append(" = ? and ");
		gesturesBuilder.append(HUB_ID);
		gesturesBuilder.append(" = ?");

		final String gesturesSelectClause = gesturesBuilder.toString();

		DBManager.delete("customize_gesture",
				gesturesSelectClause, new String[] { activityId, hubUID });

	}

	/**
	 * Delete the customized buttons of the given devices for the activity
	 * 
	 */
	public static void deleteDevice(String activityId, HashSet<String> devices) {
		// Arguments follow the placeholders: the activity id first, then each device id in the
		// set's iteration order.
		String whereClasuse = "activityId = ? and deviceId in ("
				+ buildPlaceholders(devices.size())
				+ ")";
		final String[] whereArgs = new String[devices.size() + 1];
		whereArgs[0] = activityId;
		int argIndex = 1;
		for (String device : devices) {
			whereArgs[argIndex++] = device;
		}
		DBManager.delete("customize_button", whereClasuse,
				whereArgs);
	}

	/**
	 * Removes the listed device ids from devices, and their buttons from customize_button, on
	 * every hub, since the clause has no hub condition.
	 */
	public static void deleteDevices(ArrayList<String> devices) {
		StringBuilder devicesBuilder = new StringBuilder(DEVICE_ID);
		devicesBuilder.append(" in (");
		devicesBuilder.append(buildPlaceholders(devices.size()));
		devicesBuilder.append(")");

		final String devicesSelectClause = devicesBuilder.toString();
		final String[] devicesSelectArgs = devices.toArray(new String[devices.size()]);
		DBManager.delete("devices", devicesSelectClause, devicesSelectArgs);
		DBManager.delete("customize_button", devicesSelectClause, devicesSelectArgs);
	}

	/**
	 * Issues one delete per action string; each removes every button whose stored action equals
	 * it, on any hub or activity.
	 */
	public static void deleteMappedSequences(ArrayList<String> unavailableSeqList) {
		Iterator<String> sequencesIterator = unavailableSeqList.iterator();

		while (sequencesIterator.hasNext()) {
			DBManager.delete("customize_button", CMD_ACTION
					+ "= ?", new String[] { sequencesIterator.next() });
		}

	}

	public static void deleteSequences() {

	}

	/**
	 * cmdId is matched against the cmdName column, which insertCustomizedButton fills from
	 * Command.getID.
	 */
	public static void deleteSingleCommand(final String hubUId, final String activityId, final String cmdId) {
		DBManager.open();
		final StringBuilder activitiesBuilder = new StringBuilder(HUB_ID);
		activitiesBuilder.append(" = ? and ");
		activitiesBuilder.append(ACTIVITY_ID);
		activitiesBuilder.append(" = ? and ");
		activitiesBuilder.append(CMD_NAME);
		activitiesBuilder.append(" = ?");

		final String selectClause = activitiesBuilder.toString();
		DBManager.delete("customize_button", selectClause, new String[] { hubUId, activityId, cmdId });
	}

	/**
	 * Collects column 0 of each row and closes the cursor; an empty cursor gives an empty list
	 * because moveToFirst returns false.
	 */
	private static ArrayList<String> getActivityIds(Cursor cursor) {
		final ArrayList<String> activityIds = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				activityIds.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}

		return activityIds;
	}

	/**
	 * Returns the device ids stored for the hub, with the list sized to the row count up front.
	 */
	public static ArrayList<String> getAllDevices(final String hubUID) {
		final DBManager database = new DBManager();
		final Cursor cursor = database.query("devices",
				new String[] { DEVICE_ID }, HUB_ID + " = ?",
				new String[] { hubUID }, null);
		final ArrayList<String> devices = new ArrayList<String>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				devices.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}

		return devices;
	}

	/**
	 * Returns the cmdAction of every button row on the hub whose action type is 1, one entry per
	 * row, so a repeated action appears more than once.
	 */
	public static ArrayList<String> getAllSequencesMapped(final String hubUId) {
		final DBManager database = new DBManager();
		DBManager.open();
		ArrayList<String> sequences = getSequences(database.getDatabase().rawQuery(
				"select " + CMD_ACTION + " from customize_button"
						+ " where " + CMD_ACTION_TYPE + " = ? and " + HUB_ID
						+ " = ?", new String[] { "1", hubUId }));
		return sequences;
	}

	/**
	 * Rebuilds the stored snapshot as Command objects from label, action and name. It filters on
	 * activity id alone, so rows from other hubs with the same activity id are included.
	 */
	public static ArrayList<ICommand> getConfigCommands(final String activityId) {
		final DBManager database = new DBManager();

		final Cursor cursor = database.query(
				"activity_config",
				new String[] { CMD_LABEL, CMD_ACTION,
						CMD_NAME }, ACTIVITY_ID + " = ?",
				new String[] { activityId }, null);

		final ArrayList<ICommand> configCommands = new ArrayList<ICommand>(
				cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				configCommands.add(new Command(cursor.getString(0), cursor
						.getString(1), cursor.getString(2)));
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}

		return configCommands;
	}

	/**
	 * A null hub id lists activities with saved buttons across all hubs, which is how isCustomized
	 * uses it; distinct keeps each id once.
	 */
	public static ArrayList<String> getCustomizedActivities(final String hubUId) {
		final DBManager database = new DBManager();
		DBManager.open();
		Cursor cursor;
		if (null != hubUId) {
			cursor = database
					.getDatabase()
					.rawQuery(
							"select distinct  "
									+ ACTIVITY_ID
									+ " from customize_button"
									+ " where "
									+ HUB_ID + " = ?", new String[] { hubUId });
		} else {
			cursor = database.getDatabase().rawQuery(
					"select distinct  " + ACTIVITY_ID + " from customize_button", null);
		}
		return getActivityIds(cursor);
	}

	/**
	 * Loads the saved buttons of one activity and screen type, copying page, position, type,
	 * display name and action type from the columns in the order they are queried.
	 */
	public static Commands getCustomizedButtons(final String activityId,
			final String screenType) {
		final DBManager database = new DBManager();

		final Cursor cursor = database.query(
				"customize_button",
				new String[] { PAGE_NO, POSITION, CMD_LABEL, CMD_ACTION,
						CMD_NAME, CMD_TYPE, CMD_DISPLAY_NAME, CMD_ACTION_TYPE },
				new StringBuilder(ACTIVITY_ID).append(" = ? and ")
						.append(SCREEN_TYPE).append(" = ?").toString(),
				new String[] { activityId, screenType }, null);

		final Commands commands = new Commands();
		if (cursor.moveToFirst()) {
			do {

				// Indexes 2 to 4 follow the projection order label, action, name, so reordering
				// the projection requires changing every index below.
				Command command = new Command(cursor.getString(2), cursor
						.getString(3), cursor.getString(4));
				// page number is -3 when the requested screen type matches the command's screen type
				int pageNo = screenType.equalsIgnoreCase(command.getScreenType()) ? -3 : cursor.getInt(0);
				command.setPageNumber(pageNo);
				command.setPosition(cursor.getInt(1));
				command.setCommandType(cursor.getString(5));
				command.setCommandDisplayName(cursor.getString(6));
				command.setActionType(cursor.getInt(7));
				commands.add(command);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}

		return commands;
	}

	/**
	 * Get all the customized gestures based on activity id and hub id
	 * 
	 * @return gestureList
	 */
	public static ArrayList<GestureCommand> getCustomizedGestures(
			final String hubUId, final String activityId) {
		// Rows come back sorted by position. The result is null only if the query yields no
		// cursor; otherwise it is a list, empty when nothing is stored.
		final DBManager database = new DBManager();
		ArrayList<GestureCommand> gestureList = null;
		final Cursor cursor = database
				.query("customize_gesture",
						new String[] { HUB_ID, GESTURE_NAME, ACTIVITY_ID,
								DEVICE_ID, POSITION, CMD_LABEL, CMD_ACTION,
								CMD_NAME, CMD_ACTION_TYPE },
						HUB_ID + " = ? and " + ACTIVITY_ID + " = ?",
						new String[] { hubUId, activityId }, POSITION);
		if (cursor != null) {
			int size = cursor.getCount();
			gestureList = new ArrayList<GestureCommand>(size);

			if (cursor.moveToFirst()) {
				do {
					GestureCommand gestureCommand = new GestureCommand();
					gestureCommand.setHubId(cursor.getString(0));
					gestureCommand.setGestureName(cursor.getString(1));
					gestureCommand.setActivityId(cursor.getString(2));
					// Empty strings become null and others are trimmed, so a stored " d1 " reaches
					// the object as "d1".
					gestureCommand
							.setDeviceId(TextUtils.isEmpty(cursor.getString(3)) ? null
									: cursor.getString(3).trim());
					gestureCommand.setPosition(cursor.getInt(4));
					String cmdLabel = TextUtils.isEmpty(cursor.getString(5)) ? null
							: cursor.getString(5).trim();
					String cmdAction = TextUtils.isEmpty(cursor.getString(6)) ? null
							: cursor.getString(6).trim();
					String cmdName = TextUtils.isEmpty(cursor.getString(7)) ? null
							: cursor.getString(7).trim();
					gestureCommand.setActionType(cursor.getInt(8));
					// A row with no label, action or name gets a null command, which is the shape
					// removeCustomizedGestures leaves behind for cleared rows.
					if (cmdLabel == null && cmdAction == null && cmdName == null) {

						gestureCommand.setCommand(null);
					} else {
						gestureCommand.setCommand(cmdLabel, cmdAction, cmdName);
					}
					gestureList.add(gestureCommand);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return gestureList;
	}

	/**
	 * Same as getCustomizedActivities for customize_gesture, limited to one hub.
	 */
	public static ArrayList<String> getCustomizedGesturesActivities(
			final String hubUId) {
		final DBManager database = new DBManager();
		DBManager.open();
		Cursor cursor = database.getDatabase().rawQuery(
				"select distinct " + ACTIVITY_ID + " from customize_gesture where "
						+ HUB_ID + " = ?", new String[] { hubUId });
		return getActivityIds(cursor);
	}

	/**
	 * Returns the given commands that equal a label from the DPad resource; the filtering acts on
	 * a clone of the argument.
	 */
	public static ArrayList<Command> getDpadCommands(final Context context,
			Commands availableCommands) {
		final List<String> resources = Arrays.asList(context.getResources()
				.getStringArray(R.array.DEFAULT_CMD_DPad));
		final ArrayList<Command> dpadCommands = getResoureAsCommands(resources);
		availableCommands = (Commands) availableCommands.clone();
		availableCommands.retainAll(dpadCommands);
		return availableCommands;
	}

	/**
	 * Starts from a clone of all activity commands and removes the transport block passed as
	 * shortCutCommands, the DPad and numeric sets, and the slider set when enabled. What remains
	 * is stamped with screen type DUMP, command type CONFIG and page -3. Example: [Play, Up, 1,
	 * Menu] with Play in the transport block, Up in the DPad set and 1 in the numeric set leaves
	 * [Menu].
	 */
	private static ArrayList<Command> getDumpCommands(final Context context, Commands allCommands, Commands shortCutCommands, boolean enableSliderBarCommands) {
		Commands dumpCommands = (Commands)allCommands.clone();
		ArrayList<Command> commandsToBeExcluded = new ArrayList<Command>(shortCutCommands);
		if(enableSliderBarCommands)
		commandsToBeExcluded.addAll(getSliderBarCommands(context, allCommands));
		commandsToBeExcluded.addAll(getDpadCommands(context, allCommands));
		commandsToBeExcluded.addAll(getNumericCommands(context, allCommands));
		dumpCommands.removeAll(commandsToBeExcluded);
		final String numberPage = "DUMP";
		final String commandType = "CONFIG";
		setScreenAndCommandTypes(dumpCommands, numberPage, commandType);
        return dumpCommands;
	}

	/**
	 * Returns the highest page number saved for the activity. An aggregate query yields one row
	 * even without matches, so the initial 1 is replaced by whatever that row holds.
	 */
	public static int getEndPage(final Context context, final String activityId) {
		int pageNumber = 1;

		final DBManager database = new DBManager();
		Cursor cursor = database.getDatabase().rawQuery(
				"select max(" + PAGE_NO + ") from customize_button where "
						+ ACTIVITY_ID + " = ?", new String[] { activityId });
		if (cursor.moveToFirst()) {
			pageNumber = cursor.getInt(0);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return pageNumber;
	}

	/**
	 * Same filtering as getDpadCommands, using the numeric resource.
	 */
	public static ArrayList<Command> getNumericCommands(
			final Context context, Commands availableCommands) {

		final List<String> resources = Arrays.asList(context.getResources()
				.getStringArray(R.array.DEFAULT_CMD_Numeric));
		final ArrayList<Command> numericCommands = getResoureAsCommands(resources);
		availableCommands = (Commands) availableCommands.clone();
		availableCommands.retainAll(numericCommands);
		return availableCommands;
	}

	/**
	 * Wraps each label in a label-only Command; null input gives an empty list, never null.
	 */
	public static ArrayList<Command> getResoureAsCommands(final List<String> commands) {
		final ArrayList<Command> commandList = new ArrayList<Command>();
		if (null != commands) {
			for (final String label : commands) {
				commandList.add(new Command(label));
			}
		}
		return commandList;
	}

	/**
	 * Reads column 0 of each row and closes the cursor.
	 */
	private static ArrayList<String> getSequences(final Cursor cursor) {
		final ArrayList<String> sequenceNames = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				sequenceNames.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return sequenceNames;
	}

	/**
	 * Returns the saved SHORTCUT buttons of an activity for one screen type, ordered by page and
	 * then position. It returns null, not an empty Commands, when no row matches, and callers
	 * check for that.
	 */
	public static Commands getShortcutCommands(final String activityId,
			final String screenType) {
		final DBManager database = new DBManager();
		final String selectClause = ACTIVITY_ID + " = ? and " + CMD_TYPE
				+ " = ? and " + SCREEN_TYPE
				+ " = ?";
		final Cursor cursor = database.query(
				"customize_button",
				new String[] { CMD_LABEL, CMD_ACTION, CMD_NAME, CMD_TYPE,
						SCREEN_TYPE, CMD_DISPLAY_NAME, CMD_ACTION_TYPE },
				selectClause,
				new String[] { activityId, "SHORTCUT",
						screenType }, PAGE_NO + ", " + POSITION);
		Commands commands = null;
		if (cursor.getCount() > 0) {
			commands = new Commands();
			if (cursor.moveToFirst()) {
				do {
					Command commandNode = new Command(cursor.getString(0),
							cursor.getString(1), cursor.getString(2));
					commandNode.setCommandType(cursor.getString(3));
					commandNode.setScreenType(cursor.getString(4));
					commandNode.setCommandDisplayName(cursor.getString(5));
					commandNode.setActionType(cursor.getInt(6));
					commands.add(commandNode);
				} while (cursor.moveToNext());
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return commands;
	}

	/**
	 * Returns the second-lowest distinct page number saved for the activity, since
	 * moveToPosition(1) targets the second row; with fewer than two distinct pages it returns 0.
	 * Example: pages 0, 2 and 5 give 2.
	 */
	public static int getStartPage(final Context context, final String activityId) {
		int pageNumber = 0;

		final DBManager database = new DBManager();
		final Cursor cursor = database.getDatabase().rawQuery(
				"select distinct(" + PAGE_NO + ") from customize_button where "
						+ ACTIVITY_ID + " = ? order by " + PAGE_NO + " asc",
				new String[] { activityId });
		if (cursor.moveToPosition(1)) {
			pageNumber = cursor.getInt(0);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return pageNumber;
	}

	/**
	 * True when at least one gesture row exists for the hub and activity; a null cursor counts as
	 * none.
	 */
	public static boolean hasCustomizedGestures(final String hubUID,
			final String activityId) {
		boolean hasGestures = false;
		final DBManager database = new DBManager();

		Cursor cursor = database.query("customize_gesture",
				new String[] { GESTURE_NAME }, HUB_ID + " = ? and "
						+ ACTIVITY_ID + " = ?",
				new String[] { hubUID, activityId }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				hasGestures = true;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return hasGestures;
	}

	/**
	 * Picks the discovered hub whose UID matches that of the last connected hub, ignoring case.
	 * The loop stops at the first UID match, so if that hub's setup is not complete the result is
	 * null even if later entries match. Returns null when the hub table is empty or nothing
	 * matches.
	 */
	public static HubInfo identifyAutoConnectHub(
			final ArrayList<HubInfo> discoveredHubs) {
		HubModel lastConnectedHubObj = null;
		HubInfo autoConnectHub = null;
		if (DBManager.getRowCount(HubModel.TABLE_NAME) > 0) {
			lastConnectedHubObj = DBManager.getLastConnectedHub();
			for (HubInfo discoveredHub : discoveredHubs) {
				// connection type 201 is never auto-connected
				if (201 == (discoveredHub.getConnectionType())) {
					continue;
				}
				if (lastConnectedHubObj.uUID.equalsIgnoreCase(discoveredHub
						.getUID())) {
					if (discoveredHub.isSetupComplete()) {
						autoConnectHub = discoveredHub;
					}
					break;
				}
			}
		}
		return autoConnectHub;
	}

	/**
	 * Writes one activity_config row per command, holding hub, activity, action, label and ID;
	 * prepareForCustomization later compares these rows with the activity's commands.
	 */
	public static void insertActivityConfig(final String hubUId,
			final String activityId,
			final Collection<ICommand> configCommandsCollection) {

		final ContentValues[] values = new ContentValues[configCommandsCollection
				.size()];
		int index = 0;
		for (final ICommand configCommand : configCommandsCollection) {
			final ContentValues eachValues = new ContentValues();
			eachValues.put(HUB_ID, hubUId);
			eachValues.put(ACTIVITY_ID, activityId);
			eachValues.put(CMD_ACTION, configCommand.getAction());
			eachValues.put(CMD_LABEL, configCommand.getLabel());
			eachValues.put(CMD_NAME, configCommand.getID());
			values[index] = eachValues;
			index++;
		}
		final DBManager database = new DBManager();
		database.bulkInsert("activity_config", values);
	}

	/**
	 * Replaces an activity's saved buttons. For any status other than new, the old rows are
	 * deleted first. Placeholder commands are dropped, a DPad dummy may be added, and each command
	 * becomes a row whose screen type follows from its page. Unless the status is nochange the
	 * config snapshot is rewritten, and the status is then set to nochange, so later saves delete
	 * and rewrite the existing rows.
	 */
	public static void insertCustomizedButton(final String hubUID,
			final IHarmonyActivity harmonyActivity,
			final ArrayList<Command> commandNodes) {
		if (harmonyActivity == null) {
			return;
		}

		if (!"new".equals(((HarmonyActivityModel) harmonyActivity.getCustomObject()).getActivityStatus())) {
			CustomizationDao.deleteCustomizedButton(harmonyActivity.getId());
		}

		// Removes every command equal to a placeholder with an empty label, the default action
		// string and the id "+"; equality is decided by Command.
		ArrayList<Command> remove = new ArrayList<Command>(1);
		remove.add(new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));
		commandNodes.removeAll(remove);

		boolean containsDpad = false;
		// Add DPad to the List only if it is available to the activity and not available in the List of Commands
		if (isDpadAvailableinActivity) {
			// Any command on the DPad page prevents the dummy from being added. Example: with
			// DPAD_PGNO 2 and no command on page 2, a DummyCommand is added on page 2 and stored
			// with screen type DPAD.
			for (Command command : commandNodes) {
				if (command.getPageNumber() == DPAD_PGNO) {
					containsDpad = true;
				}
			}
			if (!containsDpad) {

				Command dpad = new Command("DummyCommand", null, "DummyCommand", 0, DPAD_PGNO, "DPAD", 0);
				dpad.setCommandType("CONFIG");
				commandNodes.add(dpad);
			}
		}

		// The array is sized after the removals and the dummy, so each command fills one slot.
		final ContentValues[] commandsArray = new ContentValues[commandNodes.size()];
		int index = 0;
		for (Command commandNode : commandNodes) {
			final ContentValues eachValues = new ContentValues();

			try {
				eachValues.put(HUB_ID, hubUID);
				eachValues.put(DEVICE_ID, commandNode.getCommandDevice());
				eachValues.put(ACTIVITY_ID, harmonyActivity.getId());
				final int pageNo = commandNode.getPageNumber();

				eachValues.put(PAGE_NO, pageNo);
				eachValues.put(POSITION, commandNode.getPosition());
				final String action = commandNode.getAction();

				String screenType = "DUMP";

				// A null action is stored as the same default action string used for the
				// placeholder above, and a null label as an empty string, so these columns are
				// never written as null.
				if (action == null) {
					eachValues.put(CMD_ACTION,
							"{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}");
				} else {
					eachValues.put(CMD_ACTION, action);

				}

				final String label = commandNode.getLabel();
				if (label == null) {
					eachValues.put(CMD_LABEL, "");
				} else {
					eachValues.put(CMD_LABEL, label);
				}
				eachValues.put(CMD_NAME, commandNode.getID());
				eachValues.put(CMD_TYPE, commandNode.getCommandType());

				// Page -3, set by setScreenAndCommandTypes for unplaced commands, maps to SLIDER.
				// The DPad page maps to DPAD only while the DPad flag is set, and every other page
				// keeps DUMP.
				if (pageNo == -3) {
					screenType = "SLIDER";
				} else if (isDpadAvailableinActivity && pageNo == DPAD_PGNO) {
					screenType = "DPAD";
				}

				eachValues.put(SCREEN_TYPE, screenType);
				eachValues.put(CMD_DISPLAY_NAME, commandNode.getDisplayLabel());

				eachValues.put(CMD_ACTION_TYPE, commandNode.getActionType());

			} catch (JsonException e) {
				// If a JsonException is thrown in the block, the values put before it are kept and
				// the partial row is still inserted below.
				Log.e("CustomizationDao", "Exception while getting device id from command", e);
			}
			commandsArray[index] = eachValues;
			index++;
		}
		final DBManager database = new DBManager();
		database.bulkInsert("customize_button", commandsArray);
		// A nochange activity already has a matching snapshot, so only new and changed activities
		// get it rewritten.
		if (!"nochange".equals(((HarmonyActivityModel) harmonyActivity.getCustomObject()).getActivityStatus())) {
			CustomizationDao.deleteConfigCommands(hubUID,
			           harmonyActivity.getId());

			CustomizationDao.insertActivityConfig(hubUID, harmonyActivity.getId(),
			           harmonyActivity.getCommands());
		}
	((HarmonyActivityModel) harmonyActivity.getCustomObject()).setActivityStatus("nochange");

	}

	/**
	 * Replaces the activity's gestures on the hub: all stored rows are deleted, then only edited
	 * gestures are written, and null device id or command fields are left out of the row. The
	 * activity_config snapshot is then rewritten from the activity's current commands.
	 */
	public static void insertCustomizedGestures(String hubUUID, IHarmonyActivity activity,
				ArrayList<GestureCommand> commandNodes) {
		deleteCustomizedGestures(hubUUID, activity.getId());
		final ContentValues[] values = new ContentValues[commandNodes.size()];
		int index = 0;
		for (GestureCommand commandNode : commandNodes) {
			// Unedited gestures are skipped, so after the delete above they have no stored row.
			if (!commandNode.isEdited())
			 continue;
			ContentValues eachValues = new ContentValues();

			eachValues.put(HUB_ID, hubUUID);
			eachValues.put(ACTIVITY_ID, activity.getId());
			eachValues.put(POSITION, commandNode.getPosition());
			eachValues.put(GESTURE_NAME, commandNode.getGestureName());
			eachValues.put(CMD_ACTION_TYPE, commandNode.getActionType());
			final String deviceID = commandNode.getDeviceId();
			if (deviceID != null) {
				eachValues.put(DEVICE_ID, deviceID);
			}

			final Command command = commandNode.getCommand();
			if (command != null) {
				String action = command.getAction();
				if (action != null) {
					eachValues.put(CMD_ACTION, action);
				}

				String label = command.getLabel();
				if (label != null) {
					eachValues.put(CMD_LABEL, label);
				}

				String commandName = command.getID();
				if (commandName != null) {
					eachValues.put(CMD_NAME, commandName);
				}
			}
			values[index] = eachValues;
			index++;

		}
		final DBManager database = new DBManager();
		database.bulkInsert("customize_gesture", values);
		deleteConfigCommands(hubUUID, activity.getId());
		insertActivityConfig(hubUUID, activity.getId(),
				activity.getCommands());
	}

	/**
	 * Inserts one devices row per id for the hub in a single bulk insert.
	 */
	public static void insertDevices(final String hubUID,
			final ArrayList<String> devices) {

		final DBManager database = new DBManager();
		final ContentValues[] values = new ContentValues[devices.size()];

		int index = 0;
		for (final String deviceId : devices) {
			final ContentValues eachValues = new ContentValues();

			eachValues.put(HUB_ID, hubUID);
			eachValues.put(DEVICE_ID, deviceId);

			values[index] = eachValues;
			index++;
		}
		database.bulkInsert("devices", values);
	}

	/**
	 * Checks customize_button across all hubs, so an activity id saved on any hub counts as
	 * customized.
	 */
	public static boolean isCustomized(final String activityId) {
		boolean isCustomized = true;
		final ArrayList<String> customizedActivities;
		customizedActivities = getCustomizedActivities(null);
		if (!customizedActivities.contains(activityId)) {
			isCustomized = false;
		}
		return isCustomized;
	}

	/**
	 * Clears the device and command columns of gesture rows instead of deleting them, so the
	 * gesture name and position remain. A null or empty device id clears every gesture on the hub;
	 * otherwise only gestures bound to that device are cleared.
	 */
	public static void removeCustomizedGestures(String hubId, String deviceUID) {
		DBManager database = new DBManager();
		String[] whereArgs = null;
		ContentValues values = new ContentValues();
		values.putNull(DEVICE_ID);
		values.putNull(CMD_ACTION);
		values.putNull(CMD_LABEL);
		values.putNull(CMD_NAME);
		StringBuilder where = null;
		if (!TextUtils.isEmpty(deviceUID)) {
			where = new StringBuilder(DEVICE_ID).append(" = ? and ")
					.append(HUB_ID).append(" = ?");
			whereArgs = new String[] { deviceUID, hubId };
		} else {
			where = new StringBuilder(HUB_ID).append(" = ?");
			whereArgs = new String[] { hubId };
		}

		database.update("customize_gesture", values,
				where.toString(), whereArgs);

	}

	/**
	 * Sets the static DPad flag and page for every later insertCustomizedButton call, so call it
	 * before saving an activity's buttons.
	 */
	public static void setDPadPageNumber(boolean isDpadAvailableinActivity, int DPAD_PGNO) {
		CustomizationDao.isDpadAvailableinActivity = isDpadAvailableinActivity;
		CustomizationDao.DPAD_PGNO = DPAD_PGNO;
	}

	/**
	 * Marks every command as unplaced with page -3 and position -1, plus the given screen and
	 * command types; insertCustomizedButton maps page -3 to the SLIDER screen type.
	 */
	public static void setScreenAndCommandTypes(final Commands commands, String screenType, String commandType) {
		for (Command command : commands) {
			command.setPageNumber(-3);
			command.setPosition(-1);
			command.setScreenType(screenType);
			command.setCommandType(commandType);
		}

	}

	/**
	 * Saves each scene's list index as its position on a new background thread, so the method
	 * returns before the writes finish, and the thread reads the list as it stands when it runs.
	 */
	public static void updateScenes(final ArrayList<IScenes> sceneList, final String connectedHubUId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBManager.open();
				for (int i = 0; i < sceneList.size(); i++) {
					IScenes iScene = sceneList.get(i);
					iScene.savePosInDB(i, connectedHubUId);
				}
				DBManager.close();

			}
		}).start();
	}

}
