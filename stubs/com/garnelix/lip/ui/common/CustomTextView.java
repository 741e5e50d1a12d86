/*
 * Stand-in for the maker's sign-in library (not served): its text view.
 */
package com.garnelix.lip.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
