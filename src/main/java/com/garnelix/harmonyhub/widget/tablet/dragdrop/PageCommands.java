/*
 * Holds the commands of one page of twelve slots, each filled with a placeholder command.
 * createEmptyPage has to run before setPageCommands, because that method replaces slots by
 * position and does not add them.
 */
package com.garnelix.harmonyhub.widget.tablet.dragdrop;

import com.garnelix.harmonyhub.sdk.imp.Command;

import java.util.ArrayList;

public class PageCommands {
	private static final int PAGE_SIZE = 12;
	private ArrayList<Command> mPageCommands = new ArrayList<Command>(PAGE_SIZE);

	public void createEmptyPage(int pageNumber) {
		if(mPageCommands == null) {
			mPageCommands = new ArrayList<Command>(PAGE_SIZE);
		}

		// Each call adds twelve more entries, so a second call on one object gives 24 entries.
		for(int index=0 ; index<PAGE_SIZE ; index++)
		{
			Command command = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
			command.setPageNumber(pageNumber);
			command.setPosition(index);
			mPageCommands.add(command);
		}
	}

	public ArrayList<Command> getPageCommands() {
		return mPageCommands;
	}

	public boolean isEmpty() {

		Command emptyCommand = new Command("", "{\"type\":\"IRCommand\",\"deviceId\":\"-1\",\"command\":\"-1\"}", "+");
		// Uses Command.equals against a fresh placeholder. With no entries at all, the method
		// returns true.
		for (Command cmd : mPageCommands) {
			if (!emptyCommand.equals(cmd)) {
				return false;
			}
		}
		return true;
	}

	public void setPageCommands(ArrayList<Command> commands) {
		for(Command command : commands) {
			// A position outside the filled range makes set throw IndexOutOfBoundsException.
			mPageCommands.set(command.getPosition(), command);
		}
	}
}
