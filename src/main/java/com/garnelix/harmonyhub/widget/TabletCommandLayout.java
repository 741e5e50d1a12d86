/*
 * A RelativeLayout that exposes two custom drawable states, state_on and state_off, so state-list
 * backgrounds can reflect a command's status. The setters only store flags, so the new state
 * appears the next time the drawable state is rebuilt, for example after refreshDrawableState.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;

public class TabletCommandLayout extends RelativeLayout
{

    private boolean mIsOn = false;
    private boolean mIsOff = false;

    public TabletCommandLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // Two extra slots allow both states to be merged when both flags are set at the same time.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (mIsOn)
        {
            mergeDrawableStates(drawableState, STATE_ON);
        }
        if (mIsOff)
        {
            mergeDrawableStates(drawableState, STATE_OFF);
        }

        return drawableState;
    }

    private static final int[] STATE_ON = {R.attr.state_on};
    private static final int[] STATE_OFF = {R.attr.state_off};

    public void setStateOn(boolean isOn)
    {
        mIsOn = isOn;
    }

    public void setStateOff(boolean isOff)
    {
        mIsOff = isOff;
    }

}
