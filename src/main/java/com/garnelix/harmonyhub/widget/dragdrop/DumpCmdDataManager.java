/*
 * Loads and saves the grid of customized buttons for an activity through CustomizationDao.
 * getCommands picks its source from the status string on the activity's HarmonyActivityModel. A
 * changed or new activity takes the customizable buttons from the platform. An unchanged one
 * reloads the stored DUMP list and prunes simple commands that no device still offers, deleting
 * them from storage as well. commitChanges writes a grid back, and the context given to
 * getCommands must be a Session, since the pruning path casts it.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.util.Log;

import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;

import java.util.ArrayList;

public class DumpCmdDataManager {

	public static void commitChanges(String deviceId, IHarmonyActivity activity, ArrayList<Command> commandsInGridView) {
		CustomizationDao.insertCustomizedButton(deviceId, activity, commandsInGridView);
	}

    /**
     * Returns null when the activity has no custom object. If the status is none of changed, new
     * or nochange, the empty Commands created first is returned unchanged.
     */
    public static Commands getCommands(final Context context, final IHarmonyActivity activity, boolean dreamStoveEnabled) {
		Commands dumpCommands = new Commands();

        if (((HarmonyActivityModel) activity.getCustomObject()) == null) {
            return null;
        }

        String currentActivityStatus = ((HarmonyActivityModel) activity.getCustomObject()).getActivityStatus();
        Log.w("JSON", "getCommands: activity.getActivityStatus() = " + currentActivityStatus);
        if ("changed".equals(currentActivityStatus) || "new".equals(currentActivityStatus)) {
            dumpCommands = CustomizationDao.getCustomizableButtons(context, activity, dreamStoveEnabled); // pick from platform
        } else if ("nochange".equals(currentActivityStatus)) {
            dumpCommands = CustomizationDao.getCustomizedButtons(activity.getId(), "DUMP");
            // Pruning runs only when stored commands exist. availableCommands only gates the
            // per-command check, so if no device reports any commands, nothing is marked
            // unavailable and the stored list is returned as is.
            if (dumpCommands.size() > 0) {
                Commands availableCommands = new Commands();
                Commands unavailableCommands = new Commands();
                Session session = (Session) context;
                for (IHEDevice heDevice : session.getConfigManager().getHEDevices()) {
                    availableCommands.addAll(Commands.getCommandsFromCollection(heDevice.getCommands()));
                }
                if (availableCommands.size() > 0) {
                    for (Command command : dumpCommands) {
                        boolean isCommandAvailable = checkIfCommandFound(command, context);
                        if (!isCommandAvailable && command.getActionType() == 0) {//ensure we are only deleting Simple Actions Not Sequence Actions
                            unavailableCommands.add(command);
                        }
                    }
                }

                // Commands the platform still lists for this activity are taken back out of the
                // removal set, so they stay in the grid even if the id and label lookups failed.
                Commands platformCommands = CustomizationDao.getCustomizableButtons(context, activity, dreamStoveEnabled);
                for (Command command : platformCommands) {
                    unavailableCommands.remove(command);//a command may still be available under a changed label, so remove it just in case
                }

                // Unavailable commands are dropped from the returned list and deleted from the
                // database by hub UID, activity id and command id, so the next load of an
                // unchanged activity no longer returns them.
                if (unavailableCommands.size() > 0) {
                    //Remove unavailable commands from in-memory DUMP_CMDS
                    dumpCommands.removeAll(unavailableCommands);

                    //remove unavailable commands from database DUMP_CMDS table
                    for (Command command : unavailableCommands) {
                        CustomizationDao.deleteSingleCommand(session.getActiveHub().getHubUID(), activity.getId(), command.getID());
                    }
                }
            }
        }
        return dumpCommands;
	}

    /**
     * Matches by command id first, then by display label, against all device commands of the
     * active hub. That list is fetched anew on every call, so it is built once per stored command
     * being checked.
     */
    private static boolean checkIfCommandFound(Command command, Context context) {
        Commands dumpCommands = AppUtils.getAllDeviceCommands(((Session) context).getActiveHub());
        Command commandFound = dumpCommands.findCommand(command.getID());
        if (commandFound != null) {
            return true;
        }
        commandFound = dumpCommands.findCommandWithDisplayLabel(command.getDisplayLabel());
        return commandFound != null;
    }
}
