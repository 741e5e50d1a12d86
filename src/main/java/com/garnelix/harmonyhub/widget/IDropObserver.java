package com.garnelix.harmonyhub.widget;

/**
 * Observer notified when a dragged item is dropped at a new index.
 */
public interface IDropObserver {
	/**
	 * index is the item's current position and futureIndex is where it is dropped.
	 */
	public void onDrop(int index, int futureIndex);
}
