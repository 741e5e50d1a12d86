/*
 * A single callback that GlobalUIListener implements and hands to Session, through a weak
 * reference, to learn when the app returns to the foreground.
 */
package com.garnelix.harmonyhub.common;

public interface OnAppForeground {
    public void onAppComesForeGround();
}
