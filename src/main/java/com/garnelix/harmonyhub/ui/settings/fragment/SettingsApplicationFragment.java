/*
 * Application settings screen with four on/off rows: notifications, disable sleep timer, dim
 * screen and haptic feedback. Each row uses the same child ids for its heading, info text and
 * toggle image. Each toggle image is set from the session value when the view is built. A click
 * flips the session value and swaps the image. Notifications, sleep timer and haptic feedback are
 * also written to the "pref:HarmonySetup" shared preferences; the dim screen click only changes
 * the session. Back pops the fragment and close finishes the activity.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SettingsApplicationFragment extends BaseFragment {

    /**
     * Views kept as fields so the click listeners can swap toggle images after onCreateView
     * returns.
     */
    TextView mEnableNotification;
    TextView mAutoLockDetail;
    TextView mDimScreenDetail;
    ImageView mNotificationToggle;
    ImageView autoLockToggle;
    ImageView dimScreenToggle;
    ImageView hapticFeedbackToggle;
    TextView mHapticFeedbackDetails;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.settings_application, container, false);

        TextView txt = (TextView) view.findViewById(R.id.SETTINGS_TITLE_Text);
        txt.setText(R.string.SETTINGS_APPSettings);

        // Every row reuses the same child ids, so children are looked up inside each row's
        // container; a lookup on the root would only find the first match.
        View appElement = view.findViewById(R.id.APP_Notification);
        TextView appHeading = (TextView) appElement.findViewById(R.id.APP_HeadingItem);
        mEnableNotification = (TextView) appElement.findViewById(R.id.APP_InfoItem);

        appHeading.setText(R.string.TitleNotifications);
        mEnableNotification.setText(R.string.Notification_Info);
        mNotificationToggle = (ImageView) appElement.findViewById(R.id.APP_ToggleItem);
        if (mSession.isNotificationsEnabled()) {
            mNotificationToggle.setImageResource(R.drawable.ha_toggle_on_full);
        } else {
            mNotificationToggle.setImageResource(R.drawable.ha_toggle_off_full);
        }
        mNotificationToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current state is read from the session, not from the image, so the image
                // always follows the session value.
                if (mSession.isNotificationsEnabled()) {
                    mSession.settingsEnableNotifications(false);
                    mNotificationToggle.setImageResource(R.drawable.ha_toggle_off_full);
                } else {
                    mSession.settingsEnableNotifications(true);
                    mNotificationToggle.setImageResource(R.drawable.ha_toggle_on_full);
                }

                // Stores the value read back from the session after the flip, so the saved
                // preference matches what the session now reports.
                getActivity().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("SettingsEnableNotifications", mSession.isNotificationsEnabled())
                        .apply();
            }
        });


        // appElement and appHeading are reused for each row in turn.
        appElement = view.findViewById(R.id.APP_AutoLock);
        appHeading = (TextView) appElement.findViewById(R.id.APP_HeadingItem);
        mAutoLockDetail = (TextView) appElement.findViewById(R.id.APP_InfoItem);
        appHeading.setText(R.string.Disable_SleepTimer);
        mAutoLockDetail.setText(R.string.SETTINGS_SleepTimer_AlertMsg);

        ImageView back = (ImageView) view.findViewById(R.id.TITLE_MenuBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });

        View close = view.findViewById(R.id.TITLE_MenuClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // appElement still points at the sleep-timer row here, because it is only reassigned to
        // the dim-screen row further down.
        autoLockToggle = (ImageView) appElement.findViewById(R.id.APP_ToggleItem);
        if (mSession.isDisableSleepTimer()) {
            System.out.println("true");
            autoLockToggle.setImageResource(R.drawable.ha_toggle_on_full);
        } else {
            System.out.println("false");
            autoLockToggle.setImageResource(R.drawable.ha_toggle_off_full);
        }
        autoLockToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flip as notifications: session first, then image, then the
                // "DisableSleepTimer" preference from the session's new value.
                if (mSession.isDisableSleepTimer()) {
                    System.out.println("onclick ture");
                    mSession.setmDisableSleepTimer(false);
                    autoLockToggle.setImageResource(R.drawable.ha_toggle_off_full);
                } else {
                    mSession.setmDisableSleepTimer(true);
                    autoLockToggle.setImageResource(R.drawable.ha_toggle_on_full);
                }

                getActivity().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                        .putBoolean("DisableSleepTimer", mSession.isDisableSleepTimer()).apply();
            }
        });

        appElement = view.findViewById(R.id.App_DimScreen);
        appHeading = (TextView) appElement.findViewById(R.id.APP_HeadingItem);
        mDimScreenDetail = (TextView) appElement.findViewById(R.id.APP_InfoItem);
        appHeading.setText(R.string.SETTINGS_DimScreen);
        mDimScreenDetail.setText(R.string.SETTINGS_DimScreenInfo);

        dimScreenToggle = (ImageView) appElement.findViewById(R.id.APP_ToggleItem);
        if (mSession.getBackgroundScreenDim()) {
            dimScreenToggle.setImageResource(R.drawable.ha_toggle_on_full);
        } else {
            dimScreenToggle.setImageResource(R.drawable.ha_toggle_off_full);
        }
        // Unlike the other rows, this listener only updates the session and image and writes
        // nothing to shared preferences.
        dimScreenToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mSession.getBackgroundScreenDim()) {
                    mSession.setBackgroundScreenDim(false);
                    dimScreenToggle.setImageResource(R.drawable.ha_toggle_off_full);
                } else {
                    mSession.setBackgroundScreenDim(true);
                    dimScreenToggle.setImageResource(R.drawable.ha_toggle_on_full);
                }
            }
        });

        appElement = view.findViewById(R.id.App_HapticFeedback);
        appHeading = (TextView) appElement.findViewById(R.id.APP_HeadingItem);

        mHapticFeedbackDetails = (TextView) appElement.findViewById(R.id.APP_InfoItem);
        appHeading.setText(R.string.SETTINGS_Haptic_Msg);
        mHapticFeedbackDetails.setText(R.string.SETTINGS_Haptic_AlertMsg);

        hapticFeedbackToggle = (ImageView) appElement.findViewById(R.id.APP_ToggleItem);
        if (mSession.isEnableHapticFeedback()) {
            hapticFeedbackToggle.setImageResource(R.drawable.ha_toggle_on_full);
        } else {
            hapticFeedbackToggle.setImageResource(R.drawable.ha_toggle_off_full);
        }
        hapticFeedbackToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state once and derives everything from its negation: if isEnabled is
                // true, the off image is shown, the session is set to false and false is stored.
                boolean isEnabled = mSession.isEnableHapticFeedback();
                hapticFeedbackToggle.setImageResource(isEnabled ? R.drawable.ha_toggle_off_full : R.drawable.ha_toggle_on_full);
                mSession.setEnableHapticFeedback(!isEnabled);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
                sharedPreferences.edit()
                        .putBoolean("EnableHapticFeedback", !isEnabled)
                        .apply();
            }
        });
        return view;
    }
}
