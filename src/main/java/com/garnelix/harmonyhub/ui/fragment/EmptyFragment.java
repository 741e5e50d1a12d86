/*
 * Shows an empty layout whose root view claims every touch and drag event, so the events stop at
 * this view. onCreateView registers the fragment itself as both listeners, and both callbacks
 * simply return true.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;

public class EmptyFragment extends BaseFragment implements View.OnTouchListener, View.OnDragListener{

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.empty_fragment, container, false);
		view.setOnTouchListener(this);
		view.setOnDragListener(this);
		return view;
	}

	/**
	 * Returning true for the drag-start event is what keeps this view receiving the rest of the
	 * drag.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
