package com.garnelix.harmonyhub.ui.settings.fragment;

/**
 * Interface to handle call backs for manual sync.
 *
 */
public interface IManualSyncListener
{
	/**
	 * Interface method to notify completion of manual sync and its result.
	 */
	void onManualSyncComplete(boolean success);
}
