/*
 * Tells the user that an activity can control only part of its devices and returns the choice to
 * the caller as a result. The launch button returns RESULT_OK and back returns RESULT_CANCELED,
 * both followed by finishing. The info text is picked from a singular or plural string using the
 * "key:devicelen" extra, with the "key:displayAlert" extra inserted as the format argument.
 */
package com.garnelix.harmonyhub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;

public class PartialControlActivity extends BaseSmartStateActivity {

    /**
     * ViewModel factories receive an empty extras set instead of the default one.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {

        // canceled
        setResult(RESULT_CANCELED);
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mShowMenu = false;
        mIsActivitySmartState = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.partial_activity_control);
        setTitle(R.string.STPDIFFNET_Title);

        if (mShouldAbort)
            return;

        Button launchBtn = (Button) findViewById(R.id.PARTACTVTCTRL_StartActivityBtn);
        launchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // launched
                setResult(RESULT_OK);
                finish();

            }
        });

        // A missing count defaults to 1, which picks the singular message; for example 3 gives the
        // plural one. A missing alert extra is passed as null.
        int devicelen = getIntent().getIntExtra("key:devicelen", 1);
        String displayAlert = getIntent().getStringExtra("key:displayAlert");
        String infoText;

        if (devicelen > 1) // more than 1
        {
            infoText = getResources().getString(R.string.PARTACTVTCTRL_InfoTextforMany, displayAlert);
        } else // 1 device
        {
            infoText = getResources().getString(R.string.PARTACTVTCTRL_InfoTextforOne, displayAlert);
        }

        TextView infoTextView = (TextView) findViewById(R.id.PARTACTVTCTRL_Info);
        infoTextView.setText(infoText);

    }
}
