/*
 * An ImageView used for page indicator icons that leaves out ImageView's own handling of window
 * focus changes.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PageIndicatorIcon extends ImageView{

	public PageIndicatorIcon(Context context) {
		super(context);
	}
	
	public PageIndicatorIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PageIndicatorIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Window focus changes are ignored
	}

}
