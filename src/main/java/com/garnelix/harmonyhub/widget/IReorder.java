package com.garnelix.harmonyhub.widget;

import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHCDevice;

/**
 * Receives reorder events for devices, groups and top level items.
 */
public interface IReorder {
	/**
	 * Group moves carry from/to positions, group counts and the affected device ids.
	 */
	public void onHCDeviceReorder(IHCDevice group, int from, int to, int nGroup, int nxtGroup, int[] deviceIds, String name);

	public void onHCGroupReorder(IHCDevice toHCgroup, int fromGroup, int toGroup, int nGroup);

	public void onTopLevelReorder(IDevice device, int from, int to);
}
