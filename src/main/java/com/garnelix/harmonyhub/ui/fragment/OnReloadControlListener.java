/*
 * Declares one callback that takes no arguments and returns nothing.
 */
package com.garnelix.harmonyhub.ui.fragment;

public  interface OnReloadControlListener
{
	public void onReloadControls();

}
