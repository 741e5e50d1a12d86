/*
 * Callback given the current alert count whenever AlertsManager raises a change event.
 */
package com.garnelix.harmonyhub.app.alerts;

public interface IAlertObserver {
	public void onAlertChanged(int size);
}
