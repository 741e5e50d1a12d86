/*
 * Shows a screen telling the user to update the firmware from a computer, with two messages whose
 * marked parts are links that open URLs taken from string resources. The OK button finishes with
 * RESULT_OK, while the title bar commands and the back key finish without setting a result.
 * Returning to the screen with no active hub sends the user to the splash screen.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;

public class FWUpdateByPCActivity extends BaseActivity {
	
  /* Generate spannable text for the link */
  private void setHyperLinkText(int id, int resid, final int resUrl) {
      // The same span object is used for every marked part of this message, so all of them open
      // the same resUrl.
      String text = getString(resid);
      TextView setupBtn = (TextView) findViewById(id);
      ClickableSpan link = new ClickableSpan() {
          @Override
          public void onClick(View widget) {
            Intent myIntent =
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(resUrl)));
            startActivity(myIntent);
          }

          @Override
          public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setColor(getApplicationContext().getColor(R.color.btn_bgcolor_green));
              ds.setUnderlineText(false);
          }
      };
      // Splits on the full-width hyphen into at most three parts; with more separators, the third
      // part keeps the rest of the text, separators included.
      String[] split = text.split("－",3);
      
      SpannableStringBuilder builder = new SpannableStringBuilder();
      if(split.length > 0) {
          for (int x = 0; x < split.length; x++) {
              SpannableString spanString = null;
              if (!TextUtils.isEmpty(split[x])
                   && split[x].charAt(0) == '\u0340') {
                   spanString = new SpannableString(split[x].substring(1));
                   if (split[x].charAt(0) == '\u0340')
                    spanString.setSpan(link, 0, spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              } else
              spanString = new SpannableString(split[x]);
              builder.append(spanString);
          }
          setupBtn.setText(builder);
      } else {
          setupBtn.setText(text);
      }

      setupBtn.setTextColor(getApplicationContext().getColor(R.color.white));
      // Without LinkMovementMethod the TextView wouldn't pass taps to the ClickableSpan, so the
      // link wouldn't open.
      setupBtn.setMovementMethod(LinkMovementMethod.getInstance());
  }

	@Override
	public void onCreate(Bundle arg0) {
		mShowMenu = false;
		super.onCreate(arg0);
		setContentView(R.layout.firmwareupdate_by_pc);
    
    // The title bar is built before the abort check, so it is set even when the rest of the setup
    // is skipped.
    if (getTitleBar() !=  null) {
      getTitleBar().setTitle(getResources().getString(R.string.STPFWUP_Title))
        .setTitleColor(getResources().getColor(R.color.font_white))
        .setBgColor(getResources().getColor(R.color.tab_bottom_color))
        .setDividerVisible(View.GONE)
        .setLeftIcon(-1)
        .setRightIcon(-1)
        .build();
    }
		if(mShouldAbort)
			return;		
		
		// Makes the inner alert layout's background transparent.
		setbackgroundTransparent(R.id.ALERT_FW_UPDATE_InnerLayout);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the caller that the user confirmed the message.
				setResult(RESULT_OK);
				finish();
			}
		});
    setHyperLinkText(R.id.ALERT_FW_UPDATE_WelcomeTxt3, R.string.FMUPDATE_Msg3,
        R.string.harmony_setup_link);
    setHyperLinkText(R.id.ALERT_FW_UPDATE_WelcomeTxt4, R.string.FMUPDATE_Msg4,
        R.string.harmony_support_link);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Without an active hub the screen can't continue, so the user goes to the splash screen
		// and this one closes.
		if(mSession.getActiveHub() == null){
			startSplashActivity();
			finish();
		}
	}

	@Override
	public void onRightCommandClick(View arg0){
		finish();
	}

	@Override
	public void onLeftCommandClick(View arg0){
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
