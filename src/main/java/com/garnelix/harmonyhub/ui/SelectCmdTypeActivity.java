/*
 * Hosts the add-command flow in one fragment container and forwards a successful result back to
 * its caller. onCreate reads optional extras (activity id, container width, source and gesture
 * name), bundles them, and picks the first fragment from the active hub's paired devices. The
 * fragment is added only on a fresh start, since on recreation the fragment manager restores it.
 * onResume sends the user to the splash screen if no active hub exists, and the start and stop
 * callbacks open and close an analytics session.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.fragment.DeviceListFragment;
import com.garnelix.harmonyhub.ui.fragment.SelectCmdTypeFragment;

public class SelectCmdTypeActivity extends BaseActivity {

    private String mCurrentActivity;

    /**
     * On phones the transaction is marked as disallowing the back stack. Neither branch adds it to
     * the back stack, so back leaves the activity rather than removing the fragment.
     */
    private void addFragment(Fragment aTargetFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (!mSession.isTablet())
            transaction.disallowAddToBackStack();

        transaction.add(R.id.fragment_container, aTargetFragment, null);

        transaction.commit();
    }

    /**
     * ViewModel factories receive an empty extras set instead of the default one.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 150 is passed on, with its data, to this
        // activity's caller before finishing; other results leave the screen open.
        if (requestCode == 150 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cmd_fragment);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(R.string.ADDCOMM_header).setTitleColor(getResources().getColor(R.color.font_white)).setBgColor(getResources().getColor(R.color.tab_bottom_color))
                    .setLeftIcon(R.drawable.menu_back_arrow).setDividerVisible(View.GONE).build();
        }
        // Aborts after the title bar is set up but before any extras or fragments are handled.
        if (mShouldAbort)
            return;

        Intent intent = getIntent();

        if (intent.hasExtra("activityID"))
            mCurrentActivity = getIntent().getStringExtra("activityID");

        // Zero means the layout width is left as inflated. The value is written directly as the
        // container's pixel width, for example an extra of 600 gives a width of 600.
        int titleBarWidthPct = 0;
        if (intent.hasExtra("Width"))
            titleBarWidthPct = intent.getIntExtra("Width", 100);

        String source = null;
        if (intent.hasExtra("source"))
            source = intent.getStringExtra("source");

        View v = findViewById(R.id.fragment_container);

        if (titleBarWidthPct != 0) {
            RelativeLayout.LayoutParams params;
            params = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = titleBarWidthPct;
            v.setLayoutParams(params);
        }

        if (savedInstanceState == null) {

            Fragment fragmentToShow = null;

            Bundle bundle = new Bundle();
            bundle.putBoolean("isTablet", mSession.isTablet());
            bundle.putString("activityID", mCurrentActivity);
            // The gesture name is forwarded only together with a source.
            if (source != null) {
                bundle.putString("source", source);
                if (intent.hasExtra("gestureName"))
                    bundle.putString("gestureName", intent.getStringExtra("gestureName"));
            }
            // If the paired devices include None, the user picks a device first; otherwise the
            // command-type list is shown.
            if (mSession.getActiveHub().getHubInfo().getPairedDevices().contains(IHub.PairedDevice.None))
                fragmentToShow = new DeviceListFragment();
            else
                fragmentToShow = new SelectCmdTypeFragment();
            fragmentToShow.setArguments(bundle);
            addFragment(fragmentToShow);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs after super.onResume; without an active hub the screen cannot work, so it restarts
        // from the splash screen.
        if (mSession.getActiveHub() == null) {

            startSplashActivity();
            this.finish();

        }
    }

    @Override
    public void onStart() {
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

}
