/*
 * A LinearLayout that publishes state_on and state_off as custom drawable states for state-list
 * backgrounds. setStateOn and setStateOff only record their flags, so a redraw of the state
 * requires refreshDrawableState.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnelix.harmonyhub.R;

public class TabletPrimaryControlButton extends LinearLayout
{

	private boolean mIsOn = false;
	private boolean mIsOff = false;

	public TabletPrimaryControlButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// Two spare slots hold both custom states when both flags are true.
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

	private static final int[] STATE_ON =
	{ R.attr.state_on };
	private static final int[] STATE_OFF =
	{ R.attr.state_off };

	public void setStateOn(boolean isOn)
	{
		mIsOn = isOn;
	}

	public void setStateOff(boolean isOff)
	{
		mIsOff = isOff;
	}

}
