/*
 * Tablet form of the light-scenes list. When edit mode starts, it first tells the host activity
 * through OnEditHomeScreenListener, then lets LightScenesControl enter edit mode.
 */
package com.garnelix.harmonyhub.ui.controls;

import android.app.Activity;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.ui.fragment.OnEditHomeScreenListener;

public class TabletLightScenesControl extends LightScenesControl {
    protected OnEditHomeScreenListener mHomeScreenHandler;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host doesn't implement the listener, mHomeScreenHandler stays null, and onEdit
        // needs it.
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
