/*
 * An ImageView with a custom highlight drawable state. setStateHighLight stores the flag and calls
 * refreshDrawableState, and onCreateDrawableState then merges state_highlight so state-list
 * drawables can show a selected tab.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;

public class TabSelectionView extends ImageView {

    private boolean isHighLight = false;

    public TabSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHighLighted() {
        return isHighLight;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserving extraSpace + 2 gives mergeDrawableStates room to append the highlight state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isHighLight) {
            mergeDrawableStates(drawableState, STATE_HIGHLIGHT);
        }
        return drawableState;
    }

    private static final int[] STATE_HIGHLIGHT = {R.attr.state_highlight};

    public void setStateHighLight(boolean isHighLighted) {
        isHighLight = isHighLighted;
        refreshDrawableState();
    }

}
