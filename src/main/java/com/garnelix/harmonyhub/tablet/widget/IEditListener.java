/*
 * Callback pair that marks the start and the end of an edit.
 */
package com.garnelix.harmonyhub.tablet.widget;

public interface IEditListener {

	void onEdit();

	void onEditComplete();
	
}
