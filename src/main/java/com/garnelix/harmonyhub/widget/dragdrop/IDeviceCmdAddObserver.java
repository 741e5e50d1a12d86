/*
 * Callback that hands a single added Command to its implementer.
 */
package com.garnelix.harmonyhub.widget.dragdrop;

import com.garnelix.harmonyhub.sdk.imp.Command;

public interface IDeviceCmdAddObserver {
	public void commandRecieved(Command command);
}
