/*
 * Explains a network mismatch and offers two ways forward: enter the hub's Wi-Fi credentials
 * again, or drop the setup hub and return to the hub list. onCreate builds the instruction text
 * from the session SSID and the hub_network extra, then wires both buttons. mExtras is kept so the
 * change-Wi-Fi button can pass the nonSetupFlow marker on.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.setup.SetupWiFiPasswordActivity;

import androidx.lifecycle.viewmodel.CreationExtras;

public class CheckNetworkActivity extends BaseActivity {
    Bundle mExtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_network);


        if (getTitleBar() != null) {
            getTitleBar().setTitle(R.string.CHKNW_CheckNetwork)
                    .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .build();
        }
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        // Styling above runs even on abort; the text and buttons below are not set up when the
        // base class asks to stop.
        if (mShouldAbort) {
            return;
        }


        mExtras = getIntent().getExtras();
        final String ssid = mSession.getSsid();
        String strNetworkSSId;
        // A null or empty SSID becomes "", so the formatted message never shows the word null.
        if ((ssid == null) || TextUtils.isEmpty(ssid)) strNetworkSSId = "";
        else strNetworkSSId = ssid;


        String hubNetwork = getIntent().getStringExtra("hub_network");
        // The hub_network extra only picks the message: when it is missing or empty, the alternate
        // text names the phone's SSID; otherwise the fixed text is used with no arguments.
        if ((hubNetwork == null) || TextUtils.isEmpty(hubNetwork)) hubNetwork = null;
        String instruction = (hubNetwork == null) ? getString(R.string.CHKNW_AltCheckNetworkMsg, strNetworkSSId) : getString(R.string.CHKNW_CheckNetworkMsg);

        TextView textView = (TextView) findViewById(R.id.CHKNW_InstructionText);
        textView.setText(instruction);

        Button btn = (Button) findViewById(R.id.CHKNW_ChangeWiFiBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open change wifi screen
                Intent i = new Intent(CheckNetworkActivity.this, SetupWiFiPasswordActivity.class);
                // The marker is forwarded only when the incoming extras carry it, and the value
                // sent on is always the string nonSetupFlow.
                if ((mExtras != null) && (mExtras.getString("nonSetupFlow") != null))
                    i.putExtra("nonSetupFlow", "nonSetupFlow");
                startActivity(i);
                CheckNetworkActivity.this.finish();
            }
        });

        btn = (Button) findViewById(R.id.CHKNW_ContinueBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the setup hub UID before returning to the hub list, so the session no
                // longer holds a hub in setup.
                mSession.setSetupHubUID(null);
                mSession.showHubListScreen(CheckNetworkActivity.this, true);
                CheckNetworkActivity.this.finish();
            }
        });
    }

    /**
     * Empty ViewModel creation extras replace the defaults built from the activity and its intent.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mSession.showHubListScreen(this, true);
        this.finish();
    }

    @Override
    public void onStart() {
        // Pairs with onStop so each visible period has its own analytics session.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }
}
