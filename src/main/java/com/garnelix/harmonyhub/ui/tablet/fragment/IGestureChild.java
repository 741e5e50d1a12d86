package com.garnelix.harmonyhub.ui.tablet.fragment;

/**This interface is for only two fragment Add and Edit Gesture Fragment(s)
 * WHenever add child or replace child is done on backpressed from child they
 * call it immediate parent for next browse/Navigation
 *
 */
public interface IGestureChild {
	/**Called when child back present event is done
	 * @return isHandled carries the flag which informs the activity that back button is handled
	 */
	boolean onBackPressed();
	/**
	 * Called when editing a gesture has finished.
	 */
	void onEditComplete();
	void reloadGestureCmmands();
}
