package com.garnelix.harmonyhub.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * An implementation of a runnable which delays the touch events dispatched to a view and queues those touch
 * events.
 *
 */
public class DelayedDispatcher implements Runnable {
    private MotionEvent mEvent;
    
    /**
     * Target view for touch event.
     */
    private View mTargetView;
    
    /**
     * Chained move event along with down event on the target view
     */
    private MotionEvent mChainedEvent;
    
    /**
     * When there is a up event on the view or if the scroll exceeds touch slop, 
     * all the other notifications need not be delivered to the view.
     * Down event is always delivered. When dragging takes place, then the view 
     * with the up event is also ignored.
     */
    private boolean mStopDispatch;
    
    /**
     * whether the event has been dispatched to the target view
     */
    private boolean mExecuted; 
    
    /**
     * Delay before activating capture. This is to handle the activation of tap delay.
     */
    public static final long WIDGET_EVENT_DELAY = 105;
    
    /**
     * Delay before the chained event gets pushed back in the queue.
     */
    public static final long WIDGET_CHAINED_EVENT_DELAY = 50;
    
    /**
     * Minimum slop for move events to be considered as a scroll event.
     */
    public final static int SCROLL_MOVE_TOLEANCE = 18;
    
    /**
     * Constructor
     * 
     * @param event    - touch event
     * @param view     - target view
     */
    public DelayedDispatcher(final MotionEvent event, final View view) {
        mEvent = event;
        
        mTargetView = view;
        
        mStopDispatch = false;
        
        mExecuted = false;
        
        mChainedEvent = null;
    }
    
    public MotionEvent getChainedEvent() {
        return mChainedEvent;
    }

    public MotionEvent getEvent() {
        return mEvent;
    }


    public boolean isExecuted() {
        return mExecuted;
    }

    public boolean isStopped() {
        return mStopDispatch;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        //when there is an up event or if view is dragged exceeding the slop, 
        //the dispatch event is stopped.
        if (!mStopDispatch) {
            mExecuted = true;
            mTargetView.dispatchTouchEvent(mEvent);
        }
        
        if(getChainedEvent() != null) {
            DelayedDispatcher runnable = 
              new DelayedDispatcher(getChainedEvent(), mTargetView);
            // The chained event runs 50 ms later in a fresh dispatcher whose stop flag starts
            // false and whose own chain is empty, so chains are one link deep per post.
            mTargetView.postDelayed(runnable, WIDGET_CHAINED_EVENT_DELAY);
        }
    }

    public void setChainedEvent(MotionEvent event) {
        this.mChainedEvent = event;
    }

    public void setStopDispatch(boolean stopDispatch) {
        this.mStopDispatch = stopDispatch;
    }

   }
