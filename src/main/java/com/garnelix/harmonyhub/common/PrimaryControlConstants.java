/*
 * Holds control command names and tells whether a name is one of the six listed string constants.
 * The lookup is an exact, case-sensitive match, DPAD_TAB is not part of it, and a null argument
 * throws NullPointerException.
 */
package com.garnelix.harmonyhub.common;

public class PrimaryControlConstants {
	public static final String GTV_MENU = "GTVMenu";
	public static final String GTVHOME = "GTVHome";
	public static final String GTVSEARCH = "GTVSearch";
	public static final String GUIDE = "Guide";
	public static final String STB_MENU = "Menu";
	public static final String TOP_MENU = "TopMenu";
	public static final Integer DPAD_TAB = new Integer(1);

	private static final String[] constants = {
		GTV_MENU, GTVHOME, GTVSEARCH, GUIDE, STB_MENU, TOP_MENU
	};

	public static boolean hasConstant(String constant) {
		for (int i = 0; i < constants.length; i ++) {
			if (constant.equals(constants[i])) {
				return true;
			}
		}
		return false;
	}
}
