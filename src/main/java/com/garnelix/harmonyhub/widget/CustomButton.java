package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garnelix.harmonyhub.R;

/**
 * 
 * Button subclass that can support different static states of the button.
 * The states are OFF and ON. Each of these states have a set of drawables
 * that can be used for the background.
 *  
 */
public class CustomButton extends ImageButton {
    
    /** custom state "on" */
    private static final int[] STATE_ON = { R.attr.state_on };
    
    /** custom state "off" */
    private static final int[] STATE_OFF = { R.attr.state_off };

    /**
     * on state enabled or disabled
     */
    private boolean mIsOn = false;
    
    /**
     * off state enabled or disabled
     */
    private boolean mIsOff = false;
    
    /**
     * Constructor 
     * 
     * @param context - instance of the application context
     * @param attrs - {@link AttributeSet}
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /** {@inheritDoc} */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because up to two custom states (on and off) may be merged
        // into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (mIsOn) {
            // Both flags may be set at once, in which case both states are merged and the drawable
            // selector picks the first matching item.
            View.mergeDrawableStates(drawableState, STATE_ON);
        }
        if (mIsOff) {
            View.mergeDrawableStates(drawableState, STATE_OFF);
        }
        return drawableState;
    }
    
    /**
     * Setup the button with off state
     * 
     * @param state true if off mode else false
     */
    public void setStateOff(final boolean state) {
        // Only stores the flag; the drawable changes only after refreshDrawableState() is called
        // by the caller or the framework.
        mIsOff = state;
    }
    
    /**
     * Setup the button with on state
     * 
     * @param state - true if on state else false
     */
    public void setStateOn(final boolean state) {
        mIsOn = state;
    }

}
