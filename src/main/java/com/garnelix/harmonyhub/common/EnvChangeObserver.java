/*
 * Callback contract through which components are told that the environment has changed.
 */
package com.garnelix.harmonyhub.common;

public interface EnvChangeObserver {
	void notifyEnvironmentChange();
}
