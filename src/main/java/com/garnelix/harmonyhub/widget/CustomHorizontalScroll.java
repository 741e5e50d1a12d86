package com.garnelix.harmonyhub.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.HorizontalScrollView;

/**
 * Custom scrolling view that can auto scroll according to the drag location from the list of draggable views when user
 * initiates drag event. Auto Scrolling is triggered when it gets a drag event on the pre-defined position(x-axis)
 * 
 */

public class CustomHorizontalScroll extends HorizontalScrollView {

    /**
     * Width of the view
     * */
    private int mWidth;
    
    /** Whenever drag stopped or initiated check set for scroll runnable */
    private boolean mHasDragStarted;
    
    /**
     * Constant for cursor offset in pixels
     * */
    private static final int OFFSET = 10;
    
    /**
     * Constant to enable or disable initialised auto scroll
     * */
    private static final int THRESHHOLD = 50;
    
    /** Instance of cursor runnable */
    private ScrollRunnable mScrollRunnable = new ScrollRunnable();
    
    /**
     * Constructor
     * 
     * @param context - instance of interacting application component
     * @param attrs - attribute set for the views
     */
    public CustomHorizontalScroll(Context context, AttributeSet attrs) {
       super(context, attrs);
    }
    
    /**
     * Handles the drag event to initiate auto scrolling
     * 
     * @param event - drag event
     * 
     * @return true if consumed else pass it on
     */
    @Override
    @TargetApi(11)
    public boolean onDragEvent(DragEvent event) {
        
        switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            // Accepting the drag is what brings the enter, location and exit events below.
            return true;
        case DragEvent.ACTION_DRAG_ENTERED: {
            // Width is captured only on enter, so scroll() compares against the width at the
            // moment the drag entered.
            mWidth = getWidth();
            return true;
        }
        case DragEvent.ACTION_DRAG_EXITED: {
                stopScroll();
            return true;
        }
        case DragEvent.ACTION_DRAG_LOCATION: {
            // The event's x is relative to this view; scroll() takes content coordinates, as the
            // slider cells pass them.
            float x = event.getX() + getScrollX();
            scroll(x);
            return true;
        }
        }
        
        return super.onDragEvent(event);
    }

    /**
     * Scrolls the view according to the passed x co-ordinate
     * 
     * @param x - width to the left hand side of the scrolling view
     */
    public void scroll(final float x) {
        int sign = 1;
        // x is in content coordinates; subtracting getScrollX() gives the position within the
        // visible area, e.g. within 50 px of the right edge scrolls right by 10 px.
        if ((x - getScrollX()) > mWidth - THRESHHOLD) {
            sign = sign * 1;
            mScrollRunnable.scroll(x, sign * OFFSET);
        } else if (x - getScrollX() < THRESHHOLD) {
            sign = sign * -1;
            mScrollRunnable.scroll(x, sign * OFFSET);
        } else if (x - getScrollX() < mWidth - THRESHHOLD
                || x - getScrollX() > THRESHHOLD) {
            stopScroll();
        }
    }
    

    /**
     * Sets up the Drag event has started notifier
     * 
     * @param dragstarted - if Drag event is started
     */
    public void setHasDragStarted(boolean dragstarted) {
        this.mHasDragStarted = dragstarted;
    }
    
    /**
     * Stops the ScrollRunnable from executing if it has been initiated earlier.
     * This is called when cursor goes out of the given threshold while dragging the view
     * */
    public void stopScroll() {
       // getHandler() is null while the view is detached, so this and the runnable's posts require
       // an attached view.
       getHandler().removeCallbacks(mScrollRunnable);
    }
    
    /**
     *   cursor runnable which helps to scroll the scrolling view
     *   while dragging the view to the edge of the screen
     */
    public class ScrollRunnable implements Runnable {
        
        private float mX;
        private int mOffset;

        private ScrollRunnable() {}

        /**
         * Overridden run method of Runnable interface
         */
        @Override
        public void run() {
            if (mHasDragStarted) {
                smoothScrollBy(mOffset, 0);
                getHandler().postDelayed(mScrollRunnable, 100);
            }

        }
        
        /**
         * Posts the runnable with a delay to scroll the view.
         * 
         * @param x - position of x axis
         * @param offset - amount to set the offset by
         */
        public void scroll(float x, int offset) {
            // Same-x events are skipped so the 100 ms delay is not reset by every location event.
            if (x != this.mX) {
                getHandler().removeCallbacks(mScrollRunnable);
                this.mX = x;
                this.mOffset = offset;
                getHandler().postDelayed(mScrollRunnable, 100);
                
            }
        }

    }

}
