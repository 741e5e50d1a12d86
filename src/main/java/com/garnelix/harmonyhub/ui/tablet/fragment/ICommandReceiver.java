package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.content.Intent;

/**interface between parent and next fragment to notify back pressed event is consumed or not */
public interface ICommandReceiver {
    /** Method is called on Back Pressed event for tablet child fragment
     */
    boolean onBackPressed();
    /** get Selected Command/Gesture Info to create header */
    String getCommandInfo();
    /**
     * Passes an Intent with data from the parent down to the child.
     */
    void receiveData(Intent intent);
	/**Check if any activity or hub data is been updated. If updated then pass bundle with corresponding data
	 * So if child want notify about any new fetch from sdk (not internet)
	 * It can use bundle to put that extras for selectedActivity, selectedCommand, etc
	 */
    void checkIfEditNeeded();

}
