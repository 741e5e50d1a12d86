/*
 * Callback contract for a widget that enters and leaves edit mode, attaches to a request listener
 * and unregisters.
 */
package com.garnelix.harmonyhub.tablet.widget;

import com.garnelix.harmonyhub.ui.fragment.IRequestListener;

public interface IChangeObserver {
	void onEdit();
	
	void onEditComplete();

	void attachToActivity(IRequestListener listener);
	
	void unRegister();
}
