/*
 * Builds and edits a horizontal slider bar of command buttons for the current hub activity.
 * createSliderControls builds the command list from stored customization, picking the source by
 * the activity's customization status. createSliderbarCommands then rebuilds the cells from that
 * shared list after every change. In edit mode a placeholder entry and an add cell are appended,
 * and a long click starts a drag that removes the command from the list.
 * TabletSliderbarDragListener puts the command back at the drop position or, after a failed drop,
 * at its old position. setSliderCommands, setSliderCommandsContainer and setSliderPanel must be
 * called before building or dragging, because those fields are used unchecked.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.widget.TabletControlTouchListener;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.widget.CustomHorizontalScroll;
import com.garnelix.harmonyhub.widget.TabletPrimaryControlButton;

import java.util.ArrayList;
import java.util.List;

public class TabletFullScreenSliderbar {

    private ITabletRequestListener mParentActivity;
    private TabletFullScreenCommandsView mParentView;
    private Activity mControlActivity;
    private boolean mIsInEditMode;
    private IHub mHub;
    private CustomHorizontalScroll mSliderPanel;
    private LinearLayout mSliderCommandsContainer;
    /**
     * Upper limit on slider entries; in edit mode the placeholder counts toward it.
     */
    private static final int MAX_SLIDER_BAR_SIZE  = 20;
    /**
     * Mutable list handed in through setSliderCommands. Every add, remove and drop edits it, and
     * the cells are then rebuilt from it.
     */
    private ArrayList<Command> mSliderCommands;

    public TabletFullScreenSliderbar(ITabletRequestListener parentActivity,
                                     Context context, TabletFullScreenCommandsView parentView) {
        mControlActivity = (Activity) context;
        mParentView = parentView;
        mParentActivity = parentActivity;
        // The hub is read once here; the stale-command purge in createSliderControls checks saved
        // buttons against its device commands.
        mHub = ((Session)mControlActivity.getApplication()).getActiveHub();
    }

    /**
     * This method add cell to the horizontal slider bar.
     *
     * @param position        Position of cell
     * @param command         Command associated with the element
     */

    private LinearLayout addCell(int position, Command command) {
        // Inserts the new cell into the container at position, so cells must be added in index
        // order. Margins come from integer resources and the cell is centred; the caller sets
        // labels and listeners.
        TabletPrimaryControlButton cellLayout = (TabletPrimaryControlButton) View.inflate(mControlActivity, R.layout.slider_command_button, null);
        mSliderCommandsContainer.addView(cellLayout, position);

        int cellLeftMargin = mControlActivity.getApplicationContext().getResources()
                .getInteger(R.integer.CTRL_SliderBtnLayoutLeftMargin);
        int cellTopMargin = mControlActivity.getApplicationContext().getResources()
                .getInteger(R.integer.CTRL_SliderBtnLayoutTopMargin);
        int cellRightMargin = mControlActivity.getApplicationContext().getResources()
                .getInteger(R.integer.CTRL_SliderBtnLayoutRightMargin);
        int cellBottonMargin = mControlActivity.getApplicationContext().getResources()
                .getInteger(R.integer.CTRL_SliderBtnLayoutBottomMargin);

        LinearLayout.LayoutParams cellLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellLayoutParam.setMargins(cellLeftMargin, cellTopMargin, cellRightMargin, cellBottonMargin);
        cellLayoutParam.gravity = Gravity.CENTER;
        cellLayout.setLayoutParams(cellLayoutParam);

        return cellLayout;
    }

    /**
     * Updates the on/off state of a button from the Sonos metadata of its command.
     *
     * @param commandContainer : Button to update
     * @param command : Associated command
     */
    private void setSonosState(TabletPrimaryControlButton commandContainer, Command command) {
        // Nothing changes unless the parent view reports a Sonos device ID.
        String sonosDeviceId = null;
        if ( mParentView!=null){
            sonosDeviceId = mParentView.getSonosDeviceId();
        }
        if ( sonosDeviceId==null ){
            return;
        }
        MetaDataHandler metadataHandler = SonosManager.getInstance().getMetaDataHandler();
        // Mute, shuffle, repeat and crossfade copy the matching metadata flag into the button's on
        // state.
        if ( command.getID().equalsIgnoreCase("mute") ){
            boolean state = metadataHandler.getMuteState(sonosDeviceId);
            commandContainer.setStateOn(state);
            commandContainer.refreshDrawableState();
            
        } else if ( command.getID().equalsIgnoreCase("shuffle") ){
            boolean state = metadataHandler.getShuffleState(sonosDeviceId);
            commandContainer.setStateOn(state);
            commandContainer.refreshDrawableState();
        } else if ( command.getID().equalsIgnoreCase("repeat") ){
            boolean state = metadataHandler.getRepeatState(sonosDeviceId);
            commandContainer.setStateOn(state);
            commandContainer.refreshDrawableState();
        } else if (command.getID().equalsIgnoreCase("crossfade")) {
            boolean state = metadataHandler.getCrossFadeState(sonosDeviceId);
            commandContainer.setStateOn(state);
        }
        // Play is on unless the status string is exactly "pause", and pause is the reverse, so for
        // a given status the two buttons show opposite states.
        if ( command.getID().equalsIgnoreCase("play") ){
            String state = metadataHandler.getStatus(sonosDeviceId);
            if ( state.equals("pause")){
                commandContainer.setStateOn(false);
            } else {
                commandContainer.setStateOn(true);
            }
            
        } 
        if ( command.getID().equalsIgnoreCase("pause") ){
            String state = metadataHandler.getStatus(sonosDeviceId);
            if ( state.equals("pause")){
                commandContainer.setStateOn(true);
            } else {
                commandContainer.setStateOn(false);
            }
        }

    }

    /**
     * This method creates slider commands from command collection
     *
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createSliderControls() {
        // Needs a current activity whose custom object is a HarmonyActivityModel; both are used
        // without null checks.
        IHarmonyActivity currentActivity = mParentActivity.getCurrentActivity();
        HarmonyActivityModel activityData = (HarmonyActivityModel) currentActivity.getCustomObject();
        String customizeStatus = activityData.getActivityStatus();
        ArrayList<Command> commands = null;
        Commands scommands = null;
        // Status "new" uses the default slider commands derived from all of the activity's
        // commands.
        if ("new".equals(customizeStatus)) {
            scommands = Commands.getCommandsFromCollection(currentActivity
                    .getCommands());
            commands = CustomizationDao.getSliderBarCommands(mControlActivity
                    .getApplicationContext(), scommands);
        } else if ("changed".equals(customizeStatus)) {
            scommands = Commands.getCommandsFromCollection(currentActivity
                    .getCommands());
            commands = CustomizationDao.getSliderBarCommands(mControlActivity
                    .getApplicationContext(), scommands);
            Commands noncmds = CustomizationDao.getShortcutCommands(currentActivity
                    .getId(), "SLIDER");
            if (noncmds != null) {
                int initSize = noncmds.size();
                // Shortcuts fill only the room left under MAX_SLIDER_BAR_SIZE. For example, 15
                // defaults and 8 shortcuts leave room for 5, so the first 5 are added, giving 20.
                // With 3 shortcuts all of them are added, and with 20 defaults the room is 0 and
                // none are.
                int maxAccSize = MAX_SLIDER_BAR_SIZE - commands.size();

                if (maxAccSize < initSize) {
                    if (maxAccSize > 0) {
                        List<Command> xcmds = noncmds.subList(0, maxAccSize);
                        commands.addAll(xcmds);
                    }
                } else {
                    commands.addAll(noncmds);
                }
            }

        } else {
            // Any other status loads the user's saved slider buttons.
            commands = CustomizationDao.getCustomizedButtons(currentActivity.getId(),
                    "SLIDER");
            if ( commands.size()>0 ){
                // Drop commands that no longer exist on any device
                Commands allCommands = AppUtils.getAllDeviceCommands(mHub);
                Commands removableCmds = new Commands();
                // The purge runs only when the hub reports device commands, so an empty device
                // list cannot delete every saved button. Only entries with action type 0 whose ID
                // no device knows are removed, both from the list and from storage.
                if ( allCommands.size()>0 ){
                    for (Command cmd : commands  ){
                        Command baseCmd =allCommands.findCommand(cmd.getID());
                        if ( baseCmd == null ){
                            if ( cmd.getActionType()==0){
                                removableCmds.add(cmd);
                            }
                        }
                    }

                    if ( removableCmds.size()>0 ){
                        commands.removeAll(removableCmds);
                        //delete at DB level also
                        for (Command cmd : removableCmds ){
                            CustomizationDao.deleteSingleCommand(((Session)mControlActivity.getApplication()).getActiveHub().getHubUID(), currentActivity.getId(), cmd.getID());
                        }
                    }
                }

            }
        }
        // Results are appended to the list set earlier, and cells are built only if that list ends
        // up non-empty.
        if (commands != null) {
            mSliderCommands.addAll(commands);
        }
        if (mSliderCommands.size() > 0) {
            createSliderbarCommands();
        }
    }

    /**
     * This method creates slider commands layout
     *
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createSliderbarCommands() {

        // Every rebuild empties the container and recreates all cells and listeners from
        // mSliderCommands, so cell indices match list indices.
        mSliderCommandsContainer.removeAllViews();
        final int prevcount = mSliderCommands.size();
        int sliderBtnCount = prevcount;

        // The placeholder appended by setIsInEditMode sits at the end, so the loop stops one short
        // and the add cell below takes its slot. contains finds it through Command.equals against
        // a newly built placeholder.
        if (mIsInEditMode && mSliderCommands.contains(new Command("",
                "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"))) {
            sliderBtnCount = sliderBtnCount - 1;
        }
        for (int i = 0; i < sliderBtnCount; i++) {
            final Command command = mSliderCommands.get(i);
            final LinearLayout getView = addCell(i, command);
            // Slider entries are tagged with page -3, as the add cell also is, plus their list
            // index.
            final TabletFullScreenCommandsView.PositionHolder posHolder = mParentView.new PositionHolder();
            posHolder.mPageNo = -3;
            posHolder.mPosition = i;
            String cmdtype = command.getID();
            // In edit mode each cell becomes a drop target for its index; otherwise it sends its
            // command on touch.
            if (mIsInEditMode) {
                getView.setOnDragListener(new TabletSliderbarDragListener(i));
            } else {
                getView.setOnTouchListener(new TabletControlTouchListener(command, 4, mParentActivity, mParentView));
            }
            // A non-negative resource ID from the parent view shows an icon; otherwise a text
            // label is shown.
            int resID = mParentView.getResID(cmdtype);
            if (resID > -1) {
                final ImageView ivImage = (ImageView) getView.findViewById(R.id.primary_control_image);
                ivImage.setVisibility(View.VISIBLE);
                ivImage.setImageResource(resID);

                if (mIsInEditMode) {

                    ivImage.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (!mIsInEditMode)
                                return false;
                            // The command, its position and the slider type are stored on the
                            // parent view, because the drop and drag-end handlers read them back.
                            // The command is then removed from the list and the cells are rebuilt,
                            // which shifts later cells down one index. For example, [A, B, C, +]
                            // with B long-clicked becomes [A, C, +]. Dropping on the cell at index
                            // 0 then gives [B, A, C, +], and a failed drop restores B at index 1.
                            mParentView.setDraggedCommand(command);
                            mParentView.setDraggedPosition(posHolder);
                            mParentView.setDraggedCommandType("SLIDER");
                            getView.setVisibility(View.GONE);
                            mSliderPanel.setHasDragStarted(true);
                            View.DragShadowBuilder shadow = new View.DragShadowBuilder(
                                    ivImage);
                            getView.startDrag(null, shadow, ivImage, 0);
                            mSliderCommands.remove(posHolder.mPosition);
                            createSliderbarCommands();
                            return false;
                        }
                    });
                }

            } else {
                final TextView txtVwCmdLabel = (TextView) getView.findViewById(R.id.primary_control_text);
                txtVwCmdLabel.setVisibility(View.VISIBLE);
                // The label falls back from the command's display label, to the display label of
                // the same ID in the current activity, to the plain label.
                String label = command.getDisplayLabel();
                if ( label==null){
                    ICommand rawCommand = mParentActivity.getCurrentActivity().getCommandFromId(command.getID());
                    if ( rawCommand!=null )
                        label =rawCommand.getDisplayLabel();
                    if ( label==null){
                        label = command.getLabel();
                    }
                }
                txtVwCmdLabel.setText(label);

                if (mIsInEditMode) {
                    txtVwCmdLabel.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (!mIsInEditMode)
                                return false;
                            // Same drag start as the icon path, with the text view used as the
                            // drag shadow.
                            mParentView.setDraggedCommand(command);
                            mParentView.setDraggedPosition(posHolder);
                            mParentView.setDraggedCommandType("SLIDER");
                            getView.setVisibility(View.GONE);
                            mSliderPanel.setHasDragStarted(true);
                            View.DragShadowBuilder shadow = new View.DragShadowBuilder(
                                    txtVwCmdLabel);
                            getView.startDrag(null, shadow, txtVwCmdLabel, 0);
                            mSliderCommands.remove(posHolder.mPosition);
                            createSliderbarCommands();
                            return false;
                        }
                    });
                }
            }
        }

        // The add cell appears only while the list, placeholder included, has fewer than 20
        // entries. It sits at index sliderBtnCount, so a drop on it inserts just before the
        // placeholder.
        if (mIsInEditMode && mSliderCommands.size() < MAX_SLIDER_BAR_SIZE) {
            final LinearLayout getView = addCell(sliderBtnCount, null);
            getView.setOnDragListener(new TabletSliderbarDragListener(sliderBtnCount));
            ImageView img = (ImageView) getView.findViewById(R.id.cmdEmptyImgBtn);
            img.setVisibility(View.VISIBLE);
            getView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the edit view with argument 0. It then records on the parent view the
                    // slider type and position size minus one, which is the placeholder's index
                    // when the placeholder is present.
                    mParentActivity.slideInEditView(0);
                    TabletFullScreenCommandsView.PositionHolder posHolder = mParentView.new PositionHolder();
                    posHolder.mPageNo = -3;
                    posHolder.mPosition = mSliderCommands.size() - 1;
                    mParentView.setDraggedPosition(posHolder);
                    mParentView.setDraggedCommandType("SLIDER");
                }
            });
        }

    }

    public void setSliderCommands(ArrayList<Command> sliderCommands) {
        mSliderCommands = sliderCommands;
    }

    public void setIsInEditMode(boolean isEditmode) {
        // Entering edit mode appends the placeholder only if there is room, and leaving removes
        // the first entry equal to it. Both paths then rebuild, which switches every cell between
        // touch handling and drag handling.
        mIsInEditMode = isEditmode;
        if (mIsInEditMode) {
            if (mSliderCommands.size() < MAX_SLIDER_BAR_SIZE) {
                mSliderCommands.add(new Command("",
                        "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));
            }
        } else {
            mSliderCommands.remove(new Command("",
                    "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));
        }
        createSliderbarCommands();
    }
    public void setSliderPanel(CustomHorizontalScroll sliderPanel) {
        mSliderPanel = sliderPanel;
    }

    public void setSliderCommandsContainer(LinearLayout sliderCommandsContainer) {
        mSliderCommandsContainer = sliderCommandsContainer;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class TabletSliderbarDragListener implements View.OnDragListener {
        private int mPosition;

        public TabletSliderbarDragListener(int position) {
            mPosition = position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // A new drag clears the parent's updated flag, which the drag-end branch
                    // checks before reinserting.
                    mParentView.setHasUpdated(false);
                    break;
                case DragEvent.ACTION_DROP:
                    // Drops from non-slider drags are refused, so getResult reports false for such
                    // drags.
                    if (!"SLIDER".equals(mParentView
                            .getDraggedCommandType())) {
                        return false;
                    }
                    mSliderPanel.stopScroll();
                    mSliderPanel.setHasDragStarted(false);
                    // Dropped, insert the dragged command at this position
                    Command command = mParentView.getDraggedCommand();
                    // Inserts the dragged command at this cell's index and marks the drag as
                    // handled.
                    command.setPosition(mPosition);
                    mSliderCommands.add(mPosition, command);
                    createSliderbarCommands();
                    mParentView.setHasUpdated(true);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // event.getX is relative to this cell, so adding the cell's left edge gives a
                    // position within the container for auto-scrolling.
                    float oldx = v.getLeft();
                    mSliderPanel.scroll(event.getX() + oldx);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // If a slider drag ended without a successful drop and was not trashed, the
                    // command removed at long-click time is put back at its recorded position.
                    // Every cell's listener receives DRAG_ENDED, and the updated flag lets only
                    // the first one reinsert it.
                    if (!mParentView.isTrashed() && !event.getResult()
                            && !mParentView.getHasUpdated()
                            && "SLIDER"
                            .equals(mParentView.getDraggedCommandType())) {
                        mSliderPanel.stopScroll();
                        mSliderPanel.setHasDragStarted(false);
                        mSliderCommands.add(mParentView.getDraggedPosition().mPosition,
                                mParentView.getDraggedCommand());
                        createSliderbarCommands();
                        mParentView.setHasUpdated(true);
                    }
                    break;

                default:
                    break;
            }
            // Returning true, including for DRAG_STARTED, keeps this view receiving the rest of
            // the drag's events.
            return true;
        }
    }

}
