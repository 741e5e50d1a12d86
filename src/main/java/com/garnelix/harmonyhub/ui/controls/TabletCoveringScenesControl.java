/*
 * Tablet form of the covering-scenes list. When edit mode starts, it first tells the host activity
 * through OnEditHomeScreenListener and then runs the inherited onEdit.
 */
package com.garnelix.harmonyhub.ui.controls;

import android.app.Activity;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.ui.fragment.OnEditHomeScreenListener;

public class TabletCoveringScenesControl extends CoveringScenesControl {
    protected OnEditHomeScreenListener mHomeScreenHandler;

    public TabletCoveringScenesControl() {
        super();
    }

    public TabletCoveringScenesControl(String groupId) {
        super(groupId);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onEdit needs the host to implement the listener. Otherwise mHomeScreenHandler stays
        // null.
        try {
            mHomeScreenHandler = (OnEditHomeScreenListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onEdit() {
        mHomeScreenHandler.onEditScenes(true);
        super.onEdit();
    }

}
