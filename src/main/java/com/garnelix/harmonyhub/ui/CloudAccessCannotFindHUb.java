/*
 * Asks whether the user wants to troubleshoot a hub that cannot be found or read about cloud
 * access instead. Each button posts a log event with code D1001, differing only in its flow label,
 * then opens the matching screen and finishes this one. Back returns to the hub list without
 * logging.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.Loggly;

import logitech.HarmonyButton;

import androidx.lifecycle.viewmodel.CreationExtras;

public class CloudAccessCannotFindHUb extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudaccess_cannot_findhub);

        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.HDTBST_Title)
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .build();
            // The status bar is coloured only when a title bar exists, since the call sits inside
            // the same check.
            setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        }

        HarmonyButton btn = (HarmonyButton) findViewById(R.id.cloudaccessBtnYes);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the Troubleshoot Flow choice before leaving; the No button sends the same
                // event with the Cloud Access Flow label.
                Loggly.post(CloudAccessCannotFindHUb.this,
                        "D1001",
                        "Troubleshoot Flow",
                        "Troubleshoot",
                        "information",
                        null, true, false);

                // Finishing after starting the next screen keeps this question screen off the back
                // stack.
                Intent i = new Intent(CloudAccessCannotFindHUb.this, HubDiscoveryTroubleshootActivity.class);
                startActivity(i);
                CloudAccessCannotFindHUb.this.finish();
            }
        });
        btn = (HarmonyButton) findViewById(R.id.cloudaccessBtnNo);

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Loggly.post(CloudAccessCannotFindHUb.this,
                        "D1001",
                        "Cloud Access Flow",
                        "Troubleshoot",
                        "information",
                        null, true, false);

                Intent i = new Intent(CloudAccessCannotFindHUb.this, CloudAccessInfoScreen.class);
                startActivity(i);
                CloudAccessCannotFindHUb.this.finish();
            }
        });
    }

     /**
      * The superclass handler is never called; back goes straight to the hub list and finishes.
      */
     @Override
    public void onBackPressed() {
        mSession.showHubListScreen(this, true);
        this.finish();
    }

    /**
     * Empty ViewModel creation extras replace the defaults built from the activity and its intent.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
