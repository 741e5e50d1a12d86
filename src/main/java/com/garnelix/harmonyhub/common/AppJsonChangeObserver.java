package com.garnelix.harmonyhub.common;

/**
 * @brief Base interface for views that need to observe changes to the app json.
 */
public interface AppJsonChangeObserver
{
	/**
	 * @brief When the app json changes or is modified this will be called on all registered views.
	 */
	public void notifyAppJsonChange();
}
