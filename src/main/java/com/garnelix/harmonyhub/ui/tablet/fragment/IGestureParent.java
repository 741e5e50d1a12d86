/*
 * Lets gesture child screens report edits, register themselves, and query the one-finger gesture
 * count.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

public interface IGestureParent {

	public void onEditGestureComplete();
	public void onEditGesture();
	public void addListener(IGestureChild backListener);
	public int getOneFingerGestureSize();
}
