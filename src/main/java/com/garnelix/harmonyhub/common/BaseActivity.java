package com.garnelix.harmonyhub.common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IReconnectionListener;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tablet.ui.ISleepNotification;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.SplashActivity;
import com.garnelix.harmonyhub.ui.TroubleshootActivity;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;
import java.util.Iterator;

import logitech.HarmonyDialog;

/**
 * Base of the app's screens. It holds the Session, puts the title bar above the content when
 * mShowTitleBar is set, reports itself to the Session as the current screen, reconnects to the
 * hub when the Session asks, sends the volume keys to the hub's current activity and queues UI
 * requests that arrive while the screen is not resumed.
 * <p>
 * The m* flags are read in onCreate, so subclasses set them before calling super.onCreate.
 */
public class BaseActivity extends FragmentActivity implements IAsyncRequestObserver,
        IRequestCallback, IReconnectionListener, ISleepNotification, View.OnLongClickListener {

    private final String TAG = getClass().getSimpleName();

    protected Session mSession;
    protected IHub mHub;

    /** Puts the app's title bar above the layout given to setContentView. */
    protected boolean mShowTitleBar = true;
    protected boolean mShowMenu = true;
    protected boolean mShowHome = false;
    protected boolean mShowHelp = false;
    protected boolean mShowInfo = false;
    /** Set by onCreate when the screen cannot run; subclasses then return from onCreate. */
    protected boolean mShouldAbort = false;
    /** Screens that need the hub reconnect after a lost connection and show the loss. */
    protected boolean mIsReconnectionRequired = false;
    /** Phones are held in portrait unless a screen clears this before onCreate. */
    protected boolean isOrintationRequested = true;

    private TitleBar mTitleBar;
    private boolean mIsResumed = false;
    protected ArrayList<PendingUIRequest> pendingUIRequests;

    /**
     * A UI change (a fragment transaction or a message) kept until the screen is resumed.
     */
    public static class PendingUIRequest {
        public int what;
        public int arg1;
        public Object data;
        public Fragment fragment;
        public boolean isReplace;
        public boolean addToBackStack;
        public String tag;
        public int requestCode = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = (Session) getApplication();
        mHub = mSession.getActiveHub();
        if (isOrintationRequested && !mSession.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A hub that could not be restored leaves nothing for this screen to show.
        if (mSession.isHubInitializationFailed()) {
            mShouldAbort = true;
            onHubInitFailed();
        }
    }

    /**
     * Called from onCreate when the Session could not restore the stored hub: starts again from
     * the splash screen.
     */
    protected void onHubInitFailed() {
        startSplashActivity();
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!mShowTitleBar) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.titlebar_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.TITLE_Content), true);
        initTitleBar((TitleBar) findViewById(R.id.TITLE_Bar));
    }

    @Override
    public void setContentView(View view) {
        if (!mShowTitleBar) {
            super.setContentView(view);
            return;
        }
        super.setContentView(R.layout.titlebar_layout);
        ((ViewGroup) findViewById(R.id.TITLE_Content)).addView(view);
        initTitleBar((TitleBar) findViewById(R.id.TITLE_Bar));
    }

    /**
     * The title bar inflates its views on build(); its left and right commands are wired as they
     * appear. Screens that show their own title bar pass it here before building it.
     */
    protected void initTitleBar(TitleBar titleBar) {
        mTitleBar = titleBar;
        mTitleBar.setOnLongClickListener(this);
        mTitleBar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View left = child.findViewById(R.id.left_command_layout);
                if (left != null) {
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLeftCommandClick(mTitleBar.getLeftView());
                        }
                    });
                }
                View right = child.findViewById(R.id.right_command_layout);
                if (right != null) {
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRightCommandClick(mTitleBar.getRighttView());
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * The screen's title bar, or null when the screen has none (mShowTitleBar false).
     */
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /** The screen's title goes on its title bar, which is built the first time. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleBar != null && mTitleBar.getTitleTextview() == null) {
            mTitleBar.setTitle(title).build();
        } else if (mTitleBar != null) {
            mTitleBar.updateTitle(title);
        }
    }

    /**
     * Lets the title bar take the whole width, without the container's padding.
     */
    public void setCustomTitleBarFillParent() {
        if (mTitleBar == null) {
            return;
        }
        View container = (View) mTitleBar.getParent();
        container.setPadding(0, 0, 0, 0);
        mTitleBar.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mTitleBar.requestLayout();
    }

    /** The title bar's left command (the back arrow) goes back. */
    public void onLeftCommandClick(View v) {
        onBackPressed();
    }

    /** The title bar's right command; screens that show one handle it. */
    public void onRightCommandClick(View v) {
        Logger.debug(TAG, "onRightCommandClick", "in");
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public boolean onEdit() {
        return true;
    }

    public boolean onEditComplete() {
        return true;
    }

    public boolean onInfo() {
        return mShowInfo;
    }

    public boolean onHelp() {
        return mShowHelp;
    }

    /**
     * Whether the menu shows the item for this screen: help as mShowHelp says, the rest when the
     * screen has a menu.
     */
    public boolean isMenuItemRequired(AppConstants.HarmonyMenuItem item) {
        if (item == AppConstants.HarmonyMenuItem.Help) {
            return mShowHelp;
        }
        return mShowMenu;
    }

    /** Result of a fragment started for a result; screens that start such fragments handle it. */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onFragmentResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * The dev channel selection, with this screen told when a channel is chosen if it listens.
     */
    public void showSetupChannelDialog() {
        SetupChannelSelector.showChannelDialog(this,
                this instanceof IChannelSelector ? (IChannelSelector) this : null);
    }

    public void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    public boolean isReconnectionRequired() {
        return mIsReconnectionRequired;
    }

    public int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Title bar height plus status bar height.
     */
    public int getStatusBarHeight() {
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.TITLE_BarHeight);
        int statusBarHeight;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }
        return titleBarHeight + statusBarHeight;
    }

    /**
     * On tablets the screen shows as a panel over the background: the layout of resId gets the
     * panel size on large and extra-large screens (below the bars on large ones).
     */
    public void setbackgroundTransparent(int resId) {
        if (!mSession.isTablet()) {
            return;
        }
        View content = findViewById(resId);
        int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                content.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGHeight);
                content.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGWidth)
                        - getStatusBarHeight();
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                content.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGHeight);
                content.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGWidth);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the color it was given, so calls can be chained.
     */
    public int setStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        return color;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        mSession.setCurrentActivity(this);
        mSession.setActivityContext(this);
        mSession.setAppVisibility(true);
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (pendingUIRequests != null) {
            pendingUIRequests.clear();
        }
        super.onDestroy();
    }

    // Pending UI requests

    public void addPendingUIRequest(PendingUIRequest request) {
        if (pendingUIRequests == null) {
            pendingUIRequests = new ArrayList<>(2);
        }
        pendingUIRequests.add(request);
    }

    /**
     * Runs the queued requests in order; each is removed before it runs.
     */
    public void executePendingUIRequests() {
        if (pendingUIRequests == null) {
            return;
        }
        Iterator<PendingUIRequest> iter = pendingUIRequests.iterator();
        while (iter.hasNext()) {
            PendingUIRequest request = iter.next();
            iter.remove();
            executeInternal(request);
        }
    }

    /** Does the request's fragment transaction into the screen's fragment container. */
    public void executeInternal(PendingUIRequest request) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (request.isReplace) {
            ft.replace(R.id.fragment_container, request.fragment, request.tag);
        } else {
            ft.add(R.id.fragment_container, request.fragment, request.tag);
        }
        if (request.addToBackStack) {
            ft.addToBackStack(request.fragment.getClass().getSimpleName());
        }
        ft.commit();
    }

    // Volume keys: sent to the hub's current activity

    /**
     * The command for a control of the hub's current activity, or null without one.
     */
    public ICommand getCommand(String controlId, boolean isVolumeChange) {
        IHub hub = mSession.getActiveHub();
        if (hub == null) {
            return null;
        }
        IHarmonyActivity activity = hub.getCurrentActivity();
        return activity != null ? activity.getCommandFromId(controlId) : null;
    }

    private ICommand getVolumeCommand(int keyCode) {
        return getCommand(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "VolumeUp" : "VolumeDown", true);
    }

    /**
     * Presses (then holds, while the key repeats) the volume command; false when there is none.
     */
    public boolean onVolumeKeyPress(int keyCode, KeyEvent event) {
        IHub hub = mSession.getActiveHub();
        ICommand command = hub != null ? getVolumeCommand(keyCode) : null;
        if (command == null) {
            return false;
        }
        if (event.getRepeatCount() == 0) {
            hub.fireCommand(command, ICommand.CommandState.Press);
        } else {
            hub.fireHoldCommand(command);
        }
        return true;
    }

    public boolean onVolumeKeyRelease(int keyCode, KeyEvent event) {
        IHub hub = mSession.getActiveHub();
        ICommand command = hub != null ? getVolumeCommand(keyCode) : null;
        if (command == null) {
            return false;
        }
        hub.fireReleaseCommand(command);
        return true;
    }

    // Errors

    /**
     * Shows a toast when the metadata event tells that the speaker device lost its connection.
     */
    public void showSpeakerConnectionError(AsyncEventMessage message, String deviceId) {
        MetaData metaData = SonosManager.getInstance().isError(message, deviceId);
        if (metaData != null && metaData.isDisconnected() && !isFinishing()) {
            Toast.makeText(this, R.string.Sonos_connect_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs the error with its code and shows the title with the generic message.
     */
    public void showError(String errorCode, String method, String errorMessage, String title,
                          Exception e) {
        Logger.error(TAG, method, errorCode + errorMessage, e);
        Loggly.post(this, errorCode, title, errorMessage, "error");
        if (isFinishing()) {
            return;
        }
        final HarmonyDialog errorDialog = new HarmonyDialog(this, HarmonyDialog.STYLE_HIGH_LIGHT_NEUTRAL_BUTTON);
        errorDialog.setTitleAndMessageText(title, getString(R.string.LOGIN_ErrorMsgGeneric));
        errorDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
            }

            @Override
            public void onNeutralButtonPress() {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    // IReconnectionListener: the Session reconnects through the current screen

    @Override
    public int onBeforeReconnect() {
        if (!mIsReconnectionRequired) {
            return NO_RECONNECT_NEEDED;
        }
        return mSession.getActiveHub() != null ? CAN_RECONNECT : CANNOT_RECONNECT;
    }

    @Override
    public void reconnectionStarted() {
        Logger.debug(TAG, "reconnectionStarted", "in");
    }

    @Override
    public void reconnectionSucceeded() {
        Logger.debug(TAG, "reconnectionSucceeded", "in");
        mHub = mSession.getActiveHub();
    }

    /**
     * Screens that need the hub go to the hub list, or to troubleshooting when the hub cannot be
     * reached; the others stay.
     */
    @Override
    public void reconnectionFailed(final ErrorScreen errorScreen) {
        if (!mIsReconnectionRequired) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                switch (errorScreen) {
                    case UNABLE_TO_REACH_HUB:
                        Intent intent = new Intent(BaseActivity.this, TroubleshootActivity.class);
                        intent.putExtra("key:TroubleshootID", 2003);
                        intent.putExtra("key:ErrorCode", "E0111");
                        startActivity(intent);
                        break;
                    case LOGIN_FAILED:
                        mSession.showLogin(false);
                        break;
                    case HUB_LISTING:
                    default:
                        mSession.showHubListScreen(BaseActivity.this, false);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public boolean allowOOHConnect() {
        return true;
    }

    // ISleepNotification

    @Override
    public void onUIupdate(long millisUntilFinished) {
    }

    @Override
    public void onSleepTimerCancelled() {
    }

    // IAsyncRequestObserver and IRequestCallback: screens register for the events they handle

    @Override
    public void onComplete(SDKManager.EventType eventType, AsyncEventMessage eventMessage) {
    }

    @Override
    public void onProgress(SDKManager.EventType eventType, AsyncEventMessage eventMessage) {
    }

    @Override
    public void onError(SDKManager.EventType eventType, AsyncEventMessage eventMessage) {
    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType eventType, AsyncEventMessage eventMessage) {
    }

    @Override
    public void onComplete(int reqID, HarmonyMessage msg) {
    }

    @Override
    public void onProgress(int reqID, HarmonyMessage msg) {
    }

    @Override
    public void onError(int reqID, HarmonyMessage msg) {
    }

    @Override
    public void onAdditionalInfoRequired(int reqID, HarmonyMessage msg) {
    }
}
