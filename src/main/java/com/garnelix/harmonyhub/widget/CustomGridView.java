package com.garnelix.harmonyhub.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.GridView;

/**
 * {@link GridView} subclass that can auto scroll up or down while user dragging views.
 * Auto scrolling is handled depending on pre-defined offset of x and y values.
 * 
 */
public class CustomGridView extends GridView {

    /** Instance of cursor runnable*/
    private ScrollRunnable mScrollRunnable = new ScrollRunnable();
    
    /**
     * Height of the GridView
     * */
    private int mHeight;
    
    /**
     * Y co-ordinate
     * */
    private float mY;
    
    /** A check to verify that the Drag event hasn't stopped in between due to
     * user touching the GridView.
     * */
    private boolean mHasDragStarted;
    
    /**
     * Constant for cursor offset in pixels
     * */
    private static final int OFFSET = 30;
    
    /**
     * Constant to enable or disable initialised auto scroll
     * */
    private static final int THRESHHOLD = 100;
    
    /**
     * Constructor
     * 
     * @param context - instance of interacting application component
     * @param attrs - attribute set for the views
     */
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Constructor
     * 
     * @param context - instance of interacting application component
     */
    public CustomGridView(Context context) {
        super(context);
    }

    /**
     * Handles the drag event to initiate auto scrolling of GridView
     * 
     * @param event - drag event
     * 
     * @return true for the drag start so that location events follow, false otherwise
     */
    @Override
    @TargetApi(11)
    public boolean onDragEvent(DragEvent event) {
        // Height and y are cached on every drag event so scroll() can work from the last position
        // instead of its argument.
        mHeight = getMeasuredHeight();
        mY = event.getY();
        
        switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            return true;
        case DragEvent.ACTION_DRAG_EXITED:
        case DragEvent.ACTION_DRAG_ENDED:
        case DragEvent.ACTION_DROP: {
            break;
        }
        case DragEvent.ACTION_DRAG_LOCATION: {
            // Only location events move the list; drop, exit and end leave any posted scroll
            // running until stopScroll() or mHasDragStarted turns false.
            scroll(mY);
        }
        }
        
        return false;
    }

    /**
     * scrolls GridView according to the last stored y co-ordinate
     * 
     * @param y - height from top
     */
    public void scroll(final float y) {
        int sign = 1;
        // Within 100 px of the bottom the list scrolls down by 30 px; e.g. height 800, y 750 gives
        // 50 < 100.
        if (mHeight - mY < THRESHHOLD) {
            sign = 1 * sign;
            mScrollRunnable.scroll(mY, sign * OFFSET);
        } else if (mHeight - mY > mHeight - THRESHHOLD) {
            sign = -sign;
            mScrollRunnable.scroll(mY, sign * OFFSET);
        } else if (mHeight - mY > THRESHHOLD && mHeight - mY < mHeight
                - THRESHHOLD) {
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
        this.removeCallbacks(mScrollRunnable);
    }

    /**
     * Cursor runnable which helps to scroll the grid view
     * while dragging the view to the edge of the screen
     * */
    public class ScrollRunnable implements Runnable {
        private float mY;
        private int mOffset;

        private ScrollRunnable() {}
        
        /**
         * Overridden run method of Runnable interface
         */
        @Override
        public void run() {
            // The runnable reposts itself every 100 ms while a drag is flagged as started, so
            // scrolling continues while the finger rests near the edge.
            if (mHasDragStarted) {
                smoothScrollBy(mOffset, 0);
                postDelayed(mScrollRunnable, 100);
            }
        }
        
        /**
         * Posts the runnable with a delay to scroll the grid view.
         * 
         * @param y - position of y axis
         * @param offset - amount to set the offset by
         */
        public void scroll (float y, int offset) {
            // Repeated events at the same y are ignored so the pending post is not restarted and
            // delayed again on every event.
            if (y != this.mY) {
                removeCallbacks(mScrollRunnable);
                this.mY= y;
                this.mOffset = offset;
                postDelayed(mScrollRunnable, 100);
            }
        }

    }

}
