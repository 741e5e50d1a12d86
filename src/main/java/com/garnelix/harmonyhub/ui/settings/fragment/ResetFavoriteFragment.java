/*
 * Lists the active hub's activities that have the "capability_favorite" capability, excluding
 * those SonosManager.isListenToSpeakerActivity reports, and lets the user reset their favourites.
 * A tap stores the chosen activity id and type in fields and asks FavoriteManager for the
 * favourite count. The answer comes back through onFavoriteQuery: a non-zero count opens a
 * confirmation dialog that calls resetAndPullFavourite, and a zero count removes the row. When the
 * favourites load after a reset, onFavoriteLoad removes the row, and load errors show a toast. The
 * fragment registers as a FavoriteManager listener in onCreateView and unregisters in onDestroy,
 * and every callback acts on the last tapped activity.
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
import android.widget.Toast;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.ui.helper.FavoriteManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class ResetFavoriteFragment extends BaseFragment implements View.OnClickListener,
        FavoriteManager.FavoriteLoadListener {
    private ResetButtonLayoutAdapter mResetButtonLayoutAdapter   = null;
    /**
     * Starts empty and is filled in onCreateView; the adapter and removeActivity share it.
     */
    private ArrayList<String>           mActivities             = new ArrayList<String>();

    private HarmonyTextView mFavSettingsText;
    private View mFavSettingsTextLine;
    /**
     * Cached in onCreateView and used later by onClick and the reset dialog.
     */
    private IHub mhub;
    private TextView noActivityReset;

    public class ResetButtonLayoutAdapter extends BaseAdapter {
        private LayoutInflater  mInflater;
        private Context mCtx;

        public ResetButtonLayoutAdapter(Context context) {
            mCtx = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mActivities.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null past the end instead of throwing.
            if (arg0 >= mActivities.size()) {
                return null;
            }
            return mActivities.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            if(convertview ==   null) convertview   = mInflater.inflate(R.layout.settings_resetbuttonlayout_items, null);
            String activityID = mActivities.get(position);
            IEntity activity = mSession.getActiveHub().getConfigManager().getActivityFromId(activityID);
            TextView activityName   = (TextView) convertview.findViewById(R.id.RESETBTN_ActivityName);
            activityName.setText( activity.getName());
            Button ResetButton   = (Button) convertview.findViewById(R.id.RESETBTN_ResetBtn);
            ResetButton.setText(R.string.RESETBTN_ResetBtn);
            ResetButton.setOnClickListener(ResetFavoriteFragment.this);
            // Unlike the button-layout screen, the tag holds the whole activity object, because
            // onClick needs its type and capability details as well as its id.
            ResetButton.setTag(activity);
            return convertview;
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override 
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater ,container, savedInstanceState);
        // Registering here means callbacks can arrive from this point until onDestroy.
        FavoriteManager.getInstance().registerFavoriteListener(this);
        final View view = inflater.inflate(R.layout.settings_resetbuttonlayout, container,false);

        ((TextView)view.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.SETTINGS_ResetFavorites);
        ((TextView)view.findViewById(R.id.SETTINGS_TITLE_Text)).setOnClickListener(new TripleClickListener(getActivity()));

        mFavSettingsText     = (HarmonyTextView) view.findViewById(R.id.ResetActivityText);
        mFavSettingsTextLine =  view.findViewById(R.id.ResetActivityTextLine);
        mFavSettingsText.setVisibility(View.VISIBLE);
        mFavSettingsTextLine.setVisibility(View.VISIBLE);

        mhub = mSession.getActiveHub();

        Collection<IHarmonyActivity> activities=  mhub.getConfigManager().getActivities();
        for(IHarmonyActivity activity:activities){
            // Only activities that pass this filter become rows, so every listed activity has the
            // favourite capability.
            if(activity.hasCapability("capability_favorite") && !SonosManager.isListenToSpeakerActivity(activity,mhub.getConfigManager())){
                mActivities.add(activity.getId());
            }
        }

        noActivityReset = (TextView)view.findViewById(R.id.noActivityReset);
        // The adapter exists only when the list starts non-empty, which removeActivity relies on
        // through its size check.
        if(mActivities.size() == 0) {
            noActivityReset.setText(R.string.FAVCTMNoActivityReset);
            noActivityReset.setVisibility(View.VISIBLE);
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
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        return (view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops FavoriteManager from calling back into a fragment that is being
        // destroyed.
        FavoriteManager.getInstance().unRegisterFavoriteListener(this);
    }

    @Override
    public void onClick(View v)    {
        IHarmonyActivity mhaActivity = (IHarmonyActivity)v.getTag();
        // Stored in fields because the count reply, the dialog and the load callbacks arrive later
        // and read these values, not the clicked view.
        selectedActivityId = mhaActivity.getId();
        selectedFavType = mhaActivity.getType();
        FavoriteManager favoriteManager = FavoriteManager.getInstance();
        // Every listed activity has the capability, so the details are passed and the null branch
        // is not reached from the rows shown here.
        favoriteManager.getFavouriteCount(mhaActivity.hasCapability("capability_favorite")
                ? mhaActivity.getCapabilityDetails("capability_favorite") : null,
                favoriteManager.getFavouriteType(selectedFavType), mhub.getHubUID(),selectedActivityId);
    }



    @Override
    public void onFavoriteQuery(final int action,final Object obj) {
        // Work is posted to the UI thread because handling the count can show a dialog or change
        // the list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply to the count query carries the favourite count
                if (action == FavoriteManager.FavoriteThread.FETCH_FAV_COUNT && obj instanceof Integer) {
                    onReceiveFavouriteCount((Integer) obj);
                }
            }
        });

    }

    @Override
    public void onFavoriteLoad(List<IFavorite> favouriteItems) {
        // removeActivity posts itself to the UI thread, so calling it directly from this callback
        // is fine.
        removeActivity();
    }

    @Override
    public void onFavoriteLoadError(int action, Object obj) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getResources().getString(R.string.Sonos_connect_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onReceiveFavouriteCount(final int size) {
        // Example: a count of 3 asks for confirmation before resetting, while 0 has nothing to
        // reset, so the row is dropped at once.
        if (size != 0) {
            showResetDialog();
        }
        else{
            removeActivity();
        }
    }

    private void removeActivity() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-empty list means the adapter was created, so notifyDataSetChanged cannot
                // hit a null adapter.
                if(mActivities.size()>0) {
                    // Uses remove(Object), so only the entry matching the stored id goes away.
                    mActivities.remove(selectedActivityId);
                    mResetButtonLayoutAdapter.notifyDataSetChanged();
                    if (mActivities.size() == 0) {
                        noActivityReset.setText(R.string.FAVCTMNoActivityReset);
                        noActivityReset.setVisibility(View.VISIBLE);
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.FAVCTMNoActivityReset), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Created on first use and reused for later resets.
     */
    private HarmonyDialog mResetConfirmationDialog = null;
    /**
     * Last tapped activity id, written by onClick and read by the callbacks and the dialog.
     */
    String selectedActivityId = null;
    IHarmonyActivity.ActivityType selectedFavType = null;
    private void showResetDialog() {
        // Only the first reset creates the dialog, so later resets reuse the same instance.
        if (mResetConfirmationDialog == null) {
            mResetConfirmationDialog = new HarmonyDialog(getActivity(), 64);
        }

        mResetConfirmationDialog.show();
        mResetConfirmationDialog.setMessageText(R.string.settings_resetfav_msg);

        // The listener is set again on every show; it reads the shared fields, so it acts on the
        // current selection.
        mResetConfirmationDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                final FavoriteManager favoriteManager = FavoriteManager.getInstance();
                // The row is not removed here; it goes away when FavoriteManager later reports the
                // load through onFavoriteLoad.
                favoriteManager.resetAndPullFavourite(mhub, FavoriteManager.getInstance().getFavouriteType(selectedFavType), false, selectedActivityId);
                // Log the discard event
                AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.FAVORITES);
                mResetConfirmationDialog.cancel();
            }

            @Override
            public void onRightButtonPress() {

            }

            @Override
            public void onNeutralButtonPress() {

            }
        });
    }
}
