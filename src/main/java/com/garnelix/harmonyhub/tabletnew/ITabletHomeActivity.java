/*
 * Host callbacks: refresh the center fragment or open gesture hints.
 */
package com.garnelix.harmonyhub.tabletnew;

public interface ITabletHomeActivity {

    public void updateCenterFragment();
	public void openGestureHints(boolean isAutoView);
}
