/*
 * Builds and runs the gesture control screen inside a host ControlActivity. initGestureView
 * inflates the gesture layout into a container and chooses a cursor or keyboard target from the
 * current activity's powered devices. It then hands the gesture commands to a GestureRelativeView
 * and to a hint list backed by GestureAdapter. The hint list replaces the gesture pad in info or
 * edit mode, and onEdit, onEditComplete and dismissInfo switch between the two while hiding or
 * showing the activity's footer tabs. Edits are stored per hub and activity through
 * CustomizationDao. initGestureView has to run first, since the other methods use the views and
 * adapter it sets up.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.IEditable;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.FixIt;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.ui.SonosNowPlayingView;
import com.garnelix.harmonyhub.ui.adapter.GestureAdapter;
import com.garnelix.harmonyhub.widget.GestureRelativeView;

import java.util.ArrayList;

import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

public class ControlGestureView extends View implements IEditable {

    /**
     * Model numbers that, together with the GameConsole type, mark a device as a Wii in
     * isDeviceWiiType.
     */
    private static final String[] GAME_DEVICE_MODEL = {"wii", "wiiu", "Wii mini", "Wii U"};
    /**
     * Created with the activity and used in two ways: it supplies the gesture commands, and the
     * list click handler checks its cursor flag before allowing edits.
     */
    GestureInfo mGestureInfo;
    private View myGestView;
    private ViewGroup mContainer;

    private View mFooterView;
    private RelativeLayout mNowPlayingView;
    private View mGestureHintView;
    private GestureRelativeView gestureLayout;
    private View mOneFingerGestureList;
    private View mTwoFingerGestureList;

    private boolean mIsEditMode;
    /**
     * Set to true only in initGestureView, for a PCTV activity with keyboard capability when no
     * Wii is on. isCursorAvailable returns it.
     */
    private boolean mIsCursorAvailable = false;
    private boolean isEditable = false;
    private ListView mGestureList;
    private GestureAdapter mGestureAdapter;
    /**
     * The same list goes to the gesture pad and the adapter in initGestureView. A reset replaces
     * it with a freshly loaded list.
     */
    private ArrayList<GestureCommand> mActivityGestureCommands;
    private String mActivityId;
    private IHub mHub;
    private ImageView mHintButton = null;
    private SonosNowPlayingView sonosNowPlayingView = null;
    private ControlActivity mControlActivity;
    private IHarmonyActivity mCurrentActivity;

    /**
     * Only stores the host and builds GestureInfo. No views exist until initGestureView is called.
     */
    public ControlGestureView(ControlActivity controlActivity, boolean isEditable) {
        super(controlActivity);
        mControlActivity = controlActivity;
        mGestureInfo = new GestureInfo(controlActivity);
        this.isEditable = isEditable;
    }

    /**
     * Both checks must pass, and the type comparison ignores case. For example, type "GameConsole"
     * with model "Wii U" gives true, while type "DVD" gives false whatever the model.
     */
    private boolean isDeviceWiiType(IHEDevice heDevice) {
        return heDevice.getType().equalsIgnoreCase("GameConsole") && Utils.contains(GAME_DEVICE_MODEL, heDevice.getModelNumber(), true);
    }

    /**
     * The reset button is in the list footer. It is shown only when stored customizations exist,
     * and its click listener is set again on each call.
     */
    private void showGestureReset() {
        mFooterView.findViewById(R.id.gesture_reset).setVisibility(View.VISIBLE);
        ((Button) mFooterView.findViewById(R.id.gesture_reset)).setAllCaps(false);
        mFooterView.findViewById(R.id.gesture_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGestureResetDialog();
            }
        });
    }

    private void showGestureResetDialog() {
        // The left button confirms the reset. The right and neutral buttons do nothing, so the
        // dialog stays open until the left button is pressed.
        final HarmonyDialog harmonyDialog = new HarmonyDialog(mControlActivity, 128);
        harmonyDialog.setTitleText(R.string.RESETGEST_Title);
        ((HarmonyTextView) harmonyDialog.findViewById(R.id.title)).setAllCaps(false);
        harmonyDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                // Records the current activity in the Session's set of reset activities before the
                // stored gestures are deleted.
                String activityId = mHub.getCurrentActivity().getId();
                ((Session) mControlActivity.getApplication()).addToResetGestures(activityId);

                AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.GESTURES);

                harmonyDialog.dismiss();
                myGestView.findViewById(R.id.gesture_reset).setVisibility(View.GONE);
                String hubUid = ((Session) mControlActivity.getApplication()).getActiveHub().getHubUID();
                mActivityGestureCommands = null;
                // Deletes by mActivityId, which showInEdit re-reads. The commands are then
                // reloaded through a new GestureInfo, so the adapter shows the list that remains
                // after deletion.
                CustomizationDao.deleteCustomizedGestures(hubUid, mActivityId);
                mActivityGestureCommands = new GestureInfo(mControlActivity).getGestureCommands();
                mGestureAdapter.setGestureCommands(mActivityGestureCommands);
                mGestureAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onNeutralButtonPress() {
            }
        });

        harmonyDialog.show();
    }

    private void showInEdit() {
        // Read again so that the reset and item clicks use the hub's current activity, not the one
        // seen at init.
        mActivityId = mHub.getCurrentActivity().getId();

        mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.GONE);
        mGestureHintView.setVisibility(View.VISIBLE);
        mGestureList.setVisibility(View.VISIBLE);
        mGestureAdapter.notifyDataSetChanged();
        // Reset is offered only when this hub has stored customized gestures for the activity.
        if (CustomizationDao.hasCustomizedGestures(((Session) mControlActivity.getApplication()).getActiveHub().getHubUID(), mActivityId)) {
            showGestureReset();
        }
    }

    public boolean checkSonosParticipation() {
        return mControlActivity.checkSpeakerParticipation();
    }

    /**
     * Returns true only when it leaves edit mode. After onInfo alone, mIsEditMode is still false,
     * so this returns false and the hint list stays visible.
     */
    public boolean dismissInfo() {
        if (mIsEditMode) {
            mIsEditMode = false;
            mGestureAdapter.setEditMode(false);
            mGestureHintView.setVisibility(View.GONE);
            mGestureList.setVisibility(View.GONE);
            mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.VISIBLE);
            mControlActivity.findViewById(R.id.footer_tabs).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Runs only when speakers take part. It clears the old now-playing content, builds a new
     * SonosNowPlayingView keyed by the activity's favorite capability, and fills it with the
     * metadata cached for that key.
     */
    public void enableMetaViewInfo() {
        if (mControlActivity.checkSpeakerParticipation()) {
            mNowPlayingView = (RelativeLayout) myGestView.findViewById(R.id.nowPlayingInfoview);
            mNowPlayingView.removeAllViews();
            sonosNowPlayingView = new SonosNowPlayingView(getContext());
            mCurrentActivity = mHub.getCurrentActivity();
            if (mCurrentActivity != null) {
                sonosNowPlayingView.setSonosDeviceID(mCurrentActivity.getCapabilityDetails("capability_favorite"));
            }
            updateSonosNowPlayingView(mControlActivity.getMetaDataHandler().getMetaData(mCurrentActivity.getCapabilityDetails("capability_favorite")));
            sonosNowPlayingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Attaches the new view to the cleared nowPlayingInfoview container.
            sonosNowPlayingView.setParent(mNowPlayingView);
            mNowPlayingView.setVisibility(VISIBLE);
        }
    }

    public SonosManager.SonosCommandStatus fireGroupMute(boolean smute) {
        return mControlActivity.fireGroupMute(smute);
    }

    public SonosManager.SonosCommandStatus fireGroupVolume(String vol) {
        return mControlActivity.fireGroupVolume(vol);
    }

    /**
     * Reports a fixed resource id, whatever id is assigned through setId.
     */
    @Override
    public int getId() {
        return R.id.CTRL_GestureParent;
    }

    /**
     * contentId names the container in the host activity. inflate with a non-null root attaches
     * the layout to it and returns that root, and lookups below go through it.
     */
    public void initGestureView(final int contentId) {
        mHub = ((Session) mControlActivity.getApplication()).getActiveHub();
        IHarmonyActivity currentActivity = mHub.getCurrentActivity();
        mActivityId = currentActivity.getId();
        mContainer = (ViewGroup) mControlActivity.findViewById(contentId);
        LayoutInflater inflater = LayoutInflater.from(mControlActivity);
        myGestView = inflater.inflate(R.layout.control_gesture, mContainer);

        gestureLayout = (GestureRelativeView) myGestView.findViewById(R.id.CTRL_GestureLayout);

        ImageView gestureICon = (ImageView) myGestView.findViewById(R.id.GestureIcon_img);
        TextView gestureName = (TextView) myGestView.findViewById(R.id.GestureCmd_txt);
        // Must come after inflation and after mHub is set, because it searches myGestView and
        // reads the hub's activity.
        enableMetaViewInfo();
        boolean isWiiDeviceAvailable = false;
        String gameConsole = null;
        mCurrentActivity = mHub.getCurrentActivity();
        if (mCurrentActivity != null) {
            // Scans the devices reported as powered "On" and stops at the first Wii. That Wii's id
            // becomes the target passed to the gesture pad.
            for (FixIt fixItState : mCurrentActivity.getSelfHelpState()) {
                if (fixItState.getPowerValue() != null && fixItState.getPowerValue().equals("On")) {
                    String deviceId = fixItState.getDeviceID();
                    IHEDevice heDevice = mHub.getConfigManager().getHEDeviceFromId(deviceId);
                    if (isDeviceWiiType(heDevice)) {
                        isWiiDeviceAvailable = true;
                        gameConsole = heDevice.getId();
                        break;
                    }
                }
            }
            // This check does not depend on the loop item. It runs once, only when no Wii device
            // was found, and sets the keyboard target as gameConsole.
            if (!isWiiDeviceAvailable && mCurrentActivity.getType().equals(IHarmonyActivity.ActivityType.PCTV) && mCurrentActivity.hasCapability("capability_keyboard")) {
                gameConsole = mCurrentActivity.getCapabilityDetails("capability_keyboard");
                // The keyboard target is treated as a cursor device, which isCursorAvailable
                // reports.
                mIsCursorAvailable = true;
            }
            // Commands load only when a current activity exists. Otherwise null goes to the
            // gesture pad and the adapter.
            mActivityGestureCommands = mGestureInfo.getGestureCommands();
        }
        gestureLayout.initGestureView(this, mHub, gestureICon, gestureName, mActivityGestureCommands, isWiiDeviceAvailable, gameConsole);

        mGestureHintView = myGestView.findViewById(R.id.GSTHNT_GestureTab);
        mOneFingerGestureList = myGestView.findViewById(R.id.GSTHNT_OneFingBtn);
        mTwoFingerGestureList = myGestView.findViewById(R.id.GSTHNT_TwoFingBtn);
        mGestureList = (ListView) myGestView.findViewById(R.id.GSTHNT_GestureList);
        LayoutInflater layoutInflater = (LayoutInflater) mControlActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added before setAdapter. On ListView before API 19,
        // footers must be added before the adapter is set.
        mFooterView = layoutInflater.inflate(R.layout.gesture_footer, null, false);
        mFooterView.findViewById(R.id.gesture_reset).setVisibility(View.GONE);
        mGestureList.addFooterView(mFooterView);
        mGestureAdapter = new GestureAdapter(R.layout.gesture_hints_items, mGestureInfo, mControlActivity);
        mGestureList.setAdapter(mGestureAdapter);
        mGestureAdapter.setGestureCommands(mActivityGestureCommands);

        // The two tabs switch the adapter between one-finger and two-finger hints and highlight
        // the chosen tab in green.
        mOneFingerGestureList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTwoFingerGestureList.setBackgroundColor(getResources().getColor(R.color.menu_color));
                mOneFingerGestureList.setBackgroundColor(getResources().getColor(R.color.device_text_green));
                mGestureAdapter.isTwoFingerHint(false);
                mGestureAdapter.notifyDataSetChanged();
            }
        });

        mTwoFingerGestureList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOneFingerGestureList.setBackgroundColor(getResources().getColor(R.color.menu_color));
                mTwoFingerGestureList.setBackgroundColor(getResources().getColor(R.color.device_text_green));
                mGestureAdapter.isTwoFingerHint(true);
                mGestureAdapter.notifyDataSetChanged();
            }
        });

        mGestureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing is allowed only in edit mode and when GestureInfo reports no cursor. The
                // row position indexes mActivityGestureCommands directly.
                if (mIsEditMode && !mGestureInfo.isCursorAvailable()) {
                    mGestureAdapter.setSelectedPos(position);
                    Intent intent = new Intent(mControlActivity, SelectCmdTypeActivity.class);
                    intent.putExtra("activityID", mActivityId);
                    intent.putExtra("gestureName", mActivityGestureCommands.get(position).getGestureName());
                    intent.putExtra("source", "gesture");
                    // Request code 150. updateGesture passes the returned Intent to the adapter.
                    mControlActivity.startActivityForResult(intent, 150);
                }
            }
        });

        // The hint button is shown and wired only for editable screens, and it forwards taps to
        // the host's onInfoClicked.
        if (isEditable) {
            mHintButton = (ImageView) myGestView.findViewById(R.id.GestureHint);
            mHintButton.setVisibility(View.VISIBLE);
            mHintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControlActivity.onInfoClicked();
                }
            });
        }
    }

    public boolean isCursorAvailable() {
        return mIsCursorAvailable;
    }

    @Override
    public boolean onEdit() {
        // Sets the edit flag on both the view and the adapter before showInEdit reveals the list.
        mIsEditMode = true;
        mGestureAdapter.setEditMode(true);
        showInEdit();
        // The footer tabs are hidden while editing and shown again in onEditComplete or
        // dismissInfo. The calls must stay paired.
        mControlActivity.findViewById(R.id.footer_tabs).setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onEditComplete() {
        mGestureList.setVisibility(GONE);
        mGestureHintView.setVisibility(GONE);
        mIsEditMode = false;
        mGestureAdapter.setEditMode(false);
        mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.VISIBLE);
        CustomizationDao.insertCustomizedGestures(mHub.getHubUID(), mCurrentActivity, mActivityGestureCommands);
        AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.GESTURES);
        mFooterView.findViewById(R.id.gesture_reset).setVisibility(View.GONE);
        mControlActivity.findViewById(R.id.footer_tabs).setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Shows the hints without setting edit mode, so list taps do nothing and dismissInfo will not
     * close it.
     */
    public void onInfo() {
        mGestureHintView.setVisibility(VISIBLE);
        mGestureList.setVisibility(VISIBLE);
        mContainer.findViewById(R.id.CTRL_GestureLayout).setVisibility(View.GONE);
        mGestureAdapter.notifyDataSetChanged();
    }

    /**
     * Clears any cursor state on the pad first, then returns whatever dismissInfo returns.
     */
    public boolean resetView() {
        if (gestureLayout != null) {
            gestureLayout.resetCursor();
        }
        return dismissInfo();
    }

    public void startProgressBar() {
        mControlActivity.startProgressBarforSeq();
    }

    public void stopHoldAction() {
        gestureLayout.stopHoldAction();
    }

    public void updateGesture(Intent data) {
        mGestureAdapter.updateGesture(data);
    }

    /**
     * Does nothing until enableMetaViewInfo has created the now-playing view.
     */
    public void updateSonosNowPlayingView(MetaData metaData) {
        if (sonosNowPlayingView != null) {
            sonosNowPlayingView.setMetaData(metaData);
        }
    }
}
