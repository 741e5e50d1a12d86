/*
 * Shows two cloud-access explanation strings and one OK button that, like back, returns to the hub
 * list. Each string is split on newlines, and each line is wrapped in a normal-style span. The
 * lines are then joined again with newlines between them and set on their text view.
 */
package com.garnelix.harmonyhub.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

import logitech.HarmonyButton;
import logitech.HarmonyTextView;

import androidx.lifecycle.viewmodel.CreationExtras;

public class CloudAccessInfoScreen extends BaseActivity {

    /**
     * Shared exit path for the OK button and back: shows the hub list through the session, then
     * finishes.
     */
    private void onFinish() {
        mSession.showHubListScreen(this, true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_access_info);

        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.HDTBST_Title)
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .build();
            setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));
        }
        HarmonyButton btn = (HarmonyButton) findViewById(R.id.cloudaccessBtnOk);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        String info2 = getString(R.string.cloud_access_info2);
        String info3 = getString(R.string.cloud_access_info3);

        // String.split drops trailing empty pieces, so "A\nB\n" gives two lines and the rebuilt
        // text loses its final newline; blank lines in the middle stay as empty pieces.
        String[] info2_splt = info2.split("\n");
        String[] info3_splt = info3.split("\n");

        SpannableString tempSs = null;
        SpannableStringBuilder ss2 = new SpannableStringBuilder();

        int length = info2_splt.length;
        for (int i = 0; i < length; i++){
            String temp = info2_splt[i];
            tempSs = new SpannableString(temp);
            // The span covers the whole line, from index 0 to its length.
            tempSs.setSpan(new StyleSpan(Typeface.NORMAL), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss2.append(tempSs);

            // The separator goes only between lines, e.g. three pieces give piece, newline, piece,
            // newline, piece, with no trailing newline.
            if (i + 1 < length){
                ss2.append("\n");
            }
        }

        SpannableStringBuilder ss3 = new SpannableStringBuilder();

        length = info3_splt.length;

        // Repeats the info2 rebuild for info3, reusing tempSs and length.
        for (int i = 0; i < length; i++){
            String temp = info3_splt[i];
            tempSs = new SpannableString(temp);
            tempSs.setSpan(new StyleSpan(Typeface.NORMAL), 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.append(tempSs);
            if (i + 1 < length){
                ss3.append("\n");
            }
        }

        // The styled text replaces whatever text the layout gave each view.
        HarmonyTextView hruTV = (HarmonyTextView)findViewById(R.id.cloud_access_info2);
        hruTV.setText(ss2);

        hruTV = (HarmonyTextView)findViewById(R.id.cloud_access_info3);
        hruTV.setText(ss3);
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
