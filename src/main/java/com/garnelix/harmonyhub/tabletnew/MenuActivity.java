/*
 * Hosts a MenuFragment in a container and turns the menu's edit callbacks into an activity result:
 * each edit choice sets RESULT_OK with an integer "EDIT" extra and finishes. The exit and reload
 * paths pop the fragment back stack, then finish after a 500 ms delay, with RESULT_CANCELED or
 * with a "RELOAD" extra. onCreate needs mHub from BaseActivity; without it the activity goes to
 * the splash screen instead. Disconnect events are observed from onCreate until onDestroy, and any
 * completion finishes the activity.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.fragment.MenuFragment;
import com.garnelix.harmonyhub.ui.fragment.OnEditListener;

import java.util.List;

public class MenuActivity extends BaseActivity implements OnEditListener {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies no creation extras, so ViewModel factories using the default provider get no
        // application or intent arguments from this activity.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for this request code are handed on to the hosted fragments
        if (requestCode == 9876) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                // Entries are null-checked before each fragment is forwarded the result.
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, intent);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one entry, popping would undo the transaction that added the menu and leave
        // an empty container, so the activity is closed with a result instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            onExitMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onComplete(SDKManager.EventType eventType, AsyncEventMessage asyncEventMessage) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // These flags are set before super.onCreate so they are in place when the base setup runs.
        this.mShowTitleBar = false;
        this.isOrintationRequested = false;
        this.mIsReconnectionRequired = true;
        super.onCreate(bundle);
        // The return keeps the layout and fragment setup from running on an activity that is
        // already finishing.
        if (this.mHub == null) {
            startSplashActivity();
            finish();
            return;
        }
        View inflate = View.inflate(this, R.layout.tablet_menu_home, null);
        setContentView(inflate);
        View findViewById = findViewById(R.id.menu_container);
        if (this.mSession.isTablet()) {
            // Only on tablets the container takes its width from the "width" extra; the intent
            // must carry extras, a missing key gives 0, and the cast assumes the container sits in
            // a LinearLayout.
            int width = getIntent().getExtras().getInt("width");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById.getLayoutParams();
            layoutParams.width = width;
            findViewById.setLayoutParams(layoutParams);
        }
        MenuFragment menuFragment = new MenuFragment();
        Bundle arguments = new Bundle();
        // The fragment is always told it is on a tablet, whatever mSession reports.
        arguments.putBoolean("isTablet", true);
        menuFragment.setArguments(arguments);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.getClass();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(findViewById.getId(), menuFragment, "menu");
        transaction.addToBackStack((String) null);
        transaction.commit();
        // Clicks on the root view outside the menu, when not consumed by a child, exit the menu.
        inflate.setOnClickListener(this.onEmptyAreaClick);
        // Paired with the unregister in onDestroy so the observer does not outlive the activity.
        SDKManager.registerAsyncObserver(SDKManager.EventType.Disconnect, this, true);
    }

    @Override
    public void onDestroy() {
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Disconnect, this);
        super.onDestroy();
    }

    @Override
    public void onEditActivities(boolean enable) {
        // The caller tells the choice apart by the EDIT extra: 4 for activities, 1 controls, 2
        // favorite, 3 gestures, 5 devices; the enable flag does not change the value.
        Intent intent = new Intent();
        intent.putExtra("EDIT", 4);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditControls() {
        Intent intent = new Intent();
        intent.putExtra("EDIT", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditDevices(boolean enable) {
        Intent intent = new Intent();
        intent.putExtra("EDIT", 5);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditFavorite() {
        Intent intent = new Intent();
        intent.putExtra("EDIT", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditGestures() {
        Intent intent = new Intent();
        intent.putExtra("EDIT", 3);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditScenes(boolean enable) {
    }

    public void onExitMenu() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The count is re-read each pass while i grows, but popBackStack is asynchronous, so the
        // count stays the same until the pops run.
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.popBackStack();
        }
        // Finish only after the fragments have been popped
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MenuActivity.this.setResult(RESULT_CANCELED);
                MenuActivity.this.finish();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same pop-then-delay sequence as onExitMenu, but the result is RESULT_OK with RELOAD set to
     * 9.
     */
    public void onReloadControls() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.popBackStack();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("RELOAD", 9);
                MenuActivity.this.setResult(RESULT_OK, intent);
                MenuActivity.this.finish();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so a lost active hub sends the user to the splash screen
        // and closes the menu.
        if (this.mSession.getActiveHub() == null) {
            startSplashActivity();
            finish();
        }
    }

    @Override
    public void onStart() {
        // The analytics session is opened before super.onStart and closed before super.onStop,
        // bracketing the time the activity is started.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    View.OnClickListener onEmptyAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MenuActivity.this.onExitMenu();
        }
    };
}
