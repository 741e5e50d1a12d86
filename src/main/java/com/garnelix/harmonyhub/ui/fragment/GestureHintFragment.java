/*
 * Lists the gesture-to-command mappings of the hub's current activity and, in edit mode, lets the
 * user rebind a gesture. onCreateView reads its arguments, builds the list through GestureInfo and
 * hands it to GestureAdapter; the one- and two-finger tabs only switch which hints the adapter
 * draws. A row click launches SelectCmdTypeActivity, whose result comes back through
 * onActivityResult into the adapter, and onSaveGestureChanges persists the whole list. The reset
 * button, shown only when stored customizations exist, deletes them and reloads the defaults.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.ui.adapter.GestureAdapter;
import com.garnelix.harmonyhub.widget.onEditGestureReceiver;

import java.util.ArrayList;

import logitech.HarmonyDialog;

public class GestureHintFragment extends BaseFragment implements onEditGestureReceiver {

    private ListView mGestureList;
    private GestureAdapter mGestureAdapter;
    private ArrayList<GestureCommand> mActivityGestureCommands;
    private View mGestureHintView;
    private View mTwoFingerGestureList;
    private View mOneFingerGestureList;
    /**
     * Owns the cached gesture list; later calls to its getGestureCommands return the same list
     * instead of rebuilding it.
     */
    private GestureInfo mGestureInfo;
    private boolean mIsInEditMode = false;
    private View mFooterView;
    private boolean isTablet = false;
    private int width;
    View mView;

    private void showGestureResetDialog() {

        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 128);
        dialog.setMessgeTextSize(14);
        dialog.setTitleAndMessageText(R.string.RESETGEST_Title, -1);
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

            @Override
            public void onLeftButtonPress() {
                // On the left button the stored customization for the current activity is deleted
                // and the reset recorded in the session before the list is rebuilt.
                String activityID = mSession.getActiveHub().getCurrentActivity().getId();
                CustomizationDao.deleteCustomizedGesture(activityID);
                mSession.addToResetGestures(activityID);
                AnalyticsManager.logDiscardEvent(AnalyticsManager.Screens.GESTURES);
                mView.findViewById(R.id.gesture_reset).setVisibility(View.GONE);
                // A fresh GestureInfo is needed because mGestureInfo would return its cached,
                // still customized list.
                mActivityGestureCommands = new GestureInfo(getActivity()).getGestureCommands();
                mGestureAdapter.setGestureCommands(mActivityGestureCommands);
                mGestureAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNeutralButtonPress() {
            }

            @Override
            public void onRightButtonPress() {
            }

        });
        dialog.show();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is applied whatever the request or result code; the adapter already
        // received the clicked row through setSelectedPos before the launch.
        if (data != null) {
            mGestureAdapter.updateGesture(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.gesture_hints, container, false);
        // Arguments must be set: a missing flag reads as false and a missing width as 0, while no
        // bundle at all fails here.
        isTablet = (getArguments().getBoolean("isTablet"));
        mIsInEditMode = (getArguments().getBoolean("isEdit"));
        width = getArguments().getInt("width");
        mGestureHintView = mView.findViewById(R.id.GSTHNT_GestureTab);
        // The application object must be a Session; mSession is used later by the click, reset and
        // save handlers.
        mSession = (Session) getActivity().getApplication();
        mGestureInfo = new GestureInfo(getActivity());
        // Building the list also runs the cursor checks, so isCursorAvailable is valid by the time
        // rows are clicked.
        mActivityGestureCommands = mGestureInfo.getGestureCommands();
        mOneFingerGestureList = mView.findViewById(R.id.GSTHNT_OneFingBtn);
        mTwoFingerGestureList = mView.findViewById(R.id.GSTHNT_TwoFingBtn);
        mGestureList = (ListView) mView.findViewById(R.id.GSTHNT_GestureList);
        final LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mFooterView = inflater1.inflate(R.layout.gesture_footer, null, false);
        // The footer goes in before setAdapter, which older ListView versions require.
        mGestureList.addFooterView(mFooterView);
        // Hidden unless stored customizations exist for this hub UID and activity id.
        mView.findViewById(R.id.gesture_reset).setVisibility(View.GONE);
        mGestureAdapter = new GestureAdapter(R.layout.gesture_hints_items, mGestureInfo,
                getActivity());
        mGestureAdapter.setEditMode(mIsInEditMode);
        mGestureList.setAdapter(mGestureAdapter);
        mGestureAdapter.setGestureCommands(mActivityGestureCommands);
        if (CustomizationDao.hasCustomizedGestures(mSession.getActiveHub().getHubUID(),
                mSession.getActiveHub().getCurrentActivity().getId())) {
            mView.findViewById(R.id.gesture_reset).setVisibility(View.VISIBLE);
            ((Button) mView.findViewById(R.id.gesture_reset)).setAllCaps(false);
            mView.findViewById(R.id.gesture_reset).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showGestureResetDialog();
                }
            });
        }

        mOneFingerGestureList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Highlights the chosen tab, greys the other, and redraws the rows as one-finger
                // hints.
                mTwoFingerGestureList.setBackgroundColor(getResources().getColor(
                        R.color.menu_color));
                mOneFingerGestureList.setBackgroundColor(getResources().getColor(
                        R.color.device_text_green));
                mGestureAdapter.isTwoFingerHint(false);
                mGestureAdapter.notifyDataSetChanged();

            }
        });

        mTwoFingerGestureList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the one-finger tab: switches the adapter to two-finger hints.
                mOneFingerGestureList.setBackgroundColor(getResources().getColor(
                        R.color.menu_color));
                mTwoFingerGestureList.setBackgroundColor(getResources().getColor(
                        R.color.device_text_green));
                mGestureAdapter.isTwoFingerHint(true);
                mGestureAdapter.notifyDataSetChanged();

            }
        });
        // Positions map straight into mActivityGestureCommands; a click on the footer, past the
        // list, is ignored.
        mGestureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Rebinding is allowed only in edit mode and only when the activity has no
                // keyboard cursor (PCTV with the keyboard capability).
                if (mIsInEditMode && !mGestureInfo.isCursorAvailable()
                        && pos < mActivityGestureCommands.size()) {
                    mGestureAdapter.setSelectedPos(pos);

                    Intent intent = new Intent(getActivity(), SelectCmdTypeActivity.class);
                    intent.putExtra("activityID",
                            mSession.getActiveHub().getCurrentActivity().getId());
                    intent.putExtra("Width", width);
                    intent.putExtra("gestureName", mActivityGestureCommands.get(pos).getGestureName());
                    intent.putExtra("source", "gesture");
                    // Request code 0 is not checked on return; see onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });

        return mView;
    }

    @Override
    public void onEditGestures() {
    }

    @Override
    public void onSaveGestureChanges() {
        // Stores the whole list, default and edited entries alike, under the hub UID and current
        // activity, then flushes gesture analytics and redraws.
        CustomizationDao.insertCustomizedGestures(mSession.getActiveHub().getHubUID(),
                mSession.getActiveHub().getCurrentActivity(), mActivityGestureCommands);
        AnalyticsManager.disPatchEvents(AnalyticsManager.Screens.GESTURES);
        mGestureAdapter.notifyDataSetChanged();
    }
}
