/*
 * Draws a 10 px vertical marker over a brightness strip at a horizontal position that follows
 * brightness (0–255) or the user's finger. initView binds the child views, hooks the SeekAnim
 * listener and creates the paint, so it must run before drawing or setBrightness. Seek
 * completions, from the SeekAnim or from touches intercepted on this layout, are passed to the
 * caller's listener and move the marker.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.widget.SeekAnim;

public class BrightnessControlView extends RelativeLayout {
	private Paint mPaint;
	/**
	 * Marker position in pixels, relative to this view; y only decides whether the far-left case
	 * in onDraw applies.
	 */
	private int x;
	private int y;
    private View view;
    private ImageView powerView;
    private RelativeLayout mdrawableLayout;
    /**
     * Marker height, taken from the measured height of the drawable layout.
     */
    private int mContainerHeight;
    private View mContainer;
    int mDrawableLayoutWidth;
    int mPowerWidth;
    SeekAnim mSeekAnim;
	int mBrightness;

	SeekAnim.OnSeekListener mListner;
   
    public BrightnessControlView(Context context) {
    	super(context);
    }

    public BrightnessControlView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public BrightnessControlView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    } 
   
    public void initView(View container,final SeekAnim.OnSeekListener listner){
    	setWillNotDraw(false);
    	mContainer = container;
    	mSeekAnim = (SeekAnim) mContainer.findViewById(R.id.Brightness_seekBar);
    	view = mContainer.findViewById(R.id.drawableLayout);
    	mListner = listner;
    	SeekAnim.OnSeekListener mSeekListner = new SeekAnim.OnSeekListener() {
			
			@Override
			public void setPendingRequest(boolean value) {
				
			}
			
			@Override
			public boolean isSeekInProgress() {
				return false;
			}
			
			@Override
			public void onSeekStarted(View view, int seekXValue, int seekYValue) {
				// Restyles the seek bar when a seek starts: a fixed teal color, inverse alpha, and
				// no text or icon.
				mSeekAnim.setColor(0xff49A8A8);
				mSeekAnim.setAlphaInverse(true);
				mSeekAnim.setNoAlpha(false);
				mSeekAnim.drawText(false);
				mSeekAnim.setIcon(false);
			}
			
			@Override
			public void onSeekProgress(View view,int seekXValue ,int seekYValue) {
			}
			
			@Override
			public void onSeekComplete(View view, int seekXValue, int seekYValue) {
				// Passes the completion on first, then stores the coordinates and redraws the
				// marker there.
				mListner.onSeekComplete(view, seekXValue, seekYValue);
				x = seekXValue;
				y = seekYValue;
				invalidate(); 
				
			}
		};
		mSeekAnim.setOnSeekListener(mSeekListner , view);
		// The layout listener and the paint are only set up while the view tree observer is alive;
		// otherwise mPaint stays null.
		if (view.getViewTreeObserver().isAlive()) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					mContainerHeight = view.getMeasuredHeight();
					powerView=(ImageView) mContainer.findViewById(R.id.dd_powerView);
					mdrawableLayout=(RelativeLayout) mContainer.findViewById(R.id.drawableLayout);
					mPowerWidth=powerView.getMeasuredWidth();
					mDrawableLayoutWidth= mdrawableLayout.getMeasuredWidth();
					// Widths are known only after layout, so the brightness set earlier is
					// converted here. For example, 128 on a 500 px strip gives 128 * 500 / 255 =
					// 250.
					x=mBrightness*view.getMeasuredWidth()/255;
					// Removing the listener keeps later layouts from moving the marker back to the
					// stored brightness.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);		  
			
		}
	}
  
    @Override
	public void onDraw(Canvas canvas) {
    	mPaint.setColor(Color.parseColor("#10D1A6"));
        // Coordinates below -1 pin the marker to the left edge, and an x past the strip width pins
        // it to the right edge.
        if(x<-1||y<-1)
        {
        	canvas.drawRect(0, 0, 10,mContainerHeight, mPaint);
        }
        else if(x>mDrawableLayoutWidth){
        	canvas.drawRect(mDrawableLayoutWidth-10,0, mDrawableLayoutWidth,
    				 mContainerHeight, mPaint);
        }
    	else{
    		canvas.drawRect(x, 0 ,x+10,mContainerHeight, mPaint);
    	}
    }
    
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) { 
    	// Only MOVE and UP events change the marker; UP also reports a completed seek. Returning
    	// the super result keeps events flowing to the children.
    	if (ev.getAction() == MotionEvent.ACTION_UP 
    			|| ev.getAction() == MotionEvent.ACTION_MOVE) {
    		x = (int) ev.getX(); 
    		y = (int) ev.getY();
    		if (ev.getAction() == MotionEvent.ACTION_UP) {
    			mListner.onSeekComplete(view, x, y);
    		}
    		invalidate(); 
    	}
    	
    	return super.onInterceptTouchEvent(ev); 
    }
    
	public void setBrightness(int mBrightness) {
		this.mBrightness = mBrightness;
		// Uses the strip's current measured width, which is zero before the first layout; the
		// layout listener later recomputes x from the stored brightness.
		x=mBrightness*view.getMeasuredWidth()/255;
	}
}
