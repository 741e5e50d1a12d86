/*
 * Hosts a sign-in fragment for a device account under a custom title bar. The base title bar is
 * turned off and the layout's own bar is styled instead. The "uid" extra is handed to the
 * fragment's factory on a fresh start only, and the left title-bar icon cancels the screen with
 * RESULT_CANCELED.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.fragment.HeosLoginFragment;
import com.garnelix.harmonyhub.widget.TitleBar;

public class SignInActivity extends BaseActivity {

    private static final String DENON_HEOS = "DENON HEOS";
    public static final String DEVICE_NAME = "device_name";

    /**
     * Looks up the title bar inflated from this layout, because the base class title bar is
     * disabled here.
     */
    private TitleBar getBar() {

        return findViewById(R.id.title_bar);

    }

    /**
     * ViewModel factories receive an empty extras set instead of the default one.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heos_login);

        final Intent it = getIntent();
        String device_name = it.getStringExtra(DEVICE_NAME);

        if (null != getBar()) {
            getBar().setTitle("DENON HEOS").setTitleColor(getResources().getColor(R.color.font_white))
                    .setBgColor(getResources().getColor(R.color.bg_black)).setLeftIcon(R.drawable.menu_back_arrow).setDividerVisible(View.GONE).setRightIcon(-1).build();

        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        String Device_UID = it.getStringExtra("uid");
        // The transaction is committed only on a fresh start, because after recreation the
        // fragment manager restores the login fragment and a second add would duplicate it.
        if (savedInstanceState == null) {
            transaction.add(R.id.login_fragment, HeosLoginFragment.getInstance(Device_UID), null);
            transaction.commit();
        }
    }

    /**
     * The left icon is the back arrow, so it cancels instead of finishing with a result.
     */
    @Override
    public void onLeftCommandClick(View v) {
        setResult(RESULT_CANCELED);
        finish();

    }
}
