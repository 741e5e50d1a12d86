/*
 * Draws a vertical temperature slider for a water heater and turns touch drags into setpoint
 * values. Callers set the mode, vacation flag, unit and range, then call init; until init runs,
 * onDraw falls back to the plain View. A drag runs down, move, then up: getTemp maps each position
 * onto the range and the value goes to an ISeekListener. On release the value is stored through
 * setCurrentTemp, which turns it back into the resting marker's y position and label. When the
 * mode is off or vacation is on, nothing is drawn and touches are swallowed.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnelix.harmonyhub.R;

public class WaterHeaterControlView extends View {
	/**
	 * Receives drag updates: the touch point at start, the snapped temperature during the drag,
	 * and the final value with the mode string at the end.
	 */
	public interface ISeekListener {
		void onSeekProgress(float temperature, int x, int y);

		void onSeekStarted(int x, int y);

		void onSeekEnd(float temperature, String mode);
	}

	private String mUnit;

	private String mMode;
	private String mVacation;
	private int mMinTemp;
	private int mMaxTemp;

	private Paint mPaint;
	private Paint mHeatPaint;

	private TextPaint mTextPaint;

	private float mY;
	private float mX;
	private float mOffset;
	private ISeekListener mListener;

	private boolean mCanDraw;

	/**
	 * These sizes come from field initializers, so every constructor has set them before its body
	 * runs.
	 */
	private float mTextSizeSmall = getResources().getDimension(R.dimen.thermostat_small);
	private float mTextSizeMedium = getResources()
			.getDimension(R.dimen.thermostat_medium);
	private float mBottomMargin = getResources().getDimension(
			R.dimen.thermostat_marginBottom);
	private float mBarLength = getResources().getDimension(R.dimen.thermostat_barLength);

	private boolean mIsInTouchMode;

	private String degree = getResources().getString(R.string.degree);

	private float mCurrentTempY;
	private String mCurrentTemp;

	public WaterHeaterControlView(Context context) {
		super(context);
	}

	public WaterHeaterControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterHeaterControlView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearLocalCache() {
		mCurrentTemp = null;
	}

	/**
	 * Maps y onto the range, with higher on screen being hotter inside the band from mOffset to
	 * height minus mOffset. Units other than "f" (compared case-sensitively) snap to half degrees,
	 * and "f" snaps to whole degrees. Example with height 500, offset 50, range 30 to 60, unit
	 * "c", y 275: base = 275 - (50 - 275/450*50) ≈ 255.6 and r ≈ 0.432, so 0.432*30*2 ≈ 25.9
	 * rounds to 26, halves to 13, and adds 30 to give 43.0. mOffset is only loaded in init and is
	 * 0 before that.
	 */
	private float getTemp(float y) {

		float r;

		/* above the top offset: maximum temperature */
		if (y < mOffset) {
			return mMaxTemp;
		}

		/* below the bottom offset: minimum temperature */
		else if (y > getHeight() - mOffset) {
			return mMinTemp;
		}

		/* in between: map the position onto the temperature range */
		else {
			float base = 0.0f;
			float top;

			base = y
					- (mOffset - (y / (getHeight() - mOffset)) * mOffset);
			top = getHeight() - mOffset;


			r = 1 - base / top;
			/* half-degree steps unless the unit is Fahrenheit */
			if(!mUnit.equals("f")){
				r = Math.round(Float.valueOf((r * (mMaxTemp - mMinTemp))) * 2) / 2.0f
						+ mMinTemp;
			}else{
				r = Math.round(Float.valueOf((r * (mMaxTemp - mMinTemp))) ) + mMinTemp;
			}
			
		}

		return r;

	}

	private void invalidateView(float x, float y) {
		if (mListener != null) {
			mListener.onSeekProgress(getTemp(mY), (int) x, (int) y);
		}
		invalidate();
	}

	private void onEnd() {

		float temp = getTemp(mY);

		if (mListener != null) {
			mListener.onSeekEnd(temp, mMode);
		}

		setCurrentTemp(temp);
		invalidate();

		// Touch mode is cleared, so onDraw ignores these reset coordinates and draws the stored
		// marker.
		mY = mX = -1;
		mIsInTouchMode = false;
	}

	public void init() {

		mCanDraw = true;

		mOffset = getResources().getDimension(R.dimen.thermostat_tempOffset);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mPaint.setStrokeWidth(6f);
		mPaint.setTextSize(mTextSizeSmall);
		mPaint.setColor(Color.GRAY);

		mHeatPaint = new Paint();
		mHeatPaint.setAntiAlias(true);

		mHeatPaint.setStrokeWidth(6f);
		mHeatPaint.setTextSize(mTextSizeSmall);
		mHeatPaint.setColor(Color.RED);

		mTextPaint = new TextPaint();
		mTextPaint.setTextSize(mTextSizeMedium);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);

	}

	@Override
	public void onDraw(Canvas canvas) {
		
		// Before init the paints and offset are unset.
		if(!mCanDraw){
			super.onDraw(canvas);
			return;
		}
		
		
		// mMode and mVacation are dereferenced here, so they must be set before the first draw
		// after init.
		if(mMode.equalsIgnoreCase("off") || mVacation.equalsIgnoreCase("on")){
			return;
		}

		if (mIsInTouchMode) {

			// The clamp writes back into mY, so onEnd reads the clamped position if no move event
			// comes in between.
			if (mY < mOffset) {
				mY = mOffset;
			} else if (mY > getHeight() - mOffset) {
				mY = getHeight() - mOffset;
			}

			setCurrentTemp(getTemp(mY));

			canvas.drawLine(0, mY, getWidth(), mY, mHeatPaint);

			canvas.drawText(mCurrentTemp, getWidth() - (mBarLength / 2),
					mY + mBottomMargin, mPaint);

		} else {

			// At rest only a short bar of mBarLength is drawn in from the right edge.
			canvas.drawLine(getWidth(), mCurrentTempY, getWidth() - mBarLength,
					mCurrentTempY, mHeatPaint);
			canvas.drawText(mCurrentTemp, getWidth() - (mBarLength / 2),
					mCurrentTempY + mBottomMargin, mPaint);

		}

		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning true still consumes the gesture, even though it is ignored.
		if(mMode.equalsIgnoreCase("off") || mVacation.equalsIgnoreCase("on")){
			return true;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mX = event.getX();
			mY = event.getY();

			mIsInTouchMode = true;
			if (mListener != null) {
				mListener.onSeekStarted((int) mX, (int) mY);
			}
			invalidate();

			break;
		case MotionEvent.ACTION_MOVE:

			mX = event.getX();
			mY = event.getY();
			invalidateView(mX, mY);

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onEnd();
			break;
		}

		// Returning true on the down event keeps the later move and up events coming to this view.
		return true;
	}

	public void setOnSeekListener(ISeekListener listener) {
		mListener = listener;
	}

	public void setMode(String mode) {
		this.mMode = mode;
	}

	/**
	 * value is unboxed for the comparisons, so it must not be null. Values at either end land on
	 * the band edges; other values interpolate between height minus offset at the minimum and
	 * offset at the maximum. Example with height 500, offset 50, range 30 to 60 and value 45: the
	 * fraction is 0.5, so y = 450*0.5 + 50*0.5 = 250. The label rounds, so 43.5 shows as 44 plus
	 * the degree string.
	 */
	public void setCurrentTemp(Float value) {

		if (value == mMinTemp) {
			mCurrentTempY = getHeight() - mOffset;

		} else if (value == mMaxTemp) {
			mCurrentTempY = mOffset;

		} else {

			/* y position of the temperature marker */
			mCurrentTempY = ((getHeight() - mOffset) * (1 - (value - mMinTemp)
					/ (mMaxTemp - mMinTemp)))
					+ (mOffset * ((value - mMinTemp) / (mMaxTemp - mMinTemp)));
		}

		mCurrentTemp = String.valueOf(Math
				.round(Float.valueOf(value))) + degree;

	}

	public void setTempRange(int min, int max) {
		this.mMinTemp = min;
		this.mMaxTemp = max;

	}

	public void setVacation(String vacation) {
		this.mVacation = vacation;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}

}
