/*
 * Base fragment that tracks whether it is attached to its host activity, keeps the application
 * Session, and gives subclasses empty defaults for both sets of SDK observer callbacks. Subclasses
 * can queue PendingUIRequest entries with addPendingUIRequest and run them later through
 * executePendingUIRequests, which hands each entry to the overridable executeInternal. Any entries
 * still queued are dropped when onDestroy clears the list. Helpers size tablet layouts from the
 * screen size class and the title and status bar heights, set the status bar colour, and start or
 * disable the audio prompt depending on the Session flavour.
 */
package com.garnelix.harmonyhub.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.fastsetup.AudioUIHelper;
import com.garnelix.harmonyhub.widget.FastSetupTitleBar;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

@SuppressWarnings("unused")
public class BaseFragment extends Fragment implements IAsyncRequestObserver,
        IRequestCallback {
    protected Activity mParentActivity;
    /**
     * Taken from the runtime subclass, so log lines carry the concrete fragment's name.
     */
    private final String TAG = getClass().getSimpleName();
    protected Session mSession;
    /**
     * Stays -1 until setRequestCode is called, and nothing in this class reads it.
     */
    protected int requestCode = -1;
    protected boolean isAttachedToActivity;
    protected boolean isLaunchedFromTablet;
    /**
     * Null until the first addPendingUIRequest, so each method that reads it checks for null
     * first.
     */
    protected ArrayList<PendingUIRequest> pendingUIRequests;
    /**
     * Null until createAudioUIHelper runs, and initAudioIfRequired depends on it.
     */
    protected AudioUIHelper audioHelper;

    public BaseFragment() {
        super();
        mSession = null;
        isAttachedToActivity = false;
    }

    /**
     * Holds a request code, one int argument and a payload; addPendingUIRequest queues it and
     * executeInternal receives it unchanged.
     */
    public static class PendingUIRequest {
        public int what;
        public int arg1;
        public Object data;

    }

    /**
     * Returns the shared empty extras, so default ViewModel factories get no extra values from
     * this fragment.
     */
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    public void setRequestCode(int reqCode) {
        this.requestCode = reqCode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored in mParentActivity; for any other context the field
        // keeps its previous value, yet the fragment is still marked as attached.
        if (context instanceof Activity) {
            this.mParentActivity = (Activity) context;
        }
        isAttachedToActivity = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application object is cast to Session, so the application must be one; onCreate and
        // several helpers read mSession and depend on this having run first.
        mSession = (Session) getActivity().getApplication();
        isAttachedToActivity = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttachedToActivity = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads mSession before the superclass call, so a null session throws here.
        this.isLaunchedFromTablet = mSession.isTablet();
        super.onCreate(savedInstanceState);
    }

    public void onReciveResult(SDKConstants.Result result) {

    }

    /**
     * Pops one back-stack entry per step, so a backStep of zero or less pops nothing.
     */
    public void removeFragment(int backStep) {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        for (int i = 0; i < backStep; i++) {
            fragmentManager.popBackStack();
        }
    }

    public void removeAllFragment() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView", "View created", null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns null instead of throwing while the fragment is detached, so callers must handle
     * null.
     */
    public String getResource(int resId) {
        if (isAttachedToActivity) {
            return getResources().getString(resId);
        }
        return null;
    }

    public String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume", "Show Screen", null);
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause", "Hide Screen", null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug(getClass().getSimpleName(), "onDestroy", " onDestroy", null);
        if (pendingUIRequests != null) {
            Logger.debug(TAG, "onDestroy", "cleaning pending request: " + pendingUIRequests.size(), null);
            pendingUIRequests.clear();
        }
        super.onDestroy();
    }

    /**
     * Empty defaults for both observer interfaces, so subclasses override only the events they
     * handle.
     */
    @Override
    public void onProgress(int event, HarmonyMessage param) {

    }

    @Override
    public void onComplete(int event, HarmonyMessage param) {

    }

    @Override
    public void onError(int event, HarmonyMessage param) {

    }

    @Override
    public void onAdditionalInfoRequired(int event, HarmonyMessage param) {

    }

    @Override
    public void onProgress(SDKManager.EventType event, AsyncEventMessage param) {

    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage param) {

    }

    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage param) {

    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType event,
                                         AsyncEventMessage param) {

    }

    /**
     * Edit-mode hooks do nothing by default, and isEditMode reports false unless a subclass
     * overrides it.
     */
    public void onEdit() {
    }

    public void OnEditComplete() {
    }

    public boolean isEditMode() {
        return false;
    }

    /**
     * Adds the title bar dimension to the status bar height; for example, 48 px plus 24 px gives
     * 72 px.
     */
    public int getStatusBarHeight() {
        int contentViewTop = getResources().getDimensionPixelSize(R.dimen.TITLE_BarHeight);
        //First, try to obtain the resource ID for bar height.
        int resourceId = 0;
        int statusBarHeight;
        if ((resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android")) > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            // Falls back to the top edge of the window's visible display frame when the platform
            // has no status_bar_height dimension.
            Rect rectgle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            statusBarHeight = rectgle.top;
        }
        return (contentViewTop + statusBarHeight);
    }

    public void setbackgroundTransparent(int resouceID, View v) {

        // Only tablets are resized; on phones the layout keeps its inflated size.
        if (mSession.isTablet()) {
            // The view with resouceID must be a RelativeLayout, or this cast throws.
            RelativeLayout mContentView = (RelativeLayout) v.findViewById(resouceID);
            // Keeps only the size-class bits; small and normal sizes match no case and leave the
            // layout unchanged.
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    mContentView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGHeight);
                    // On large screens the title and status bar height is subtracted from the
                    // height, while xlarge screens below get the full dimension.
                    mContentView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGWidth) - getStatusBarHeight();
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    mContentView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGHeight);
                    mContentView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.COMMON_LayoutBGWidth);
                    break;

            }

        }

    }

    /**
     * Returns the same colour value it was given.
     */
    public int setStatusBarColor(int color) {
        Window window = getActivity().getWindow();

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(color);
        return color;
    }

    public void initAudioIfRequired(FastSetupTitleBar audioctrl, String audiofile) {
        int flavour = mSession.getFlavour();
        // Only the 321 flavour plays audio, and only when a helper exists; other flavours besides
        // non321 do nothing.
        if (flavour == Session.FLAVOUR_321) {
            if (audioHelper != null) {
                audioHelper.setAudioButton(audioctrl.getAudioIcon());
                audioHelper.setAudioFile(audiofile);
                // Plays the prompt only if audio is not disabled and has not played already, so it
                // plays at most once per helper.
                if (!audioHelper.isAudioDisabled() && !audioHelper.isPlayedAlready()) {
                    audioHelper.playAudioAfter(1000, this);
                }
            }
        } else if (flavour == Session.FLAVOUR_non321) {
            // This branch has no null check, so createAudioUIHelper must have run before this call
            // for this flavour.
            audioHelper.disableAudio(true);
        }
    }

    public void createAudioUIHelper() {
        audioHelper = new AudioUIHelper(getActivity());
    }

    public void executePendingUIRequests() {
        Log.i(TAG, "looking for pending requests: " + pendingUIRequests);
        if (pendingUIRequests == null) {
            return;
        }
        // The queue is emptied before any entry runs, so a request that re-queues itself is
        // kept for the next call, not repeated in this loop.
        ArrayList<PendingUIRequest> queued = new ArrayList<>(pendingUIRequests);
        pendingUIRequests.clear();
        Iterator<PendingUIRequest> iter = queued.iterator();
        while (iter.hasNext()) {
            PendingUIRequest r = iter.next();
            executeInternal(r);
        }
    }

    /**
     * Empty hook, called once for each queued request; subclasses override it to act on what, arg1
     * and data.
     */
    public void executeInternal(PendingUIRequest r) {
    }


    /**
     * Creates the list on first use with room for two; duplicate entries are kept and each one
     * runs.
     */
    public void addPendingUIRequest(PendingUIRequest req) {
        if (pendingUIRequests == null) {
            pendingUIRequests = new ArrayList<>(2);
        }
        pendingUIRequests.add(req);
    }
}
