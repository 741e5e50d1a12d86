/*
 * Callback contract reporting sleep-timer countdown ticks and cancellation.
 */
package com.garnelix.harmonyhub.tablet.ui;

public interface ISleepNotification {
	
	public void onUIupdate(long millisUntilFinished);
	public void onSleepTimerCancelled();

}
