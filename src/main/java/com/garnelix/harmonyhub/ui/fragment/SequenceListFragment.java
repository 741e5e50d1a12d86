/*
 * Shows the sequences of one hub activity in a list and hands the one the user taps back to the
 * host activity as its result. onCreateView reads the "activityID" argument and looks that
 * activity up through the session's active hub and its config manager. It copies the activity's
 * sequences into mSeqList and builds the ListView around them. A tap packs the chosen sequence's
 * id and name into an Intent, sets RESULT_OK and finishes the host activity.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.ISequence;
import com.garnelix.harmonyhub.ui.adapter.SequenceListAdapter;

import java.util.ArrayList;

public class SequenceListFragment extends BaseFragment 
{
	View mView ;
	private ListView mSequenceList;		
	private SequenceListAdapter mAdapter;		
	private ArrayList<ISequence> mSeqList = null;
	private String mCurrentActivity;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{				
		mView = inflater.inflate(R.layout.devicelist, container, false);		
		Bundle args = getArguments();
		// getArguments() must not be null here. Without an "activityID" key, mCurrentActivity
		// stays null, no activity is looked up and mSeqList stays null.
		if(args.containsKey("activityID"))
		{
			mCurrentActivity = args.getString("activityID");
		}
		mSequenceList = (ListView)mView.findViewById(R.id.DEVLIST_List);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);		
		View header = layoutInflater.inflate(R.layout.device_list_header, null, false);		
		TextView headerText = (TextView)header.findViewById(R.id.DEVLIST_header);		
		headerText.setText(R.string.selectSeq);
		View footer = layoutInflater.inflate(R.layout.device_list_header, null, false);		
		TextView footerText = (TextView)footer.findViewById(R.id.DEVLIST_header);
		footerText.setText(R.string.CREATESEQ);
		
		Session session = (Session)getActivity().getApplication();
		IHub connectedHub = session.getActiveHub();
		IHarmonyActivity activity = null;
		if (null != mCurrentActivity)
		{
			activity = connectedHub.getConfigManager().getActivityFromId(mCurrentActivity);
		}
		if( null != activity)
		{
			// The sequences are copied into a new list, so the adapter and the click handler both
			// index this one list.
			mSeqList = new ArrayList<ISequence>(activity.getSequences());
		}
		// The header is added only when there is at least one sequence, so an empty activity shows
		// just the "create" footer.
		if(null != mSeqList && mSeqList.size() > 0)
		{
			mSequenceList.addHeaderView(header,null,false);
		}
		// The footer is always added and, with isSelectable false, it never reaches onItemClick.
		mSequenceList.addFooterView(footer,null,false);
		// mSeqList may still be null here when no activity was found for the id.
		mAdapter = new SequenceListAdapter(getActivity(),mSeqList);
		mSequenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{				
				// position 0 is taken by the header view
				Intent intent = new Intent();
				// With the header at position 0, position 1 maps to index 0; for example, tapping
				// position 3 returns the sequence at index 2.
				intent.putExtra("action", mSeqList.get(position -1).getId());
				intent.putExtra("label", mSeqList.get(position -1).getName());
				intent.putExtra("name", mSeqList.get(position -1).getId());
				intent.putExtra("displabel", mSeqList.get(position -1).getName());
				// The id and the name are each sent under two keys, and actiontype is 1 for every
				// result from this list.
				intent.putExtra("actiontype", 1);
				// The result has to be set before finish() so the calling activity receives it.
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
			}
		});
		mSequenceList.setAdapter(mAdapter);	
		return mView;
	}	
}
