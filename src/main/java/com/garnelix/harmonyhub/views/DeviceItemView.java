/*
 * Row layout that turns a confirmed single tap on its left column into a click on that column.
 * While a touch on that column is in progress, it stops ancestor views from taking over the
 * gesture. A second gesture detector lets the row itself intercept touches meant for its children.
 * It can also draw a one-time thin vertical marker along its top edge at a given x position.
 */
package com.garnelix.harmonyhub.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;

public class DeviceItemView extends RelativeLayout {

    /**
     * Detector for the row itself; a confirmed single tap anywhere on it calls performClick on
     * this view.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new OnClickGesture(this));
    private boolean mChangeBrightness;
    private Paint   mPaint;
    private Rect    mRect;
    private final static String TAG = DeviceItemView.class.getSimpleName();
    
    public DeviceItemView(Context context) {
        super(context);
    }
    
    public DeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assumes the inflated layout contains a view with this id; registerForClick would fail on
        // a null view.
        View leftIcon = findViewById(R.id.left_coulmn);
        registerForClick(leftIcon);
    }

    /**
     * Each registered view gets its own detector, so taps on it are recognised separately from
     * taps on the row.
     */
    protected void registerForClick(final View view) {
        
        final GestureDetector gesture = new GestureDetector(getContext(), new OnClickGesture(view));
        OnTouchListener onTouch = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                
                Log.i(TAG, "received event for button: ");
                // Every event is fed to the detector first, whatever this listener returns
                // afterwards.
                gesture.onTouchEvent(event);
                
                // Disallowing interception on this view is passed up to every ancestor, so a
                // scrolling parent cannot steal the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN){ 
                    // keep the parent from intercepting the following touch events
                    requestDisallowInterceptTouchEvent(true);
                        // Returning true only for ACTION_DOWN claims the gesture, so the later
                        // move, up and cancel events still reach this listener.
                        result = true;
                } else {
                    switch (event.getAction()) {
                    // At the end of the gesture, ancestors may intercept again; getAction is
                    // compared unmasked, so multi-touch actions fall to the default branch.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                    }
                }
                
                return result;
            }
        };

        view.setOnTouchListener(onTouch);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the row's detector reports that it handled an event, the row takes over the stream
        // from its children.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The flag is cleared as soon as it is read, so the marker appears on the next draw only;
        // a later redraw without a new drawBrightnessbar call leaves it out.
        if (mChangeBrightness) {
            mChangeBrightness = false;
            // Draws a vertical line on the rect's left edge from its top to its bottom; for x = 40
            // that runs from (40, 0) to (40, 10).
            canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.bottom, mPaint); 
        }
        super.onDraw(canvas);
    }

    /**
     * Only x sets the position; the Paint is created on the first call and reused afterwards.
     */
    public void drawBrightnessbar(int x, int y) {
        mChangeBrightness = true;
        if (mPaint == null){
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2f);
            mPaint.setColor(0xff21866c);
        }
        // The rect is in this view's own coordinates, starting at its top edge, which is where
        // it is drawn.
        mRect = new Rect(x, 0, (int)(x + mPaint.getStrokeWidth()), 10); 
        // Only the small rect is invalidated, so with a 2-pixel stroke and x = 40 the area from
        // (40, 0) to (42, 10) is redrawn.
        invalidate(mRect);

    }
    
    /**
     * Confirmed taps fire only after the detector has ruled out a double tap, so a double tap
     * never produces a click.
     */
    private class OnClickGesture extends GestureDetector.SimpleOnGestureListener {

        private View targetView; 
        
        public OnClickGesture(View target){
            targetView = target;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The click goes to the view given when the listener was created, either the row or
            // its left column.
            targetView.performClick();
            return super.onSingleTapConfirmed(e);
        }
    }
}
