/*
 * Sends the user from this settings screen to the browser-based setup for the active hub, or shows
 * an error dialog when the hub is disconnected. Either onAttach overload keeps the host activity,
 * which launchSetup uses to build the BrowserActivity intent and which is finished right after
 * launch. launchSetup and onStartExecute both use mProgress, so it must be assigned before either
 * runs.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.ui.BrowserActivity;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

public class HarmonyAddChannelFragment extends BaseFragment
        implements UpdateStreamTask.IStreamUpdateNotifications {


    /**
     * Shown when a stream task starts and hidden as launchSetup begins; it is dereferenced
     * directly, so it must not be null by then.
     */
    protected ProgressBar mProgress;
    /**
     * Host activity saved on attach; it is the intent's context, the dialog's owner and the
     * activity finished after setup launches.
     */
    Activity activity;
    /** brief error dialog */
    private HarmonyDialog mErrorDialog = null;

    /**
     * Casts the Context to Activity, so attaching to a non-Activity context throws
     * ClassCastException.
     */
    @SuppressWarnings({"deprecation", "RedundantCast"})
    @Override
    public void onAttach(Context activity) {
        super.onAttach((Activity) activity);
        this.activity = (Activity) activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStartExecute() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceiveResults(int updateStatus) {
    }

    /**
     * This method will launch the browser and launch the setup services
     */
    protected void launchSetup(String setProperties) {
        mProgress.setVisibility(View.GONE);

        String hostname;
        String deviceName;

        mSession.resetSetupCache();
        // A disconnected hub gets the error dialog; a null hub matches neither branch, so only the
        // progress bar is hidden and the setup cache is reset.
        if (mSession.getActiveHub() != null && !mSession.getActiveHub().isConnected()) {
            displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_ConntionLostTitle),
                    getResources().getString(R.string.UPGRADE_HUB_ConnectionLostError));
        } else if (activity != null && mSession.getActiveHub() != null) {
            HubInfo hubInfo = mSession.getActiveHub().getHubInfo();
            hostname = hubInfo.getHostAddress();
            deviceName = hubInfo.getName();
            String url = mSession.getURL(hostname, deviceName, "&settings");


            Intent browserIntent = new Intent(activity, BrowserActivity.class);

            browserIntent.putExtra("setProperties", setProperties);
            browserIntent.putExtra("key:SetupURL", url);
            browserIntent.putExtra("key:SetupHubName", hubInfo.getName());

            // Auth data is passed as its string form, and only when the hub has some.
            if (hubInfo.getAuthData() != null) {
                browserIntent.putExtra("authDetails", hubInfo.getAuthData().toString());
            }
            // A major firmware version such as 3 adds the Key_from_3x flag; 4 and above leave it
            // out.
            if (hubInfo.getMajorFWVersion() < 4) {
                browserIntent.putExtra("Key_from_3x", true);
            }


            // A fragment that is not added cannot start an activity, so the launch is skipped, but
            // the host activity is still finished below.
            if(isAdded()) {
                startActivityForResult(browserIntent, 9);
            }

            activity.finish();
        }
    }


    /**
     * This method is used to launch the error dialog
     */
    protected void displayErrorDialog(String errorTitle, String errorMsg) {

        // The dialog is built once and reused; with no saved activity none is built, and nothing
        // is shown.
        if (mErrorDialog == null && activity!=null) {
            mErrorDialog = new HarmonyDialog(activity);
        }

        if (mErrorDialog != null) {
            HarmonyButton okbtn = (HarmonyButton) mErrorDialog.findViewById(R.id.ok);
            HarmonyTextView msgText = (HarmonyTextView) mErrorDialog.findViewById(R.id.message);
            msgText.setAllCaps(false);
            msgText.setTextSize(14);
            mErrorDialog.findViewById(R.id.CONNHUB_ProgressBar).setVisibility(View.GONE);

            mErrorDialog.findViewById(R.id.cancel).setVisibility(View.GONE);

            HarmonyTextView dialogtitle = (HarmonyTextView) mErrorDialog.findViewById(R.id.title);
            dialogtitle.setText(errorTitle);
            msgText.setText(errorMsg);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) okbtn.getLayoutParams();
            params.rightMargin = 0;
            // Pressing OK dismisses the dialog and also closes the host activity.
            okbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                    getActivity().finish();
                }
            });

            // Showing a dialog over a finishing activity is skipped.
            if (!getActivity().isFinishing()) {
                mErrorDialog.show();
            }
        }
    }
}
