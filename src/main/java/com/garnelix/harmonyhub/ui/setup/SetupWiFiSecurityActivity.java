/*
 * Lets the user pick the security type for a Wi-Fi network passed in under "key:CurrWiFiNtw". Four
 * rows (none, WEP, WPA-PSK, WPA2-PSK) each set securityType and isOpen on that network object
 * before passwordScreen opens the password screen with it. A "nonSetupFlow" marker in the launch
 * extras is forwarded to that screen. Some results from it are passed up, and back returns result
 * 2.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;

/**
 * SetupWiFiSecurityActivity exposes the Security options that should be
 * available for the network.
 */
public class SetupWiFiSecurityActivity extends BaseBluetoothActivity {
    // Robustness: Let us cache the data passed to us
    WiFiNetwork mSelectedNtw;

    /**
     * Launch extras, checked in passwordScreen for the "nonSetupFlow" marker.
     */
    private Bundle mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_wifi_security);
        setTitle(R.string.STPWIFISEC_Title);

        if (mShouldAbort) {
            setResult(6);
            finish();
        } else {
            mExtras = this.getIntent().getExtras();
            mSelectedNtw = (WiFiNetwork) getIntent().getParcelableExtra("key:CurrWiFiNtw");
            // The network starts out as not open until a row is chosen; only the none row sets it
            // to open.
            mSelectedNtw.isOpen = false;

            TextView nwnameTextView = (TextView) findViewById(R.id.STPWIFISEC_NetworkName);
            nwnameTextView.setText(mSelectedNtw.ssid);

            View noneView = findViewById(R.id.STPWIFISEC_SecNone);
            TextView noneTextView = (TextView) noneView.findViewById(R.id.STPWIFISEC_TextView);
            noneView.findViewById(R.id.STPWIFISEC_ImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An open network is sent with an empty security type and isOpen true.
                    mSelectedNtw.securityType = "";
                    mSelectedNtw.isOpen = true;
                    passwordScreen();
                }
            });
            noneTextView.setText(getString(R.string.STPWIFISEC_SecNone));

            View WEPView = findViewById(R.id.STPWIFISEC_SecWEP);
            TextView WEBTextView = (TextView) WEPView.findViewById(R.id.STPWIFISEC_TextView);
            WEPView.findViewById(R.id.STPWIFISEC_ImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedNtw.securityType = "WEP";
                    mSelectedNtw.isOpen = false;
                    passwordScreen();
                }
            });
            WEBTextView.setText(getString(R.string.STPWIFISEC_SecWEP));

            View WPAView = findViewById(R.id.STPWIFISEC_SecWPA);
            TextView WPATextView = (TextView) WPAView.findViewById(R.id.STPWIFISEC_TextView);
            WPAView.findViewById(R.id.STPWIFISEC_ImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedNtw.securityType = "WPA-PSK";
                    mSelectedNtw.isOpen = false;
                    passwordScreen();
                }
            });
            WPATextView.setText(getString(R.string.STPWIFISEC_SecWPA));

            View WPA2View = findViewById(R.id.STPWIFISEC_SecWPA2);
            TextView WPA2TextView = (TextView) WPA2View.findViewById(R.id.STPWIFISEC_TextView);
            WPA2View.findViewById(R.id.STPWIFISEC_ImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedNtw.securityType = "WPA2-PSK";
                    mSelectedNtw.isOpen = false;
                    passwordScreen();
                }
            });
            WPA2TextView.setText(getString(R.string.STPWIFISEC_SecWPA2));
            // Hides the divider of the WPA2 row, the last of the four.
            WPA2View.findViewById(R.id.STPWIFISEC_Line).setVisibility(View.GONE);

            setbackgroundTransparent(R.id.STPWIFISEC_InnerLayout);
        }

    }

    /**
     * Sends the network with the security choice just made, under request 1016.
     */
    void passwordScreen() {
        Intent ntwPwdIntent = new Intent(SetupWiFiSecurityActivity.this, SetupOtherNetworkPasswordActivity.class);
        ntwPwdIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);

        // Only the presence of the marker is checked, and it is forwarded with the fixed value
        // "nonSetupFlow".
        if (mExtras != null && mExtras.getString("nonSetupFlow") != null) {
            ntwPwdIntent.putExtra("nonSetupFlow", "nonSetupFlow");
        }
        startActivityForResult(ntwPwdIntent, 1016);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other codes, such as 2, leave this screen open so the user can choose again.
        switch (resultCode) {
            case 6:
            case 7:
            case 9:
            case 12:
                setResult(resultCode, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns result 2 and closes the screen.
        setResult(2);
        finish();
    }
}
