/*
 * Blocking screen telling the user the app must be upgraded, reusing the firmware-update layout
 * with three of its texts hidden. Its button opens the store listing and closes the screen; back
 * and both title-bar commands also just close it.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class AppUpgradeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle b) {
        mShowMenu = false;
        super.onCreate(b);
        setContentView(R.layout.firmwareupdate_by_pc);
        if (getTitleBar() != null) {
            getTitleBar().
                    setTitle(getResources().getString(R.string.STPFWUP_Title)).
                    setTitleColor(getResources().getColor(R.color.font_white)).
                    setBgColor(getResources().getColor(R.color.tab_bottom_color)).
                    setDividerVisible(View.GONE).setLeftIcon(-1).setRightIcon(-1).build();
        }

        // On abort the title bar is styled, but the message and button are not set up.
        if (mShouldAbort) return;

        ((HarmonyTextView) findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt1)).setText(R.string.force_app_grade_msg);
        findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt2).setVisibility(View.GONE);
        findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt3).setVisibility(View.GONE);
        findViewById(R.id.ALERT_FW_UPDATE_WelcomeTxt4).setVisibility(View.GONE);

        setbackgroundTransparent(R.id.ALERT_FW_UPDATE_InnerLayout);
        ((HarmonyButton) findViewById(R.id.ok)).setText(R.string.FWUPDATE_ConfirmRequestTitle);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The market: URI needs an installed store app; when none can take it,
                    // startActivity throws and the catch opens the same listing over HTTPS
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.garnelix.harmonyhub"));
                    startActivity(intent);
                } catch (Exception e) {
                    // no store app available, fall back to the web page
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garnelix.harmonyhub"));
                    startActivity(intent);
                }
                // The screen closes after either launch.
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onLeftCommandClick(View v) {
        finish();
    }

    @Override
    public void onRightCommandClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Supplies no creation extras to view model factories.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

}
