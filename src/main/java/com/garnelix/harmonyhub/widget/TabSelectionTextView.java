/*
 * Adds a custom highlight drawable state to HarmonyTextView. setStateHighLight stores the flag and
 * refreshes the drawable state, so state lists can style a highlighted tab.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garnelix.harmonyhub.R;

import logitech.HarmonyTextView;

public class TabSelectionTextView extends HarmonyTextView {

    private boolean isHighLight = false;

    public TabSelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHighLighted() {
        return isHighLight;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The two extra slots leave room for mergeDrawableStates to append state_highlight to the
        // array.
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
