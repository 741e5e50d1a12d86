package com.garnelix.harmonyhub.widget;

/**
 * Receives the events for editing gestures and saving the gesture changes.
 */
public interface onEditGestureReceiver {
    /**
     * Called to switch gestures into edit mode.
     */
    void onEditGestures();
    void onSaveGestureChanges();
}
