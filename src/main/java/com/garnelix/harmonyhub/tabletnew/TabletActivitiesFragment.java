/*
 * Adapts the activities list for the tablet home. Clicks on a collapsed panel ask the host
 * activity, cast to OnExpandObserver, to expand it on the left, and only once expanded do clicks
 * reach the base ActivitiesFragment behaviour. When the expand animation ends, onAnimationEnd
 * refreshes the list. In edit mode, item clicks and presses on the setup edit button save controls
 * through mHomeScreenHandler, cast to TabletHomeContainer, and open the edit or add screens.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.ui.fragment.ActivitiesFragment;

public class TabletActivitiesFragment extends ActivitiesFragment implements TabletHomeContainer.IAnimationListener {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public void hideFooterView() {
        // GONE rather than INVISIBLE, so the footer takes no layout space.
        this.mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(int fragment) {
        super.refresh();
    }

    @Override
    public void onClick(View view) {
        // The host activity must implement OnExpandObserver, or the cast throws
        // ClassCastException.
        OnExpandObserver onExpandObserver = (OnExpandObserver) getActivity();
        // In edit mode these clicks are ignored entirely.
        if (!onExpandObserver.isEditMode()) {
            if (onExpandObserver.isExpanded(this)) {
                super.onClick(view);
            } else {
                // The fragment passes itself as the animation listener, so its onAnimationEnd
                // refresh runs once expansion finishes.
                onExpandObserver.onLeftExpand(this, this.mListView, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The base call builds this.view and setupEditButton; its return value is not used, and
        // this.view is returned instead.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        ((TabletHomeContainer) this.mHomeScreenHandler).removeDeviceFooterView();
        // Outside edit mode a tap on the edit button comes here and follows the expand-or-delegate
        // rule of onClick.
        setupEditButton.setOnClickListener(this);
        setupEditButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Saving and launching happen on press (ACTION_DOWN), not release.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && TabletActivitiesFragment.this.mEditMode) {
                    ((TabletHomeContainer) TabletActivitiesFragment.this.mHomeScreenHandler).onSaveControls();
                    TabletActivitiesFragment.this.launchAddActitivy();
                }
                // Returning true in edit mode consumes the touch, so the click listener does not
                // fire; otherwise the touch falls through to onClick.
                return TabletActivitiesFragment.this.mEditMode;
            }
        });
        return this.view;
    }

    @Override
    public void onEdit() {
        super.onEdit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        OnExpandObserver onExpandObserver = (OnExpandObserver) getActivity();
        if (onExpandObserver.isExpanded(this)) {
            if (!isEditMode()) {
                super.onItemClick(adapterView, view, position, id);
            } else {
                // In edit mode the tapped row opens its editor, and the controls are saved after
                // the launch call.
                launchEditActivity(position);
                ((TabletHomeContainer) this.mHomeScreenHandler).onSaveControls();
            }
        } else {
            onExpandObserver.onLeftExpand(this, this.mListView, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void openControlScreen() {
        super.openControlScreen();
    }

    public void visibleFooterView() {
        this.mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnEditComplete() {
        super.OnEditComplete();
    }
}
