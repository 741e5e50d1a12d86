/*
 * A plain View that logs its construction and its attach and detach events at both debug and info
 * level, tagged with the runtime class's simple name, so each subclass shows up under its own
 * name.
 */
package com.garnelix.harmonyhub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.harmonyhub.sdk.Logger;

public class BaseView extends View{
	
	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.debug(getClass().getSimpleName(), "Constructor",  "view created");
		Logger.info(getClass().getSimpleName(), "Constructor",  "view created");
	}
	
	@Override
    public void onAttachedToWindow() {
		Logger.debug(getClass().getSimpleName(), "onAttachedToWindow()", "view Attached");
		Logger.info(getClass().getSimpleName(), "onAttachedToWindow()",  "view Attached");
		// Logging comes before the superclass call, so the attach entry appears before any work
		// done in super.
		super.onAttachedToWindow();
	}
	
	@Override
    public void onDetachedFromWindow() {
		Logger.debug(getClass().getSimpleName(), "onDetachedFromWindow()", "view Detached");
		Logger.info(getClass().getSimpleName(), "onDetachedFromWindow()", "view Detached");
		super.onDetachedFromWindow();
	}
	
	/**
	 * Empty body: calling it has no effect unless a subclass overrides it.
	 */
	public void setContainer(ViewGroup parent) {
	}
}
