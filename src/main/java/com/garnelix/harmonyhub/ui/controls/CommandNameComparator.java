/*
 * Orders commands by label with String.compareTo, so the order is case-sensitive and a null label
 * throws.
 */
package com.garnelix.harmonyhub.ui.controls;

import com.garnelix.harmonyhub.sdk.imp.Command;

import java.util.Comparator;

public class CommandNameComparator implements Comparator<Command> {

	@Override
	public int compare(Command command1, Command command2) {
		return command1.getLabel().compareTo(command2.getLabel());
	}

}
