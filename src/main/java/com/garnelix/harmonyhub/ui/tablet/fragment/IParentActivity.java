package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.app.Activity;

/**
 * Lets a fragment reach its host without depending on a specific activity class.
 */
public interface IParentActivity {
	/**
	 * provide ref of context to fragments
	 * @return will provide context of parent activity
	 */
	Activity getActivity();
	
}
