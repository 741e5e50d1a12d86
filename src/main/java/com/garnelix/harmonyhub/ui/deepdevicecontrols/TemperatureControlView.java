package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Colour temperature strip of a light: a touch picks a vertical position (0 at the top, the view's
 * height at the bottom), which is marked and handed to the listener when the touch ends.
 */
public class TemperatureControlView extends RelativeLayout {

	public interface OnTemperatureChangeListener {
		/**
		 * Called when a position is picked; pos is measured from the top of view.
		 **/
		public void onTemperatureChanged(View view, int pos);
	}

	private OnTemperatureChangeListener mListener;
	private Paint mPaint;
	private int y = -1;

	public TemperatureControlView(Context context) {
		super(context);
	}

	public TemperatureControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemperatureControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before the first touch: the listener and the marker's paint are set here.
	 */
	public void initView(View container, OnTemperatureChangeListener listener) {
		setWillNotDraw(false);
		mListener = listener;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#10D1A6"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (mListener == null) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			y = Math.max(0, Math.min(getMeasuredHeight(), (int) ev.getY()));
			if (action == MotionEvent.ACTION_UP) {
				mListener.onTemperatureChanged(this, y);
			}
			invalidate();
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPaint != null && y >= 0) {
			canvas.drawRect(0, Math.max(0, y - 5), getMeasuredWidth(), y + 5, mPaint);
		}
	}
}
