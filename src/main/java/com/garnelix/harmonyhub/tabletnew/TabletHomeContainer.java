/*
 * Hosts the tablet home screen as three side-by-side panels: an activities list on the left, a
 * controls fragment in the center and a device list on the right. The panel widths are computed
 * once in onCreate from display metrics and dimension resources. Expanding the left or right panel
 * slides the center and right containers horizontally, and isExpanded reads those translations
 * back. Edit modes push placeholder EmptyFragments over the panels not being edited and record
 * each in mEmptyFragment; onSaveControls pops one back-stack entry per record before finishing the
 * mode. SDK events registered in onCreate arrive in onComplete and onError, where metadata events
 * are debounced into one UI refresh and activity changes trigger or defer a controls reload.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.sonos.SonosManager.SonosCommandStatus;
import com.garnelix.harmonyhub.ui.BaseHomeActivity;
import com.garnelix.harmonyhub.ui.IPPairingActivity;
import com.garnelix.harmonyhub.ui.IPToIRActivity;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.MetaDataHandler;
import com.garnelix.harmonyhub.ui.bluetooth.BluetoothConnectingActivity;
import com.garnelix.harmonyhub.ui.controls.LightScenesControl;
import com.garnelix.harmonyhub.ui.controls.TabletLightScenesControl;
import com.garnelix.harmonyhub.ui.fragment.ActivitiesFragment;
import com.garnelix.harmonyhub.ui.fragment.ControlFavoriteView;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;
import com.garnelix.harmonyhub.ui.fragment.EmptyFragment;
import com.garnelix.harmonyhub.ui.fragment.GestureHintFragment;
import com.garnelix.harmonyhub.ui.fragment.OnEditHomeScreenListener;
import com.garnelix.harmonyhub.ui.fragment.OnReloadControlListener;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.OnEditReceiver;
import com.garnelix.harmonyhub.widget.TabSelectionTextView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

/**
 * Implements the expand, reload, tablet-home and edit-screen callbacks that its panel fragments
 * call into. The shared field controls holds the center ControlsFragment, and most methods cast
 * it, so they depend on onCreate having created it.
 */
public class TabletHomeContainer extends BaseHomeActivity implements
        OnExpandObserver, OnReloadControlListener, ITabletHomeActivity,
        OnEditHomeScreenListener {

    /**
     * Values 1 to 6 are the edit keys that MenuActivity returns in the EDIT extra and that onEdit
     * and onSaveControls switch on. KEY_MENU, KEY_START_ACTIVITY and KEY_STOP_ACTIVITY are request
     * codes checked in onActivityResult.
     */
    public static final int KEY_EDIT_FAV = 2;
    public static final int KEY_EDIT_GESTURE = 3;
    public static final int KEY_EDIT_CONTROL = 1;
    public static final int KEY_EDIT_ACTIVITIES = 4;
    public static final int KEY_EDIT_DEVICES = 5;
    public static final int KEY_EDIT_SCENES = 6;
    public static final int KEY_MENU = 7;
    public static final int KEY_START_ACTIVITY = 10;
    public static final int KEY_STOP_ACTIVITY = 9;

    /**
     * Panel ids handed to IAnimationListener.onAnimationEnd when the left or right expansion
     * animation finishes.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 3;

    private static final String TAG = TabletHomeContainer.class
            .getSimpleName();
    /**
     * Re-read from the controls fragment each time GetMetaData or SequenceFinished completes, and
     * returned by getSonosMetaDataHandler; null until the first such event.
     */
    protected MetaDataHandler sonosDataHandler;
    private HomeContainerView mHomeContainerView;
    private FrameLayout mLeftContainer;
    private FrameLayout mRightContainer;
    private FrameLayout mCenterContainer;
    private TitleBar mTitleBar;
    private TabSelectionTextView mActivitiesTab, mDevicesTab;
    private View mRightLine;
    private FragmentManager mFragmentMgr;
    /**
     * Pixel widths computed once in onCreate. The right panel reuses the left width, and
     * mCollapsedWidth is how much of the left panel stays visible when the right panel is
     * expanded.
     */
    private int mLeftFragmentWidth, mCenterFragmentWidth, mRightFragmentWidth,
            mCollapsedWidth;
    private TabletActivitiesFragment mActivitiesFragment;
    private DeviceFragment mDevicesFragment;
    /**
     * mIsInEditMode is true from onEdit or openGestureHints until onSaveControls. mCurrentEditMode
     * holds the KEY_EDIT_* value that onSaveControls switches on, and it is reset to -1
     * afterwards.
     */
    private boolean mIsInEditMode;
    private int mCurrentEditMode;
    /**
     * Panel names of the placeholder fragments pushed onto the back stack during edit mode. Only
     * the count matters: onSaveControls pops one entry per element and then clears the list.
     */
    private ArrayList<String> mEmptyFragment = new ArrayList();
    /**
     * Equal to the panel divider width; setCenterMargin applies it as both side margins of a
     * center fragment's view.
     */
    private int mCenterFragmentMargin;
    /**
     * Active hub's name, set in onCreate only when at least one hub is stored. When non-null, it
     * replaces the activity name as the controls title.
     */
    private String mHubName;
    /**
     * True from onCreate or onResume until onPause. It decides whether an activity change reloads
     * the controls at once or defers the reload through needControlsReload.
     */
    private boolean mIsActivityVisible;
    private HarmonyDialog sonosdialog;
    /**
     * Center ControlsFragment created in onCreate. It is kept for the activity's lifetime;
     * reloadCenterFragment re-attaches it rather than creating a new one.
     */
    private Fragment controls;
    private HarmonyDialog harmonyDialog = null;
    /**
     * Passed to IPToIRActivity as the activitymode extra; onReloadControls sets it back to true
     * through setCommandMode.
     */
    private boolean isActivityMode = true;
    /**
     * Attached to the title bar's left layout in onCreate. The tag set through setLeftCommandTag
     * chooses between opening the menu and leaving edit mode, matching the MENU and EDIT cases of
     * onLeftCommandClick.
     */
    View.OnClickListener onLeftIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case Action.MENU:
                    // The zone presenter is stored in the session before the menu opens, so it
                    // stays available after this call; onDestroy clears it.
                    mSession.setZoneInfoPersenter(getZoneInfoPresenter());
                    final Intent intent = new Intent(TabletHomeContainer.this,
                            MenuActivity.class);
                    // MenuActivity receives the left panel width and reports its choice back
                    // through onActivityResult under request code KEY_MENU.
                    intent.putExtra("width", mLeftFragmentWidth);
                    startActivityForResult(intent, KEY_MENU);
                    break;
                case Action.EDIT:

                    onSaveControls();
                    break;
            }
        }
    };
    /**
     * Shared by the favourite-failure and login-failure dialogs. It is created on first use and
     * reconfigured on each later use, so both kinds of error go through one dialog instance.
     */
    private HarmonyDialog harmonyErrorDialog = null;
    /**
     * Set when an activity start, stop or backend sync arrives while the screen is not visible or
     * the controls fragment is missing. onResume clears it and reloads once.
     */
    private boolean needControlsReload = false;
    /**
     * Created with the activity on its thread; used only to debounce metadata refreshes through
     * mUIUpdateRunnable.
     */
    private Handler mHandler = new Handler();
    private UIUpdateRunnable mUIUpdateRunnable = new UIUpdateRunnable();

    /**
     * Reads the title from the fragment's arguments, so every fragment passed here must carry an
     * argument bundle. For the controls fragment, the current activity's name takes over, and a
     * known hub name overrides both. Any other fragment keeps the title from its arguments.
     */
    private void updateTitle(final Fragment currentFragment) {

        String title = currentFragment.getArguments().getString("title", null);
        if (currentFragment.equals(controls))
            if (mSession.getActiveHub().getCurrentActivity() != null)
                title = mSession.getActiveHub().getCurrentActivity().getName();

        // Example: with mHubName set, the controls title is the hub name whatever activity runs.
        // With mHubName null, the activity name is pushed through updateTitle(String) and then set
        // once more below.
        if (null != mHubName && currentFragment.equals(controls)) {
            title = mHubName;
        } else if (currentFragment.equals(controls)) {
            if (mSession.getActiveHub().getCurrentActivity() != null)
                updateTitle(mSession.getActiveHub().getCurrentActivity()
                        .getName());
        }
        if (mTitleBar != null) {
            mTitleBar.updateTitle(title);
        }
    }

    /**
     * The hub name wins whenever it is known. getTitleBar is called only for its null check, which
     * also re-applies the fill-parent title bar layout; the title itself goes to the cached
     * mTitleBar.
     */
    private void updateTitle(String title) {
        title = (null != mHubName) ? mHubName : title;
        if (getTitleBar() != null) {
            mTitleBar.updateTitle(title);
        }
    }

    /**
     * Acts only when the center fragment is a ControlsFragment whose checkSpeakerParticipation
     * returns true; otherwise no group control is added.
     */
    private void addSonosControl() {
        if (controls instanceof ControlsFragment) {
            ControlsFragment controlsFrag = (ControlsFragment) controls;
            if (controlsFrag.checkSpeakerParticipation()) {
                controlsFrag.addSonosGroupControl();
            }
        }
    }

    /**
     * Adds the zone control only when the current activity is a multi-zone HarmonyActivity. It is
     * called both on entering and on leaving edit mode.
     */
    private void addZoneControl() {
        if (controls instanceof ControlsFragment) {
            IHarmonyActivity currentActivity = getCurrentActivity();
            if (currentActivity instanceof HarmonyActivity
                    && ((HarmonyActivity) currentActivity).isMultiZone()) {
                ((ControlsFragment) controls).addZoneControl();
            }
        }
    }

    /**
     * Handles CommandFired results from both onComplete and onError. The device id comes from the
     * JSON in the key:BTResponseString info entry and stays empty when that field is absent or the
     * text fails to parse. HTTP 401 or 403 opens IP pairing for the device. Code 593 records a
     * failure and opens the IP-to-IR screen when the hub's shouldShowIPToIRScreen agrees. Any
     * other code resets the device's failure counter.
     */
    private void checkIPCommandError(boolean isError, AsyncEventMessage status) {
        Logger.debug(TAG, "checkIPCommandError", "status = ", null);
        if (status.getInfo() != null && status.getInfo().containsKey("key:BTResponseString")
                && status.getInfo().get("key:BTResponseString") != null) {
            String response = status.getInfo().get("key:BTResponseString").toString();
            String deviceId = "";
            try {
                // A parse failure is only logged, and processing continues with the empty device
                // id.
                JsonObject json = new JsonObject(response);
                if (json.has("deviceId") && json.optString("deviceId") != null) {
                    deviceId = json.optString("deviceId");
                }
            } catch (JsonException e) {
                Logger.debug(TAG, "checkIPCommandError", e.getMessage());
            }
            if (status.getErrCode() != null
                    && (status.getErrCode().equalsIgnoreCase("403")
                    || status.getErrCode().equalsIgnoreCase("401"))) {
                Intent intent = new Intent(this, IPPairingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
            } else if (status.getErrCode() != null
                    && status.getErrCode().equalsIgnoreCase("593")) {
                mSession.getActiveHub().addIpCommandsFailedDevices(deviceId);
                if (mSession.getActiveHub().shouldShowIPToIRScreen(deviceId)) {
                    showIPToIRScreen(deviceId);
                }
            } else {
                mSession.getActiveHub().resetFailedCmdsCounter(deviceId);
            }
            // Returns after any usable response, so the invalid-status log below is written only
            // when the info map or its response entry is missing.
            return;
        }
        Logger.debug(TAG, "checkIPCommandError", "Invalid AsyncEventMessage status:", null);
    }

    /**
     * Closes the non-fixed-activity warning, if it was ever created, whenever an activity starts,
     * stops or syncs, or a start or stop result arrives.
     */
    private void dismissWarningDialog() {
        if (harmonyDialog != null) {
            harmonyDialog.cancel();
        }
    }

    private void removeControlGridView() {
        if (controls instanceof ControlsFragment) {
            ControlsFragment controlsFrag = (ControlsFragment) controls;
            if (controlsFrag.checkSpeakerParticipation()) {
                controlsFrag.removeCustomGridView();
            }
        }
    }

    /**
     * Defers the margin change until the container's next global layout, when the fragment's view
     * exists. The listener removes itself first so it runs only once. The view's existing layout
     * params object is changed in place.
     */
    private void setCenterMargin(final FrameLayout container,
                                 final android.app.Fragment fragment) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Log.i(TAG, "center container after layout: " + fragment.getView());
                        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment
                                .getView().getLayoutParams();
                        params.leftMargin = mCenterFragmentMargin;
                        params.rightMargin = mCenterFragmentMargin;
                    }
                });
    }

    /**
     * Shows at most one error dialog, based on the stored metadata of the speaker device in the
     * controls fragment. Each early return covers a missing piece: no speaker participation, no
     * device id, or no metadata. Error code 4 selects the favourites dialog and codes 6, 8 and 10
     * the login dialog; any other code shows nothing.
     */
    private void showChannelInvalidMsg() {
        if (!((ITabletRequestListener) controls).checkSpeakerParticipation()) {
            return;
        }
        SonosManager sonosManager = SonosManager.getInstance();
        String sonosDeviceId = ((ControlsFragment) controls).getSonosDeviceId();
        if (sonosDeviceId == null) {
            return;
        }
        MetaData metaData = sonosManager.getMetaDataHandler().getMetaData(sonosDeviceId);
        if (metaData == null) {
            return;
        }
        int errorCode = metaData.getErrorCode();
        if (errorCode == 4) {
            showFavouriteFailDialog(metaData);
        } else if (errorCode == 6 || errorCode == 8 || errorCode == 10) {
            showLoginFailDialog(metaData);
        }
    }

    /**
     * Cancel closes the dialog. The right button switches the controls to section 1 and refreshes
     * favourites, but only if controls is a visible ControlsFragment.
     */
    private void showFavouriteFailDialog(MetaData metaData) {
        if (harmonyErrorDialog == null) {
            harmonyErrorDialog = new HarmonyDialog(this);
        }
        harmonyErrorDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN,
                R.string.Sonos_refreshfav);
        harmonyErrorDialog.setTitleText(R.string.heos_invalid_channel_id);
        harmonyErrorDialog.setMessageText(R.string.heos_refresh_favorites);
        harmonyErrorDialog.setTitleBold();
        harmonyErrorDialog.makeCapsForButton();
        if (!harmonyErrorDialog.isShowing()) {
            harmonyErrorDialog.show();
        }
        // Resetting the code to -1 keeps the same error from reopening the dialog on the next
        // metadata event.
        metaData.setErrorCode(-1);
        // The listener is replaced on every call, so the buttons act for the latest configuration
        // of the shared dialog.
        harmonyErrorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                harmonyErrorDialog.cancel();
            }

            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
                if (controls instanceof ControlsFragment && controls.isVisible()) {
                    ((ControlsFragment) controls).setVisibleSection(1);
                    ((ControlsFragment) controls).refreshFavouriteList();
                }
            }
        });
    }

    /**
     * If an IPToIRActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
     * above it instead of stacking another copy on top.
     */
    private void showIPToIRScreen(String deviceId) {
        Intent intent = new Intent(this, IPToIRActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("activitymode", isActivityMode);
        startActivity(intent);
    }

    /**
     * Uses the same shared dialog as showFavouriteFailDialog. Here the right button opens the
     * favourite view's login for the metadata's device, so metaData is captured as final for the
     * listener.
     */
    private void showLoginFailDialog(final MetaData metaData) {
        if (harmonyErrorDialog == null) {
            harmonyErrorDialog = new HarmonyDialog(this);
        }
        harmonyErrorDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN,
                R.string.LOGIN_Btn);
        harmonyErrorDialog.setTitleText(R.string.heos_login_failed);
        harmonyErrorDialog.setMessageText(R.string.heos_login_error);
        harmonyErrorDialog.setTitleBold();
        harmonyErrorDialog.makeCapsForButton();
        if (!harmonyErrorDialog.isShowing()) {
            harmonyErrorDialog.show();
        }
        metaData.setErrorCode(-1);
        harmonyErrorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                harmonyErrorDialog.cancel();
            }

            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
                if (controls instanceof ControlsFragment && controls.isVisible()) {
                    ((ControlsFragment) controls).setVisibleSection(1);
                    ControlFavoriteView favoriteView = ((ControlsFragment) controls)
                            .getControlFavoriteView();
                    if (favoriteView != null) {
                        favoriteView.showHeosLogin(TabletHomeContainer.this, mHub,
                                metaData.getDeviceID());
                    }
                }
            }
        });
    }

    /**
     * The flag check lets callers pass an extras value straight through. The dialog is created
     * once and reused for later warnings.
     */
    private void showNonFixActivityWarning(boolean shouldShow) {
        if (!shouldShow) {
            return;
        }
        if (harmonyDialog == null) {
            harmonyDialog = new HarmonyDialog(this, 96);
        }
        harmonyDialog.setMessageText(R.string.non_fixed_activity_warning);
        harmonyDialog.show();
    }

    /* Coalesces rapid Sonos events into a single UI refresh. */
    private void updateSonosUI() {
        // Example: events at 0, 300 and 600 ms each cancel the pending post. The runnable then
        // runs once, at about 1600 ms, with whatever event and status were stored last.
        mHandler.removeCallbacks(mUIUpdateRunnable);
        mHandler.postDelayed(mUIUpdateRunnable, 1000L);
    }

    /**
     * Adds rather than replaces, so earlier center fragments remain underneath. Back-stack entries
     * are named center so that replaceCenterFragment can pop them. commitAllowingStateLoss lets
     * this run even after the activity state was saved, and then the change is not kept in the
     * saved state.
     */
    public void addCenterFragment(final Fragment fragment,
                                  boolean addToBackStack, final String tag) {

        final FragmentTransaction fragmentTransaction = mFragmentMgr
                .beginTransaction();
        // If add throws, the same transaction first removes the fragment and then adds it again.
        try {
            fragmentTransaction.add(mCenterContainer.getId(), fragment, tag);
        } catch (Exception e) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.add(mCenterContainer.getId(), fragment, tag);
        }
        // The containers are children of a LinearLayout, hence the cast. The width is set before
        // commit, and updateTitle reads the fragment's arguments.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCenterContainer
                .getLayoutParams();
        params.width = mCenterFragmentWidth;

        mCenterContainer.setLayoutParams(params);
        updateTitle(fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack("center");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Unlike the center panel, back-stack entries here are unnamed, and plain commit is used,
     * which throws if called after the activity state has been saved.
     */
    public void addLeftFragment(final Fragment fragment,
                                boolean addToBackStack, final String tag) {

        final FragmentTransaction fragmentTransaction = mFragmentMgr
                .beginTransaction();
        // Reordering lets the fragment manager optimise the operations of this transaction
        // together with neighbouring ones.
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.add(getmLeftContainer().getId(), fragment, tag);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getmLeftContainer()
                .getLayoutParams();
        params.width = mLeftFragmentWidth;
        getmLeftContainer().setLayoutParams(params);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    /**
     * Sizes the right container to the left panel width before committing, with unnamed back-stack
     * entries as on the left.
     */
    public void addRightFragment(final Fragment fragment,
                                 boolean addToBackStack, final String tag) {

        final FragmentTransaction fragmentTransaction = mFragmentMgr
                .beginTransaction();
        fragmentTransaction.add(getmRightContainer().getId(), fragment, tag);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getmRightContainer()
                .getLayoutParams();
        params.width = mRightFragmentWidth;
        getmRightContainer().setLayoutParams(params);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    /**
     * Shows the left panel fully by animating the center container, right container and separator
     * back to translation 0 over 300 ms. Only the center animator reports LEFT to the listener.
     */
    public void animateLeftFragment(final IAnimationListener listener) {
        removeAddFooterViewOnLeftExpand();
        Logger.info(TAG, "onLeftExpand", "expanding Left");

        final ViewPropertyAnimator translateRight = getmRightContainer()
                .animate();
        translateRight.setDuration(300);
        translateRight.translationX(0);

        final ViewPropertyAnimator mRightMdl = mRightLine.animate();
        mRightMdl.setDuration(300);
        mRightMdl.translationX(0);

        final ViewPropertyAnimator translateCenter = mCenterContainer
                .animate();
        translateCenter.setDuration(300);
        translateCenter.translationX(0);
        translateCenter.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (null != listener) {
                    listener.onAnimationEnd(LEFT);
                }
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Slides the center container, right container and separator left by mCollapsedWidth minus the
     * left container's right edge. Example: a left panel ending at 400 px with an 80 px collapsed
     * width gives -320 px, leaving an 80 px strip of the left panel visible. The right container
     * and separator animators each carry a listener that reports RIGHT.
     */
    public void animateRightFragment(final IAnimationListener listener) {
        removeAddFooterViewOnRightExpand();
        Logger.info(TAG, "onRightExpand", "expanding Right");
        // An open gesture editor in the left panel is closed first by popping the back stack.
        if (null != getSupportFragmentManager().findFragmentByTag(
                "Gesture_Fragment"))

        {
            getSupportFragmentManager().popBackStack();
        }
        final ViewPropertyAnimator translateCenter = mCenterContainer
                .animate();
        translateCenter.setDuration(300);
        translateCenter.translationX(mCollapsedWidth
                - getmLeftContainer().getRight());
        Logger.info(TAG, "onRightExpand", "expanding right");
        final ViewPropertyAnimator translateRight = getmRightContainer()
                .animate();
        translateRight.setDuration(300);
        translateRight.translationX(mCollapsedWidth
                - getmLeftContainer().getRight());
        translateRight.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != listener) {
                    listener.onAnimationEnd(RIGHT);
                }
                super.onAnimationEnd(animation);
            }
        });

        final ViewPropertyAnimator mRightMdl = mRightLine.animate();
        mRightMdl.setDuration(300);
        mRightMdl.translationX(mCollapsedWidth
                - getmLeftContainer().getRight());
        mRightMdl.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != listener) {
                    listener.onAnimationEnd(RIGHT);
                }
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Center panel width, as computed in onCreate, for fragments laid out in the center.
     */
    @Override
    public int getCenterWidth() {
        return mCenterFragmentWidth;
    }

    /**
     * Post-processes the base class's command. Without a device id, the command is returned
     * unchanged. In a multi-zone activity, a volume command for a zone device is swapped for the
     * master zone's volume command. Otherwise, a volume key with a participating speaker device
     * goes through SonosManager's group volume, which either re-targets the command or updates the
     * progress bars and returns null.
     */
    @Override
    public ICommand getCommand(final String commandID,
                               final boolean isVolumeKey) {
        ICommand command = super.getCommand(commandID, isVolumeKey);
        String deviceID = null;
        try {
            // Only the Command implementation exposes its device, and reading it can throw
            // JsonException; that is logged and treated as having no device.
            if (command instanceof Command) {
                deviceID = ((Command) command).getCommandDevice();
            }
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.debug(TAG, "getCommand", e.getMessage());
        }
        if (deviceID == null) {
            return command;
        }

        IHarmonyActivity currentActivity = getCurrentActivity();
        if (currentActivity instanceof HarmonyActivity
                && ((HarmonyActivity) currentActivity).isMultiZone()
                && ZoneInfoViewModel.isVolumeCommandId(commandID)) {

            // A missing presenter, or a device id the presenter does not recognise as a zone
            // device, keeps the original command.
            ZoneInfoPresenter presenter = getZoneInfoPresenter();
            if (presenter == null || !presenter.isZoneDeviceId(deviceID)) {
                return command;
            }

            command = presenter.getMasterZoneVolumeCommand(commandID);

        } else if (isVolumeKey) {

            if (null != controls && controls instanceof ControlsFragment
                    && ((ControlsFragment) controls)
                    .checkSpeakerParticipation()
                    && !(SonosManager.getInstance().isSonosVolumeControlRole())) {

                ControlsFragment controlsFrag = (ControlsFragment) controls;
                DeviceControlsFragment deviceFragment = (DeviceControlsFragment) getSupportFragmentManager()
                        .findFragmentByTag("he_device_ctrl");
                // Master volume mode applies when the fragment tagged he_device_ctrl is added and
                // reports device mode.
                boolean isMasterVolumeMode = deviceFragment != null
                        && deviceFragment.isAdded()
                        && deviceFragment.isDeviceMode();

                SonosCommandStatus status = SonosManager.getInstance()
                        .doGroupVolume(controlsFrag.getSonosDeviceId(),
                                commandID, isMasterVolumeMode);

                // A null status leaves the original command to be returned at the end. Status code
                // 1 re-targets the command to the coordinator of the activity's group and returns
                // it. Any other code updates the group volume progress on the controls and device
                // fragments and returns null.
                if (status != null) {
                    if (status.getStatusCode() == 1) {
                        ((Command) command).setDeviceID(SonosManager
                                .getInstance().getCoordInActivityGroup());
                        return command;
                    }
                    if (status.getStatusCode() == 1) {
                        return null;
                    }

                    controlsFrag.updateGroupVolumeProgress(status
                            .getMetaData().getGroupVolume());

                    if (deviceFragment != null && deviceFragment.isAdded())
                        deviceFragment.updateGroupVolumeProgress(status
                                .getMetaData().getGroupVolume());
                    return null;
                }
            }
        }
        return command;
    }

    /**
     * Returns null when there is no session or no active hub, so callers can rely on instanceof
     * checks without a separate null test.
     */
    public IHarmonyActivity getCurrentActivity() {

        if (mSession != null && mSession.getActiveHub() != null) {
            return mSession.getActiveHub().getCurrentActivity();
        }

        return null;
    }

    /**
     * ViewModels obtained through the default factory get an empty set of creation extras from
     * this activity.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public MetaDataHandler getSonosMetaDataHandler() {
        return sonosDataHandler;
    }

    /**
     * Prefers the platform's status_bar_height dimension. If that resource id is not found, it
     * falls back to the top edge of the window's visible display frame.
     */
    @Override
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            result = rectangle.top;
        }
        return result;
    }

    /**
     * Re-applies the fill-parent title bar layout on every call before looking the view up, so
     * every null check through this method has that side effect too.
     */
    @Override
    public TitleBar getTitleBar() {
        setCustomTitleBarFillParent();
        return (TitleBar) findViewById(R.id.title_bar);
    }

    /**
     * Returns null unless the center fragment is a ControlsFragment.
     */
    public ZoneInfoPresenter getZoneInfoPresenter() {

        if (controls instanceof ControlsFragment) {
            return ((ControlsFragment) controls).getZoneInfoPresenter();
        }

        return null;
    }

    /**
     * @return Returns the mLeftContainer.
     */
    public FrameLayout getmLeftContainer() {
        return mLeftContainer;
    }

    /**
     * @return Returns the mRightContainer.
     */
    public FrameLayout getmRightContainer() {
        return mRightContainer;
    }

    @Override
    public boolean isEditMode() {
        return mIsInEditMode;
    }

    /**
     * Derived from the containers' current translations. Activities count as expanded only when
     * the center and right containers are both at 0; devices only when both are shifted left
     * (negative). Any other fragment type returns false.
     */
    @Override
    public boolean isExpanded(Fragment fragment) {
        if (fragment instanceof ActivitiesFragment) {
            return !(mCenterContainer.getTranslationX() != 0 || getmRightContainer()
                    .getTranslationX() != 0);
        } else if (fragment instanceof DeviceFragment) {
            return mCenterContainer.getTranslationX() < 0 && getmRightContainer()
                    .getTranslationX() < 0;
        }
        return false;
    }

    /**
     * Acts only on RESULT_OK, except that a non-OK result for request 1000 cancels progress. For a
     * menu result, an EDIT key enters the matching edit mode, RELOAD falls through to reload the
     * controls, and anything else returns. Start and stop results also reach the reload at the
     * end. Request 9876 is forwarded to every fragment, and request 1000 refreshes favourites.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KEY_MENU) {
                if (data != null && data.hasExtra("EDIT")) {

                    // Activities and devices are edited through their own fragments; every other
                    // key enters onEdit directly.
                    int editKey = data.getIntExtra("EDIT", 0);
                    if (editKey == KEY_EDIT_ACTIVITIES) // For Activity
                        mActivitiesFragment.onEdit();
                    else if (editKey == KEY_EDIT_DEVICES) // For Devices
                        mDevicesFragment.onEdit();
                    else
                        onEdit(editKey);

                    return;
                } else if (data != null && data.hasExtra("RELOAD")) {
                    // falls through to onReloadControls
                } else {
                    return;
                }
            } else if (requestCode == KEY_STOP_ACTIVITY
                    || requestCode == KEY_START_ACTIVITY) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // Missing extras or a set key:BTReload flag only close the warning and mark
                    // the launching intent for reload. Otherwise the extras choose between the
                    // non-fixed-activity warning and a Bluetooth screen.
                    if (extras == null || extras.getBoolean("key:BTReload")) {
                        dismissWarningDialog();
                        getIntent().putExtra("key:BTReload", true);
                    } else {
                        boolean shouldShowFixActivityWarning = extras
                                .getBoolean("show_fixActivity_dialog");
                        if (shouldShowFixActivityWarning) {
                            showNonFixActivityWarning(shouldShowFixActivityWarning);
                        } else {
                            // The device is looked up by the returned key:BTDeviceID so that its
                            // model number and manufacturer can be passed on; both stay null when
                            // the id is unknown.
                            IDevice mDevice = mHub
                                    .getConfigManager()
                                    .getHEDeviceFromId(
                                            extras.getString("key:BTDeviceID"));

                            String modelNumber = null, manufacturerName = null;
                            if (mDevice != null) {
                                modelNumber = mDevice.getModelNumber();
                                manufacturerName = mDevice
                                        .getManufacturerName();
                            }
                            Intent intent;
                            // A true key:BTDeviceAvailable opens the session's instruction screen;
                            // otherwise the connecting screen opens. The original extras are
                            // copied first, and then the device fields are added.
                            if (extras.getBoolean("key:BTDeviceAvailable"))
                                intent = new Intent(this,
                                        mSession.getBLInstruction());
                            else
                                intent = new Intent(this,
                                        BluetoothConnectingActivity.class);
                            intent.putExtras(extras);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("key:BTDeviceModelNumber",
                                    modelNumber);
                            intent.putExtra("key:BTDevicemManufacturerNumber",
                                    manufacturerName);
                            intent.putExtra("key:BTDeviceID",
                                    extras.getString("key:BTDeviceID"));
                            startActivity(intent);

                            dismissWarningDialog();
                            // Marks the launching intent for a reload. This branch then goes on to
                            // onReloadControls after the request-code checks.
                            getIntent().putExtra("key:BTReload", true);
                        }
                    }
                }

            } else if (requestCode == 9876) {
                // Forwarded to every fragment the manager holds, skipping null entries.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                return;
            } else if (requestCode == 1000) {
                // The refresh goes to the device control fragment when it is visible, otherwise to
                // the controls fragment.
                DeviceControlsFragment deviceCtrlFrag = (DeviceControlsFragment) getSupportFragmentManager()
                        .findFragmentByTag("he_device_ctrl");
                if (deviceCtrlFrag != null && deviceCtrlFrag.isVisible()) {
                    deviceCtrlFrag.refreshFavouriteList();
                } else {
                    if (this.controls != null) {
                        ((ControlsFragment) controls)
                                .refreshFavouriteList();
                    }
                }
                return;
            } else {
                return;
            }
            // Reached only from a menu RELOAD result or a start or stop result; every other branch
            // returns first.
            onReloadControls();

        } else if (requestCode == 1000) {
            // A non-OK result for request 1000 stops the progress indicator on the fragment that
            // would otherwise have refreshed.
            DeviceControlsFragment deviceCtrlFrag = (DeviceControlsFragment) getSupportFragmentManager()
                    .findFragmentByTag("he_device_ctrl");
            if (deviceCtrlFrag != null && deviceCtrlFrag.isVisible()) {
                deviceCtrlFrag.cancelProgress();
            } else {
                if (this.controls != null) {
                    ((ControlsFragment) controls)
                            .cancelProgress();
                }
            }
        }
    }

    /**
     * In edit mode, Back saves and leaves edit mode instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsInEditMode) {
            onSaveControls();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onComplete(final EventType event, final AsyncEventMessage status) {
        // Base handling runs before the event-specific work below.
        super.onComplete(event, status);
        switch (event) {
            case GetMetaData:
            case SequenceFinished:
                // The metadata handler is re-read from the controls fragment on each event; the
                // cast assumes controls implements ITabletRequestListener.
                sonosDataHandler=((ITabletRequestListener)controls).getMetaDataHandler();
                // Only the latest event and status are kept in the runnable. The UI refresh is
                // debounced, while the error-code check runs immediately.
                mUIUpdateRunnable.setEvent_AsyncEventMessage(event, status);
                updateSonosUI();
                showChannelInvalidMsg();
                break;
            case StateVersion:
                updateZoneList();
                break;
            case BackendSync:
            case ActivityStop:
            case ActivityStart:
                dismissWarningDialog();
                // Reloading needs the screen to be visible and the controls fragment to be
                // present; otherwise the reload waits for onResume.
                if (mIsActivityVisible && (null != mFragmentMgr.findFragmentByTag("Controls_Fragment"))) {
                    onReloadControls();
                } else {
                    needControlsReload = true;
                }
                break;
            case CommandFired:
                // Successful command results go through the same error-code check as failures,
                // because the status may still carry an error code.
                checkIPCommandError(false, status);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Portrait is rewritten to landscape, both in the configuration passed on and in the
        // requested orientation, so the three-panel layout stays landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Both flags are set before super.onCreate. If the base class sets mShouldAbort, setup
        // stops right after the layout is inflated and hidden options are enabled.
        mShowTitleBar = false;
        isOrintationRequested = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_home_new);
        enableHiddenOptions();
        if (mShouldAbort) {
            return;
        }

        // getTitleBar is called twice here. The built title bar is what later code uses as
        // mTitleBar, with the menu tag on its left command.
        if (getTitleBar() != null)
            mTitleBar = getTitleBar().setTitleColor(getResources().getColor(R.color.font_white))
                    .setBgColor(getResources().getColor(R.color.titlebar_bgcolor))
                    .setLeftIcon(R.drawable.menu_white).setDividerVisible(View.GONE)
                    .build();
        if (mTitleBar != null) {
            mTitleBar.setLeftCommandTag(Action.MENU);
            mTitleBar.setDividerVisible(View.GONE);
            mTitleBar.getLeftLayout().setOnClickListener(onLeftIconClick);
        }
        mHomeContainerView = (HomeContainerView) findViewById(R.id.home_container);
        setmLeftContainer((FrameLayout) findViewById(R.id.left_fragment));
        mCenterContainer = (FrameLayout) findViewById(R.id.middle_fragment);
        setmRightContainer((FrameLayout) findViewById(R.id.right_fragment));

        // The hub name is read only when the database holds at least one hub and the active hub
        // carries hub info; otherwise titles fall back to activity names.
        if ((DBManager.getAllHubs().size() >= 1)
                && (mSession.getActiveHub() != null) && (mSession.getActiveHub().getHubInfo() != null)) {
            mHubName = mSession.getActiveHub().getHubInfo().getName();
        }

        mRightLine = findViewById(R.id.RighttMiddle_seperator);
        mFragmentMgr = getSupportFragmentManager();
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mLeftFragmentWidth = (int) getResources().getDimension(
                R.dimen.Home_ExpandWidth);

        mRightFragmentWidth = mLeftFragmentWidth;

        mCollapsedWidth = (int) getResources().getDimension(
                R.dimen.Home_CollapseWidth);

        /* Subtracting with the width of divider */
        int mDivider = (int) getResources().getDimension(R.dimen.Home_PanelDividerWidth);
        // Center width is the screen width minus two dividers, the collapsed strip and the left
        // panel, plus the status bar height. Example: 1920 px wide, 2 px dividers, 80 px
        // collapsed, 400 px left and a 48 px status bar give 1920 - 484 + 48 = 1484 px.
        mCenterFragmentWidth = dm.widthPixels
                - (mDivider * 2 + mCollapsedWidth + mLeftFragmentWidth);

        mCenterFragmentWidth += getStatusBarHeight();
        mCenterFragmentMargin = mDivider;


        Logger.info(TAG, "oncreateView", "left container width: "
                + mLeftFragmentWidth + "center container width: "
                + mCenterFragmentWidth + "collapsed width: "
                + mCollapsedWidth);

        // Widths are computed before this check; without an active hub and its config manager, the
        // splash screen replaces this activity before any fragment is added.
        if (mSession.getActiveHub() == null || mSession.getActiveHub().getConfigManager() == null) {
            startSplashActivity();
            finish();
            return;
        }

        // The controls arguments carry the center and menu widths and the initial title, which
        // updateTitle reads while the fragment is being added.
        controls = new ControlsFragment();

        final Bundle bundle = new Bundle();
        bundle.putInt("width", mCenterFragmentWidth);
        bundle.putInt("MenuWidth", mLeftFragmentWidth);
        if (mSession.getActiveHub().getCurrentActivity() != null) {
            bundle.putString("title", mSession.getActiveHub()
                    .getCurrentActivity().getName());
        } else {
            bundle.putString("title", "");
        }
        controls.setArguments(bundle);

        // Panels are added center, right, then left, each without a back-stack entry, so later
        // back-stack pops only remove edit placeholders and the gesture fragment.
        addCenterFragment(controls, false, "Controls_Fragment");

        mDevicesFragment = new DeviceFragment();
        final Bundle bundleDevice = new Bundle();
        bundleDevice.putBoolean("isTablet", mSession.isTablet());
        mDevicesFragment.setArguments(bundleDevice);
        addRightFragment(mDevicesFragment, false, "Device_Fragment");

        mActivitiesFragment = new TabletActivitiesFragment();

        final Bundle bundleActivities = new Bundle();
        // The activities fragment receives "isTablet" in its own argument bundle.
        bundleActivities.putBoolean("isTablet", mSession.isTablet());
        mActivitiesFragment.setArguments(bundleActivities);
        addLeftFragment(mActivitiesFragment, false, "Home_Fragment");

        // Registers for seven event types; onDestroy unregisters the same seven, plus the sleep
        // notification.
        SDKManager.registerAsyncObserver(EventType.GetMetaData, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
        SDKManager.registerAsyncObserver(EventType.SequenceFinished, this,
                true);
        SDKManager.registerAsyncObserver(EventType.StateVersion, this, true);
        SDKManager.registerAsyncObserver(EventType.CommandFired, this, true);
        mSession.registerSleepNotification(this);

        mIsActivityVisible = true;
        super.onPostCreate();
    }

    @Override
    public void onDestroy() {
        SDKManager.unRegisterAsyncObserver(EventType.GetMetaData, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
        SDKManager.unRegisterAsyncObserver(EventType.SequenceFinished, this);
        SDKManager.unRegisterAsyncObserver(EventType.StateVersion, this);
        SDKManager.unRegisterAsyncObserver(EventType.CommandFired, this);
        mSession.unRegisterSleepNotification(this);
        super.onDestroy();
        // The zone presenter stored when the menu opened is cleared after the base teardown.
        mSession.setZoneInfoPersenter(null);
    }

    /**
     * Enters an edit mode by pushing EmptyFragment placeholders onto the back stack over the
     * panels not being edited. Each placeholder is recorded in mEmptyFragment, and the title bar's
     * left command switches to EDIT with a cross icon. Only the center placeholder needs the title
     * bundle, because addCenterFragment reads its arguments.
     */
    @SuppressWarnings("null")
    public void onEdit(int key) {
        mIsInEditMode = true;
        EmptyFragment emptyFragment = new EmptyFragment();
        EmptyFragment emptyFragment2 = new EmptyFragment();
        EmptyFragment emptyFragment3 = new EmptyFragment();
        Bundle emptyBundle = new Bundle();
        if (mSession.getActiveHub().getCurrentActivity() != null) {
            emptyBundle.putString("title", mSession.getActiveHub()
                    .getCurrentActivity().getName());
        } else {
            emptyBundle.putString("title", "");
        }
        emptyFragment.setArguments(emptyBundle);
        switch (key) {
            // Covers the center and right panels, disables and relabels the two tabs inside the
            // activities fragment, and expands the left panel if needed. It assumes Home_Fragment
            // exists and has a view.
            case KEY_EDIT_ACTIVITIES:

                addCenterFragment(emptyFragment, true, null);
                mEmptyFragment.add("center");
                addRightFragment(emptyFragment2, true, null);
                mEmptyFragment.add("right");
                if (mTitleBar != null) {
                    mTitleBar.setLeftImageResource(R.drawable.cross_white);
                    mTitleBar.setLeftCommandTag(Action.EDIT);
                }
                TabletActivitiesFragment activitiesFrag = (TabletActivitiesFragment) getSupportFragmentManager()
                        .findFragmentByTag("Home_Fragment");

                mActivitiesTab = (TabSelectionTextView) activitiesFrag.getView()
                        .findViewById(R.id.home_tab_activities);
                mDevicesTab = (TabSelectionTextView) activitiesFrag.getView()
                        .findViewById(R.id.home_tab_devices);

                mActivitiesTab.setEnabled(false);
                mDevicesTab.setEnabled(false);

                mActivitiesTab.setText(R.string.tap_edit_activity);
                mDevicesTab.setText(R.string.drag_to_rearrange);

                if (!isExpanded(activitiesFrag)) {
                    animateLeftFragment(activitiesFrag);
                }
                break;
            // Mirror of the activities case: covers the center and left panels, relabels the tabs
            // found in the device fragment, and expands the right panel if needed.
            case KEY_EDIT_DEVICES:
                addCenterFragment(emptyFragment, true, null);
                mEmptyFragment.add("center");
                addLeftFragment(emptyFragment3, true, null);
                mEmptyFragment.add("left");
                if (mTitleBar != null) {
                    mTitleBar.setLeftImageResource(R.drawable.cross_white);
                    mTitleBar
                            .setLeftCommandTag(Action.EDIT);
                }
                DeviceFragment deviceFragment = (DeviceFragment) getSupportFragmentManager()
                        .findFragmentByTag("Device_Fragment");

                mActivitiesTab = (TabSelectionTextView) deviceFragment.getView()
                        .findViewById(R.id.home_tab_activities);
                mDevicesTab = (TabSelectionTextView) deviceFragment.getView()
                        .findViewById(R.id.home_tab_devices);
                mActivitiesTab.setEnabled(false);
                mDevicesTab.setEnabled(false);
                mActivitiesTab.setText(R.string.tap_edit_device);
                mDevicesTab.setText(R.string.drag_to_rearrange);

                if (!isExpanded(deviceFragment)) {
                    animateRightFragment(deviceFragment);
                }
                break;
            // Scenes, controls and favourites are edited inside the center panel, so only the left
            // and right panels are covered.
            case KEY_EDIT_SCENES:
                addRightFragment(emptyFragment2, true, null);
                mEmptyFragment.add("right");
                addLeftFragment(emptyFragment3, true, null);
                mEmptyFragment.add("left");
                if (mTitleBar != null) {
                    mTitleBar.setLeftImageResource(R.drawable.cross_white);
                    mTitleBar
                            .setLeftCommandTag(Action.EDIT);
                }
                break;
            case KEY_EDIT_CONTROL:
                addRightFragment(emptyFragment2, true, null);
                mEmptyFragment.add("right");
                addLeftFragment(emptyFragment3, true, null);
                mEmptyFragment.add("left");
                if (mTitleBar != null) {
                    mTitleBar.setLeftImageResource(R.drawable.cross_white);
                    mTitleBar
                            .setLeftCommandTag(Action.EDIT);
                }
                ((OnEditReceiver) controls).onEditControls();
                break;
            // Gesture editing pushes its own placeholders and sets its own state in
            // openGestureHints.
            case KEY_EDIT_GESTURE:
                openGestureHints(true);
                break;
            case KEY_EDIT_FAV:
                addRightFragment(emptyFragment2, true, null);
                mEmptyFragment.add("right");
                addLeftFragment(emptyFragment3, true, null);
                mEmptyFragment.add("left");
                if (mTitleBar != null) {
                    // Favourites editing shows the edit title, keeps the left command visible and
                    // hides the right command until onSaveControls restores it.
                    mTitleBar.updateTitle(getResources().getString(
                            R.string.CTRL_FavoriteTitleEdit));

                    mTitleBar.getLeftView().setVisibility(View.VISIBLE);
                    mTitleBar.setLeftCommandVisibility(View.VISIBLE);
                    mTitleBar.getRighttView().setVisibility(View.INVISIBLE);
                    mTitleBar.setRightCommandVisibility(View.INVISIBLE);

                    mTitleBar.setLeftImageResource(R.drawable.cross_white);
                    mTitleBar
                            .setLeftCommandTag(Action.EDIT);
                }
                ((OnEditReceiver) controls).onEditFav();
                break;
            default:
                break;
        }

        // The zone control is re-added after the fragments change. The key is stored last, so
        // onSaveControls knows which mode to close.
        addZoneControl();
        mCurrentEditMode = key;
    }

    @Override
    public void onEditActivities(boolean isEditMode) {
        // Only entering edit mode calls onEdit; the session's edit flag is updated in both
        // directions.
        if (isEditMode)
            onEdit(KEY_EDIT_ACTIVITIES);

        mSession.isEditMode(isEditMode);

    }

    @Override
    public void onEditDevices(boolean isEditMode) {
        // Same pattern as onEditActivities: onEdit runs only on entry, and the session flag
        // follows the argument.
        if (isEditMode)
            onEdit(KEY_EDIT_DEVICES);

        mSession.isEditMode(isEditMode);

    }

    @Override
    public void onEditScenes(boolean isEditMode) {
        // Unlike activities and devices, the session's edit flag is not updated here.
        if (isEditMode)
            onEdit(KEY_EDIT_SCENES);
    }

    @Override
    public void onError(EventType event, AsyncEventMessage status) {
        // SequenceFinished failures go to the device control fragment when it exists and always to
        // the controls fragment. CommandFired errors share checkIPCommandError with successes, and
        // every other event uses the base handling.
        switch (event) {
            case SequenceFinished:
                Fragment deviceCtrlFrag = getSupportFragmentManager()
                        .findFragmentByTag("he_device_ctrl");
                if (deviceCtrlFrag != null) {
                    ((DeviceControlsFragment) deviceCtrlFrag)
                            .onRequestFailed(event, status);
                }
                ((ITabletRequestListener) controls)
                        .onRequestFailed(event, status);
                break;
            case CommandFired:
                checkIPCommandError(true, status);
                break;
            default:
                super.onError(event, status);
        }
    }

    @Override
    public void onLeftCommandClick(View v) {
        final int aTag = (Integer) v.getTag();
        switch (aTag) {
            case Action.MENU:
                mSession.setZoneInfoPersenter(getZoneInfoPresenter());
                final Intent intent = new Intent(this, MenuActivity.class);
                intent.putExtra("width", mLeftFragmentWidth);
                startActivityForResult(intent, KEY_MENU);
                break;
            case Action.EDIT:
                onSaveControls();
                break;
            // Restores full opacity on the dimmed panels, pops the top back-stack entry
            // immediately and resets the left command to MENU.
            case Action.SHOWGESTURE:
                mCenterContainer.setAlpha(1f);
                getmRightContainer().setAlpha(1f);
                getSupportFragmentManager().popBackStackImmediate();
                if (mTitleBar != null) {
                    mTitleBar.setLeftImageResource(R.drawable.menu_white);
                    mTitleBar
                            .setLeftCommandTag(Action.MENU);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftExpand(final IAnimationListener listener,ViewGroup v,int vid) {
        // The view and id arguments are not used; the expansion depends only on the listener.
        animateLeftFragment(listener);
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActivityVisible = false;
    }

    @Override
    public void onReloadControls() {
        // Leaves any edit mode first so the placeholders are popped, then re-attaches the controls
        // fragment and re-checks the speaker error codes.
        onSaveControls();
        setCommandMode(true);
        reloadCenterFragment("Controls_Fragment");
        showChannelInvalidMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        // Repeats the hub check from onCreate before any deferred reload can run.
        if (mSession.getActiveHub() == null || mSession.getActiveHub().getConfigManager() == null) {
            startSplashActivity();
            finish();
            return;
        }
        // The flag is cleared before reloading, so the deferred reload runs at most once per
        // resume.
        if (needControlsReload) {
            needControlsReload = false;
            onReloadControls();
        }

    }

    @Override
    public void onRightExpand(final IAnimationListener listener,ViewGroup v,int vid) {
        // As with the left side, only the listener affects the expansion.
        animateRightFragment(listener);
        return;
    }

    /**
     * Leaves edit mode. popBackStack is asynchronous, so the loop only queues one pop per recorded
     * placeholder before the mode-specific completion runs against fragments looked up by tag.
     * When no edit is active, the list is empty and the mode value reaches the default case.
     */
    public void onSaveControls() {

        if (mTitleBar != null) {
            mTitleBar.setLeftImageResource(R.drawable.menu_white);
            mTitleBar.setLeftCommandTag(Action.MENU);
        }

        for (String enpytag : mEmptyFragment) {
            getSupportFragmentManager().popBackStack();
        }
        mEmptyFragment.clear();

        switch (mCurrentEditMode) {
            case KEY_EDIT_ACTIVITIES:

                TabletActivitiesFragment activitiesFrag = (TabletActivitiesFragment) getSupportFragmentManager().findFragmentByTag("Home_Fragment");
                if (activitiesFrag != null) {
                    activitiesFrag.OnEditComplete();
                }
                break;
            case KEY_EDIT_DEVICES:

                DeviceFragment deviceFragment = (DeviceFragment) getSupportFragmentManager().findFragmentByTag("Device_Fragment");
                if (deviceFragment != null) {
                    deviceFragment.OnEditComplete();
                }
                break;
            case KEY_EDIT_CONTROL:
                ((OnEditReceiver) controls).onSaveChanges();
                break;
            case KEY_EDIT_FAV:
                if (mTitleBar != null) {
                    String currentActivity = "";
                    if (mSession.getActiveHub().getCurrentActivity() != null) {
                        currentActivity = mHub.getCurrentActivity().getName();
                        mTitleBar.updateTitle(currentActivity);
                    } else {
                        mTitleBar.updateTitle("");
                    }

                    mTitleBar.getRighttView().setVisibility(View.GONE);
                    mTitleBar
                            .setLeftCommandTag(Action.MENU);
                    mTitleBar.setLeftImageResource(R.drawable.menu_white);
                    mTitleBar.getRighttView().setVisibility(View.VISIBLE);
                    mTitleBar.setRightCommandVisibility(View.VISIBLE);

                }
                ((OnEditReceiver) controls).onSaveChanges();
                break;

            // Gesture changes are saved only while an activity is running. One more back-stack
            // entry is then popped synchronously before the controls fragment saves.
            case KEY_EDIT_GESTURE:
                isGestureEdit = false;
                mCenterContainer.setAlpha(1f);
                getmRightContainer().setAlpha(1f);
                if (mSession.getActiveHub().getCurrentActivity() != null) {

                    gestureFragment.onSaveGestureChanges();
                }

                getSupportFragmentManager().popBackStackImmediate();
                ((OnEditReceiver) controls)
                        .onSaveChanges();
                break;
            case KEY_EDIT_SCENES:
                // The scenes fragment is found by the tag scenes and finished only if present.
                LightScenesControl sceneFrag = (TabletLightScenesControl) getSupportFragmentManager()
                        .findFragmentByTag("scenes");
                if (sceneFrag != null) {
                    sceneFrag.OnEditComplete();
                }
                break;
            default:
                break;
        }

        // Reset only after the mode-specific work, so the switch above still sees the mode being
        // closed.
        mIsInEditMode = false;
        mCurrentEditMode = -1;

        // Zone control handling
        addZoneControl();
        // The grid view is removed before the group control is added; both steps require speaker
        // participation.
        removeControlGridView();
        addSonosControl();
    }

    @Override
    public void onSleepTimerCancelled() {
        // Restores the plain menu icon that onUIupdate replaced with a timer icon, or the cross
        // icon while editing.
        if (mTitleBar != null) {
            ((ImageView) mTitleBar.getLeftView())
                    .setImageResource(R.drawable.menu_white);

            if (mIsInEditMode) {
                ((ImageView) mTitleBar.getLeftView())
                        .setImageResource(R.drawable.cross_white);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is tied to the visible lifetime between onStart and onStop.
        AnalyticsManager.startFlurrySession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.stopFlurrySession(this);
    }

    @Override
    public void onUIupdate(final long remainingMillis) {
        // The timer icon turns red under one minute: 45000 ms shows the red icon and 60000 ms the
        // normal one. In edit mode, the cross icon always replaces either.
        if (mTitleBar != null) {
            ((ImageView) mTitleBar.getLeftView())
                    .setImageResource(remainingMillis < 60000 ? R.drawable.menu_activity_timer_red
                            : R.drawable.menu_activity_timer);

            if (mIsInEditMode) {
                ((ImageView) mTitleBar.getLeftView())
                        .setImageResource(R.drawable.cross_white);

            }
        }
    }

    /**
     * True while the gesture editor is open; cleared in onSaveControls.
     */
    boolean isGestureEdit = false;

    /**
     * Created on each openGestureHints call and used by onSaveControls to save the gesture
     * changes.
     */
    GestureHintFragment gestureFragment = null;

    /**
     * Opens gesture editing. It optionally covers the center and right panels with placeholders,
     * queues the current activity's gestures for reset, dims the center and right panels to 20%
     * opacity, and adds the gesture fragment to the left panel under the tag Gesture_Fragment.
     */
    @Override
    public void openGestureHints(boolean addEmptyFragment) {
        mIsInEditMode = true;
        if (addEmptyFragment) {
            Fragment emptyFragment = new EmptyFragment();
            EmptyFragment emptyFragment2 = new EmptyFragment();

            Bundle emptybundle = new Bundle();

            if (mSession.getActiveHub().getCurrentActivity() != null) {
                emptybundle.putString("title", mSession.getActiveHub()
                        .getCurrentActivity().getName());
                mSession.addToResetGestures(mSession.getActiveHub()
                        .getCurrentActivity().getId());
            } else {
                emptybundle.putString("title", "");
            }

            emptyFragment.setArguments(emptybundle);

            addCenterFragment(emptyFragment, true, null);
            mEmptyFragment.add("center");
            addRightFragment(emptyFragment2, true, null);
            mEmptyFragment.add("right");

        }

        isGestureEdit = true;
        mCurrentEditMode = KEY_EDIT_GESTURE;
        gestureFragment = new GestureHintFragment();

        mCenterContainer.setAlpha(0.2f);
        getmRightContainer().setAlpha(0.2f);
        if (mTitleBar != null) {
            mTitleBar.setLeftImageResource(R.drawable.cross_white);
            mTitleBar
                    .setLeftCommandTag(Action.EDIT);
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isTablet", true);
        bundle.putBoolean("isEdit", true);
        bundle.putInt("width", mCenterFragmentWidth);
        gestureFragment.setArguments(bundle);

        // The tag check keeps a second gesture fragment from being stacked on the first. The empty
        // transaction that follows has no operations.
        if (null == getSupportFragmentManager().findFragmentByTag("Gesture_Fragment")) {
            addLeftFragment(gestureFragment, true, "Gesture_Fragment");
            mFragmentMgr.beginTransaction().commit();
        }

        // The activities panel is expanded if needed so the gesture fragment in the left container
        // is fully visible.
        TabletActivitiesFragment activityFragment = (TabletActivitiesFragment) getSupportFragmentManager()
                .findFragmentByTag("Home_Fragment");
        if (activityFragment != null) {
            if (!isExpanded(activityFragment)) {
                animateLeftFragment(activityFragment);
            }
        }
        // Both the gesture fragment and the controls fragment are told to start editing. The add
        // above was committed asynchronously, so the gesture fragment may not be attached yet when
        // this runs.
        gestureFragment.onEditGestures();
        ((OnEditReceiver) controls).onEditGestures();
    }

    @Override
    public void reconnectionSucceeded() {
        super.reconnectionSucceeded();
        // Reports the reconnect to the controls fragment as a successful Connect request with no
        // status.
        if (controls != null) {
            ((ITabletRequestListener) controls).onRequestSuccess(EventType.Connect, null);
        }
    }

    /**
     * Detach and attach are committed with commitNow, so the view is rebuilt synchronously before
     * the title is set. If the tagged fragment is gone, the retained controls instance is put back
     * by replacement.
     */
    public void reloadCenterFragment(final String tag) {
        final Fragment fragment = mFragmentMgr.findFragmentByTag(tag);
        if (null != fragment) {
            // Detach and re-attach to rebuild the fragment's view
            final FragmentTransaction fragmentTransaction = mFragmentMgr
                    .beginTransaction();
            fragmentTransaction.detach(fragment);
            fragmentTransaction.commitNow();
            mFragmentMgr.beginTransaction().attach(fragment).commitNow();

            String title = "";
            if (mSession.getActiveHub() != null
                    && mSession.getActiveHub().getCurrentActivity() != null) {
                title = mSession.getActiveHub()
                        .getCurrentActivity().getName();
            }
            updateTitle(title);
        } else {
            replaceCenterFragment(controls, false, "Controls_Fragment");
        }
    }

    /**
     * Left expansion shows the activities footer and hides the devices footer.
     */
    public void removeAddFooterViewOnLeftExpand() {
        removeDeviceFooterView();
        mActivitiesFragment.visibleFooterView();
    }

    /**
     * Right expansion does the opposite of left: it shows the devices footer and hides the
     * activities footer.
     */
    public void removeAddFooterViewOnRightExpand() {
        mDevicesFragment.visibleFooterView();
        mActivitiesFragment.hideFooterView();

    }

    public void removeDeviceFooterView() {
        mDevicesFragment.hideFooterView();
    }

    /**
     * Pops the entry named center and every entry above it before replacing; flag 1 is the
     * inclusive pop flag. Center placeholders added with addToBackStack are therefore removed
     * first, and plain commit is used afterwards.
     */
    public void replaceCenterFragment(final Fragment fragment, boolean addToBackStack, final String tag) {

        if (mFragmentMgr.getBackStackEntryCount() >= 0) {
            mFragmentMgr.popBackStack("center", 1);
        }

        final FragmentTransaction fragmentTransaction = mFragmentMgr
                .beginTransaction();
        fragmentTransaction.replace(mCenterContainer.getId(), fragment, tag);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCenterContainer
                .getLayoutParams();
        params.width = mCenterFragmentWidth;
        updateTitle(fragment);
        mCenterContainer.setLayoutParams(params);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack("center");
        }
        fragmentTransaction.commit();
    }

    public void setAllButtonsEnable(final boolean isEnable) {
        ((ControlsFragment) controls).setAllButtonsEnable(isEnable);
    }

    /**
     * Despite the parameter name, the flag only feeds the activitymode extra sent to
     * IPToIRActivity.
     */
    public void setCommandMode(boolean isCustomMenuMode) {
        this.isActivityMode = isCustomMenuMode;
    }

    /**
     * @param mLeftContainer The mLeftContainer to set.
     */
    public void setmLeftContainer(FrameLayout mLeftContainer) {
        this.mLeftContainer = mLeftContainer;
    }

    /**
     * @param mRightContainer The mRightContainer to set.
     */
    public void setmRightContainer(FrameLayout mRightContainer) {
        this.mRightContainer = mRightContainer;
    }

    /**
     * Refreshes the zone list only when a ControlsFragment is in the center and the current
     * activity is a multi-zone HarmonyActivity; called on StateVersion events.
     */
    private void updateZoneList() {

        final IHarmonyActivity currentActivity = getCurrentActivity();
        if (controls instanceof ControlsFragment
                && currentActivity instanceof HarmonyActivity
                && ((HarmonyActivity) currentActivity).isMultiZone()
                && null != controls) {
            ((ControlsFragment) controls).updateZoneList();
        }
    }

    @Override
    public void updateCenterFragment() {
        // Reloads the controls fragment without calling onSaveControls, so any edit placeholders
        // stay in place.
        reloadCenterFragment("Controls_Fragment");
    }

    /**
     * Receives LEFT or RIGHT when an expansion animation finishes.
     */
    public interface IAnimationListener {
        public void onAnimationEnd(final int fragment);
    }

    /**
     * Tags set on the title bar's left command and read by the click handlers: MENU is 101, EDIT
     * is 102 and SHOWGESTURE is 103. MENU is private, but the outer class can still use it.
     */
    public static final class Action {

        private static final int BASE = 100;
        public static final int SHOWGESTURE = BASE + 3;
        public static final int EDIT = BASE + 2;
        private static final int MENU = BASE + 1;

        private Action() {

        }
    }

    /**
     * Debounced refresh target. It delivers the stored event and status to the device control
     * fragment and to the controls fragment, each only if visible, and then always refreshes the
     * device list.
     */
    public class UIUpdateRunnable implements Runnable {
        private EventType event = null;
        private AsyncEventMessage status = null;

        private UIUpdateRunnable() {
        }

        @Override
        public void run() {
            final DeviceControlsFragment deviceCtrlFrag = (DeviceControlsFragment) getSupportFragmentManager()
                    .findFragmentByTag("he_device_ctrl");
            if (deviceCtrlFrag != null && deviceCtrlFrag.isVisible()) {
                deviceCtrlFrag.onRequestSuccess(event, status);
            }
            if (controls != null && controls.isVisible()) {
                ((ITabletRequestListener) controls).onRequestSuccess(event,
                        status);
            }
            if (mDevicesFragment != null) {
                mDevicesFragment.notifyDeviceList();
            }
        }

        /**
         * Overwrites any earlier pair, so only the last event stored before the delayed run is
         * delivered.
         */
        public void setEvent_AsyncEventMessage(EventType eventType,
                                               AsyncEventMessage statusObj) {
            event = eventType;
            status = statusObj;
        }
    }
}
