/*
 * Stand-in for the maker's sign-in library (not served): the title bar of its screens, a back
 * button and a title in a row.
 */
package com.garnelix.lip.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTitleBar extends LinearLayout {
    private final ImageButton leftButton;
    private final TextView title;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new ImageButton(context);
        leftButton.setVisibility(GONE);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButton(int drawable, View.OnClickListener listener) {
        leftButton.setImageResource(drawable);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }
}
