package com.garnelix.harmonyhub.widget;

import android.view.View;

/**
 * Observer notified when dragging of a view starts and stops.
 */
public interface IDragObserver {
	/**
	 * Called with the view when dragging starts.
	 */
	public void onStartDrag(View v);

	public void onStopDrag(View v);
}
