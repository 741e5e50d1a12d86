package com.garnelix.harmonyhub.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnelix.harmonyhub.R;

/**
 * A toast in the app's look (layout_toast) at the top of the screen.
 */
public class CustomToast {

    private final Toast mToast;
    private final TextView mText;

    public CustomToast(Context context) {
        mToast = new Toast(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        mText = (TextView) layout.findViewById(R.id.toast_message);
        mToast.setView(layout);
        mToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
    }

    public void showToast(String message) {
        showToast(message, false);
    }

    /** isLong keeps the message up for the long duration. */
    public void showToast(String message, boolean isLong) {
        mText.setText(message);
        mToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void cancel() {
        mToast.cancel();
    }
}
