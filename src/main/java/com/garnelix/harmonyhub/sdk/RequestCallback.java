/*
 * Base request callback in which every method only logs the event number and the message text
 * under the subclass's name, so subclasses override just the events they handle.
 */
package com.garnelix.harmonyhub.sdk;

/**
 * Commonly used request callback which can be extended and only implemented
 * relevant methods.<br>
 * 
 * Sub classes need not to call super
 * 
 * 
 */
public abstract class RequestCallback implements IRequestCallback {

	/**
	 * Anonymous subclasses have an empty simple name, so the last dot-separated part of the full
	 * class name is used instead, such as "Outer$1".
	 */
	private String getName() {
		Class clazz = getClass();
		String name = clazz.getSimpleName();
		if (name.trim().length() == 0) {
			String clzName[] = clazz.getName().split("[.]");
			name = clzName[clzName.length - 1];
		}
		return name;
	}

	@Override
	public void onAdditionalInfoRequired(int event, HarmonyMessage infoRequest) {
		Logger.debug(getName(), "onAdditionalInfoRequired",
				"event=" + event + ";info=" + infoRequest.toString());
	}

	@Override
	public void onComplete(int event, HarmonyMessage result) {
		Logger.debug(getName(), "onComplete", "event=" + event + ";result="
				+ result.toString());

	}

	@Override
	public void onError(int event, HarmonyMessage error) {
		Logger.debug(getName(), "onError",
				"event=" + event + ";error=" + error.toString());
	}

	@Override
	public void onProgress(int event, HarmonyMessage progress) {
		Logger.debug(getName(), "onProgress", "event=" + event + ";progress="
				+ progress.toString());
	}

}
