/*
 * Orders commands into three bands: labels starting with "Power" first, then labels starting or
 * ending with "Input", then all others. Labels in the same band compare equal, so a stable sort
 * such as Collections.sort keeps their earlier order within each band.
 */
package com.garnelix.harmonyhub.ui.controls;

import com.garnelix.harmonyhub.sdk.imp.Command;

import java.util.Comparator;

public class CommandPowerInputComparator implements Comparator<Command> {

	@Override
	public int compare(Command command1, Command command2) {

		// Neither label falls in a band, so the pair is equal.
		if (!(command1.getLabel().startsWith("Power") || command1.getLabel().startsWith("Input")
				|| command2.getLabel().startsWith("Power") || command2.getLabel().startsWith("Input")
                || command1.getLabel().endsWith("Input") || command2.getLabel()
                .endsWith("Input"))) {
			return 0;
		}

		// "Power" labels sort before all others; pairs of "Power" labels compare equal.
		if (command1.getLabel().startsWith("Power")) {
			return command2.getLabel().startsWith("Power") ? 0 : -1;
		}

		else if (command2.getLabel().startsWith("Power")) {
			return 1;
		}

		else if (command1.getLabel().startsWith("Input")
                || command1.getLabel().endsWith("Input")) {
			return (command2.getLabel().startsWith("Input")
                    || command2.getLabel().endsWith("Input")) ? 0 : -1;
		}

		else if (command2.getLabel().startsWith("Input")
                || command2.getLabel().endsWith("Input")) {
			return 1;
		}

		return 0;
	}

}
