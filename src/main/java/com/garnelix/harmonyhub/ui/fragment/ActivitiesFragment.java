/*
 * Shows the active hub's activities as a list on the home screen, starting or stopping an activity
 * on tap and switching into an edit mode where rows open a browser-based editor and can be dragged
 * to reorder. onCreate loads and sorts the hub's activities into mActivityList, which the inner
 * HomeAdapter reads directly for its count and rows, and onComplete redraws or reloads that list
 * when SDK events arrive. Both starting and stopping pass through a firmware and auth-token check
 * that may show a login dialog; the chosen action is kept in mActivityAction and replayed from
 * onActivityResult when login returns with request code 9876. Activity, firmware and Bluetooth
 * observers are registered in onResume and removed in onPause, while the BackendSync observer
 * lives from onCreate to onDestroy.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppConstants;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.config.NotFixedActivity;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.FWUpdateByPCActivity;
import com.garnelix.harmonyhub.ui.StartHarmonyActivity;
import com.garnelix.harmonyhub.ui.StopHarmonyActivity;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothConnectingActivity;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.CustomListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonException;
import json.JsonObject;

import logitech.HNetworkImageView;
import logitech.HarmonyDialog;
import logitech.HarmonyTextView;
import logitech.ImageDownloadhelper.ImageDownloadManager;

/**
 * Class for displaying the activities on the home screen
 */

public class ActivitiesFragment extends BaseFragment implements CustomListView.IActivityReorder, AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "ActivitiesFragment";
    protected View view;
    protected CustomListView mListView;
    /**
     * Activities from the hub config, minus any whose id is "-1", in sorted order; shared by the
     * adapter, the click handlers, reordering and the save in OnEditComplete. It stays null unless
     * onCreate finds both a hub and a config manager.
     */
    protected ArrayList<IHarmonyActivity> mActivityList = null;
    protected RelativeLayout setupEditButton;
    protected View mFooterView = null;
    protected IHub mHub;
    protected HomeAdapter mHomeAdapter;
    private HashMap<String, Bitmap> mActivityIconsMap = new HashMap<String, Bitmap>();
    /**
     * Activity last tapped or opened for editing; read by launchSelectedActivity and
     * checkForDeviceControlPort, reused when a stop is replayed after login, and set to null by
     * stopSelectedActivity.
     */
    protected IHarmonyActivity mSelectedActivity;
    private OnReloadControlListener mReloadCallback;
    private View mInfotab;
    /**
     * Instance handed out by newInstance until clearInstance resets it, so the same fragment and
     * its fields survive repeated calls.
     */
    static ActivitiesFragment mActivitiesFragment;
    protected boolean mEditMode;
    protected OnEditHomeScreenListener mHomeScreenHandler;
    private static final int ACTIVTY_START = 0;
    private static final int ACTIVTY_STOP = 1;
    /**
     * Action to replay after login, ACTIVTY_START or ACTIVTY_STOP, with -1 before any gated
     * action. Being static it is shared by every instance, and replaying it does not reset it.
     */
    private static int mActivityAction = -1;

    /**
     * Set when the user presses the login button in showLoginDialog; onActivityResult replays the
     * pending action only while this is true and clears it on an OK result for 9876 or on any
     * cancel.
     */
    private boolean mLoginSelected = false;

    // Return the singleton instance
    public static Fragment newInstance(Context context) {
        // The context argument is not used; the first call creates the fragment and later calls
        // return that same object.
        if (mActivitiesFragment == null) {
            mActivitiesFragment = new ActivitiesFragment();
        }
        return mActivitiesFragment;
    }

    // Clear the instance
    public static void clearInstance() {
        mActivitiesFragment = null;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Caches a row's child views; inflateActivityItem stores it as the row's tag and
     * setHomeElementItem reads it back, so recycled rows skip the view lookups.
     */
    public static class ActivityViewHolder {
        public HarmonyTextView activityName;
        private HNetworkImageView activityIcon;
        private RelativeLayout activityPowerOff;
        private FrameLayout editActivityLayout;
    }

    @Override
    public void onCreate(Bundle savedInsanceState) {
        super.onCreate(savedInsanceState);
        // The list and adapter are built only when both the hub and its config manager exist;
        // onCreateView and onResume check for the missing hub or list and return early.
        mHub = mSession.getActiveHub();

        if (mHub != null && mHub.getConfigManager() != null) {
            addActivity();
            mHomeAdapter = new HomeAdapter(getActivity());

            // Unlike the observers added in onResume, this one stays registered through pause and
            // resume and is removed only in onDestroy.
            SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
            mEditMode = false;
        }
    }

    /**
     * Rebuilds mActivityList as a new object on each call, from onCreate and on BackendSync; the
     * adapter reads the field each time, so it sees the new list after the next notify.
     * Collections.sort uses IHarmonyActivity's natural ordering.
     */
    private void addActivity() {
        final Collection<IHarmonyActivity> activityList = mHub.getConfigManager().getActivities();
        mActivityList = new ArrayList<>();

        for (IHarmonyActivity act : activityList) {
            if (!act.getId().equalsIgnoreCase("-1")) {
                mActivityList.add(act);
            }
        }
        Collections.sort(mActivityList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.home_prototype, container, false);
        if (mHub == null) {
            return view;
        }
        mListView = view.findViewById(R.id.ActivityListview);
        setupEditButton = view.findViewById(R.id.setupEdit);
        mInfotab = view.findViewById(R.id.infotab);
        LayoutInflater inflater1 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The footer is inflated with no parent and attached with addFooterView, so it sits in the
        // list at position mActivityList.size(); it is shown in normal mode and hidden in edit
        // mode.
        mFooterView = inflater1.inflate(
                R.layout.activities_list_footer, null, false);
        TextView tView = mFooterView.findViewById(R.id.add_edit_textView);
        tView.setText(R.string.title_EditActivities);

        mListView.addFooterView(mFooterView);
        mFooterView.setOnClickListener(this);
        setupEditButton.setOnClickListener(this);
        // On ACTION_DOWN this leaves edit mode, which saves the current order, and then opens the
        // add-activity screen. Returning true consumes the down event, so the button's click
        // handling does not run for it.
        setupEditButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    OnEditComplete();
                    launchAddActitivy();
                    return true;
                }
                return false;
            }
        });
        mListView.setAdapter(mHomeAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        setBackground();

        // Because the same fragment is reused, a view recreated while mEditMode is still true goes
        // straight back into edit mode.
        if (isEditMode()) {
            onEdit();
        }
        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows below the list size are activities; the footer is the row after them. With 3
        // activities, positions 0 to 2 start an activity and position 3 only refreshes. In edit
        // mode, any tap ends edit mode and opens the editor for that row.
        if (!isEditMode()) {
            if (position < mActivityList.size()) {
                mSelectedActivity = mActivityList.get(position);
                sartHarmonyActivity(mSelectedActivity.getId());
            } else {
                refresh();
            }
        } else {
            OnEditComplete();
            launchEditActivity(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Dragging is allowed only in edit mode and with at least two rows. The clip carries the
        // row position as text, and the row is darkened until getView resets its background on the
        // next redraw.
        if (isEditMode() && mHomeAdapter.getCount() > 1) {
            ClipData data = ClipData.newPlainText("clip", String.valueOf(position));
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            ViewUtil.setBackground(view, ViewUtil.getDrawable(this.getResources(), R.drawable.activities_dark_bg));
            view.startDrag(data, shadowBuilder, null, 0);
        }
        return false;
    }

    public void refresh() {
        mHomeAdapter.notifyDataSetChanged();
    }

    private void sartHarmonyActivity(String nextActivityID) {
        // Tapping the activity that is already current reopens its controls: a phone starts
        // ControlActivity and a tablet asks the host to reload them, with isHCActivity activities
        // doing neither. Any other activity is started only if it is not already marked started.
        IEntity currentActivity = mHub.getCurrentActivity();
        if (currentActivity != null && currentActivity.getId().equals(nextActivityID)) {
            IHarmonyActivity activity = mHub.getConfigManager().getActivityFromId(nextActivityID);
            boolean isHarmonyStartActivity = activity.isHCActivity();
            if (!isHarmonyStartActivity) {
                if(!isLaunchedFromTablet) {
                    openControlScreen();
                } else {
                    if (null != mReloadCallback) {
                        mReloadCallback.onReloadControls();
                    }
                }
            }
        } else if (mHub.getConfigManager() != null && !mHub.getConfigManager().getActivityFromId(nextActivityID).isActivityStarted()) {
            Object[] devices = checkForDeviceControlPort(mSelectedActivity);
            if (devices != null && devices.length != 0) {
                showJRFDialog(devices);
            } else {
                startHarmonyActivity();
            }
            // Marks the start as self-initiated so the next activity event in onComplete logs the
            // analytics event.
            Session.mSelfActivityStart = true;
        }
    }

    /**
     * Collects the names of devices in the activity whose self-help power value is "On" and that
     * report isNonHubIRControlled. A HARMONY_LINK hub or a null activity yields an empty array,
     * which lets the start go ahead without a dialog.
     */
    private Object[] checkForDeviceControlPort(IHarmonyActivity mSelectedActivity) {
        ArrayList<String> deviceList = new ArrayList<>();
        if (IHub.HubType.HARMONY_LINK == mHub.getHubType()) {
            return deviceList.toArray();
        }

        if (mSelectedActivity != null) {
            for (FixIt selfHelp : mSelectedActivity.getSelfHelpState()) {
                if (selfHelp.getPowerValue() != null && selfHelp.getPowerValue().equals("On")) {
                    String deviceId = selfHelp.getDeviceID();
                    IHEDevice device = mHub.getConfigManager().getHEDeviceFromId(deviceId);
                    if (device != null && device.isNonHubIRControlled()) {
                        deviceList.add(device.getName());
                    }
                }
            }
        }
        return deviceList.toArray();
    }

    private void showJRFDialog(Object[] devices) {
        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 64);
        StringBuffer buffer = new StringBuffer();
        // Joins names with ", " and puts " & " before the last one; for TV, AVR and DVD, index 0
        // gets ", " (2 < 3), index 1 gets " & " (3 < 3 fails, 2 < 3 holds), giving "TV, AVR &
        // DVD".
        for (int index = 0; index < devices.length; index++) {
            buffer.append(devices[index]);
            if (index + 2 < devices.length) {
                buffer.append(", ");
            } else if (index + 1 < devices.length) {
                buffer.append(" & ");
            }
        }
        // Picks the plural or singular message by the device count and passes the array as the
        // format arguments. Only the left button goes on to start the activity; the other two
        // buttons dismiss without action.
        if (devices.length > 1) {
            dialog.setMessageText(getResources().getString(R.string.PARTACTVTCTRL_InfoTextforMany, devices));
        } else {
            dialog.setMessageText(getResources().getString(R.string.PARTACTVTCTRL_InfoTextforOne, devices));
        }
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                startHarmonyActivity();
            }

            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
            }

        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult", "in", null);
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is checked first and RESULT_CANCELED second, so the third branch runs only for
        // other result codes: 1035, or any such code for request 1030, with data whose
        // keyReturnSetup extra is 1 finishes the host activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9876 && mLoginSelected) {
                mLoginSelected = false;
                if (mActivityAction == ACTIVTY_START) {
                    launchSelectedActivity();
                } else if (mActivityAction == ACTIVTY_STOP) {
                    onStopActivity(mSelectedActivity);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mLoginSelected = false;
        } else if ((resultCode == 1035 || requestCode == 1030) && data != null) {
            if (data.getExtras().getInt("keyReturnSetup") == 1) {
                getActivity().finish();
            }
        }
        // On a tablet, any result that carries extras is handed to startBtActivity, whichever
        // branch above ran.
        if (isLaunchedFromTablet && null != data && null != data.getExtras()) {
            startBtActivity(data);
        }
    }

    /**
     * Started through the host activity with request code 10, so the result goes to the host's
     * onActivityResult rather than to this fragment's.
     */
    public void launchSelectedActivity() {
        Intent startActivity = new Intent(getActivity(), StartHarmonyActivity.class);
        startActivity.putExtra("key:ActivityID", mSelectedActivity.getId());
        startActivity.putExtra("key:ActivityName", mSelectedActivity.getName());
        startActivity.putExtra("key:ActivityResID", Skin.getActivityImage(mSelectedActivity.getType(),
                true));
        startActivity.putExtra("Key:ActivityImageHash", mSelectedActivity.getCustomImageKey());
        getActivity().startActivityForResult(startActivity, 10);
    }

    public void startBtActivity(Intent data) {

        if (data.getExtras() != null) {
            // Keeps the literal strings "model" and "manufacturer" when no device matches the
            // returned id.
            String model_tag_mN = "model", manf_tag_mN = "manufacturer";
            IDevice hEDevice = mHub.getConfigManager().getHEDeviceFromId(data.getExtras().getString("key:BTDeviceID"));
            if (hEDevice != null) {
                model_tag_mN = hEDevice.getModelNumber();
                manf_tag_mN = hEDevice.getManufacturerName();
            }

            Intent intentBt = null;
            // When the Bluetooth device is reported available the session chooses the instruction
            // screen class; otherwise the connecting screen opens. CLEAR_TOP removes any screens
            // above an existing copy of the target.
            if (data.getExtras().getBoolean("key:BTDeviceAvailable")) {
                intentBt = new Intent(getActivity(), mSession.getBLInstruction());
            } else {
                intentBt = new Intent(getActivity(), BluetoothConnectingActivity.class);
            }
            intentBt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentBt.putExtra("key:BTDeviceModelNumber", model_tag_mN);
            intentBt.putExtra("key:BTDevicemManufacturerNumber", manf_tag_mN);
            intentBt.putExtra("key:BTDeviceID", data.getExtras()
                    .getString("key:BTDeviceID"));
            startActivity(intentBt);
        }
    }

    public void openControlScreen() {
        Intent intent = new Intent(getActivity(), ControlActivity.class);
        // SINGLE_TOP reuses a ControlActivity already on top. Request code 1034 goes through the
        // host activity, so its result does not reach this fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(mSelectedActivity instanceof NotFixedActivity)
            intent.putExtra("fixActivity", true);
        getActivity().startActivityForResult(intent, 1034);
    }

    @Override
    public void onEdit() {
        // mHomeScreenHandler is set only in onAttach when the host implements the listener. The
        // adapter redraw here shows the edit overlay and hides the power-off buttons on every row.
        mEditMode = true;
        mHomeScreenHandler.onEditActivities(true);
        mFooterView.setVisibility(View.GONE);
        setupEditButton.setVisibility(View.VISIBLE);
        mListView.setFooterDividersEnabled(false);
        this.mListView.registerReorder(this);
        mHomeAdapter.customNotifyDataSetChanged();
        if (isLaunchedFromTablet) {
            mInfotab.setVisibility(View.VISIBLE);
        }

    }

    public void launchAddActitivy() {
        // The start screen travels twice: as a query fragment in the URL and as JSON passed in the
        // setProperties extra.
        JsonObject jObject = new JsonObject();
        try {
            jObject.put("startScreen", "addActivity");
        } catch (JsonException e) {
        }
        launchBrowser("&startScreen=addActivity&settings", jObject);
    }

    public void launchEditActivity(int pos) {
        mSelectedActivity = mActivityList.get(pos);
        JsonObject jObject = new JsonObject();
        try {
            jObject.put("startScreen", "editActivity");
            jObject.put("activityId", mSelectedActivity.getId());
        } catch (JsonException e) {
        }
        launchBrowser("&settings&startScreen=editActivity&activityId=" + mSelectedActivity.getId(), jObject);
    }

    public void launchBrowser(String str, JsonObject jObject) {
        // An installer with out-of-home details gets a URL built with no host address, the
        // installer hub's name and its access policy, and stops there. An installer without those
        // details falls through to editActivity.
        if (Session.isInstaller()) {
            if (InstallerHelper.getInstance().installerDetails != null && InstallerHelper.getInstance().installerDetails.isOOH()) {
                Intent setupIntent = new Intent(getActivity(), BrowserActivity.class);
                String url = mSession.getURL(null, InstallerHelper.getInstance().installerDetails.getActiveHub().getName(), str);
                String accessPolicy = InstallerHelper.getInstance().getInstallerDetails().getAccessPolicy();
                if (accessPolicy != null) {
                    try {
                        jObject.put("accessPolicy", accessPolicy);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
                setupIntent.putExtra("key:SetupURL", url);
                setupIntent.putExtra("setProperties", jObject.toString());
                startActivityForResult(setupIntent, 1030);
                return;
            }
        } else {
            if (mSession.isOohMode()) { // out of home mode
                // Outside installer mode, out-of-home sessions get only a dialog unless
                // AppCompatibility allows the browser in that mode.
                if (!AppCompatibility.getInstance().canLaunchMsInOoh()) {
                    showOOHDialog();
                    return;
                }
            }
        }
        editActivity(str, jObject);
    }

    private void editActivity(String str, JsonObject jObject) {
        // The analytics event is posted only in out-of-home mode; the screen opens the same way
        // either way.
        if (mSession.isOohMode()) {
            HashMap<String, String> attributes = new HashMap<String, String>(1);
            attributes.put("action", "setupLaunched");
            attributes.put("from", "AddActivities");
            AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", attributes);
        }
        Intent setupIntent = new Intent(getActivity(), BrowserActivity.class);
        HubInfo hubInfo = mSession.getActiveHub().getHubInfo();

        // The URL uses the active hub's host and name. The request goes through this fragment, so
        // code 1030 comes back to onActivityResult above.
        String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), str);
        setupIntent.putExtra("setProperties", jObject.toString());
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setupIntent.putExtra("key:SetupURL", url);
        setupIntent.putExtra(
                "key:SetupHubName", hubInfo.getName());
        if (hubInfo.getAuthData() != null) {
            setupIntent.putExtra(
                    "authDetails", hubInfo.getAuthData().toString());
        }
        startActivityForResult(setupIntent, 1030);

    }

    private void showOOHDialog() {
        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 96);
        dialog.setMessgeTextSize(14);
        dialog.setMessageText(getString(R.string.out_out_home));
        dialog.show();
    }

    private void setBackground() {
        view.setBackgroundResource(R.color.color_black);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHub == null || mActivityList == null) {
            return;
        }
        // Each registration here is paired with an unregistration in onPause, so these events
        // reach the fragment only while it is resumed.
        SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityState, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(EventType.CheckFWStatus, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTUnpairing, this, true);

        if (mHomeAdapter != null) {
            mHomeAdapter.customNotifyDataSetChanged();
        }
        // The footer is hidden while any NotFixedActivity is in the list and shown otherwise.
        if (hasNotFixedActivities() && !mActivityList.isEmpty()) {
            mFooterView.setVisibility(View.GONE);
            mListView.setFooterDividersEnabled(false);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mListView.setFooterDividersEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityState, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(EventType.CheckFWStatus, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTUnpairing, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Reads the outer mActivityList directly instead of keeping a copy, so any change to that list
     * appears on the next notify. getItemId returns 0 for every row.
     */
    public class HomeAdapter extends BaseAdapter {
        private HashMap<String, String> mPathToID = new HashMap<String, String>();
        private final Context context;
        private Integer height, width;

        @Override
        public IHarmonyActivity getItem(int loc) {
            return mActivityList.get(loc);
        }

        public HomeAdapter(Context context) {
            this.context = context;
            height = context.getResources().getDimensionPixelSize(
                    R.dimen.HOME_Grid_img_height);
            width = context.getResources().getDimensionPixelSize(
                    R.dimen.HOME_Grid_img_width);

        }

        /**
         * Each array entry has the form "key,index". A case-insensitive key match selects
         * ACTIVITY_DEFAULT_CUSTOM_ICON[index], so "sunset,2" with key "SUNSET" gives entry 2. The
         * last match wins, and a null key or no match gives -1.
         */
        private int getDefaultCustomActivityIcon(String custom) {
            if (custom == null) {
                return -1;
            }
            String[] defaultImages = context.getResources().getStringArray(R.array.DEFAULT_CUSTOM_ACTIVITY_ICON);
            int resID = -1;
            for (String defaults : defaultImages) {
                String[] defaultImage = defaults.split(",");
                if (custom.equalsIgnoreCase(defaultImage[0])) {
                    resID = AppConstants.ACTIVITY_DEFAULT_CUSTOM_ICON[Integer.parseInt(defaultImage[1])];
                }
            }
            return resID;
        }

        private View inflateActivityItem(Context context, int position) {
            View w = View.inflate(context, R.layout.home_custom_layout, null);
            ActivityViewHolder viewHolder = new ActivityViewHolder();
            viewHolder.activityName = w.findViewById(R.id.ActivityName);
            viewHolder.activityIcon = w.findViewById(R.id.ActivityIcon);
            viewHolder.activityPowerOff = w.findViewById(R.id.ActivityPowerOffLayout);
            viewHolder.editActivityLayout = w
                    .findViewById(R.id.EditActivityLayout);
            w.setTag(viewHolder);
            return w;
        }

        public void customNotifyDataSetChanged() {
            Logger.debug(TAG + ".HomeAdapter", "customNotifyDataSetChanged", "in", null);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mActivityList.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View w;
            if (convertView == null) {
                w = inflateActivityItem(viewGroup.getContext(), position);
            } else {
                w = convertView;
            }

            // Clearing the background undoes the dark drag background set in onItemLongClick,
            // which would otherwise stay on a recycled row.
            w.setBackgroundResource(0);
            setHomeElementItem(getItem(position), w, position);
            return w;
        }

        public void setHomeElementItem(IHarmonyActivity activity, View convertView, int position) {

            ActivityViewHolder viewHolder = (ActivityViewHolder) convertView.getTag();
            viewHolder.activityName.setText(activity.getName());

            HarmonyActivityModel home_item = (HarmonyActivityModel) activity.getCustomObject();

            // a default custom image takes priority over the custom image URL
            int customResID = getDefaultCustomActivityIcon(activity.getCustomImageKey());
            // The icon is first reset to the type's default with no URL, so a recycled row never
            // keeps the previous row's picture. A bundled default custom icon then wins, and only
            // otherwise is the custom image URI loaded.
            viewHolder.activityIcon.setDefaultImageResId(Skin.getActivityImage(
                    activity.getType(), false));
            viewHolder.activityIcon.setImageUrl(null,
                            ImageDownloadManager.getInstance().getImageLoader());
            if (customResID != -1) {
                viewHolder.activityIcon.setDefaultImageResId(customResID);
                viewHolder.activityIcon.setImageUrl(null,
                            ImageDownloadManager.getInstance().getImageLoader());
            }else if(activity.getCustomImageKey() != null ){
                String imageUri = setupCustomKeyCheck(activity.getImageUri());
                viewHolder.activityIcon.setTag(Integer.valueOf(position));
                viewHolder.activityIcon.setImageUrl(imageUri,
                            ImageDownloadManager.getInstance().getImageLoader());
            }

            ActivitiesFragment frag = ActivitiesFragment.this;
            // The power-off button replaces the icon only for a started activity outside edit
            // mode, and not for an isHCActivity activity with no end rule. Its tag carries the
            // activity for onClick.
            if (activity.isActivityStarted()
                    && !(activity.isHCActivity() && !activity.isEndRuleDefined())
                    && frag != null && !frag.isEditMode()) {
                viewHolder.activityIcon.setVisibility(View.GONE);
                viewHolder.activityPowerOff.setVisibility(View.VISIBLE);
                viewHolder.activityPowerOff.setTag(activity);
            } else {
                viewHolder.activityIcon.setVisibility(View.VISIBLE);
                viewHolder.activityPowerOff.setVisibility(View.GONE);
            }

            if (frag != null && frag.isEditMode()) {
                viewHolder.editActivityLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.editActivityLayout.setVisibility(View.GONE);
            }
            viewHolder.activityPowerOff.setOnClickListener(frag);
        }

        public String setupCustomKeyCheck(String defaultCustomImage) {
            String[] customKeyArray = context.getResources().getStringArray(R.array.SETUP_CUSTOM_ACTIVITY_ICON);
            String custommFR;
            for (String customKey : customKeyArray) {
                if (defaultCustomImage.contains(customKey)) {
                    custommFR = defaultCustomImage.replace(".png", "_mobile@2x.png");
                    return custommFR;
                }
            }

            return defaultCustomImage;
        }
    }

    @Override
    public void OnEditComplete() {
        // Saves the whole current order through CustomizationDao with the range 0 to size minus
        // one, for example 0 to 3 for four activities, then stops listening for reorder drags.
        mEditMode = false;
        mHomeScreenHandler.onEditActivities(false);
        mFooterView.setVisibility(View.VISIBLE);
        setupEditButton.setVisibility(View.GONE);
        mListView.setFooterDividersEnabled(true);
        this.mHomeAdapter.customNotifyDataSetChanged();
        CustomizationDao.UpdateActivities(mActivityList, 0, (mActivityList.size() - 1));
        this.mListView.unRegisterReorder(this);
        if (isLaunchedFromTablet) {
            mInfotab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts share one try block: if the host does not implement the edit listener,
        // neither field is set; if only the reload cast fails, the edit listener remains set.
        try {
            mHomeScreenHandler = (OnEditHomeScreenListener) activity;
            mReloadCallback = (OnReloadControlListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onComplete(EventType event, AsyncEventMessage msg) {
        Logger.debug(TAG, "onComplete", "event=" + event, null);

        switch (event) {
            // Any activity state change redraws every row. Analytics are logged only when this app
            // started or stopped the activity, and both flags are cleared after every such event.
            case ActivityStart:
            case ActivityStop:
            case ActivityState:
                mHomeAdapter.customNotifyDataSetChanged();
                if (Session.mSelfActivityStart || Session.mSelfActivityStop) {
                    AnalyticsManager.genericLogEvent(getActivity().getString(R.string.FLURRY_Activity_State_Change));
                }
                Session.mSelfActivityStart = false;
                Session.mSelfActivityStop = false;
                break;

            case CheckFWStatus:
                Intent fwIntent = new Intent(getActivity(), FWUpdateByPCActivity.class);
                startActivity(fwIntent);
                break;
            // Reloads the list from the config, then redraws the rows.
            case BackendSync:
                addActivity();
                mActivityIconsMap.clear();
                mHomeAdapter.customNotifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReorder(int start, int end) {
        // Moves the item at start to end. For [A,B,C,D] with start 0 and end 2, removing A gives
        // [B,C,D] and inserting at 2 gives [B,C,A,D]. The break right after the add stops the
        // iterator before it could see the changed list. An out-of-range end leaves the order
        // alone but still redraws.
        if (end >= 0 && end < mActivityList.size()) {
            // reordering the array
            IHarmonyActivity item = this.mActivityList.get(start);
            Iterator<IHarmonyActivity> iterator = this.mActivityList.iterator();
            while (iterator.hasNext()) {
                IHarmonyActivity act = iterator.next();
                if (item.equals(act)) {
                    iterator.remove();
                    this.mActivityList.add(end, item);
                    break;
                }
            }

        }
        mActivityIconsMap.clear();
        this.mHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Power-off buttons stop an activity only outside edit mode. Tapping the footer enters
        // edit mode, and the setup button's work happens in its touch listener.
        if (view.getId() == R.id.ActivityPowerOffLayout) {
            if (!mEditMode) {
                onStopActivity((IHarmonyActivity) view.getTag());
                Session.mSelfActivityStop = true;
            }
        } else if (view.getId() == R.id.TITLE_MenuClose) {
            mListView.setVisibility(View.VISIBLE);
        } else if (view.getId() == mFooterView.getId()) {
            onEdit();
        } else if (view.getId() == setupEditButton.getId()) {
        }
    }

    public void onStopActivity(IHarmonyActivity activity) {
        IHub activeHub = mSession.getActiveHub();
        HubInfo hubInfo = activeHub.getHubInfo();

        // When the hub's major firmware version is above 3, it has no auth token and the activity
        // has critical devices, the stop and its activity are stored and login is requested.
        // onActivityResult replays the stop once login succeeds.
        if (hubInfo.getMajorFWVersion() > 3 && TextUtils.isEmpty(hubInfo.getAuthToken()) && activity.hasCriticalDevices()) {
            mActivityAction = ACTIVTY_STOP;
            mSelectedActivity = activity;
            showLoginDialog();
            return;
        }
        stopSelectedActivity(activity);
    }

    public void stopSelectedActivity(IHarmonyActivity activity) {
        Intent stopActivity = new Intent(getActivity(), StopHarmonyActivity.class);
        // Clears the selection before launching. Request code 9 goes through the host activity, so
        // its result does not reach this fragment.
        Session.mSelfActivityStop = true;
        mSelectedActivity = null;
        stopActivity.putExtra("key:ActivityID", activity.getId());
        stopActivity.putExtra("key:ActivityName", activity.getName());
        getActivity().startActivityForResult(stopActivity, 9);
    }

    public void startHarmonyActivity() {
        IHub activeHub = mSession.getActiveHub();
        HubInfo hubInfo = activeHub.getHubInfo();

        // Same gate as onStopActivity, but it relies on mSelectedActivity having been set by the
        // tap that led here.
        if (hubInfo.getMajorFWVersion() > 3 && TextUtils.isEmpty(hubInfo.getAuthToken()) && mSelectedActivity.hasCriticalDevices()) {
            showLoginDialog();
            mActivityAction = ACTIVTY_START;
            return;
        }
        launchSelectedActivity();
    }

    private void showLoginDialog() {
        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 64);
        dialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN, R.string.LOGIN_Btn);
        dialog.setMessageText(R.string.login_to_control_activity);
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                // Nothing to do on cancel
            }

            @Override
            public void onNeutralButtonPress() {

            }

            // Opens the login flow and records the choice, so that an OK result for 9876 replays
            // the stored action. Cancel leaves mActivityAction as it was.
            @Override
            public void onRightButtonPress() {
                mSession.showLogin(true);
                mLoginSelected = true;
            }
        });

        dialog.show();
    }

    /**
     * Returns true as soon as any activity other than id "-1" is a NotFixedActivity; an empty list
     * gives false.
     */
    private boolean hasNotFixedActivities() {
        for (IHarmonyActivity act : mActivityList) {
            if (!act.getId().equals("-1")) {
                if (act instanceof NotFixedActivity) {
                    return true;
                }
            }
        }

        return false;
    }
}
