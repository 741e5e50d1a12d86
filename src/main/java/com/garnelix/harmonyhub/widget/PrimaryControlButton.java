package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garnelix.harmonyhub.R;

/**
 * A button that maintains two states: on and off.
 */
public class PrimaryControlButton extends LinearLayout {

    /**
     * Variable holding a state ON.
     */
    private static final int[] STATE_ON = {R.attr.state_on};

    /**
     * Variable holding a state OFF.
     */
    private static final int[] STATE_OFF = {R.attr.state_off};

    /**
     * The state of button that is currently ON.
     */
    private boolean mIsOn = false;

    /**
     * The state of the button that is currently OFF.
     */
    private boolean mIsOff = false;

    /**
     * Class constructor, initializes the control with the required parameters.
     * @param context Application context, it is used for inflating the control to create child views
     * @param attrs Attributes to use when inflating
     */
    public PrimaryControlButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * @see android.view.View#onCreateDrawableState(int)
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace){
        // Asks for two extra slots so both custom states can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // The flags are independent, so both states, or neither, can be set at once.
        if(mIsOn) {
            View.mergeDrawableStates(drawableState, STATE_ON);
        }
        if(mIsOff) {
            View.mergeDrawableStates(drawableState, STATE_OFF);
        }
        return drawableState;
    }

    /**
     * Set a variable that indicates the OFF state of the button.
     * @param isOffState if True, set the OFF state of the button
     */
    public void setStateOff(boolean isOffState){
        // Only stores the flag; the drawable picks up the change the next time the drawable state
        // is rebuilt, such as after refreshDrawableState.
        mIsOff = isOffState;
    }

    /**
     * Set a variable that indicates the ON state of the button.
     * @param isOnState if True, set the ON state of the button
     */
    public void setStateOn(boolean isOnState){
        // Only stores the flag; the drawable updates the next time the drawable state is rebuilt.
        mIsOn = isOnState;
    }
}
