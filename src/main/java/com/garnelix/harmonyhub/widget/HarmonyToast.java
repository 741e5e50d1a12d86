/*
 * Shows text in a toast that uses the app's own toast layout. The constructor inflates the layout
 * once and keeps its text view, and each showToast call sets new text on that same Toast instance
 * and shows it full width at the top for the long duration.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;

/**
 * Custom Toast Implementation
 * 
 */
public class HarmonyToast {

	private Toast toast;
	private TextView toastText;
	private LinearLayout toastPL;

	/**
	 * Constructor
	 * @param context
	 */
	public HarmonyToast(Context context) {
		toast = new Toast(context);
		View customLayout = LayoutInflater.from(context).inflate(
				R.layout.toast, null);
		toastPL = (LinearLayout)customLayout.findViewById(R.id.toast_PL);
		// Kept so that showToast can change the text without inflating the layout again.
		toastText = (TextView) customLayout.findViewById(R.id.toast_Text);
		toast.setView(customLayout);
	}

	/**
	 * Show custom toast passed as parameter text
	 * @param text
	 */
	public void showToast(String text) {
		toastText.setText(text);
		toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}


}
