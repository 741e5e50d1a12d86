package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll view that PagedVerticalScrollView builds on; paging and touch handling are
 * PagedVerticalScrollView's.
 */
public class CustomVerticalScrollView extends ScrollView {

    public CustomVerticalScrollView(Context context) {
        super(context);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
