package com.garnelix.harmonyhub.widget;

/**
 * Interface to reload/refresh the fragment's UI
 *
 */
public interface IReload {

	/**
	 * Called when the fragment must rebuild its UI.
	 */
	void onReloadFragment();

}
