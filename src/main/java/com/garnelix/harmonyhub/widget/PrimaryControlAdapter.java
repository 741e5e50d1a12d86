/*
 * Builds and runs a horizontal strip of command buttons ("SLIDER" commands) for the activity
 * currently shown by a ControlActivity. getAndSetSliderCommands loads the command list and
 * addCommands turns it into cells inside the PrimaryControlView; each cell is tagged with its
 * Command and shows either a drawable or a text label. Touches on a cell are deferred through a
 * Handler, so a press or release reaches the hub only if the strip does not scroll first. Drag
 * reorder, delete and addItem keep the stored positions in step with the child order through
 * updatePosition. mSliderCommands starts null, so getAndSetSliderCommands must run before addItem,
 * getItem, getCount or onDelete.
 */
package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.ui.ControlActivity;

import java.util.ArrayList;

public class PrimaryControlAdapter {

    private Context mActivityContext = null;
    private ArrayList<Command> mSliderCommands;
    /**
     * Created on the constructing thread, so the deferred send and release runnables run on that
     * thread's looper.
     */
    private final Handler mScrollHandler = new Handler();
    /**
     * Hub taken from the application's Session at construction; every press, release and sequence
     * is fired through it, and its UID keys storage deletions.
     */
    private IHub mDom;

    public static final String TOP_MENU = "TopMenu";
    public static final String GTV_MENU = "GTVMenu";
    public static final String STB_MENU = "Menu";
    public static final String GUIDE = "Guide";
    public static final String GTVHOME = "GTVHome";
    public static final String GTVSEARCH = "GTVSearch";
    /**
     * Cap on the list length, applied only when saved shortcuts are merged into a "changed"
     * activity's defaults.
     */
    private static final int MAX_SLIDER_BAR_SIZE = 20;
    /**
     * Delay in milliseconds before a press or release is sent, which gives a scroll the chance to
     * cancel it through onScroll.
     */
    private static final long COMMAND_IR_DELAY = 200;
    /**
     * Page number stamped on every command loaded or added here.
     */
    public static final int SLIDER_COMMAND_PAGENUMBER = -3;

    private PrimaryControlView mPrimaryCommandHolder;
    /**
     * Stored under the R.id.CTRL_DPad tag on cells whose command ID is in constants;
     * sendCommandRunnable compares against it to switch to the DPAD page.
     */
    public static final Integer DPAD_TAB = 3;
    private ControlsView mBaseView;
    /**
     * Side length basis for cells, taken from the shorter screen dimension so cell size does not
     * change with orientation.
     */
    private int screenWidth;

    /**
     * Command IDs that hasConstant matches exactly, case included.
     */
    private static final String constants[] = { GTV_MENU, GTVHOME, GTVSEARCH, GUIDE,
            STB_MENU, TOP_MENU };

    /**
     * Attached only to the magnify animation of a cell added by addItem; when it ends the strip
     * scrolls to its end so the new cell is in view.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mPrimaryCommandHolder.scrollToEnd(true);
        }
    };

    /**
     * The context must be an Activity whose Application is a Session; otherwise the casts here
     * throw ClassCastException.
     */
    public PrimaryControlAdapter(Context activityContext,
            PrimaryControlView primaryView, ControlsView baseView) {
        this.mActivityContext = activityContext;
        this.mPrimaryCommandHolder = primaryView;
        mDom = ((Session) ((Activity) activityContext).getApplication())
                .getActiveHub();

        mBaseView = baseView;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mActivityContext).getWindowManager().getDefaultDisplay()
        .getMetrics(displaymetrics);
        // Example: a 1080x1920 display gives 1080, so addCell makes 270-pixel square cells.
        screenWidth = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    /**
     * Inflates one button cell and inserts it at the given child index, which must not exceed the
     * current child count. Each cell gets its own CustomTouchListener, so touch state is per cell.
     */
    private ViewGroup addCell(int position) {
        ViewGroup cell = (ViewGroup) View.inflate(mActivityContext,
                R.layout.primarycontrol_button, null);
        mPrimaryCommandHolder.addView(cell, position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A quarter of the shorter side, so four cells span the screen in portrait.
        params.width = screenWidth/4;
        params.height = screenWidth/4;
        params.gravity = Gravity.CENTER;
        cell.setLayoutParams(params);
        cell.setOnTouchListener(new CustomTouchListener());

        return cell;
    }

    /**
     * Walks display slots 0 to n-1 and asks findCommandWithPos for the command stored at each
     * slot. For example, stored positions [2,0,1] yield inserts at 0, 1 and 2 in that order, which
     * rebuilds the saved order.
     */
    private void addCommands(PrimaryControlView primaryView,
            ArrayList<Command> cmds) {
        int numberOfCommands = mSliderCommands.size();
        Command cmd;
        ViewGroup leChild;

        for (int ii = 0; ii < numberOfCommands; ii++) {
            cmd = findCommandWithPos(ii);
            // addView rejects an index beyond the child count, so a negative position, or one
            // ahead of the slot being filled, is reset to the slot index.
            if (cmd.getPosition() < 0 || cmd.getPosition() > ii) {
                cmd.setPosition(ii);
            }
            cmd.setPageNumber(SLIDER_COMMAND_PAGENUMBER);
            cmd.setScreenType("SLIDER");
            leChild = addCell(cmd.getPosition());
            setButtonTag(leChild, cmd);
            setResource(leChild, cmd);
        }

    }

    /**
     * Returns the first command whose stored position matches. If none matches, it falls back to
     * the command at that list index, which throws IndexOutOfBoundsException when position is at
     * least the list size.
     */
    private Command findCommandWithPos(int position) {
        int numberOfCommands = mSliderCommands.size();
        Command cmd = null;

        for (int ii = 0; ii < numberOfCommands; ii++) {
            if (mSliderCommands.get(ii).getPosition() == position) {
                cmd = mSliderCommands.get(ii);
                break;
            }
        }

        if (cmd == null) {
            cmd = mSliderCommands.get(position);
        }
        return cmd;
    }

    private void setButtonTag(View primaryCommandButton, Command command) {
        // The Command itself is the default tag; the touch runnables, updatePosition and onDelete
        // read it back from the view.
        primaryCommandButton.setTag(command);
        if (hasConstant(command.getID())) {
            primaryCommandButton.setTag(R.id.CTRL_DPad, DPAD_TAB);
        }
    }

    /**
     * Shows an image when a slider drawable exists for the lowercased ID, otherwise a text label.
     * The label comes from the command's display label, then from the display label of the same ID
     * in the current activity, then from the plain label.
     */
    private void setResource(ViewGroup cell, Command command) {
        int resourceId = -1;
        if (DrawableConstants.hasSliderDrawable(command.getID().toLowerCase())) {
            resourceId = DrawableConstants.getSliderResourceId(command.getID()
                    .toLowerCase());
        }
        ImageView img = (ImageView) cell
                .findViewById(R.id.primary_control_image);
        TextView text = (TextView) cell.findViewById(R.id.primary_control_text);

        if (resourceId != -1) {
            text.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setImageResource(resourceId);
        } else {
            img.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            String displayName = command.getDisplayLabel();

            if (displayName == null) {
                IHarmonyActivity dao = ((ControlActivity) mActivityContext).getCurrentActivity();
                ICommand getCommand = dao.getCommandFromId(command.getID());

                if (getCommand != null) {
                    displayName = getCommand.getDisplayLabel();
                }

                if (displayName == null) {   
                    displayName = command.getLabel();
                }
            }
            /* Divide the label text in separate lines if it contains white spaces*/
            if(displayName.contains(" ")){
                // Each space becomes a line break, so "Volume Up" shows as "Volume" over "Up".
                displayName = displayName.replace(' ','\n');
            }
            text.setText(displayName);
        }

    }

    /**
     * Writes each child's index into its tagged command's position. It stops before the final
     * child, the same slot that addItem inserts in front of, so that child is never renumbered.
     */
    private void updatePosition() {
        View cell;
        int last_button = mPrimaryCommandHolder.getChildCount() - 1;
        Command command = null;

        for (int index = 0; index < last_button; index++) {
            cell = mPrimaryCommandHolder.getChildAt(index);
            command = (Command) cell.getTag();
            command.setPosition(index);
        }
    }

    /**
     * Marks the command as a slider SHORTCUT, appends it to the list and inserts its cell just
     * before the final child. It then renumbers the cells and plays a magnify animation that ends
     * by scrolling to the strip's end.
     */
    public void addItem(Command newCommand) {
        newCommand.setCommandType("SHORTCUT");
        newCommand.setPageNumber(SLIDER_COMMAND_PAGENUMBER);
        newCommand.setScreenType("SLIDER");
        mSliderCommands.add(newCommand);

        // Example: with 5 children the new cell goes to index 4, and the former last child moves
        // to index 5.
        int last_button = mPrimaryCommandHolder.getChildCount() - 1;
        ViewGroup cell = addCell(last_button);
        cell.setBackgroundResource(R.drawable.item_border);
        cell.setClickable(false);
        setButtonTag(cell, newCommand);
        setResource(cell, newCommand);
        updatePosition();
        mPrimaryCommandHolder.invalidate();
        Animation magnify = AnimationUtils.loadAnimation(mActivityContext,
                R.anim.magnify);

        magnify.setAnimationListener(animListener);

        cell.setAnimation(magnify);
    }

    /**
     * Chooses the source by the activity model's status. "new" uses slider commands derived from
     * the activity's default commands. "changed" uses those plus saved slider shortcuts, up to 20
     * in total. Any other status uses the saved customized buttons, pruned of press commands no
     * longer on any device.
     */
    public void getAndSetSliderCommands() {
        ArrayList<Command> sliderBarCommands;
        IHarmonyActivity currentActivity = ((ControlActivity) mActivityContext)
                .getCurrentActivity();
        HarmonyActivityModel activityModel = (HarmonyActivityModel) currentActivity
                .getCustomObject();
        // Stays empty when the activity has no model, which sends control to the
        // customized-buttons branch.
        String activityStatus = "";

        if (activityModel != null) {
            activityStatus = activityModel.getActivityStatus();
        }

        if ("new".equals(activityStatus)) {
            sliderBarCommands = CustomizationDao.getSliderBarCommands(mActivityContext.getApplicationContext(), Commands.getCommandsFromCollection(currentActivity.getCommands()));
        } else if ("changed".equals(activityStatus)) {
            Commands activityDefaultCommands = Commands.getCommandsFromCollection(currentActivity.getCommands());
            sliderBarCommands = CustomizationDao.getSliderBarCommands(mActivityContext.getApplicationContext(),activityDefaultCommands);
            Commands shortcutCommands = CustomizationDao.getShortcutCommands(currentActivity.getId(), "SLIDER");
            if (shortcutCommands != null) {
                int shortCommandsCount = shortcutCommands.size();
                // Free room in the bar. Example: 15 defaults and 8 shortcuts leave room 5, so only
                // the first 5 shortcuts are added. With 20 or more defaults nothing is added, and
                // with 3 shortcuts all 3 are added.
                int defaultCommandsCount = MAX_SLIDER_BAR_SIZE - sliderBarCommands.size();
                // If shortcut command count is greater than what we can hold.
                // Take from what is possible
                if (defaultCommandsCount < shortCommandsCount) {
                    if (defaultCommandsCount > 0) {
                        sliderBarCommands.addAll(shortcutCommands
                                .subList(0, defaultCommandsCount));
                    }
                } else {
                    sliderBarCommands.addAll(shortcutCommands);
                }
            }
        } else {
            sliderBarCommands = CustomizationDao.getCustomizedButtons(
                            currentActivity.getId(), "SLIDER");
            // Remove the commands which are no longer part of this device.
            if (sliderBarCommands.size() > 0) {
                Commands allDeviceCommands = AppUtils.getAllDeviceCommands(mDom);
                Commands invalidDeviceCommands = new Commands();
                // When the hub reports no device commands at all, nothing is pruned.
                if (allDeviceCommands.size() > 0) {
                    // Only action type 0 is checked, so sequence commands are kept even when their
                    // ID matches no device command.
                    for (Command command : sliderBarCommands) {
                        // action type 0: plain press command
                        if (allDeviceCommands.findCommand(command.getID()) == null
                                && command.getActionType() == 0) { 
                            invalidDeviceCommands.add(command);
                        }
                    }
                }
                if (invalidDeviceCommands.size() > 0) {
                    sliderBarCommands.removeAll(invalidDeviceCommands);

                    for (Command command : invalidDeviceCommands) {
                        // Removes the pruned command from storage as well, so it is not loaded
                        // again next time.
                        CustomizationDao.deleteSingleCommand(
                                mDom.getHubUID(), currentActivity.getId(),
                                command.getID());
                    }
                }
            }
        }
        // A null result leaves any previously loaded list in place.
        if (sliderBarCommands != null) {
            if (mSliderCommands == null) {
                mSliderCommands = new ArrayList<Command>();
            }
            mSliderCommands = sliderBarCommands;
        }

        if (mSliderCommands != null) {
            // Cells are appended to the holder's existing children; nothing is removed here first.
            addCommands(mPrimaryCommandHolder, mSliderCommands);
        }
    }

    /**
     * Indexes by list order, which is load or add order; display order lives in each command's
     * position.
     */
    public Object getItem(int position) {
        return mSliderCommands.get(position);
    }

    public ArrayList<Command> getCommands() {
        return mSliderCommands;
    }

    public int getCount() {
        return mSliderCommands.size();
    }

    /**
     * Defers the press by COMMAND_IR_DELAY on ACTION_DOWN and the release by the same delay on
     * ACTION_UP. If the strip scrolls in between, onScroll drops whichever is still pending. It
     * returns false so the event still reaches scrolling and dragging, and does nothing in edit
     * mode.
     */
    public class CustomTouchListener extends SimpleTouchListener implements
            PrimaryControlScroller.IScrollObserver {

        /**
         * Shared by both runnables and overwritten on each down or up, so they act on the most
         * recently touched view.
         */
        private View currentView;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (mBaseView.getDragController().isInEditMode()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentView = view;
                    // Makes this cell's listener the strip's scroll observer, so a scroll starting
                    // after this touch cancels this cell's pending commands.
                    mPrimaryCommandHolder.getScrollView()
                            .setScrollObserver(this);
                    mScrollHandler.postDelayed(sendCommandRunnable,
                            COMMAND_IR_DELAY);
                    break;
                case MotionEvent.ACTION_UP:
                    currentView = view;
                    // Both posts use the same delay, so the Handler runs the release after the
                    // press of the same touch.
                    mScrollHandler.postDelayed(cancelCommandRunnable,
                            COMMAND_IR_DELAY);
                    break;
                default:
                    break;

            }
            return false;
        }

        /**
         * For action type 0 it fires a Press and starts the hold helper for the view. For type 1
         * it fires the sequence, then shows progress and gives haptic feedback when hosted by a
         * ControlActivity. Afterwards a DPAD-tagged cell switches the base view to the page before
         * VIEW_DUMPSCREEN_STARTPG when a DPAD is available.
         */
        private Runnable sendCommandRunnable = new Runnable() {
            @Override
            public void run() {
                Command cmd = (Command) currentView.getTag();
                Integer dpadTagNumber = (Integer) currentView
                        .getTag(R.id.CTRL_DPad);
                if (cmd != null) {
                    // action type 0: press command, 1: sequence
                    if (cmd.getActionType() == 0) {
                    mDom.fireCommand(cmd, ICommand.CommandState.Press);
                    ActionHoldButton holdButton = ActionHoldButton
                            .getInstance(currentView, cmd, mDom);
                    holdButton.start();
                    } else if (cmd.getActionType() == 1) {
                        mDom.fireSequence(cmd.getAction());
                        if (mActivityContext instanceof ControlActivity) {
                            ((ControlActivity) mActivityContext).startProgressBar();

                            //Providing Haptic feedback
                            ((Session) mActivityContext.getApplicationContext())
                                    .hapticFeedback();
                        }
                    }
                    // Check for DPAD tab and set selected page to DPAD
                    if (dpadTagNumber != null
                            && dpadTagNumber.equals(DPAD_TAB)
                            && mBaseView.isDPADAvailable) {
                        mBaseView.setPage(mBaseView.VIEW_DUMPSCREEN_STARTPG - 1);
                    }
                }
            }
        };

        /**
         * Skipped for sequences, which get no release; otherwise it stops the hold helper started
         * by the press and fires the release.
         */
        private Runnable cancelCommandRunnable = new Runnable() {
            @Override
            public void run() {
                Command cmd = (Command) currentView.getTag();
                if (cmd.getActionType() != 1) {
                    ActionHoldButton.getInstance(currentView, cmd, mDom).stop();
                    mDom.fireReleaseCommand(cmd);
                }
            }
        };

        @Override
        public void onScroll() {
            // Removes only callbacks not yet run; a press that has already fired is not undone
            // here.
            mScrollHandler.removeCallbacks(sendCommandRunnable);
            mScrollHandler.removeCallbacks(cancelCommandRunnable);
        }
    }

    /**
     * Refreshes every stored position from the current child order, then logs a reorder event. It
     * returns silently if no list was ever loaded.
     */
    public void onDrop(int fromPosition, int toPosition) {
        if (mSliderCommands == null) {
            return;
        }

        updatePosition();
        Command command = findCommandWithPos(fromPosition);
        // Example: ID "Mute" moved from 2 to 0 logs "SLIDER_Mute" with " reordered from position 2
        // to position 0".
        String itemChanged = "SLIDER_" + command.getID();
        String contentValue = " reordered from position " + fromPosition
                + " to position " + toPosition;
        AnalyticsManager.logReorderEvent(itemChanged, contentValue);
    }

    public void onDelete(int position) {
        // The command is the one whose cell sits at the index; the cells may have been reordered
        // during the drag while the stored positions were not.
        Command command = (Command) mPrimaryCommandHolder.getChildAt(position).getTag();
        mSliderCommands.remove(command);
        // Removing the view before updatePosition lets the remaining cells close the gap, so their
        // positions become contiguous again.
        mPrimaryCommandHolder.removeViewAt(position);
        updatePosition();
        String contentValue = " deleted from position " + position;
        String itemChanged = "SLIDER_" + command.getID();

        AnalyticsManager.logDeleteEvent(itemChanged, contentValue);
    }

    /**
     * A null argument throws NullPointerException at equals.
     */
    public boolean hasConstant(String str) {
        for (int i = 0; i < constants.length; i++) {
            if (str.equals(constants[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies to every child, the final one included, without touching the touch listeners, which
     * still defer commands.
     */
    public void enableButtons(boolean bEnable) {
        View child;
        int childCount = mPrimaryCommandHolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = mPrimaryCommandHolder.getChildAt(i);
            child.setClickable(bEnable);
        }

    }

}
