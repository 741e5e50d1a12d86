package com.garnelix.harmonyhub.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;

/**
 * This class shows confirmation screen before aborting setup.
 */
public class SetupAbortActivity extends BaseBluetoothActivity {

    /**
     * This method initializes different fields of SetupAbortActivity. 
     */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which is assumed to read it while building the screen, so the
        // menu stays off.
        mShowMenu = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_abort);

        setTitle(R.string.STPABORT_Title);

        // Hide back button
        ImageView backBtn = ((ImageView) findViewById(R.id.left_command));
        backBtn.setVisibility(View.INVISIBLE);
        
        // When the abort is already decided the screen closes at once with result 6 and no
        // listeners are set up.
        if(mShouldAbort) {
            setResult(6);
            finish();
        } else {            
            // Setup the onClickListener for Cancel button
            View btn = findViewById(R.id.STPABORT_CancelBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Result 7 tells the caller the user cancelled the abort and setup goes on.
                    setResult(7);
                    finish();
                }
            });

            // Setup the onClickListener for Continue button
            btn = findViewById(R.id.STPABORT_ContinueBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Result 8 tells the caller the user confirmed the abort.
                    setResult(8);
                    finish();
                }
            });
            setbackgroundTransparent(R.id.STPABORT_InnerLayout);
        }

    }

    /**
     * Left empty on purpose so the only ways out are the Cancel and Continue buttons and their
     * results.
     */
    @Override
    public void onBackPressed() {
        // Override back press so user is not able to get back from abort setup screen
        // User should either Cancel or Continue
    }
}
