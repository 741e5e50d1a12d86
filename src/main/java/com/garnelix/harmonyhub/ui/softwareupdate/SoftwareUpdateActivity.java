/*
 * Hosts the software update prompt fragment and turns the user's button choice into an activity
 * result. Button clicks reach onClick, which, like Back, calls sendResult. That always returns
 * RESULT_OK with the LCD flag echoed back, adds the upgrade-now flag only when it is true, and
 * then finishes.
 */
package com.garnelix.harmonyhub.ui.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class SoftwareUpdateActivity extends BaseActivity {

    public static final String EXTRAS_HAS_LCD_REMOTE = "HAS_LCD_REMOTE";
    boolean hasLCDRemote = false;

    /**
     * A null view or any id not listed in the switch is ignored.
     */
    public void onClick(View aView) {
        if(aView == null) return;

        switch (aView.getId()) {
            case R.id.firmwareupdate_later:
            case R.id.lcd_remote_gotit:
                sendResult(false);
                break;
            case R.id.firmware_upgrade_now:
                sendResult(true);
                break;
        }
    }

    /**
     * Callers should read HAS_UPGRADE_NOW with a default of false, since the extra is absent
     * whenever the user declines.
     */
    private void sendResult(boolean isFimwareUpdateNow) {
        Intent result = new Intent();
        result.putExtra(EXTRAS_HAS_LCD_REMOTE, hasLCDRemote);
        if(isFimwareUpdateNow) {
            result.putExtra(SoftwareUpdateFragment.EXTRAS_HAS_UPGRADE_NOW, isFimwareUpdateNow);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * When addToBackStack is set, the tag also serves as the back-stack entry name.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false; // Not required Title Bar for Software Update Activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_update);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null){
            // If the key is missing, the default of false is kept.
            hasLCDRemote = bundle.getBoolean(EXTRAS_HAS_LCD_REMOTE, false);
        }

        // The first fragment is kept off the back stack so Back never leaves an empty container.
        // After recreation the fragment manager restores it, so it is added only the first time.
        if (savedInstanceState == null) {
            addFragment(SoftwareUpdateFragment.getInstance(hasLCDRemote), false, SoftwareUpdateFragment.TAG);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is reported as an ordinary RESULT_OK decline rather than a cancel, and the fragment
        // back stack is not popped because super is not called.
        sendResult(false);
    }

    /**
     * No creation extras are supplied to ViewModel factories.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
