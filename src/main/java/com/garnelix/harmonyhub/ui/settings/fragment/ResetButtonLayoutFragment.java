/*
 * Lists the active hub's activities whose button layouts have been customized, each with a reset
 * button. The ids come from CustomizationDao for the hub UID, and the adapter and the click
 * handler share the same mActivities list. A reset deletes the customized buttons, sets the
 * activity model's status to "new", removes the id from the list, refreshes the adapter and
 * reports the id to the session through addToResetControls. When the list becomes empty, an
 * empty-state text is shown.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.HarmonyActivityModel;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import java.util.ArrayList;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class ResetButtonLayoutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept as a field so onClick can find the empty-state text after creation.
     */
    View view;

    private ResetButtonLayoutAdapter mResetButtonLayoutAdapter   = null;
    /**
     * Ids of customized activities; the adapter reads it by position and onClick removes from it.
     */
    private ArrayList<String>           mActivities             = null;

    public class ResetButtonLayoutAdapter extends BaseAdapter {
        private LayoutInflater  mInflater;

        public ResetButtonLayoutAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the shared list, so notifyDataSetChanged after a removal shrinks the list
            // view.
            return mActivities.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mActivities.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // Reuses a recycled row if one is given; rows are filled again on every call, so
            // recycled rows show the right activity.
            if(convertview ==   null) convertview   = mInflater.inflate(R.layout.settings_resetbuttonlayout_items, null);
            String activityID = mActivities.get(position);
            IEntity activity = mSession.getActiveHub().getConfigManager().getActivityFromId(activityID);
            TextView activityName   = (TextView) convertview.findViewById(R.id.RESETBTN_ActivityName);
            activityName.setText( activity.getName());
            Button ResetButton   = (Button) convertview.findViewById(R.id.RESETBTN_ResetBtn);
            ResetButton.setText(R.string.RESETBTN_ResetBtn);
            // Each row's button uses the fragment as its listener, and the tag set below holds the
            // activity id string that onClick reads.
            ResetButton.setOnClickListener(ResetButtonLayoutFragment.this);
            ResetButton.setTag(activity.getId());
            return convertview;
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // No extras are given to default ViewModel creation.
        return Empty.INSTANCE;
    }

    @Override 
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {        
    	super.onCreateView(inflater ,container, savedInstanceState);
        
        view = inflater.inflate(R.layout.settings_resetbuttonlayout, container,false);

        ((TextView)view.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.SETTINGS_ResetBtnLayout);
        ((TextView)view.findViewById(R.id.SETTINGS_TITLE_Text)).setOnClickListener(new TripleClickListener(getActivity()));
        // Loaded on each view creation, so the list reflects the stored customizations at that
        // moment.
        mActivities = CustomizationDao.getCustomizedActivities(mSession.getActiveHub().getHubUID());

        
        // The adapter is created only when there is at least one entry; onClick is reachable only
        // from row buttons, so it always finds the adapter set.
        if(mActivities.size() == 0) {
            ((TextView)view.findViewById(R.id.noActivityReset)).setVisibility(View.VISIBLE);
        }
        else {
            ListView list   =   (ListView) view.findViewById(R.id.RESETBTN_Listview);
            mResetButtonLayoutAdapter   = new ResetButtonLayoutAdapter(getActivity().getApplicationContext());
            list.setAdapter(mResetButtonLayoutAdapter);
        }
        ImageView menuImg   = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        menuImg.setVisibility(View.VISIBLE);
        menuImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        
        ((RelativeLayout) view.findViewById(R.id.TITLE_MenuClose)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();                
			}
		});
        // Returning true consumes touches that reach the root, so they are not passed to views
        // beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	
				return true;
			}
		});
        return (view);
    }
    

	@Override
	public void onClick(View v)	{
        IHub mhub = mSession.getActiveHub();
        // The tag is the activity id string set in getView.
        final String activityId = (String) v.getTag();
        CustomizationDao.deleteCustomizedButton(activityId);
        IHarmonyActivity act = mhub.getConfigManager().getActivityFromId(activityId);
        // Assumes the activity's custom object is a HarmonyActivityModel; a different type throws
        // ClassCastException.
        HarmonyActivityModel model = (HarmonyActivityModel) act.getCustomObject();
        model.setActivityStatus("new");
        // For ArrayList<String> this resolves to remove(Object), so the matching id is removed
        // rather than an index.
        mActivities.remove(activityId);
        mResetButtonLayoutAdapter.notifyDataSetChanged();
        mSession.addToResetControls(activityId);
        if(mActivities.size() == 0){
            ((TextView)view.findViewById(R.id.noActivityReset)).setVisibility(View.VISIBLE);
        }
        // Log the discard event
        AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.CONTROLS);
	}
}
