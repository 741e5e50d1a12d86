/*
 * Lists the activities on the active hub that have customized gestures and lets the user reset
 * each one after a confirmation dialog. onCreateView loads the activity ids for the hub's UID into
 * mActivities. The inner adapter reads that list for its row count and labels. Each row's reset
 * button carries its activity entity as the view tag and sends clicks to the fragment's onClick.
 * Confirming deletes the stored customization, removes the id from the shared list, refreshes the
 * adapter, records the reset with the session, and shows the empty-state text once nothing is
 * left.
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
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import java.util.ArrayList;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class ResetGestureMappingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root layout kept as a field so the dialog callback can still reach the empty-state text
     * after onCreateView has returned.
     */
    private View view;
    private ResetButtonLayoutAdapter mResetButtonLayoutAdapter = null;
    /**
     * Activity ids shared by the adapter and the click handler; the list only shows a removal
     * after notifyDataSetChanged is called.
     */
    private ArrayList<String> mActivities = null;

    /**
     * Keeps no copy of the data: row count and contents are read live from the outer fragment's
     * mActivities.
     */
    public class ResetButtonLayoutAdapter extends BaseAdapter {

        private Context mCtx;
        private LayoutInflater mInflater;

        public ResetButtonLayoutAdapter(Context ctx) {
            super();
            mCtx = ctx;
            mInflater = (LayoutInflater) mCtx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (mActivities.size());
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (position >= mActivities.size()) {
                return null;
            }
            return mActivities.get(position);

        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id does not stay with its activity once an
            // earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a reused convertView keeps its layout, and its label, listener
            // and tag are all overwritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.settings_resetbuttonlayout_items, null);
            }

            String activityId = mActivities.get(position);
            // The stored id is resolved against the active hub's configuration, and the row shows
            // the name from that entity.
            IEntity activity = mSession.getActiveHub().getConfigManager().getActivityFromId(activityId);

            TextView label = (TextView) convertView.findViewById(R.id.RESETBTN_ActivityName);
            label.setText(activity.getName());

            Button resetButton = (Button) convertView.findViewById(R.id.RESETBTN_ResetBtn);
            resetButton.setText(R.string.RESETBTN_ResetBtn);
            resetButton.setOnClickListener(ResetGestureMappingFragment.this);
            // The entity rides on the button as its tag; onClick casts it back to
            // IHarmonyActivity, so the entity returned by the lookup has to be of that type.
            resetButton.setTag(activity);

            return convertView;
        }

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    /**
     * Shared by every row's reset button; v is the clicked button, and nothing changes unless the
     * right (OK) button of the dialog is pressed.
     */
    @Override
    public void onClick(final View v) {
        final HarmonyDialog mDialog = new HarmonyDialog(getActivity(), 64);
        mDialog.setMessageText(R.string.RESETGEST_Title);
        // Left is cancel and right is OK, which is why only onRightButtonPress does any work.
        mDialog.setLeftAndRightButtonText(R.string.COMMON_CANCEL_BTN, R.string.COMMON_OK_BTN);
        mDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

            @Override
            public void onRightButtonPress() {
                IHarmonyActivity currentActivity = (IHarmonyActivity) v.getTag();
                // The steps run in this order: delete the stored gesture, remove the id from
                // mActivities by value (first match, not by index), refresh the list, then record
                // the reset with the session.
                String activityId = currentActivity.getId();

				/*
                 * Remove from DB
				 */
                CustomizationDao.deleteCustomizedGesture(activityId);

				/*
                 * Remove from activity list
				 */
                mActivities.remove(activityId);

				/*
                 * Update adapter so Layout is updated
				 */
                mResetButtonLayoutAdapter.notifyDataSetChanged();

				/*
                 * Add to the reset gestures
				 */
                mSession.addToResetGestures(activityId);

                // Shows the same empty-state text that onCreateView uses when the hub starts with
                // no customizations; the list view itself stays, now empty.
                if (mActivities.size() == 0) {
                    TextView noResetBtns = (TextView) view.findViewById(R.id.noActivityReset);
                    noResetBtns.setText(R.string.GESCTMNoActivityReset);
                    noResetBtns.setVisibility(View.VISIBLE);
                }

                // One discard event per confirmed reset, logged under the gestures screen.
                AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.GESTURES);
            }

            @Override
            public void onNeutralButtonPress() {
                // not in use
            }

            @Override
            public void onLeftButtonPress() {
                // not in use
            }
        });
        mDialog.show();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.settings_resetbuttonlayout, container, false);

        TextView txt = (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
        txt.setText(R.string.SETTINGS_ResetGestureMapping);

        // Same title view as txt, found again; triple clicks on the title go to
        // TripleClickListener.
        TextView textView = (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
        textView.setOnClickListener(new TripleClickListener(getActivity()));
        // An empty result shows the empty-state text and creates no adapter. Otherwise the adapter
        // is built with the application context, which is used only to get the inflater.
        mActivities = CustomizationDao.getCustomizedGesturesActivities(mSession.getActiveHub().getHubUID());
        if (mActivities.size() == 0) {
            TextView noResetBtns = (TextView) view.findViewById(R.id.noActivityReset);
            noResetBtns.setText(R.string.GESCTMNoActivityReset);
            noResetBtns.setVisibility(View.VISIBLE);
        } else {
            mResetButtonLayoutAdapter = new ResetButtonLayoutAdapter(getActivity().getApplicationContext());
            ((ListView) view.findViewById(R.id.RESETBTN_Listview)).setAdapter(mResetButtonLayoutAdapter);
        }

        ImageView back = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });

        RelativeLayout close = (RelativeLayout) view.findViewById(R.id.TITLE_MenuClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close finishes the hosting activity, which leaves settings as a whole.
                getActivity().finish();
            }
        });

        /*
         * don't let touches leak to underlying layout.
         */
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

}
