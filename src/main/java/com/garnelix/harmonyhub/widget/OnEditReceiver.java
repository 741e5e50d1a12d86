package com.garnelix.harmonyhub.widget;

/**
 * Receives requests to edit controls or favorites and to save changes.
 * Extends onEditGestureReceiver.
 *
 */
public interface OnEditReceiver extends onEditGestureReceiver{
	/**
	 * Enter control editing mode.
	 */
	public void onEditControls();

	public void onEditFav();

	public void onSaveChanges();
}
