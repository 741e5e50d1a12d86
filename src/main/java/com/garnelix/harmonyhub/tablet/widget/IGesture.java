/*
 * Gesture widget contract that adds nothing to the change-observer callbacks.
 */
package com.garnelix.harmonyhub.tablet.widget;

public interface IGesture extends IChangeObserver {

}
