/*
 * Routes each touch event to one of three overridable hooks by its action code, so a subclass
 * overrides only the phases it needs. The hooks return false by default, which leaves the event
 * unconsumed.
 */
package com.garnelix.harmonyhub.widget;

import android.view.MotionEvent;
import android.view.View;

public class SimpleTouchListener implements View.OnTouchListener {
    
    public boolean onActionMove(View v, MotionEvent event) {
        return false;
    }
    
    public boolean onActionUp(View v, MotionEvent event) {
        return false;
    }

    public boolean onActionDown(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return onActionDown(v, event);
        case MotionEvent.ACTION_UP:
            return onActionUp(v, event);
        // A cancelled gesture goes through the same hook as a lift, so cleanup written in
        // onActionUp also runs when the system interrupts the touch.
        case MotionEvent.ACTION_CANCEL:
            return onActionUp(v, event);
        case MotionEvent.ACTION_MOVE:
            return onActionMove(v, event);
        // Any other action, such as a secondary pointer, is consumed here without reaching a hook.
        default:
            return true;
        }
    }
}
