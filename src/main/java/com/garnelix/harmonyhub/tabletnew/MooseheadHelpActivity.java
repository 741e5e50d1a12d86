package com.garnelix.harmonyhub.tabletnew;

import android.os.Bundle;

import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.settings.fragment.MooseheadHelpFragment;

/**
 * Shows the help screen for a newly found device class (MooseheadHelpFragment) when the home
 * screen receives the "show help" broadcast.
 */
public class MooseheadHelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        this.mShowTitleBar = false;
        super.onCreate(bundle);
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MooseheadHelpFragment()).commit();
        }
    }
}
