package com.garnelix.harmonyhub.tabletnew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The tablet home screen's container: holds the left, middle and right panels side by side.
 */
public class HomeContainerView extends LinearLayout {

	public HomeContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
