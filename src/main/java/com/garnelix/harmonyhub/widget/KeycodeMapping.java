package com.garnelix.harmonyhub.widget;

import com.garnelix.harmonyhub.sdk.ICommand;

/**
 * 
 *         This class represents the KeyCode data.
 */
public class KeycodeMapping {
	/**
	 * Named key values kept with button-to-command mappings.
	 */
	public static final int ENTER = 8;
	public static final int SPACE = 32;
	// Instance variables
	public int mButtonID;
	public ICommand mCommand;

	/**
	 * Constructor
	 *
	 * @param buttonId
	 * @param command
	 */
	public KeycodeMapping(int buttonId, ICommand command) {
		mButtonID = buttonId;
		mCommand = command;
	}

	/**
	 * Method to return the mapped command
	 *
	 * @return ICommand : commmand
	 */
	public ICommand getCommand() {
		return mCommand;
	}

}
