/*
 * Builds a tablet's full-screen command panel: it inflates tablet_full_screen_commands into a
 * parent and fills a PagedHorizontalScrollView with pages such as a numeric pad, a D-pad, a grid
 * of customizable "dump" commands, and, when they apply, a zone list, a Sonos now-playing view and
 * a Sonos speaker-group list. attachToActivity must run before inflateView or
 * inflateViewForDeviceMode, because setup asks mParentActivity about the current activity and
 * speaker participation. Both inflate methods store the parent width first, since page widths and
 * grid columns are derived from it. Drag state is stored through setters and then read by the
 * trash drop listener and by receiveData. onEditComplete gathers the edited grid, slider and D-pad
 * commands and commits them through DumpCmdDataManager.
 */
package com.garnelix.harmonyhub.tablet.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.analytics.SpeakerAnalytics;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.sonos.SonosNowPlayingControlView;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.fragment.IRequestListener;
import com.garnelix.harmonyhub.ui.model.SonosInfo;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandProvider;
import com.garnelix.harmonyhub.ui.tablet.fragment.ICommandReceiver;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.tablet.fragment.TabletFullScreenDpadView;
import com.garnelix.harmonyhub.ui.tablet.fragment.TabletFullScreenDumpCommands;
import com.garnelix.harmonyhub.ui.tablet.fragment.TabletFullScreenNumPadView;
import com.garnelix.harmonyhub.widget.CustomGridView;
import com.garnelix.harmonyhub.widget.PageIndicator;
import com.garnelix.harmonyhub.widget.PagedHorizontalScrollView;
import com.garnelix.harmonyhub.widget.dragdrop.DumpCmdDataManager;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.PageCommands;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.SonosSpeakersListView;
import com.garnelix.harmonyhub.widget.tablet.dragdrop.ZonesControlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabletFullScreenCommandsView extends View implements IChangeObserver, ICommandReceiver, PagedHorizontalScrollView.PageChangeObserver {
    /**
     * Page and slot of the command being dragged; mPageNo counts every scroll page, including the
     * D-pad, numeric and now-playing pages when they are shown.
     */
    public class PositionHolder {
        public int mPageNo;
        public int mPosition;
    }

    @SuppressWarnings("unused")
    private static final String TAG = "TabletFullScreenCommandsView";

    private Activity mControlActivity;

    private ITabletRequestListener mParentActivity;

    private ViewGroup mControlsView;

    /**
     * Set when a drag is dropped on the trash icon and cleared when the next drag starts; the
     * drag-ended handler reads it to decide whether a D-pad command must be put back.
     */
    private boolean mIsTrashed;
    private boolean mShowNumericPage;
    private boolean mShowDpadView;
    private boolean mIsInEditMode;
    private boolean mShowMetaDataView;
    private boolean mIsDeviceMode;
    /**
     * Guards against putting a failed D-pad drag back more than once; the drag-ended branch sets
     * it and callers reset it through setHasUpdated.
     */
    private boolean mHasUpdated;

    private View mDpadView;

    private ImageView mTrash;

    private Command mDraggedCommand;

    private TabletFullScreenDpadView mDpadFrag;

    private CustomGridView mGvCommands;
    private TabletFullScreenDumpCommands.TabletCommandsAdapter mCommandsAdapter;
    private ArrayList<PageCommands> mPageCommands;

    /**
     * Either "DUMP", "SLIDER" or another value; the trash listener and receiveData pick their
     * branch on this string, and any value other than "DUMP" or "SLIDER" is handled as a D-pad
     * drag.
     */
    private String mDraggedCommandType;

    private PositionHolder mDraggedPosition;
    private ArrayList<String> mArrDefDPadControls;
    private TabletFullScreenNumPadView mNumericButtonsView;
    private ICommandProvider mCommandProvider;

    private TabletFullScreenDumpCommands mDumpCommands;

    /**
     * Width of one grid cell in pixels, the sum of three dimension resources; it is also the
     * divisor that gives the number of grid columns.
     */
    int commandWidth;

    /**
     * Initial capacity matches the cap of 20 slider commands that createSliderControls applies to
     * the "changed" case.
     */
    private ArrayList<Command> mSliderCommands = new ArrayList<Command>(20);

    private transient PagedHorizontalScrollView mCommandScrollView;
    private transient ZonesControlView mZonesControlView = null;
    private transient SonosSpeakersListView mSonosSpeakersListView = null;
    private transient PageIndicator pageIndicator = null;
    private transient SonosNowPlayingControlView mSonosNowPlayingControlView = null;

    /**
     * Width of the parent given to the inflate methods; every page is sized to it so that one page
     * fills the scroll view.
     */
    private int mWidth;
    IHEDevice mSelectedDevice = null;
    boolean isSonosParticipating = false;

    protected MetaDataHandler sonosDataHandler;

    private IHub mHub;

    /**
     * The context must be an Activity whose Application is a Session; the active hub is captured
     * here once and used for every later lookup.
     */
    public TabletFullScreenCommandsView(Context context) {
        super(context);
        this.mControlActivity = (Activity) context;
        mHub = ((Session) mControlActivity.getApplication()).getActiveHub();
    }

    /**
     * Looks the id up first as a command id and then as a display label across all device commands
     * on the hub, so a slider entry stored under either form counts as found.
     */
    private boolean checkIfCommandFound(String cmdId) {
        Commands allCommands = AppUtils.getAllDeviceCommands(mHub);
        Command cmd = allCommands.findCommand(cmdId);
        if (cmd == null) {
            cmd = allCommands.findCommandWithDisplayLabel(cmdId);
        }
        return ((cmd != null) ? true : false);
    }

    /**
     * Zone paging is shown only when the host is a TabletHomeContainer that is not in its edit
     * mode and the current multi-zone activity has two or more zones; a null or single-zone list
     * gives false.
     */
    private boolean isNeedZoneControl() {
        if (!(mControlActivity instanceof TabletHomeContainer)) {
            return false;
        }
        if (((TabletHomeContainer) mControlActivity).isEditMode()) {
            return false;
        }
        List<ZoneInfo> zoneList = getZoneInfoList();
        return (zoneList == null || zoneList.size() <= 1) ? false : true;
    }

    /**
     * Needs a TabletHomeContainer host outside edit mode with at least one grouped speaker, and
     * the metadata of the current Sonos device must report group support; the support check runs
     * even when the host test fails, but the result is then false.
     */
    private boolean isNeedSonosGroupControl() {
        SonosManager sonosMgr = SonosManager.getInstance();
        boolean bNeed = false;
        if (mControlActivity instanceof TabletHomeContainer) {
            if (((TabletHomeContainer) mControlActivity).isEditMode()) {
                return false;
            }
            MetaDataHandler handler = sonosMgr.getMetaDataHandler();
            if (handler.getSpeakerGroupSize() > 0) {
                bNeed = true;
            }
        }

        return SonosManager.isSpeakerGroupSupport(sonosMgr.getMetaDataHandler().getMetaData(getSonosDeviceId())) && bNeed;
    }

    /**
     * The indicator is attached before the page is set so that it reflects the new position.
     */
    private void moveToPage(int pos) {
        mCommandScrollView.setPageIndicator(pageIndicator);
        mCommandScrollView.setPage(pos);
    }

    /**
     * Created once and reused; the cast requires the host activity to be a TabletHomeContainer.
     */
    private void initSonosNowPlayingView() {
        if (mSonosNowPlayingControlView == null) {
            mSonosNowPlayingControlView = new SonosNowPlayingControlView(getContext(), mHub, ((TabletHomeContainer) mControlActivity).getCurrentActivity(), isDeviceMode(), getDevice(), getSonosDeviceId());
        }
    }

    /**
     * Skips when a view with the table_sonos_view id already exists under parent, so repeated
     * calls do not add a second now-playing page.
     */
    public void addTabletSonoPlayInfo(ViewGroup parent, LinearLayout.LayoutParams params) {
        if (parent.findViewById(R.id.table_sonos_view) == null) {
            initSonosNowPlayingView();
            mSonosNowPlayingControlView.setLayoutParams(params);

            setViewWidth(mSonosNowPlayingControlView);
            parent.addView(mSonosNowPlayingControlView, parent.getChildCount(), params);
            mCommandScrollView.addPage(mWidth, mSonosNowPlayingControlView);
        }
    }

    /**
     * When a speaker participates, the grid page is added by addSonosGroupControl after the
     * now-playing page instead, which keeps now-playing first.
     */
    private void addControlGridView() {
        if (!mParentActivity.checkSpeakerParticipation()) {
            ViewGroup parent = (ViewGroup) mControlsView.findViewById(R.id.CommandTab2);
            initCustomControlGridView();
            setViewWidth(mGvCommands);
            parent.addView(mGvCommands, parent.getChildCount());
            mCommandScrollView.addPage(mWidth, mGvCommands);
        }
    }

    /**
     * Adds the zone page once and gives the scroll view weight 90 with a visible indicator; when
     * zones are not needed it sets weight 100, hides the indicator and removes any zone page that
     * was added earlier.
     */
    public void addZoneControl() {
        boolean bNeed = isNeedZoneControl();
        ViewGroup parent = (ViewGroup) mControlsView.findViewById(R.id.CommandTab2);
        if (bNeed) {
            if (mZonesControlView == null) {
                mZonesControlView = new ZonesControlView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mZonesControlView.setLayoutParams(params);

                setViewWidth(mZonesControlView);
                parent.addView(mZonesControlView, parent.getChildCount(), params);
                mCommandScrollView.addPage(mWidth, mZonesControlView);
            }

            setPageIndicatorHeight(90, View.VISIBLE);
            updateZoneInfo();

            // move to first page
            moveToPage(0);
        } else {
            setPageIndicatorHeight(100, View.GONE);
            if (mZonesControlView == null) {
                return;
            }

            mCommandScrollView.removePage(mZonesControlView);
            parent.removeView(mZonesControlView);
            removePageIndicator();
            mZonesControlView = null;
        }
    }

    /**
     * Builds the Sonos page order: now-playing first, then the command grid, then the
     * speaker-group list when grouping applies; the id checks on the parent stop each page from
     * being added twice. It does nothing unless a speaker participates and the parent supplies a
     * metadata handler.
     */
    public void addSonosGroupControl() {
        if (mParentActivity.checkSpeakerParticipation()) {
            if (mParentActivity.getMetaDataHandler() == null) {
                return;
            }

            ViewGroup parent = (ViewGroup) mControlsView.findViewById(R.id.CommandTab2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            addTabletSonoPlayInfo(parent, params);

            if (parent.findViewById(R.id.command_id) == null) {
                initCustomControlGridView();
                setViewWidth(mGvCommands);
                parent.addView(mGvCommands, parent.getChildCount(), params);
                mCommandScrollView.addPage(mWidth, mGvCommands);
            }

            boolean bNeedGroup = isNeedSonosGroupControl();
            if (bNeedGroup) {
                if (parent.findViewById(R.id.device_listview) == null) {
                    if (mSonosSpeakersListView == null) {
                        mSonosSpeakersListView = new SonosSpeakersListView(getContext());
                    }
                    mSonosSpeakersListView.setLayoutParams(params);
                    mSonosSpeakersListView.setId(R.id.device_listview);

                    setViewWidth(mSonosSpeakersListView);
                    parent.addView(mSonosSpeakersListView, parent.getChildCount(), params);
                    mCommandScrollView.addPage(mWidth, mSonosSpeakersListView);
                    // The indicator is set up only after the group page exists, so it counts all
                    // pages.
                    setPageIndicator(bNeedGroup);
                }

                // adjust page indicator height
                setPageIndicatorHeight(90, View.VISIBLE);
                updateSonosInfo();

                // move to first page
                moveToPage(0);

            } else {
                setPageIndicatorHeight(100, View.GONE);
                if (mSonosSpeakersListView == null) {
                    // Returns before the call to enable_UpdateMetaInfoView when no group page was
                    // ever added.
                    return; // no group page
                }

                mCommandScrollView.removePage(mSonosSpeakersListView);
                parent.removeView(mSonosSpeakersListView);
                removePageIndicator();
                mSonosSpeakersListView = null;
            }

            // Refreshes now-playing for the current Sonos device after the pages change.
            enable_UpdateMetaInfoView();
        }
    }

    /**
     * Needs the view to already carry layout params; every view passed here gets them before this
     * call. Width becomes mWidth so each page fills one screen of the pager.
     */
    private void setViewWidth(View view) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        param.width = mWidth;
        view.setLayoutParams(param);
    }

    /**
     * Resolves the pager from the inflated layout and switches it to page mode; the indicator is
     * bound only when isShow is true, otherwise pageIndicator keeps any earlier value.
     */
    private void setPageIndicator(boolean isShow) {
        mCommandScrollView = (PagedHorizontalScrollView) mControlsView.findViewById(R.id.WatchGTVCommandScrollView);
        if (mCommandScrollView == null) {
            return;
        }

        mCommandScrollView.addPageChangeObserver(this);
        mCommandScrollView.setPageParentViewGroup(mControlsView);
        mCommandScrollView.setPageMode(true);

        if (isShow) {// show pageIndicator
            pageIndicator = (PageIndicator) mControlsView.findViewById(R.id.PageIndicator);
            pageIndicator.setPagesIconLayout(R.layout.page_pages);
            moveToPage(0);
            mCommandScrollView.setPageIndicator(pageIndicator);

        }
        mCommandScrollView.setHorizontalScrollBarEnabled(true);

    }

    /**
     * Does nothing when no indicator was bound; an IndexOutOfBoundsException from the indicator is
     * swallowed so removal on an indicator with no pages does not crash.
     */
    public void removePageIndicator() {
        if (pageIndicator == null || mCommandScrollView.getPageIndicator() == null) {
            return;
        }

        try {
            pageIndicator.removePageIndicator(0, 0);
        } catch (IndexOutOfBoundsException ex) {
            // ignored
        }

    }

    /**
     * Changes the pager's linear-layout weight in place (90 leaves room for the indicator, 100
     * fills the row) and shows or hides the indicator to match.
     */
    private void setPageIndicatorHeight(int weightSum, int visible) {
        if (mCommandScrollView == null) {
            return;
        }

        LinearLayout.LayoutParams paramRL = (LinearLayout.LayoutParams) mCommandScrollView.getLayoutParams();
        paramRL.weight = weightSum;

        if (pageIndicator != null) {
            pageIndicator.setVisibility(visible);
        }

    }

    /**
     * The grid width is set before the null check, so it is applied even when the pager is missing
     * from the layout.
     */
    private void setZonePageHorizontalScrollView() {
        boolean isShow = isNeedZoneControl();
        setPageIndicator(isShow);

        setViewWidth(mGvCommands);
        if (mCommandScrollView == null) {
            return;
        }

        addZoneControl();
    }

    private void setSonosPageHorizontalScrollView() {
        boolean isShow = isNeedSonosGroupControl();
        setPageIndicator(isShow);

        if (mCommandScrollView == null) {
            return;
        }

        addSonosGroupControl();
    }

    /**
     * Order matters: the numeric and D-pad pages decide mShowNumericPage and mShowDpadView, which
     * the drop page offset depends on; the grid is created before zone and Sonos paging try to
     * size it; and the grid page is appended last.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initControlCommands(ViewGroup parent, boolean isEditMode) {
        mControlsView = (ViewGroup) LayoutInflater.from(mControlActivity).inflate(R.layout.tablet_full_screen_commands, parent);

        isSonosParticipating = mParentActivity.checkSpeakerParticipation();
        // inflate numeric buttons page
        mNumericButtonsView = new TabletFullScreenNumPadView(mParentActivity, mControlActivity, this);
        // The returned flag records whether the numeric page is shown; it is added to the page
        // offset used when a dump command is placed.
        mShowNumericPage = mNumericButtonsView.addNumericButtonHandlers();

        // setup DPad controls

        mDpadFrag = new TabletFullScreenDpadView(mParentActivity, mControlActivity, this);

        mDpadFrag.setControlList(getDPadControls());
        mShowDpadView = mDpadFrag.initDpadView();
        mDpadView = mDpadFrag.getDpadView();

        // Creates the grid once; later calls in the zone and Sonos setup reuse it because
        // initCustomControlGridView returns early when it exists.
        initCustomControlGridView();

        if (isSonosParticipating) {
            initSonosNowPlayingView();
            mShowMetaDataView = enable_UpdateMetaInfoView();
        }

        mTrash = (ImageView) mControlsView.findViewById(R.id.delete_zone);

        // The trash icon is a drop target: dropping a dump command clears its grid slot, dropping
        // any other command removes it from the D-pad, and a D-pad drag that fails elsewhere is
        // put back at its original slot.
        mTrash.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        mIsTrashed = false;
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        if (!mIsTrashed) {
                            // A false result means no target accepted the drop; only then is the
                            // dragged D-pad command restored, and mHasUpdated keeps it to one
                            // insert.
                            if (!event.getResult()) {
                                if (!mHasUpdated && "DPAD".equals(TabletFullScreenCommandsView.this.mDraggedCommandType)) {
                                    TabletFullScreenCommandsView.this.mDpadFrag.addCommand(mDraggedPosition.mPosition, mDraggedCommand);
                                    mHasUpdated = true;
                                }
                            }
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        mIsTrashed = true;
                        if ("DUMP".equals(mDraggedCommandType)) {
                            // Converts the pager page number into a dump-page number by
                            // subtracting the pages shown before the grid; for example, with D-pad
                            // and numeric pages shown and no now-playing page, diff is 2, so pager
                            // page 3 becomes dump page 1.
                            int diff = 0;
                            if (mShowDpadView) {
                                diff = diff + 1;
                            }

                            if (mShowNumericPage) {
                                diff = diff + 1;
                            }

                            if (mShowMetaDataView) {
                                diff = diff + 1;
                            }

                            // The slot is not removed but replaced with a "+" command at the same
                            // page and position, so the grid keeps its size and the later slots do
                            // not shift.
                            Command cmd = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
                            cmd.setPageNumber(mDraggedPosition.mPageNo - diff);
                            cmd.setPosition(mDraggedPosition.mPosition);
                            // mPageCommands is indexed with the raw pager page number, while the
                            // command itself stores the offset number.
                            mPageCommands.get(mDraggedPosition.mPageNo).getPageCommands().set(mDraggedPosition.mPosition, cmd);
                        } else {
                            mDpadFrag.removeCommand(mDraggedPosition.mPosition);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Records the D-pad page state in CustomizationDao before the D-pad commands are loaded.
        CustomizationDao.setDPadPageNumber(mShowDpadView, -5);
        if (mShowDpadView) {
            mDpadFrag.initDpadCommands();
        }

        // Fills mSliderCommands after the grid was created; the grid setup cleared the same list
        // instance beforehand.
        createSliderControls();

        setZonePageHorizontalScrollView();

        if (isSonosParticipating) {
            setSonosPageHorizontalScrollView();
        }

        addControlGridView();
    }

    /**
     * Removes the grid from both the pager and the layout and clears the field, so the next
     * initCustomControlGridView call builds a fresh grid and dump pages.
     */
    public void removeControlGridView() {
        ViewGroup parent = (ViewGroup) mControlsView.findViewById(R.id.CommandTab2);
        mCommandScrollView.removePage(mGvCommands);
        parent.removeView(mGvCommands);
        mGvCommands = null;
    }

    private void initCustomControlGridView() {
        // The grid is built once per field lifetime; removeControlGridView resets the field so it
        // can be rebuilt.
        if (mGvCommands != null) {
            return;
        }

        mGvCommands = new CustomGridView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mGvCommands.setId(R.id.command_id);
        mGvCommands.setLayoutParams(params);

        // set number of columns based on display and cell dimensions
        commandWidth = (int) mControlActivity.getResources().getDimension(R.dimen.CTRL_GenericBtnWidth)
                + (int) mControlActivity.getResources().getDimension(R.dimen.CTRL_DPadWidth)
                + (int) mControlActivity.getResources().getDimension(R.dimen.CTRL_GenericVerticalSpacing);
        // Integer division; for example, a 1000-pixel width with a 150-pixel cell gives 6 columns,
        // and the 100 left over stays unused.
        int columns = mWidth / commandWidth;

        mGvCommands.setNumColumns(columns);
        mGvCommands.setColumnWidth(commandWidth);

        setViewWidth(mGvCommands);

        // Cleared before the dump pages are created so slider entries from an earlier grid are not
        // carried over; in device mode the pages are built from the selected device instead of the
        // slider list.
        mSliderCommands.clear();
        mDumpCommands = new TabletFullScreenDumpCommands(mParentActivity, mControlActivity, this);
        mDumpCommands.setCustomGridView(mGvCommands);

        if (!mIsDeviceMode) {
            mDumpCommands.createDumpPages(mSliderCommands);
        } else {
            mDumpCommands.createDumpPages(mSelectedDevice);
        }
    }

    /**
     * How the slider list is loaded depends on the activity's status: "new" takes the slider bar
     * commands derived from the activity's commands, "changed" appends stored slider shortcuts to
     * those up to a total of 20, and any other status loads the customized slider buttons and
     * drops the entries the hub no longer has.
     */
    public void createSliderControls() {
        IHarmonyActivity currentActivity = mParentActivity.getCurrentActivity();

        if (currentActivity == null) {
            return;
        }

        HarmonyActivityModel activityModel = (HarmonyActivityModel) currentActivity.getCustomObject();
        if (activityModel != null) {
            ArrayList<Command> dpad = null;
            String activityStatus = activityModel.getActivityStatus();

            if ("new".equals(activityStatus)) {
                dpad = CustomizationDao.getSliderBarCommands(mControlActivity.getApplicationContext(), Commands.getCommandsFromCollection(currentActivity.getCommands()));
            } else if ("changed".equals(activityStatus)) {
                dpad = CustomizationDao.getSliderBarCommands(mControlActivity.getApplicationContext(), Commands.getCommandsFromCollection(currentActivity.getCommands()));

                Commands cmdList = CustomizationDao.getShortcutCommands(currentActivity.getId(), "SLIDER");
                if (cmdList != null) {
                    int count = cmdList.size();
                    // Caps the list at 20: with 15 derived commands and 8 stored shortcuts,
                    // remaining is 5, so only the first 5 shortcuts are added; if the derived list
                    // already holds 20 or more, none are added.
                    int remaining = 20 - dpad.size();
                    List<Command> lst = cmdList;
                    if (remaining < count) {
                        if (remaining > 0) {
                            lst = cmdList.subList(0, remaining);
                            dpad.addAll(lst);
                        }
                    } else {
                        dpad.addAll(lst);
                    }
                }
            } else {
                dpad = CustomizationDao.getCustomizedButtons(currentActivity.getId(), "SLIDER");
                if (dpad.size() > 0) {
                    Commands allCommands = AppUtils.getAllDeviceCommands(mHub);
                    Commands unusedCmds = new Commands();

                    // Pruning runs only when the hub reports commands, so an empty hub list does
                    // not cause every stored entry to be deleted; only missing entries with action
                    // type 0 are removed.
                    if (allCommands.size() > 0) {
                        for (Command cmd : dpad) {
                            if (!checkIfCommandFound(cmd.getID())) {
                                int type = cmd.getActionType();
                                if (type == 0) {
                                    unusedCmds.add(cmd);
                                }
                            }
                        }
                    }

                    if (unusedCmds.size() > 0) {
                        dpad.removeAll(unusedCmds);
                        for (Command cmd : unusedCmds) {
                            // Each pruned command is also deleted from storage for this hub and
                            // activity, so it is not loaded again next time.
                            CustomizationDao.deleteSingleCommand(((Session) mControlActivity.getApplication()).getActiveHub().getHubUID(), currentActivity.getId(), cmd.getID());
                        }
                    }
                }
            }

            // The result is appended, not assigned, because mSliderCommands is the list instance
            // already passed to the dump pages.
            if (dpad != null) {
                mSliderCommands.addAll(dpad);
            }
        }
    }

    /**
     * Returns the list of default DPAD commands.
     */
    public ArrayList<String> getDPadControls() {
        // retainAll keeps the order of the default resource array while dropping ids the current
        // activity lacks; with no current activity, the full default list is returned.
        mArrDefDPadControls = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.DEFAULT_CMD_DPad)));

        if (mParentActivity.getCurrentActivity() != null) {
            mArrDefDPadControls.retainAll(mParentActivity.getCurrentActivity().getCommandIdList());
        }

        return mArrDefDPadControls;
    }

    /**
     * Returns null unless the host is a TabletHomeContainer whose current activity is a multi-zone
     * HarmonyActivity; callers treat null as no zones.
     */
    private List<ZoneInfo> getZoneInfoList() {
        if (!(mControlActivity instanceof TabletHomeContainer)) {
            return null;
        }

        List<ZoneInfo> zoneInfo = null;

        IHarmonyActivity activity = ((TabletHomeContainer) mControlActivity).getCurrentActivity();
        if (activity instanceof HarmonyActivity) {
            boolean isMz = ((HarmonyActivity) activity).isMultiZone();
            if (isMz) {
                zoneInfo = ((HarmonyActivity) activity).getZoneInfoList();
            }
        }
        return zoneInfo;
    }

    public String getDraggedCommandType() {
        return mDraggedCommandType;
    }

    public int getGridColumndWidth() {
        return commandWidth;
    }

    public Command getDraggedCommand() {
        return mDraggedCommand;
    }

    public View getDpadView() {
        return mDpadView;
    }

    /**
     * Requires the now-playing view to exist; it is created in Sonos participation and device mode
     * and set to null by onEdit.
     */
    public View getMetaDataView() {
        return mSonosNowPlayingControlView.findViewById(R.id.sonosNowPlayingView);
    }

    public boolean getShowDpadView() {
        return mShowDpadView;
    }

    public boolean getShowNumericPage() {
        return mShowNumericPage;
    }

    public boolean getShowMetaDataView() {
        return false;
    }

    public boolean getHasUpdated() {
        return mHasUpdated;
    }

    public boolean isTrashed() {
        return mIsTrashed;
    }

    public PositionHolder getDraggedPosition() {
        return mDraggedPosition;
    }

    public void setDraggedCommandType(String draggedCommandType) {
        mDraggedCommandType = draggedCommandType;
    }

    public void setHasUpdated(boolean hasUpdated) {
        this.mHasUpdated = hasUpdated;
    }

    public void setDraggedCommand(Command draggedCommand) {
        mDraggedCommand = draggedCommand;
    }

    public void setDraggedPosition(PositionHolder position) {
        mDraggedPosition = position;
    }

    /**
     * Returns a fixed resource id, so this view is found under commands_view regardless of any id
     * set on it.
     */
    @Override
    public int getId() {
        return R.id.commands_view;
    }

    @Override
    public void attachToActivity(IRequestListener activity) {
        mParentActivity = (ITabletRequestListener) activity;

    }

    @Override
    public String getCommandInfo() {
        return null;
    }

    @Override
    public void unRegister() {

    }

    /**
     * Shows the trash icon and forwards edit mode to the pages that are shown; with a
     * participating speaker, the now-playing and group pages are taken out of the pager for the
     * duration of editing.
     */
    @Override
    public void onEdit() {
        mIsInEditMode = true;
        mTrash.setVisibility(View.VISIBLE);

        if (mShowDpadView) {
            mDpadFrag.onEdit();
        }

        if (mShowNumericPage) {
            mNumericButtonsView.onEdit();
        }

        mDumpCommands.onEdit();

        if (mParentActivity.checkSpeakerParticipation()) {
            ViewGroup groupView = (ViewGroup) mSonosNowPlayingControlView.getParent();
            groupView.removeView(mSonosNowPlayingControlView);

            groupView = (ViewGroup) mControlsView.findViewById(R.id.CommandTab2);

            //view page disappears
            mCommandScrollView.removePage(mSonosNowPlayingControlView);
            groupView.removeView(mSonosNowPlayingControlView);
            mSonosNowPlayingControlView = null;

            mCommandScrollView.removePage(mSonosSpeakersListView);
            groupView.removeView(mSonosSpeakersListView);
            mSonosSpeakersListView = null;


            removePageIndicator();
        }
    }

    /**
     * Zone paging is re-evaluated first; the dump pages are then compacted and every edited
     * command from the grid, slider and D-pad is committed in one call for the active hub and
     * current activity.
     */
    @Override
    public void onEditComplete() {
        mIsInEditMode = false;
        addZoneControl();

        if (mShowDpadView) {
            mDpadFrag.onEditComplete();
        }

        if (mShowNumericPage) {
            mNumericButtonsView.onEditComplete();
        }

        ImageView trash = (ImageView) mControlsView.findViewById(R.id.delete_zone);
        trash.setVisibility(View.GONE);

        mDumpCommands.onEditComplete();

        int length = mPageCommands.size();
        boolean isFistPage = true;

        ArrayList<Command> pageCmds = new ArrayList<Command>(1);
        pageCmds.add(new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+"));

        Commands cmds = new Commands();

        // drop trailing empty pages, collect the commands of the remaining ones
        for (int index = length - 1; index >= 0; index--) {
            PageCommands pageCommand = mPageCommands.get(index);
            if (pageCommand != null) {
                if (isFistPage) {
                    if (pageCommand.isEmpty()) {
                        mPageCommands.remove(index);
                        continue;
                    }
                    isFistPage = false;
                }
                pageCmds = pageCommand.getPageCommands();

                if (pageCmds.size() > 0) {
                    cmds.addAll(pageCmds);
                }
            }
        }

        // The adapter must have been supplied through setAdapter before editing completes, as must
        // the page list through setPageCommands.
        mCommandsAdapter.notifyDataSetChanged();

        if (mSliderCommands != null && mSliderCommands.size() > 0) {
            cmds.addAll(mSliderCommands);
        }
        ArrayList<Command> otherCommands = mDpadFrag.getOtherCommands();
        if(otherCommands!=null && otherCommands.size()>0){
        	cmds.addAll(otherCommands);
        }

        // Slider and D-pad commands are added after the grid commands, so the committed list mixes
        // all three sources.
        DumpCmdDataManager.commitChanges(mHub.getHubInfo().getUID(), mParentActivity.getCurrentActivity(), cmds);
    }

    /**
     * Any page swipe refreshes the grid controls, so the grid matches the page now on screen.
     */
    @Override
    public void onPageChange(int oldPageNum, int newPageNum, View parentView) {
        if (mDumpCommands != null) {
            mDumpCommands.updateGridControls();
        }
    }

    /**
     * Builds a command from the picker's extras ("name" is the type, "label" the title, "action",
     * "actiontype" defaulting to 0, "displabel") and places it where the drag stored
     * mDraggedPosition; the drag type picks the grid, the slider list or the D-pad.
     */
    @Override
    public void receiveData(Intent data) {
        if (data == null) {
            return;
        }

        String cmdType = data.getStringExtra("name");
        String title = data.getStringExtra("label");
        String cmdAction = data.getStringExtra("action");
        int actionType = data.getIntExtra("actiontype", 0);
        Command mCommand = new Command(title, cmdAction, cmdType);
        mCommand.setActionType(actionType);
        mCommand.setCommandDisplayName(data.getStringExtra("displabel"));

        if ("DUMP".equals(mDraggedCommandType)) {
            Log.w("View", "mDraggedPosition.mPageNo: " + mDraggedPosition.mPageNo);
            // Same page offset as the trash drop: the pages shown before the grid are subtracted,
            // so the stored page number counts only dump pages.
            int diff = 0;
            if (mShowDpadView) {
                diff = diff + 1;
            }

            if (mShowNumericPage) {
                diff = diff + 1;
            }

            if (mShowMetaDataView) {
                diff = diff + 1;
            }

            mCommand.setPageNumber(mDraggedPosition.mPageNo - diff);
            mCommand.setPosition(mDraggedPosition.mPosition);
            mCommand.setCommandType("SHORTCUT");
            // Replaces the slot rather than inserting, then rebuilds the grid views and notifies
            // the adapter.
            mPageCommands.get(mDraggedPosition.mPageNo).getPageCommands().set(mDraggedPosition.mPosition, mCommand);
            mDumpCommands.addViews();
            mCommandsAdapter.notifyDataSetChanged();
        } else if ("SLIDER".equals(mDraggedCommandType)) {
            mCommand.setPageNumber(mDraggedPosition.mPageNo);
            mCommand.setPosition(mDraggedPosition.mPosition);
            mCommand.setCommandType("SHORTCUT");
            // Inserts at the dragged position, shifting later slider commands by one; the page
            // number is stored without an offset.
            mSliderCommands.add(mDraggedPosition.mPosition, mCommand);
        } else {
            mCommand.setPageNumber(mDraggedPosition.mPageNo);
            mCommand.setPosition(mDraggedPosition.mPosition);
            mCommand.setCommandType("SHORTCUT");

            mDpadFrag.addCommand(mDraggedPosition.mPosition, mCommand);
        }

        // Editing is closed after every accepted command, whatever branch placed it.
        mParentActivity.closeEditing();
    }

    @Override
    public boolean onBackPressed() {
        // Delegates back handling; setCommandProvider must have been called first.
        return mCommandProvider.onBackPressed();
    }

    @Override
    public void checkIfEditNeeded() {
    }

    public void setAdapter(TabletFullScreenDumpCommands.TabletCommandsAdapter commandsAdapter) {
        mCommandsAdapter = commandsAdapter;
    }

    public void setPageCommands(ArrayList<PageCommands> pageCommands) {
        mPageCommands = pageCommands;
    }

    public boolean isEditMode() {
        return mIsInEditMode;
    }

    public boolean isDeviceMode() {
        return mIsDeviceMode;
    }

    public void setCommandProvider(ICommandProvider provider) {
        this.mCommandProvider = provider;
    }

    public TabletFullScreenNumPadView getNumpadView() {
        return mNumericButtonsView;
    }

    /**
     * mWidth must be set before initialization, because the grid column count and page widths are
     * computed from it.
     */
    public void inflateView(boolean isEdit, ViewGroup parent, int parentWidth) {

        this.mWidth = parentWidth;
        initControlCommands(parent, isEdit);
    }

    /**
     * Device mode hides the slider panel and builds no numeric or D-pad pages, so their flags stay
     * false and only the now-playing view adds to the dump page offset.
     */
    public void inflateViewForDeviceMode(ViewGroup parent, IHEDevice device, int parentWidth) {

        this.mWidth = parentWidth;
        mIsDeviceMode = true;
        mSelectedDevice = device;
        mControlsView = (ViewGroup) LayoutInflater.from(mControlActivity).inflate(R.layout.tablet_full_screen_commands, parent);

        // for dump commands pref
        initCustomControlGridView();

        View panel = mControlsView.findViewById(R.id.slider_panel);
        panel.setVisibility(View.GONE);

        initSonosNowPlayingView();
        mShowMetaDataView = enable_UpdateMetaInfoView();
        setPageIndicator(isNeedSonosGroupControl());
        setViewWidth(mGvCommands);

        // Posts the analytics event only when a device is selected and a speaker participates.
        postSonosDeviceEvent();
        addControlGridView();
    }

    private void postSonosDeviceEvent() {
        if ((mSelectedDevice != null) && mParentActivity.checkSpeakerParticipation() && mIsDeviceMode) {
            SpeakerAnalytics.postDeviceEvent(mSelectedDevice);
        }
    }

    public void updateGroupVolumeProgress(int progress) {
        mSonosNowPlayingControlView.setGroupVolumeProgress(progress);
    }

    /**
     * When no group page exists yet or there is no current group name, the pager is set up again
     * and the Sonos pages are rebuilt; otherwise a group that no longer exists unregisters this
     * observer, and an existing one refreshes the speaker list.
     */
    public void setSonosPageIndicator(MetaDataHandler metaDataHandler) {

        mDumpCommands.updateSonoControlUI();

        enable_UpdateMetaInfoView();
        sonosDataHandler = metaDataHandler;
        String groupName = SonosManager.getInstance().getCurrentDeviceGroupName();
        if ((mSonosSpeakersListView == null) || TextUtils.isEmpty(groupName)) {
            mCommandScrollView = (PagedHorizontalScrollView) mControlsView.findViewById(R.id.WatchGTVCommandScrollView);
            if (mCommandScrollView == null) {
                return;
            }

            mCommandScrollView.addPageChangeObserver(this);
            mCommandScrollView.setPageParentViewGroup(mControlsView);
            mCommandScrollView.setPageMode(true);
            boolean bNeedGroupControl = isNeedSonosGroupControl();
            if (bNeedGroupControl) {
                pageIndicator = (PageIndicator) mControlsView.findViewById(R.id.PageIndicator);
                pageIndicator.setPagesIconLayout(R.layout.page_pages);
                moveToPage(0);
                mCommandScrollView.setPageIndicator(pageIndicator);

            }
            mCommandScrollView.setHorizontalScrollBarEnabled(true);
            setSonosPageHorizontalScrollView();
        } else {
            if (SonosManager.getInstance().getSonosGroupByGroupID(groupName) == null) {
                mParentActivity.removeChangeObserver(this);
            } else {
                updateSonosInfo();
            }
        }
    }

    /**
     * Returns whether a speaker participates; when it does, now-playing is created if needed and
     * pointed at the current Sonos device id.
     */
    public boolean enable_UpdateMetaInfoView() {
        if (mParentActivity.checkSpeakerParticipation()) {
            initSonosNowPlayingView();
            mSonosNowPlayingControlView.initNowPlayingView(getSonosDeviceId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Device mode needs a selected device and uses its id; otherwise the coordinator of the
     * current activity's speaker group is used.
     */
    public String getSonosDeviceId() {
        if (mIsDeviceMode) {
            return mSelectedDevice.getId();
        } else {
            return SonosManager.getInstance().getCoordInActivityGroup();
        }
    }

    public void updateDeviceID(IHEDevice device) {
        mSelectedDevice = device;
    }

    public ZoneInfoPresenter getZoneInfoPresenter() {
        if (mZonesControlView == null) {
            return null;
        }
        return mZonesControlView.getZoneInfoPresenter();
    }

    public IHEDevice getDevice() {
        return mSelectedDevice;
    }

    /**
     * Does nothing without a group page; in device mode with a selected device, the list is
     * filtered by that device's group id taken from its metadata.
     */
    public void updateSonosInfo() {
        if (mSonosSpeakersListView == null) {
            return;
        }

        List<SonosInfo> newSonosInfo;
        if (mIsDeviceMode && mSelectedDevice != null) {
            newSonosInfo = SonosManager.getInstance().getUISonosListInfo(mSelectedDevice.getId(), mIsDeviceMode, SonosManager.getInstance().getMetaDataHandler().getMetaData(mSelectedDevice.getId()).getGroupId());
        } else {
            newSonosInfo = SonosManager.getInstance().getUISonosListInfo((mSelectedDevice != null) ? mSelectedDevice.getId() : null, mIsDeviceMode);
        }

        // The last argument is true outside device mode.
        mSonosSpeakersListView.setSonosDataInListView(newSonosInfo, mHub, !mIsDeviceMode);
        enable_UpdateMetaInfoView();
    }

    /**
     * The grid is refreshed even when there is no zone page, so zone changes still reach the
     * command cells.
     */
    public void updateZoneInfo() {
        if (mDumpCommands != null) {
            mDumpCommands.updateGridControls();
        }
        if (mZonesControlView == null) {
            return;
        }

        List<ZoneInfo> zoneInfoList = getZoneInfoList();

        mZonesControlView.setZoneDataInListView(zoneInfoList, mHub);
    }

    public int getParentWidth() {
        return mWidth;
    }

    /**
     * Looks up the lowercased text, so "Mute" and "mute" map to the same drawable; -1 means no
     * dump drawable exists for that text.
     */
    public int getResID(String commandText) {
        if (DrawableConstants.hasDumpDrawable(commandText.toLowerCase())) {
            return (DrawableConstants.getDumpResourceId(commandText.toLowerCase()));
        }

        return (-1);
    }
}
