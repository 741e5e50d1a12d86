package com.garnelix.harmonyhub.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager; swiping between its pages can be switched off (while a page is being
 * edited).
 */
public class FragmentViewPage extends ViewPager {

    private boolean mPagingEnabled = true;

    public FragmentViewPage(Context context) {
        super(context);
    }

    public FragmentViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
