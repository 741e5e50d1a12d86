/*
 * Contract a hosting activity implements so tablet panels can query width, edit mode and
 * expansion, and request left or right expansion.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public interface OnExpandObserver {
    int getCenterWidth();

    boolean isEditMode();

    boolean isExpanded(Fragment fragment);

    void onLeftExpand(TabletHomeContainer.IAnimationListener iAnimationListener, ViewGroup viewGroup, int i);

    void onRightExpand(TabletHomeContainer.IAnimationListener iAnimationListener, ViewGroup viewGroup, int i);
}
