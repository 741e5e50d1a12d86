/*
 * Lets the user pick between mapping a single command or a sequence, opening a device list or a
 * sequence list fragment on top of this one with the activity id and tablet flag as arguments.
 * When the "source" argument is "gesture", the screen is retitled, shows the gesture name, and
 * offers a clear button that ends the host activity at once. Any result coming back to this
 * fragment is passed on to the host activity as RESULT_OK, which then finishes.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;

public class SelectCmdTypeFragment extends BaseFragment implements View.OnClickListener
{
	private View mView;
	
	private Button mADDCOM_MapSeqBtn;
	
	private Button mADDCOMM_MapCommBtn;
	
	private String mCurrentActivity;


	
	/**
	 * Uses add rather than replace, so this screen stays underneath the new one; on tablets no
	 * back stack entry is made, so Back does not remove the added fragment.
	 */
	private void addFragment(Fragment targetFragment)
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ftHelper = fragmentManager.beginTransaction();
		if(!mSession.isTablet())
		{
			ftHelper.addToBackStack(null);
		}
		ftHelper.add(R.id.fragment_container, targetFragment, null);
		ftHelper.commit();
	}
	
	/*
	 * (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#getDefaultViewModelCreationExtras()
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever request or result code arrives, the caller of the host activity receives
		// RESULT_OK with the same data.
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.edit_cmd_seq, container, false);
		mADDCOMM_MapCommBtn = (Button) mView.findViewById(R.id.ADDCOMM_MapCommBtn);
		mADDCOM_MapSeqBtn = (Button) mView.findViewById(R.id.ADDCOM_MapSeqBtn);
		mADDCOM_MapSeqBtn.setOnClickListener(this);
		mADDCOMM_MapCommBtn.setOnClickListener(this);
		// Requires the application object to be a Session, or this cast throws.
		mSession = (Session) getActivity().getApplication();
		// Arguments must be set: with none, the containsKey calls below have a null bundle.
		Bundle bundle = getArguments();
		String source = null;
		if (bundle.containsKey("activityID"))
		{
			mCurrentActivity = bundle.getString("activityID");
		}
		
		if (bundle.containsKey("source"))
		{
			source = bundle.getString("source");
		}
		
		if (source != null)
		{
			if ("gesture".equals(source))
			{
				getActivity().setTitle(getResources().getString(R.string.GSTEDIT_Title));
				TextView textView = (TextView) mView.findViewById(R.id.ADDCOM_GestureText);
				textView.setVisibility(View.VISIBLE);
				
				// The gesture path needs an active hub; when the paired devices include None, only
				// the command button stays visible.
				if(mSession.getActiveHub().getHubInfo().getPairedDevices().contains
				   (IHub.PairedDevice.None)){
					mADDCOM_MapSeqBtn.setVisibility(View.GONE);
				}
				String label = null;

				// Without a "gestureName" argument the label passed to the format string stays
				// null.
				if (bundle.containsKey("gestureName"))
				{
					label = bundle.getString("gestureName");
				}

				textView.setText(getString(R.string.ADDCOMM_GestureText, label));
				
				Button clearGestureButton = (Button) mView.findViewById(R.id.ADDCOM_clear_gesture);
				clearGestureButton.setVisibility(View.VISIBLE);
				clearGestureButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						/**
						 * Gesture cleared
						 */

						AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Gestures_Cleared));

						// All four extras are set to empty strings and the result is RESULT_OK, so
						// the caller gets a normal result carrying blank values.
						Intent intent = new Intent();
						intent.putExtra("action", "");
						intent.putExtra("label", "");
						intent.putExtra("name", "");
						intent.putExtra("displabel", "");
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				});
			}
		}
		
		return mView;
	}
	
	@Override
	public void onClick(View v)
	{
		Bundle args = new Bundle();
		Fragment targetFragment = null;
		switch (v.getId())
		{
		case R.id.ADDCOMM_MapCommBtn:
			targetFragment = new DeviceListFragment();
			break;
		
		case R.id.ADDCOM_MapSeqBtn:
			targetFragment = new SequenceListFragment();
			break;
		
		// Clicks from any other view are ignored.
		default:
			return;
		}
		args.putBoolean("isTablet", mSession.isTablet());
		// mCurrentActivity is null when the arguments had no "activityID"; both target fragments
		// then receive a null id.
		args.putString("activityID", mCurrentActivity);
		targetFragment.setArguments(args);
		addFragment(targetFragment);
	}
}
