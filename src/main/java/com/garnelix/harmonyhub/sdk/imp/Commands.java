/*
 * A list of Command objects with lookups by encoded page position, by ID and by display label,
 * plus page queries, range copies and a deep clone. Lookups scan in list order and return the
 * first match or null.
 */
package com.garnelix.harmonyhub.sdk.imp;

import com.garnelix.harmonyhub.sdk.ICommand;

import java.util.ArrayList;
import java.util.Collection;

public class Commands extends ArrayList<Command> {
	
	public Commands(int allocSize) {
		super(allocSize);
	}
	
	@Override
	public boolean add(Command cmd){
		return super.add(cmd);
	}
	
	public Commands(){
		
	}
	
	/**
	 * Each element is cast to Command, so a collection holding any other ICommand implementation
	 * throws ClassCastException.
	 */
	public static Commands getCommandsFromCollection(Collection<ICommand> icommands){
		Commands cmds = new Commands();
		for (ICommand command : icommands) {
			cmds.add((Command)command);
		}
		return cmds;
	}
	
	@Override
	public Object clone() {
		try {
			// Deep copy: each command is cloned. If any command refuses cloning, the list itself
			// is returned, so the caller then shares the original commands.
			Commands ret = new Commands(this.size());
			for (Command command : this) {
				ret.add((Command) command.clone());
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}

	// Position is encoded as page * 16 + position within the page
	public Command find(int position){
		for (Command command : this) {
			// For example, page 2, position 3 matches position 35 (2*16+3).
			if(command.getPageNumber()*16+command.getPosition() == position){
				return command;
			}
		}
		return null;
	}

	public Command findCommand(String id){
		for (Command command : this) {
			if(command.getID().equals(id)){
				return command;
			}
		}
		return null;
	}

	public Command findCommandWithDisplayLabel(String displayLabel){
		for (Command command : this) {
			if(command.getDisplayLabel().equals(displayLabel)){
				return command;
			}
		}
		return null;
	}

	/**
	 * Returns the largest page number present. It returns 0 for an empty list or when no page
	 * number exceeds 0.
	 */
	public int getNumberOfPages(){
		int n = 0;
		int nmax = this.size();
		for(int i = 0; i < nmax; i++){
			if(this.get(i).getPageNumber() > n)
				n = this.get(i).getPageNumber();
		}
		return n;
	}

	public ArrayList<Command> getPageCommands(int PageNo){
		ArrayList<Command> cmds = new ArrayList<Command>();
		int nmax = this.size();
		for(int i = 0; i < nmax; i++){
			if(this.get(i).getPageNumber() == PageNo)
				cmds.add(this.get(i));
		}
		return cmds;
	}

	public ArrayList<Command> getRange(int startIndex, int endIndex){
		// The end index is exclusive. The sublist view is copied, so changes to the result leave
		// this list unchanged. Indices outside 0..size throw IndexOutOfBoundsException.
		return new ArrayList <Command>(this.subList(startIndex, endIndex));
	}
	
}
