/*
 * Stand-in for the maker's sign-in library (not served): the title bar of its screens, a row
 * that shows the title.
 */
package com.garnelix.lip.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTitleBar extends LinearLayout {
    private final TextView title;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
