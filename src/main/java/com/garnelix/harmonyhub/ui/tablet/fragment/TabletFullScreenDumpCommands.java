/*
 * Builds the paged grid of customizable "dump" command buttons for a tablet full-screen control
 * view, and lets commands be moved between slots by drag and drop in edit mode. Either
 * createDumpPages overload fetches commands, for a device or for the current activity, and splits
 * them into pages of twelve slots padded with "+" placeholder commands. The pages go into
 * mPageCommands after one reserved null entry per enabled extra page (metadata, numeric pad,
 * D-pad). addViews then builds a parallel list of page views, which TabletCommandsAdapter hands to
 * the grid by position, so the two lists must stay the same length. setCustomGridView must be
 * called before createDumpPages or onEdit, and speaker-linked command icons are refreshed from
 * speaker metadata by updateSonoControlUI.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.sonos.SonosNowPlayingControlView;
import com.garnelix.harmonyhub.tablet.widget.TabletControlTouchListener;
import com.garnelix.harmonyhub.tablet.widget.TabletFullScreenCommandsView;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.CustomGridView;
import com.garnelix.harmonyhub.widget.TabletCommandLayout;
import com.garnelix.harmonyhub.widget.dragdrop.DumpCmdDataManager;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.PageCommands;

import java.util.ArrayList;
import java.util.Random;

import json.JsonException;

import androidx.collection.LongSparseArray;

public class TabletFullScreenDumpCommands {
    /**
     * Slots per dump page. buildDumpCommands maps positions 0 to 11 onto the twelve slot view ids
     * of the inflated layout, so this value must match that layout.
     */
    private static final int NUMBER_OF_ELEMENTS = 12;
    /**
     * onEdit pads the dump pages with empty ones until there are this many, so edit mode always
     * offers at least five dump pages.
     */
    private static final int MAX_DUMPSCREEN = 5;
    private Activity mControlActivity;
    private TabletFullScreenCommandsView mParentView;
    /**
     * Holds one view per entry of mPageCommands, in the same order: the enabled extra views
     * (metadata, numeric pad, D-pad) first, then one container per dump page. addViews rebuilds it
     * from scratch.
     */
    private ArrayList<View> mPageCommandsView = new ArrayList<View>();
    private boolean mShowDpadView;
    private boolean mShowNumericPage;
    private boolean mShowMetaDataView;
    /**
     * Pages in grid order. The leading entries are null placeholders for the extra pages, and
     * index i here pairs with view i in mPageCommandsView. It stays null until a createDumpPages
     * overload or onEdit fills it.
     */
    private ArrayList<PageCommands> mPageCommands;
    /**
     * When true, device-based lookups are used instead of activity-based ones: the label fallback
     * in buildDumpCommands, the speaker id in getSonosDeviceId and the mute styling. Only
     * createDumpPages(IHEDevice) sets it.
     */
    private boolean isDeviceMode = false;
    private TabletCommandsAdapter mCommandsAdapter;
    /**
     * Decides which listeners buildDumpCommands attaches: drag and edit handlers when true,
     * command touch handlers when false. A change only takes effect on the next addViews.
     */
    private boolean mIsInEditMode;
    private CustomGridView mGvCommands;
    private IHEDevice mDevice = null;
    private ITabletRequestListener mParentActivity;

    /**
     * Stores the listener, host activity and parent view. No pages exist until createDumpPages or
     * onEdit runs, and setCustomGridView must also be called before either.
     */
    public TabletFullScreenDumpCommands(ITabletRequestListener parent,
                                        Activity controlActivity, TabletFullScreenCommandsView parentView) {
        mControlActivity = controlActivity;
        mParentView = parentView;
        mParentActivity = parent;
    }

    /**
     * Builds the pages from the device's customizable buttons. When there are no commands it
     * returns after setting only mDevice and isDeviceMode, so the previous pages and views stay in
     * place.
     */
    public void createDumpPages(IHEDevice device) {
        mDevice = device;
        Commands dumpData = CustomizationDao.getCustomizableButtons(
              mControlActivity.getApplicationContext(), device);
        isDeviceMode = true;
        // A null result is treated the same as an empty one.
        int dataSize = (dumpData != null) ? dumpData.size() : 0;
        if (dataSize == 0) {
            return;
        }
        mShowNumericPage = mParentView.getShowNumericPage();
        mShowDpadView = mParentView.getShowDpadView();
        mShowMetaDataView = mParentView.getShowMetaDataView();
        // Counts the extra pages so that the same number of null entries can be reserved ahead of
        // the dump pages. addViews later derives the matching view count from the same three
        // flags.
        int additionsPagesAdded = 0;
        if (mShowMetaDataView) {
            additionsPagesAdded++;
        }
        if (mShowNumericPage) {
            additionsPagesAdded++;
        }
        if (mShowDpadView) {
            additionsPagesAdded++;
        }
        // Ceiling division. For example, 27 commands give 27 / 12 = 2 with remainder 3, so there
        // are 3 pages and the last one holds 3 commands.
        int numOfPages = dataSize / NUMBER_OF_ELEMENTS;
        if ((dataSize % NUMBER_OF_ELEMENTS) > 0) {
            numOfPages++;
        }
        mPageCommands = new ArrayList<PageCommands>(numOfPages + additionsPagesAdded);
        for (int i = 0; i < additionsPagesAdded; i++) {
            mPageCommands.add(null);
        }
        for (int j = 0; j < numOfPages; j++) {
            // Caps the end of the block at dataSize so the last page's range stays inside the
            // data; for 27 commands, page 2 uses 24 to 27.
            int upperLimit = Math.min(dataSize, (j * NUMBER_OF_ELEMENTS) + NUMBER_OF_ELEMENTS);
            ArrayList<Command> commandsForBlock = dumpData.getRange(j * NUMBER_OF_ELEMENTS,
                    upperLimit);
            // Every command is given its page number and its slot, 0 to 11, recomputed from its
            // place in the block.
            int pos = 0;
            for (Command item : commandsForBlock) {
                item.setPageNumber(j);
                item.setPosition(pos++);
            }
            // Tops up a short last page to twelve entries with "+" placeholder commands; in the
            // 27-command example, slots 3 to 11 of page 2 get nine placeholders. Because of this
            // padding, the last command of each page sits in slot 11, so the trailing fill loop in
            // buildDumpCommands does not run for these pages.
            if (commandsForBlock.size() < NUMBER_OF_ELEMENTS) {
                for (int indexToFill = commandsForBlock.size(); indexToFill < NUMBER_OF_ELEMENTS; indexToFill++) {
                    Command emptyItem = new Command("",
                            "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
                    emptyItem.setPageNumber(j);
                    emptyItem.setPosition(indexToFill);
                    commandsForBlock.add(emptyItem);
                }
            }

            PageCommands page = new PageCommands();
            page.createEmptyPage(j);
            page.setPageCommands(commandsForBlock);
            mPageCommands.add(page);
        }
        // Views must be built after mPageCommands is complete, because addViews walks it. A new
        // adapter is then bound to both the grid and the parent view on every call.
        addViews();
        mCommandsAdapter = new TabletCommandsAdapter();
        mGvCommands.setAdapter(mCommandsAdapter);
        mParentView.setPageCommands(mPageCommands);
        mParentView.setAdapter(mCommandsAdapter);
    }

    /**
     * Builds the pages for the current activity from its stored dump commands, with the given
     * commands appended at the end. It does nothing when no activity is current or when the
     * combined list is empty.
     */
    public void createDumpPages(ArrayList<Command> newDevices) {
        IHarmonyActivity activity = mParentActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Context context = mControlActivity.getApplicationContext();
        Commands dumpData = DumpCmdDataManager.getCommands(context, activity, false);
        // When the stored data is null, the given commands are dropped as well and the method
        // returns below.
        if (dumpData != null) {
            dumpData.addAll(newDevices);
        }
        int dataSize = (dumpData != null) ? dumpData.size() : 0;
        if (dataSize == 0) {
            return;
        }
        // The activity's custom object must be a HarmonyActivityModel. Its status decides whether
        // the stored layout is reused or the commands are paginated again.
        HarmonyActivityModel customHActObj = (HarmonyActivityModel) activity.getCustomObject();
        String status = customHActObj.getActivityStatus();
        mShowNumericPage = mParentView.getShowNumericPage();
        mShowDpadView = mParentView.getShowDpadView();
        mShowMetaDataView = mParentView.getShowMetaDataView();
        int additionsPagesAdded = 0;
        if (mShowMetaDataView) {
            additionsPagesAdded++;
        }
        if (mShowNumericPage) {
            additionsPagesAdded++;
        }
        if (mShowDpadView) {
            additionsPagesAdded++;
        }

        // If the activity is new or has been changed, resort the dump commands
        if (status.equals("new")
                || status.equals("changed")) {
            // Uses the same pagination as the device overload: ceiling division into pages of
            // twelve, slots reassigned 0 to 11 on each page, and the last page padded with
            // placeholders.
            int numOfPages = dataSize / NUMBER_OF_ELEMENTS;
            if ((dataSize % NUMBER_OF_ELEMENTS) > 0) {
                numOfPages++;
            }
            mPageCommands = new ArrayList<PageCommands>(numOfPages + additionsPagesAdded);
            for (int i = 0; i < additionsPagesAdded; i++) {
                mPageCommands.add(null);
            }
            for (int j = 0; j < numOfPages; j++) {
                int upperLimit = Math.min(dataSize, (j * NUMBER_OF_ELEMENTS) + NUMBER_OF_ELEMENTS);
                ArrayList<Command> commandsForBlock = dumpData.getRange(j * NUMBER_OF_ELEMENTS,
                      upperLimit);

                int pos = 0;
                for (Command item : commandsForBlock) {
                    item.setPageNumber(j);
                    item.setPosition(pos++);
                }

                if (commandsForBlock.size() < NUMBER_OF_ELEMENTS) {
                    for (int indexToFill = commandsForBlock.size(); indexToFill < NUMBER_OF_ELEMENTS; indexToFill++) {
                        Command emptyItem = new Command("",
                                "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}",
                                "+");
                        emptyItem.setPageNumber(j);
                        emptyItem.setPosition(indexToFill);
                        commandsForBlock.add(emptyItem);
                    }
                }

                PageCommands page = new PageCommands();
                page.createEmptyPage(j);
                page.setPageCommands(commandsForBlock);
                mPageCommands.add(page);
            }
        } else if (status.equals("nochange")) {
            // For an unchanged activity, the stored page and slot assignments are kept as they
            // are, with no padding. For any status other than new, changed or nochange,
            // mPageCommands keeps whatever it held before the call.
            int totalPage = dumpData.getNumberOfPages();
            mPageCommands = new ArrayList<PageCommands>(totalPage + additionsPagesAdded);
            for (int i = 0; i < additionsPagesAdded; i++) {
                mPageCommands.add(null);
            }

            // The loop bound is inclusive, so totalPage + 1 pages are read, page 0 through
            // totalPage.
            for (int j = 0; j <= totalPage; j++) {
                ArrayList<Command> commandsForJthPage = dumpData.getPageCommands(j);
                PageCommands page = new PageCommands();
                page.createEmptyPage(j);
                page.setPageCommands(commandsForJthPage);
                mPageCommands.add(page);
            }
        }

        // Ends with the same step as the device overload: rebuild the views, then bind a new
        // adapter.
        addViews();
        mCommandsAdapter = new TabletCommandsAdapter();
        mGvCommands.setAdapter(mCommandsAdapter);
        mParentView.setPageCommands(mPageCommands);
        mParentView.setAdapter(mCommandsAdapter);
    }

    /**
     * Serves the prebuilt page views. getView ignores convertView and parent and returns the view
     * at the same index, so getCount, which is taken from mPageCommands, is only correct while
     * addViews has produced one view per page entry.
     */
    public class TabletCommandsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPageCommands.size();
        }

        @Override
        public Object getItem(int position) {
            return mPageCommands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mPageCommandsView.get(position);
        }
    }

    /**
     * Inflates one twelve-slot button grid for the page at the given index of mPageCommands, wires
     * each slot from its command, and appends the wrapped grid to mPageCommandsView. It must run
     * in page order from addViews, because the current size of the view list is used as this
     * page's view index when speaker commands are recorded.
     */
    @TargetApi(11)
    private void buildDumpCommands(final int mPageNo) {
        View commandButtonContainer = View.inflate(
                mControlActivity.getApplicationContext(), R.layout.new_button_layout, null);
        // Routes a drop that lands on the grid itself, rather than on a slot, to the slot under
        // the drop point.
        commandButtonContainer.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View containerView, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DROP:
                    RelativeLayout viewTabletBox = (RelativeLayout) containerView;
                    int viewTabletBoxXPos = viewTabletBox.getLeft();
                    int viewTabletBoxYPos = viewTabletBox.getTop();

                    // Iterate through the box and see which drag view is collided
                    int numChildTabletBox = viewTabletBox.getChildCount();

                    for (int i = 0; i < numChildTabletBox; i++) {
                        RelativeLayout relativeLayout = (RelativeLayout) viewTabletBox
                                .getChildAt(i);
                        int cmdRelLayoutHeight = relativeLayout.getHeight();
                        int cmdRelLayoutWidth = relativeLayout.getWidth();
                        int cmdRelLayoutXPos = relativeLayout.getLeft();
                        int cmdRelLayoutYPos = relativeLayout.getTop();
                        int eventX = (int) event.getX();
                        int eventY = (int) event.getY();

                        // Each child's bounds are offset by the container's own left and top
                        // before the event point is compared, and a point on an edge counts as
                        // inside.
                        if ((cmdRelLayoutXPos + viewTabletBoxXPos) <= eventX
                                && eventX <= (cmdRelLayoutXPos + viewTabletBoxXPos + cmdRelLayoutWidth)) {
                            // 2nd Check for Y
                            if ((cmdRelLayoutYPos + viewTabletBoxYPos) <= eventY
                                    && eventY <= (cmdRelLayoutYPos + viewTabletBoxYPos + cmdRelLayoutHeight)) {
                                // The drop landed inside this command
                                View cmdImageView = relativeLayout
                                        .getChildAt(2);
                                // Only a visible third child of the slot receives the forwarded
                                // event. Otherwise the remaining slots are still checked, and the
                                // drop returns false when none of them accepts it.
                                if (cmdImageView.getVisibility() == View.VISIBLE) {
                                    // propagate the drop to the child
                                    cmdImageView.dispatchDragEvent(event);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        // The page entry must not be null here; addViews only calls this method for indexes past
        // the reserved extra pages.
        final ArrayList<Command> pageCommands = mPageCommands.get(
              mPageNo).getPageCommands();
        // Holds the slot of the last command looped over, or -1 when the page list is empty. The
        // trailing fill loop starts from the slot after it.
        int pos = -1;
        if (pageCommands.size() > 0) {
            for (Command cmd : pageCommands) {
                pos = cmd.getPosition();
                // Each slot has four views: the slot layout, the icon button, the text label and
                // the empty "+" image. A position outside 0 to 11 leaves all four ids at -1.
                int positionViewId = -1, cmdImgBtnViewId = -1, cmdTxtViewId = -1, cmdEmptyImgViewId = -1;
                switch (pos) {
                case 0:
                    cmdImgBtnViewId = R.id.cmdImgBtn_0;
                    cmdTxtViewId = R.id.cmdTxtVw_0;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_0;
                    positionViewId = R.id.position_0;
                    break;
                case 1:
                    cmdImgBtnViewId = R.id.cmdImgBtn_1;
                    cmdTxtViewId = R.id.cmdTxtVw_1;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_1;
                    positionViewId = R.id.position_1;
                    break;
                case 2:
                    cmdImgBtnViewId = R.id.cmdImgBtn_2;
                    cmdTxtViewId = R.id.cmdTxtVw_2;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_2;
                    positionViewId = R.id.position_2;
                    break;
                case 3:
                    cmdImgBtnViewId = R.id.cmdImgBtn_3;
                    cmdTxtViewId = R.id.cmdTxtVw_3;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_3;
                    positionViewId = R.id.position_3;
                    break;
                case 4:
                    cmdImgBtnViewId = R.id.cmdImgBtn_4;
                    cmdTxtViewId = R.id.cmdTxtVw_4;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_4;
                    positionViewId = R.id.position_4;
                    break;
                case 5:
                    cmdImgBtnViewId = R.id.cmdImgBtn_5;
                    cmdTxtViewId = R.id.cmdTxtVw_5;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_5;
                    positionViewId = R.id.position_5;
                    break;
                case 6:
                    cmdImgBtnViewId = R.id.cmdImgBtn_6;
                    cmdTxtViewId = R.id.cmdTxtVw_6;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_6;
                    positionViewId = R.id.position_6;
                    break;
                case 7:
                    cmdImgBtnViewId = R.id.cmdImgBtn_7;
                    cmdTxtViewId = R.id.cmdTxtVw_7;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_7;
                    positionViewId = R.id.position_7;
                    break;
                case 8:
                    cmdImgBtnViewId = R.id.cmdImgBtn_8;
                    cmdTxtViewId = R.id.cmdTxtVw_8;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_8;
                    positionViewId = R.id.position_8;
                    break;
                case 9:
                    cmdImgBtnViewId = R.id.cmdImgBtn_9;
                    cmdTxtViewId = R.id.cmdTxtVw_9;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_9;
                    positionViewId = R.id.position_9;
                    break;
                case 10:
                    cmdImgBtnViewId = R.id.cmdImgBtn_10;
                    cmdTxtViewId = R.id.cmdTxtVw_10;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_10;
                    positionViewId = R.id.position_10;
                    break;
                case 11:
                    cmdImgBtnViewId = R.id.cmdImgBtn_11;
                    cmdTxtViewId = R.id.cmdTxtVw_11;
                    cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_11;
                    positionViewId = R.id.position_11;
                    break;
                default:
                    break;
                }

                // The slot is made visible before its content is decided; a placeholder outside
                // edit mode is hidden again further down.
                final TabletCommandLayout currentCommandLayout = (TabletCommandLayout) commandButtonContainer
                        .findViewById(positionViewId);

                currentCommandLayout.setVisibility(View.VISIBLE);
                final ImageView emptyImgBtn = (ImageView) currentCommandLayout
                        .findViewById(cmdEmptyImgViewId);
                // These values are captured for the listeners below. posHolder records where a
                // drag starts, as the page index within mPageCommands (extra pages included) plus
                // the slot.
                final int pageNo = mPageNo;
                final int position = pos;
                final TabletFullScreenCommandsView.PositionHolder posHolder = mParentView.new PositionHolder();
                posHolder.mPageNo = pageNo;
                posHolder.mPosition = position;
                // In edit mode, the empty image accepts drops onto this slot. Clicking it opens
                // the edit panel with this slot recorded as the target.
                if (mIsInEditMode) {
                    emptyImgBtn.setOnDragListener(new CommandDragListener(pageNo, position));

                    emptyImgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mParentActivity.slideInEditView(0);
                            mParentView.setDraggedPosition(posHolder);
                            mParentView.setDraggedCommandType("DUMP");
                        }
                    });

                } else {
                    // Outside edit mode, the whole slot sends the command through this touch
                    // listener. The listener is removed again below when an icon command has no
                    // label.
                    currentCommandLayout.setOnTouchListener(new TabletControlTouchListener(cmd,
                            2, mParentActivity, mParentView));
                }
                // A command whose ID is "+" is an empty slot. Any other command shows an icon when
                // the parent view knows a resource for its ID, and a text label otherwise.
                if (!"+".equals(cmd.getID())) {
                    int turnOnResId = mParentView.getResID(cmd.getID());
                    if (turnOnResId > -1) {
                        final ImageView currentCmdImgBtn = (ImageView) currentCommandLayout
                                .findViewById(cmdImgBtnViewId);
                        currentCmdImgBtn.setVisibility(View.VISIBLE);
                        currentCmdImgBtn.setImageResource(turnOnResId);

                        final String commandId = cmd.getID();
                        final String commandLabel = cmd.getLabel();
                        boolean volumeCommand = ZoneInfoViewModel.isVolumeCommandId(commandId);

                        // An icon command without a label is shown dimmed at alpha 50 and
                        // disabled, with no touch listener, so it cannot be sent.
                        boolean cmdLabelMissing = (commandLabel == null || "".equals(commandLabel)) ? true
                                : false;

                        if (cmdLabelMissing) {
                            currentCommandLayout.setEnabled(false);
                            ViewUtil.setImageViewAlpha(currentCmdImgBtn, 50);
                            currentCommandLayout.setOnTouchListener(null);
                        } else {
                            currentCommandLayout.setEnabled(true);
                            ViewUtil.setImageViewAlpha(currentCmdImgBtn, 255);
                        }

                        // A volume command for a zone device is shown at 255 only when the zone
                        // reports volume control, and dimmed to 50 otherwise. This replaces the
                        // alpha set just above, including for unlabelled commands.
                        try {
                            if (volumeCommand
                                    && isZoneDeviceId(cmd.getCommandDevice())) {
                                int alphaValue = (isVolumeControlFound()) ? 255 : 50;
                                ViewUtil.setImageViewAlpha(currentCmdImgBtn, alphaValue);
                            }

                        } catch (JsonException e) {
                            e.printStackTrace();
                            Logger.debug("TabletFullScreenDumpCommands", "buildDumpCommands",
                                    e.getMessage());
                        }

                        // In edit mode, a long press on an icon records the command, its origin
                        // slot and the "DUMP" type on the parent view, where CommandDragListener
                        // reads them on drop. It then starts a drag that uses the slot layout as
                        // both shadow and local state, hides the icon and shows the "+" image in
                        // its place; the page list itself is unchanged until a drop.
                        if (mIsInEditMode) {
                            currentCmdImgBtn.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    mParentView.setDraggedCommand(cmd);
                                    mParentView.setDraggedPosition(posHolder);
                                    mParentView.setDraggedCommandType("DUMP");
                                    if (mIsInEditMode) {
                                        mGvCommands.setHasDragStarted(true);
                                        // Create a drag shadow builder from the whole command layout
                                        if (currentCommandLayout != null) {
                                            View.DragShadowBuilder shadow = new View.DragShadowBuilder(
                                                    currentCommandLayout);
                                            currentCommandLayout.startDrag(null,
                                                    shadow, currentCommandLayout, 0);
                                        }
                                        currentCmdImgBtn
                                                .setVisibility(View.GONE);
                                        emptyImgBtn.setVisibility(View.VISIBLE);
                                    }
                                    // Returning false leaves the long click unconsumed.
                                    return false;
                                }
                            });
                        }

                    } else {

                        // This is a command which has text because of absence of Icon
                        TextView txtVwCmdLabel = (TextView) currentCommandLayout
                                .findViewById(cmdTxtViewId);
                        txtVwCmdLabel.setVisibility(View.VISIBLE);
                        // The label falls back in this order: the command's display label, then
                        // the display label of the matching command looked up on the device or the
                        // current activity, then the plain label.
                        String displayStr = cmd.getDisplayLabel();
                        if (displayStr == null) {
                            ICommand command = isDeviceMode ? mDevice.getCommandFromId(
                                    cmd.getID()) : mParentActivity.getCurrentActivity().getCommandFromId(
                                    cmd.getID());
                            if (command != null) {
                                displayStr = command.getDisplayLabel();
                            }
                            if (displayStr == null) {
                                displayStr = cmd.getLabel();
                            }
                        }
                        txtVwCmdLabel.setText(displayStr);
                        final TextView txtVwCommand = txtVwCmdLabel;
                        if (mIsInEditMode) {
                            // Text-only commands start the same drag as icons, but on any touch
                            // rather than a long press. The listener hides the label and consumes
                            // the event.
                            View.OnTouchListener listener = new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    mParentView.setDraggedCommand(cmd);
                                    mParentView.setDraggedPosition(posHolder);
                                    mParentView.setDraggedCommandType("DUMP");
                                    if (mIsInEditMode) {
                                        mGvCommands.setHasDragStarted(true);
                                        View.DragShadowBuilder shadow = new View.DragShadowBuilder(
                                                currentCommandLayout);
                                        currentCommandLayout.startDrag(null,
                                                shadow, currentCommandLayout, 0);
                                        txtVwCommand.setVisibility(View.GONE);
                                        emptyImgBtn.setVisibility(View.VISIBLE);
                                    }
                                    return true;
                                }
                            };
                            txtVwCommand.setOnTouchListener(listener);
                        }
                    }
                } else {
                    // A placeholder slot shows the "+" drop target in edit mode. Outside edit mode
                    // it is made INVISIBLE, so it stays blank but keeps its space in the layout.
                    if (mIsInEditMode) {
                        // Nothing, just show the + sign
                        emptyImgBtn.setVisibility(View.VISIBLE);
                    } else {
                        // This is a negative case, where you don't show anything
                        currentCommandLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // Outside edit mode, when a speaker takes part, every command with a real device
                // id is recorded so that updateSonoControlUI can later restyle its icon.
                if (!mIsInEditMode && mParentActivity.checkSpeakerParticipation()
                        && (cmd.getDeviceID() != null && !cmd.getDeviceID().equals("-1"))) {

                    // Key packs the image view id, the page number and the index of the page view
                    long key = (cmdImgBtnViewId * 10L + pageNo) * 10L;
                    // The key works out to id × 100 + page × 10 + view index, and page equals view
                    // index because addViews builds pages in order. With an icon id of 7 on page
                    // 3, the key is (7 × 10 + 3) × 10 + 3 = 733, and updateSonosUIState reads back
                    // 733 / 100 = 7 and 733 % 10 = 3. Both parts are recovered only while page ×
                    // 10 + view index stays below 100.
                    key = key + mPageCommandsView.size();
                    mSonosCommandArray.put(key, cmd);
                }
            }
        }
        // Fills the slots after the last command. In edit mode, each slot gets a visible "+" drop
        // target and a placeholder command is appended to the page list; outside edit mode the
        // loop breaks at once. An empty page list gives pos -1, so the loop covers slots 0 to 11
        // and leaves the page with twelve entries for later rebuilds.
        for (int indexToFill = pos; indexToFill < (NUMBER_OF_ELEMENTS - 1); indexToFill++) {
            int positionViewId = -1, cmdEmptyImgViewId = -1;
            // The switch uses indexToFill + 1 because indexToFill starts at the last filled slot.
            switch (indexToFill + 1) {
            case 0:
                positionViewId = R.id.position_0;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_0;
                break;
            case 1:
                positionViewId = R.id.position_1;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_1;
                break;
            case 2:
                positionViewId = R.id.position_2;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_2;
                break;
            case 3:
                positionViewId = R.id.position_3;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_3;
                break;
            case 4:
                positionViewId = R.id.position_4;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_4;
                break;
            case 5:
                positionViewId = R.id.position_5;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_5;
                break;
            case 6:
                positionViewId = R.id.position_6;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_6;
                break;
            case 7:
                positionViewId = R.id.position_7;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_7;
                break;
            case 8:
                positionViewId = R.id.position_8;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_8;
                break;
            case 9:
                positionViewId = R.id.position_9;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_9;
                break;
            case 10:
                positionViewId = R.id.position_10;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_10;
                break;
            case 11:
                positionViewId = R.id.position_11;
                cmdEmptyImgViewId = R.id.cmdEmptyImgBtn_11;
                break;
            default:
                break;
            }
            if (mIsInEditMode) {
                RelativeLayout cmdView = (RelativeLayout) commandButtonContainer
                        .findViewById(positionViewId);
                cmdView.setVisibility(View.VISIBLE);
                ImageView emptyImg = (ImageView) cmdView
                        .findViewById(cmdEmptyImgViewId);
                emptyImg.setOnDragListener(new CommandDragListener(mPageNo, indexToFill + 1));
                emptyImg.setVisibility(View.VISIBLE);
            } else {
                break;
            }
            // Appending keeps the page list's size in step with the visible slots, so a later drop
            // can set() a command into these positions.
            mPageCommands.get(mPageNo).getPageCommands().add(
                    new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}",
                            "+"));

        }

        // The grid is wrapped in a centered square whose sides are four button widths long.
        RelativeLayout container = new RelativeLayout(mControlActivity);
        // The wrapper gets a random id; nothing else in this class reads it.
        container.setId(new Random().nextInt());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) mControlActivity.getResources().getDimension(R.dimen.CTRL_GenericBtnWidth) * 4,
                (int) mControlActivity.getResources().getDimension(R.dimen.CTRL_GenericBtnWidth) * 4);
        container.setGravity(Gravity.CENTER);
        container.addView(commandButtonContainer, lp);
        mPageCommandsView.add(container);
        // Runs over every speaker command recorded so far, not only those on this page, each time
        // a page is built.
        updateSonoControlUI();
    }

    /**
     * Returns the speaker whose metadata drives the icons: the device itself in device mode,
     * otherwise the group coordinator for the current activity as reported by SonosManager. A null
     * result leaves the icons untouched.
     */
    private String getSonosDeviceId() {
        String deviceId = null;
        if (isDeviceMode) {
            deviceId = mDevice.getId();
        } else {
            deviceId = SonosManager.getInstance().getCoordInActivityGroup();
        }
        return deviceId;
    }

    /**
     * Maps the packed key built in buildDumpCommands to the speaker-controllable command for that
     * icon. addViews clears it before the pages are rebuilt.
     */
    private LongSparseArray<Command> mSonosCommandArray = new LongSparseArray<Command>(
            12);

    /**
     * Sets the icon of one recorded command from the speaker's current metadata. It returns
     * without any change when the speaker id, the command, the metadata or the status is missing.
     */
    private void updateSonosUIState(Command cmd, long valueparam) {
        String deviceId = getSonosDeviceId();
        if (deviceId == null || cmd == null) {
            return;
        }
        MetaData metaData = SonosManager.getInstance()
                .getMetaDataHandler().getMetaData(deviceId);
        if (metaData == null) {
            return;
        }
        String status = metaData.getStatus();
        if (status == null) {
            return;
        }
        // Unpacks the key: dividing by 100 gives the icon view id, and the last digit gives the
        // index in mPageCommandsView.
        long value = (valueparam / 100);
        int pageNo = (int) (valueparam % 10);
        ImageView imageView = (ImageView) mPageCommandsView.get(pageNo).findViewById((int) value);
        // Mute is styled by SonosNowPlayingControlView, with turnoff taken from whether the
        // speaker holds the volume control role. The other IDs below are matched without regard to
        // case, and each one picks either a selected or a plain drawable.
        if (cmd.getID().equalsIgnoreCase("mute")) {
            SonosManager sonosManager = SonosManager.getInstance();
            boolean turnoff = sonosManager.isSonosVolumeControlRole();
            SonosNowPlayingControlView.setMuteButton(metaData, imageView, turnoff, isDeviceMode, false);

        } else {
            // shuffle, repeat and crossfade follow their metadata flags, while play, pause and
            // stop are shown as selected when the status string equals that word. Any other ID
            // returns without changing the icon.
            int resId = -1;
            if (cmd.getID().equalsIgnoreCase("shuffle")) {
                boolean suffleState = metaData.isSuffleState();
                resId = (suffleState) ? R.drawable.control_shuffle_selected
                        : R.drawable.control_shuffle;
            } else if (cmd.getID()
                    .equalsIgnoreCase("repeat")) {
                boolean repeatState = metaData.isRepeatState();
                resId = (repeatState) ? R.drawable.control_repeat_selected
                        : R.drawable.control_repeat;
            } else if (cmd.getID().equalsIgnoreCase(
                    "crossfade")) {
                boolean crossFadeState = metaData.isCrossFadeState();
                resId = (crossFadeState) ? R.drawable.control_crossfade_selected
                        : R.drawable.control_crossfade;
            } else if (cmd.getID().equalsIgnoreCase(
                    "play")) {
                resId = (status.equals("play")) ? R.drawable.control_play_selected
                        : R.drawable.control_play;
            } else if (cmd.getID().equalsIgnoreCase(
                    "pause")) {
                resId = (status.equals("pause")) ? R.drawable.control_pause_selected
                        : R.drawable.control_pause;
            } else if (cmd.getID().equalsIgnoreCase(
                    "stop")) {
                resId = (status.equals("stop")) ? R.drawable.control_stop_selected
                        : R.drawable.control_square_stop;
            } else
                return;
            imageView.setImageResource(resId);
        }

    }

    /**
     * Rebuilds every page view from mPageCommands: the enabled extra views first, then one grid
     * per dump page. Callers change the pages or the edit mode first, call this, and then call
     * notifyDataSetChanged when the adapter already exists.
     */
    public void addViews() {
        mPageCommandsView.clear();
        int addedViewsCount = 0;
        if (mShowMetaDataView) {
            addedViewsCount++;
            mPageCommandsView.add(mParentView.getMetaDataView());
        }
        if (mShowNumericPage) {
            addedViewsCount++;
            mPageCommandsView.add(mParentView.getNumpadView().getNumPadView());
        }
        if (mShowDpadView) {
            addedViewsCount++;
            mPageCommandsView.add(mParentView.getDpadView());
        }
        // The sparse array is emptied; its keys are rebuilt while each dump page is built below,
        // so the reset has to happen first.
        mSonosCommandArray.clear();

        // The loop starts after the extra views so that index i of mPageCommands matches index i
        // of mPageCommandsView. This relies on the number of null entries equalling the number of
        // enabled flags.
        for (int i = addedViewsCount; i < mPageCommands.size(); i++) {
            buildDumpCommands(i);
        }
    }

    /**
     * Switches to edit mode, makes sure at least MAX_DUMPSCREEN dump pages exist, and rebuilds the
     * views with drag handlers. It also works before any pages have been built, in which case it
     * creates the reserved null entries itself.
     */
    public void onEdit() {
        mIsInEditMode = true;
        if (mPageCommands == null) {
            mShowNumericPage = mParentView.getShowNumericPage();
            mShowDpadView = mParentView.getShowDpadView();
            mShowMetaDataView = mParentView.getShowMetaDataView();
            mPageCommands = new ArrayList<PageCommands>();
            int extraPages = (mShowMetaDataView ? 1 : 0) + (mShowDpadView ? 1 : 0)
                    + (mShowNumericPage ? 1 : 0);
            for (int i = 0; i < extraPages; i++) {
                mPageCommands.add(null);
            }
        }
        // Subtracting the extra pages gives the current number of dump pages. For example, 2
        // extras and 2 dump pages make size 4 and a start index of 2, so the loop adds empty pages
        // 2, 3 and 4.
        int startIndex = mPageCommands.size();
        if (mShowMetaDataView) {
            startIndex--;
        }
        if (mShowDpadView) {
            startIndex--;
        }
        if (mShowNumericPage) {
            startIndex--;
        }
        for (int i = startIndex; i < MAX_DUMPSCREEN; i++) {
            PageCommands page = new PageCommands();
            page.createEmptyPage(i);
            if (mPageCommands == null) {
                mPageCommands = new ArrayList<PageCommands>();
            }
            mPageCommands.add(page);
        }

        addViews();
        // An adapter exists only if pages were built before; otherwise it is created and bound
        // here exactly as in createDumpPages.
        if (mCommandsAdapter == null) {
            mCommandsAdapter = new TabletCommandsAdapter();
            mGvCommands.setAdapter(mCommandsAdapter);
            mParentView.setPageCommands(mPageCommands);
            mParentView.setAdapter(mCommandsAdapter);
        }
        mCommandsAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode. The views, and with them the listeners, are rebuilt only when an activity
     * is current.
     */
    public void onEditComplete() {
        mIsInEditMode = false;
        IHarmonyActivity hActivity = mParentActivity.getCurrentActivity();
        if (hActivity != null) {
            addViews();
        }
    }

    /**
     * Sets the grid that receives the adapter and the drag scrolling. It must be called before
     * createDumpPages, onEdit or any drag.
     */
    @TargetApi(11)
    public void setCustomGridView(CustomGridView gridView) {
        mGvCommands = gridView;
    }

    @TargetApi(11)
    public class CommandDragListener implements View.OnDragListener {
        private int mPosition;
        private int mPageNo;

        public CommandDragListener(int pageNo, int position) {
            mPageNo = pageNo;
            mPosition = position;
        }

        @TargetApi(11)
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            switch (action) {
            // Marks the drag as started and clears the updated flag, which ACTION_DRAG_ENDED
            // checks to decide whether to restore the command.
            case DragEvent.ACTION_DRAG_STARTED:
                mGvCommands.setHasDragStarted(true);
                mParentView.setHasUpdated(false);
                break;

            // Passes the pointer's y position to the grid so that it can scroll during the drag.
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_LOCATION:
                mGvCommands.scroll(event.getY());
                break;
            case DragEvent.ACTION_DROP:
                mGvCommands.stopScroll();
                mGvCommands.setHasDragStarted(false);
                // Only drags started from a dump slot are handled; drags of any other type are
                // refused.
                if (!"DUMP".equals(mParentView.getDraggedCommandType())) {
                    return false;
                }
                // get the startIndex based on added views
                int startIndex = 0;
                if (mShowMetaDataView) {
                    startIndex++;
                }
                if (mShowDpadView) {
                    startIndex++;
                }
                if (mShowNumericPage) {
                    startIndex++;
                }

                Command cmdObj = mParentView.getDraggedCommand();
                // The command stores its page relative to the dump pages, while mPageCommands is
                // indexed with the extra pages included. With one extra page, a drop on index 2
                // stores page 1.
                cmdObj.setPageNumber(mPageNo - startIndex);
                cmdObj.setPosition(mPosition);
                // Put a + placeholder at the position the command was dragged from
                TabletFullScreenCommandsView.PositionHolder positionHolder = mParentView
                        .getDraggedPosition();

                Command cmdClearObj = new Command(
                        "",
                        "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}",
                        "+");
                cmdClearObj.setPageNumber(positionHolder.mPageNo - startIndex);
                cmdClearObj.setPosition(positionHolder.mPosition);

                // The origin is cleared first and the target is set second, so a drop back onto
                // the origin slot keeps the command rather than a placeholder.
                mPageCommands.get(positionHolder.mPageNo).getPageCommands()
                        .set(positionHolder.mPosition, cmdClearObj);

                // Use pageCommands.set to set the new commandObject at the specified position
                mPageCommands.get(mPageNo).getPageCommands().set(mPosition, cmdObj);
                addViews();
                mCommandsAdapter.notifyDataSetChanged();
                // Marks the move as done so the following ACTION_DRAG_ENDED does not put the
                // command back.
                mParentView.setHasUpdated(true);
                return true;
            // Undoes a drag that was not trashed, not accepted and not already handled by a drop:
            // the command is set back at its origin and the views are rebuilt, which shows its
            // icon or label again. This case falls through to the break below.
            case DragEvent.ACTION_DRAG_ENDED:
                mGvCommands.stopScroll();
                mGvCommands.setHasDragStarted(false);
                if (!mParentView.isTrashed() && !event.getResult()
                        && !mParentView.getHasUpdated()
                        && "DUMP".equals(mParentView.getDraggedCommandType())) {
                    // Put the dragged command back at its original position
                    TabletFullScreenCommandsView.PositionHolder dragPosHolder = mParentView.getDraggedPosition();
                    mPageCommands.get(dragPosHolder.mPageNo).getPageCommands()
                            .set(dragPosHolder.mPosition, mParentView.getDraggedCommand());
                    addViews();
                    mCommandsAdapter.notifyDataSetChanged();
                    mParentView.setHasUpdated(true);
                }
            case DragEvent.ACTION_DRAG_EXITED:
            default:
                break;
            }
            return true;
        }
    }

    /**
     * Defaults to true when no zone presenter is available, so volume icons stay at full alpha.
     */
    private boolean isVolumeControlFound() {
        ZoneInfoPresenter presenter = getZoneInfoPresenter();
        if (presenter != null) {
            return presenter.getMasterZone().isVolumeControlFound();
        }
        return true;
    }

    /**
     * Defaults to false without a presenter, so no command is treated as a zone volume command.
     */
    private boolean isZoneDeviceId(String devId) {
        ZoneInfoPresenter presenter = getZoneInfoPresenter();
        if (presenter != null) {
            return presenter.isZoneDeviceId(devId);
        }
        return false;
    }

    /**
     * The presenter is available only when the host activity is a TabletHomeContainer; otherwise
     * this returns null.
     */
    private ZoneInfoPresenter getZoneInfoPresenter() {
        ZoneInfoPresenter zone = null;
        if (mControlActivity instanceof TabletHomeContainer) {
            zone = ((TabletHomeContainer) mControlActivity).getZoneInfoPresenter();
        }
        return zone;
    }

    /**
     * Rebuilds and refreshes the pages only once an adapter exists, which is after the pages were
     * first built.
     */
    public void updateGridControls() {
        if (mCommandsAdapter != null) {
            addViews();
            mCommandsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the icons of all recorded speaker commands, but only while a speaker takes part.
     */
    public void updateSonoControlUI() {
        if (mParentActivity.checkSpeakerParticipation()
                && mSonosCommandArray != null) {
            for (int i = 0; i < mSonosCommandArray.size(); i++) {
                long key = mSonosCommandArray.keyAt(i);
                Command cmd = mSonosCommandArray.get(key, null);
                updateSonosUIState(cmd, key);
            }
        }
    }
}
