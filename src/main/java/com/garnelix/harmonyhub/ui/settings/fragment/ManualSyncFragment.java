/*
 * Shows when the active hub last synced and lets the user start a manual sync in
 * TabletSyncHubActivity. The static Session.mSelfSync flag gates the Sync Now button: the first
 * tap sets it and starts the activity. Later taps, while the flag stays set, show an
 * already-in-progress dialog, which onStop dismisses. onActivityResult uses the same result codes
 * as the upgrade menu, but here 1035 or request 1030 finish the host on any device.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.HubModel;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tablet.ui.TabletSyncHubActivity;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import logitech.HarmonyButton;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class ManualSyncFragment extends BaseFragment
{
    /**
     * A new dialog is created on each blocked tap, and onStop only dismisses the most recent one.
     */
    private Dialog mDlgSyncAlreadyInProgress;
    private IHub mCurrentHub;
    private TextView mLastSync;
    private TextView mWelcomeText;

    /**
     * Function to show sync in progress dialog.
     */
    private void showSyncInProgressDialog()
    {
        mDlgSyncAlreadyInProgress = new Dialog(getActivity());
        mDlgSyncAlreadyInProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlgSyncAlreadyInProgress.setContentView(R.layout.sync_already_in_progress_dialog);

        HarmonyButton btnOK = (HarmonyButton) mDlgSyncAlreadyInProgress.findViewById(R.id.ok);

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mDlgSyncAlreadyInProgress.isShowing())
                {
                    mDlgSyncAlreadyInProgress.dismiss();
                }
            }
        });

        mDlgSyncAlreadyInProgress.show();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
	public void onActivityResult(int r, int s, Intent i)
    {
    	super.onActivityResult(r, s, i);
    	if(s == 1026)
    	{
            androidx.fragment.app.FragmentManager fm = this.getFragmentManager();
            // Each popBackStack call is queued, so the count the loop reads stays fixed and one
            // pop is queued per entry present when the loop began.
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                fm.popBackStack();
            }
        }
    	else if(s == 1035 || r == 1030)
        {
    		// Unlike the upgrade menu, this finishes the host without a tablet check.
    		getActivity().finish();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		super.onCreateView(inflater, container, savedState);

		View mBaseView = inflater.inflate(R.layout.settings_manualsync, container, false);

		mCurrentHub = mSession.getActiveHub();
		mLastSync = (TextView) mBaseView.findViewById(R.id.MANUALSYNC_LasySync_Value);
		Button btn = (Button) mBaseView.findViewById(R.id.MANUALSYNC_SyncNowBtn);
		mWelcomeText = (TextView) mBaseView.findViewById(R.id.MANUALSYNC_WelcomeText);

		setbackgroundTransparent(R.id.CONNHUB_InnerLayout, mBaseView);

	    // Hubs with a GlenLivet device paired get different welcome text; a missing hub, hub info
	    // or paired list keeps the layout's default text.
	    if(mCurrentHub != null && mSession.getActiveHub().getHubInfo() != null &&  mSession.getActiveHub().getHubInfo().getPairedDevices() != null &&
	         mSession.getActiveHub().getHubInfo().getPairedDevices().contains(IHub.PairedDevice.GlenLivet))
    	{
	      mWelcomeText.setText(R.string.MANUALSYNC_GlenText);
    	}

	    HubModel hubModel = null;
	    if(mCurrentHub != null)
	    {
	    	// The hub's custom object is cast to HubModel, and its lastSynced date drives the
	    	// label below.
	    	hubModel = (HubModel) mCurrentHub.getCustomObject();
		}


        Date lastSyncedDate = null;
        if (hubModel != null)
        	{
                lastSyncedDate = hubModel.lastSynced;
            }

		// No date, or one whose string form equals the epoch's, shows N/A; comparing toString
		// output matches to the second in the default time zone.
		if (lastSyncedDate == null || lastSyncedDate.toString().equalsIgnoreCase(new Date(0).toString()))
		{
			mLastSync.setText("\t" + getResources().getString(R.string.WIFIDIAG_NA));
		}
		else
		{
			DateFormat df ;
			// The format depends on the configured locale's country: US gets weekday, full month,
			// day, year and 24-hour time, and every other country gets day before month and
			// 12-hour time with an AM/PM marker; both are prefixed with a tab.
			String country = mSession.getResources().getConfiguration().locale.getCountry();
			if(country.equalsIgnoreCase("US"))
			{
				df = new SimpleDateFormat("EEE MMMM dd yyyy HH:mm:ss ");
			}
			else
			{
				df = new SimpleDateFormat("EEE dd MMMM yyyy hh:mm:ss a");
			}
			mLastSync.setText("\t" + df.format(lastSyncedDate));
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The flag is static, so it spans fragment instances; it is set before the
				// activity starts, and nothing in this fragment clears it.
				if(Session.mSelfSync == false)
				{
				    Session.mSelfSync = true;
				    Intent intent = new Intent(getActivity(), TabletSyncHubActivity.class);
				    startActivityForResult(intent, 1);
				}
				else
				{
				    showSyncInProgressDialog();
				}
			}
		});

		TextView textView = (TextView) mBaseView.findViewById(R.id.SETTINGS_TITLE_Text);
		textView.setText(R.string.MANUALSYNC_Title);
		textView.setOnClickListener(new TripleClickListener(getActivity()));

		ImageView backButton = (ImageView) mBaseView.findViewById(R.id.TITLE_MenuBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		View close = mBaseView.findViewById(R.id.TITLE_MenuClose);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
		return mBaseView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
	    // A dialog that is still showing is dismissed before the fragment stops, so it is not left
	    // attached to the activity window.
	    if(null != mDlgSyncAlreadyInProgress && mDlgSyncAlreadyInProgress.isShowing())
       {
		    mDlgSyncAlreadyInProgress.dismiss();
	    }
		super.onStop();
	}
}
