/*
 * Builds the RemoteViews for the hub control notification from the control manager's current view
 * state. updateUI recreates all five layouts, then fills one of three: up to six sorted activity
 * buttons, up to five transport commands of the current activity, or a text message. It then
 * points the collapsedView and expandedView fields at the chosen layouts, which the manager reads
 * back through the getters. Showing a message starts a 60-second timer that switches the manager
 * to an error state. Showing the activity list or the commands view cancels that timer.
 */
package com.garnelix.harmonyhub.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class HarmonyNotificationUIProvider {

    /**
     * Caps the activity buttons at the six slots in activityIds.
     */
    private final static int MAX_ACTIVITIES = 6;
    private final static int[] activityIds = new int[]{
            R.id.activity_1, R.id.activity_2, R.id.activity_3,
            R.id.activity_4, R.id.activity_5, R.id.activity_6
    };

    /**
     * Five command slots; setCommandsView shows at most this many commands.
     */
    private final static int[] commandIds = new int[]{
            R.id.command_1, R.id.command_2, R.id.command_3,
            R.id.command_4, R.id.command_5
    };

    private HarmonyControlNotificationManager mNotificationManager;

    public HarmonyNotificationUIProvider(HarmonyControlNotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    /**
     * Recreated on every updateUI call by initRemoteViews. collapsedView and expandedView point at
     * whichever of these the last update chose.
     */
    private RemoteViews msgView = null;
    private RemoteViews expandedViewCommands = null;
    private RemoteViews collapsedViewCommands = null;
    private RemoteViews expandedViewActivities = null;
    private RemoteViews collapsedViewActivities = null;
    private RemoteViews collapsedView = null;
    private RemoteViews expandedView = null;

    /**
     * Created on the first message view; the Handler is bound to the looper of the thread that
     * first shows a message.
     */
    private Handler handler;
    private Runnable timeoutRunnable;


    private Bitmap getCustomActivityImage(String configurableImgPath){
        Bitmap bitmap =null;
        if(configurableImgPath!=null) {
            // Prefer the mobile @2x variant, fall back to the original image.
            bitmap = Utils.getBitmap(configurableImgPath.replace(".png", "_mobile@2x.png"));
            if (bitmap == null) {
                bitmap = Utils.getBitmap(configurableImgPath);
            }
        }
        return bitmap;
    }

    /**
     * Skips the activity with id "-1" (compared ignoring case) and sorts the rest by the
     * activities' natural ordering.
     */
    private ArrayList<IHarmonyActivity> getSortedActivityList(Collection<IHarmonyActivity> activities) {
        ArrayList<IHarmonyActivity> activityList = new ArrayList<IHarmonyActivity>();
        for (IHarmonyActivity activity : activities) {
            if (activity.getId().equalsIgnoreCase("-1")) {
                continue;
            } else {
                activityList.add(activity);
            }
        }
        Collections.sort(activityList);
        return activityList;

    }

    /**
     * Replaces any pending timeout with a new 60-second one, so after repeated messages only the
     * last one's timeout can fire.
     */
    private void setMessageView(String message) {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    mNotificationManager.setActivityState("error_state");
                    mNotificationManager.updateEventOnNotification();
                }
            };
        }
        if (handler == null) {
            handler = new Handler();
        }
        resetPendingNotifications();
        // 60000 ms is 60 seconds. If no other state cancels the timer first, the run sets
        // error_state and refreshes the notification.
        handler.postDelayed(timeoutRunnable, 60000);

        msgView.setTextViewText(R.id.message_view, message);
        // The message layout is used for both the collapsed and the expanded notification.
        collapsedView = expandedView = msgView;

        collapsedViewActivities.setOnClickPendingIntent(R.layout.notification_msg, mNotificationManager.getHomeIntent());
    }

    /**
     * Leaves the current views unchanged when there is no hub, config manager or activity list.
     */
    private void setActivityView(Context vContext) {
        ArrayList<IHarmonyActivity> activities = null;

        if (mNotificationManager.getHub() != null && mNotificationManager.getHub().getConfigManager() != null &&
                mNotificationManager.getHub().getConfigManager().getActivities() != null) {
            activities = getSortedActivityList(mNotificationManager.getHub().getConfigManager().getActivities());
        }
        if (activities == null) {
            return;
        }

        // Example: with 8 usable activities, only the first 6 after sorting fill activity_1 to
        // activity_6; with 4, slots 5 and 6 are left untouched.
        int length = activities.size() > MAX_ACTIVITIES ? MAX_ACTIVITIES : activities.size();

        for (int i = 0; i < length; i++) {
            IHarmonyActivity activ = activities.get(i);

            setActivityIcon(collapsedViewActivities, activityIds[i], activ);

            collapsedViewActivities.setOnClickPendingIntent(activityIds[i],
                    HarmonyNotificationHelper.getStartActivityPendingIntent(activ, i, "com.garnelix.harmony.notificationfilter", vContext));
            if(expandedViewActivities != null) {
                // The type image is set first, then setActivityIcon overrides it with a custom
                // bitmap when one loads.
                expandedViewActivities.setImageViewResource(activityIds[i], Skin.getActivityImage(activ.getType(), false));
                expandedViewActivities.setOnClickPendingIntent(activityIds[i],
                        HarmonyNotificationHelper.getStartActivityPendingIntent(activ, i, "com.garnelix.harmony.notificationfilter", vContext));
                setActivityIcon(expandedViewActivities, activityIds[i], activ);
            }
        }

        collapsedViewActivities.setOnClickPendingIntent(R.id.appicon, mNotificationManager.getHomeIntent());
        if(expandedViewActivities != null) {
            expandedViewActivities.setOnClickPendingIntent(R.id.appicon, mNotificationManager.getHomeIntent());
        }
        // The expanded activity layout is used only for more than three activities. Example: with
        // 4 it is used; with 3 the collapsed layout serves both states.
        expandedView = (activities.size() > 3 && expandedViewActivities != null)  ? expandedViewActivities : collapsedViewActivities;
        collapsedView = collapsedViewActivities;
    }

    /**
     * A custom image from the activity's image key takes precedence over the stock image for its
     * type.
     */
    private void setActivityIcon(RemoteViews remoteView, int resourceId, IHarmonyActivity activity) {
        Bitmap configImage = getCustomActivityImage(activity.getCustomImageKey());
        if(configImage!=null){
            remoteView.setImageViewBitmap(resourceId, configImage);
        }else {
            remoteView.setImageViewResource(resourceId, Skin.getActivityImage(activity.getType(), false));
        }
    }

    /**
     * Returns null for a null activity. Otherwise it returns the activity's own commands named in
     * the type's menu array, in array order, skipping names the activity lacks.
     */
    private static ArrayList<Command> getTransportCommands(Context vContext,
                                                           IHarmonyActivity activity) {
        ArrayList<Command> commands = null;

        if (activity == null) {
            return commands;
        }

        // Types not listed below keep the custom command array.
        int menuXmlId = R.array.DEFAULT_CMD_Notification_Custom; // default

        switch (activity.getType()) {
            case WatchTV:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Watch_TV;
                break;

            case WatchMovie:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Watch_Movie;
                break;
            case PlayMusic:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Listen_To_Music;
                break;

            case WatchAppleTV:
            case WatchRoku:
            case WatchSmartTV:
            case WatchFireTv:
            case PCTV:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Apple_Roku_Fire_Smart_PC;
                break;

            case PlaySonos:
            case PlayHeos:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Listen_To_Sonos;
                break;
            case PlayGame:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Play_Game;
                break;
            case SkypeCall:
                menuXmlId = R.array.DEFAULT_CMD_Notification_Skype_Call;
                break;

            default:
                break;
        }

        String[] menuCommands = vContext.getResources().getStringArray(menuXmlId);

        List<String> cmdList = Arrays.asList(menuCommands);

        commands = new ArrayList<Command>();
        Commands actCommands = Commands.getCommandsFromCollection(activity.getCommands());
        for (String cmd : cmdList) {
            Command command = actCommands.findCommand(cmd);
            if (command != null) {
                commands.add(command);
            }
        }
        return commands;
    }

    public RemoteViews getCollapsedView() {
        return collapsedView;
    }

    public RemoteViews getExpandedView() {
        return expandedView;
    }

    /**
     * Fills up to five command slots; the loop also stops when commands is null or has fewer
     * entries than the current slot index.
     */
    private void setCommandsView(Context vContext, IHarmonyActivity activity) {

        ArrayList<Command> commands = getTransportCommands(vContext, activity);

        int i = 0;
        int id = 0;
        while (i < commandIds.length && commands != null && commands.size() >= (i + 1)) {
            // Command ids are lowercased before lookup.
            if (DrawableConstants.hasDumpDrawable(commands.get(i).getID().toLowerCase())) {
                id = DrawableConstants.getDumpResourceId(commands.get(i).getID().toLowerCase());
            }
            if (commands.get(i) != null) {
                collapsedViewCommands.setOnClickPendingIntent(commandIds[i],
                        HarmonyNotificationHelper.getCommandPendingIntent(commands.get(i), i, "com.garnelix.harmony.notificationfilter", vContext));
                collapsedViewCommands.setImageViewResource(commandIds[i], id);
                expandedViewCommands.setImageViewResource(commandIds[i], id);
                expandedViewCommands.setOnClickPendingIntent(commandIds[i],
                        HarmonyNotificationHelper.getCommandPendingIntent(commands.get(i), i, "com.garnelix.harmony.notificationfilter", vContext));
            } else {
                collapsedViewCommands.setViewVisibility(commandIds[i], View.GONE);
                if(expandedViewCommands != null)
                    expandedViewCommands.setViewVisibility(commandIds[i], View.GONE);
            }
            i++;
        }

        PendingIntent controlIntent = mNotificationManager.getControlIntent();
        collapsedViewCommands.setImageViewResource(R.id.activityView, Skin.getActivityImage(activity.getType(), false));
        collapsedViewCommands.setTextViewText(R.id.act_name, activity.getName());
        collapsedViewCommands.setOnClickPendingIntent(R.id.activityView, controlIntent);
        collapsedViewCommands.setOnClickPendingIntent(R.id.act_name, controlIntent);

        setActivityIcon(collapsedViewCommands, R.id.activityView, activity);

        if(expandedViewCommands != null) {
            setActivityIcon(expandedViewCommands, R.id.activityView, activity);
            expandedViewCommands.setTextViewText(R.id.act_name, activity.getName());
            expandedViewCommands.setImageViewResource(R.id.command_power, R.drawable.control_powertoggle);
            expandedViewCommands.setOnClickPendingIntent(R.id.command_power,
                    HarmonyNotificationHelper.getPowerOffPendingIntent(activity, "com.garnelix.harmony.notificationfilter", vContext));

            expandedViewCommands.setOnClickPendingIntent(R.id.activityView, controlIntent);
            expandedViewCommands.setOnClickPendingIntent(R.id.act_name, controlIntent);
        }

        // A non-HC activity gets the collapsed commands layout and shows the second command row
        // when expanded. An HC activity hides that row and uses the expanded layout for both
        // states.
        if (!activity.isHCActivity()) {
            collapsedView = collapsedViewCommands;
            if(expandedViewCommands != null) {
                expandedView = expandedViewCommands;
                expandedViewCommands.setViewVisibility(R.id.commands_row2, View.VISIBLE);
            }
        } else {
            if(expandedViewCommands != null) {
                expandedViewCommands.setViewVisibility(R.id.commands_row2, View.GONE);
                expandedView = collapsedView = expandedViewCommands;
            }
        }
    }

    /**
     * Hides the second command row and uses the expanded commands layout for both states, when it
     * exists.
     */
    private void setHCActivityView() {
        if(expandedViewCommands != null) {
            expandedViewCommands.setViewVisibility(R.id.commands_row2, View.GONE);
            collapsedView = expandedView = expandedViewCommands;
        }
    }

    /**
     * Each call creates fresh RemoteViews, so earlier texts, images and click intents do not carry
     * over.
     */
    public void initRemoteViews(Context context) {
        expandedViewActivities = new RemoteViews(context.getPackageName(), R.layout.notification_activity_expanded);
        expandedViewCommands = new RemoteViews(context.getPackageName(), R.layout.notification_commands_expanded);
        collapsedViewActivities = new RemoteViews(context.getPackageName(), R.layout.notification_activity_collapsed);
        collapsedViewCommands = new RemoteViews(context.getPackageName(), R.layout.notification_commands_collapsed);
        msgView = new RemoteViews(context.getPackageName(), R.layout.notification_msg);
    }

    public void resetPendingNotifications() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }

    }

    /**
     * Current view 2 and any other value not handled below yield no message. collapsedView and
     * expandedView then still point at the RemoteViews chosen by the previous call.
     */
    public void updateUI(Context vContext) {
        String message = null;
        initRemoteViews(vContext);
        if (mNotificationManager.getCurrentView() == 3) {
            // activity starting
            message = vContext.getString(R.string.STATDIG_ActivityStart, mNotificationManager.getActivityName());
        } else if (mNotificationManager.getCurrentView() == 4) {
            // activity stopping
            message = vContext.getString(R.string.STATDIG_ActivityStop, mNotificationManager.getActivityName());
        } else if (mNotificationManager.getCurrentView() == 0) {
            // activity list
            resetPendingNotifications();
            setActivityView(vContext);
            return;
        } else if (mNotificationManager.getCurrentView() == 5) {
            // sync in progress
            message = vContext.getString(R.string.STATDIG_SyncInProg);
        } else if (mNotificationManager.getCurrentView() == 1) {
            // commands of the current activity
            IHarmonyActivity actv = mNotificationManager.getCurrentActivity();
            // A null current activity leaves the views unchanged but still cancels the pending
            // timeout.
            if (actv != null)
                setCommandsView(vContext, actv);
            resetPendingNotifications();
            return;
        }else if(mNotificationManager.getCurrentView() == 6){
            // activity timed out
            resetPendingNotifications();
            setActivityView(vContext);
            return;
        }

        if(message != null) {
            setMessageView(message);
        }
    }
}
