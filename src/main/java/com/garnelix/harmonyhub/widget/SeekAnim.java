/*
 * Turns this view into a horizontal seek overlay once the user long-presses it: a thin vertical
 * line follows the finger, the view's alpha fades with horizontal position, and optional labels or
 * lock/unlock icons are drawn. The SeekGesture long press sets mIsRunning, stops the parent from
 * intercepting touches and brings the view to the front. After that, ACTION_MOVE events in
 * onTouchEvent update mX/mY, redraw through invalidateView and report progress to the
 * OnSeekListener. ACTION_UP or ACTION_CANCEL run onEnd, which notifies completion and moves the
 * view back to index 0 of its parent. drawText must have been called before a seek starts, because
 * onDraw uses the text paint it creates.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.harmonyhub.R;

public class SeekAnim extends View
{
    /**
     * Read only when drawText first creates the text paint: true gives black text, false gives
     * white. Changing it afterwards has no effect on the existing paint.
     */
    Boolean lightBg = false;
    /**
     * Horizontal inset in pixels, taken from devicerow_margin. Moves only redraw the bar inside
     * [mOffset, mViewWidth - mOffset], and the icon-mode labels are placed at this inset.
     */
    private float mOffset;
    private Rect mDirtyArea;
    /**
     * mIsRunning is true from the long press until onEnd. mDrawText together with mDrawIocn
     * selects plain-text or icon labels, and both are cleared by reset.
     */
    private boolean mIsRunning, mDrawText, mNoAlpha, mAlphaInverse, mDrawIocn;
    /**
     * Latest touch position within the seek; onEnd sets both to -1 after reporting completion.
     */
    private float mX, mY;
    private GestureDetector mGestureDetector;
    private Paint mPaint;
    private int mViewWidth, mColor;
    private OnSeekListener mListener;
    private View mTargetView;
    /**
     * Reused by setText, which clears it and refills it rather than replacing it.
     */
    private StringBuffer mText;
    private TextPaint mTextPaint;
    /**
     * These margins are resolved from resources as field initializers, which run before the body
     * of every constructor.
     */
    private float mLeftMargin = getResources().getDimension(R.dimen.thermostat_marginLeft);
    private float mTopMargin = getResources().getDimension(R.dimen.thermostat_marginTop);
    private float mLockTextTopMargin = getResources().getDimension(R.dimen.thermostat_marginBottom);
    private float mLockImageTopMargin = getResources().getDimension(R.dimen.thermostat_medium);
    /**
     * Decoded on the first icon-mode draw and reused on later frames.
     */
    Bitmap bitmapLock;
    Bitmap bitmapUnLock;

    public SeekAnim(Context context)
    {
        super(context);
        init();
        // Alpha falls as the bar moves right unless setAlphaInverse(false) is called.
        mAlphaInverse = true;
    }

    public SeekAnim(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
        mAlphaInverse = true;
    }

    public SeekAnim(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
        mAlphaInverse = true;
    }

    private void init()
    {
        // Only the long press of this detector starts a seek; onDown keeps the default behaviour.
        mGestureDetector = new GestureDetector(getContext(), new SeekGesture());
        mGestureDetector.setIsLongpressEnabled(true);
        mDirtyArea = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(0xffffffff);
        mOffset = getResources().getDimension(R.dimen.devicerow_margin);
    }

    @Override
    public boolean hasOverlappingRendering()
    {
        // Returning false lets the framework apply setAlpha without an offscreen layer.
        return false;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * change the background color
     * @param color
     */
    public void changeColor(int color)
    {
        setBackgroundColor(color);
        // Reapplies the current alpha after the background color has been replaced.
        setAlpha(getAlpha());
    }

    /**
     * redraw the bar according to touch position.
     * @param x
     * @param y
     */
    private void invalidateView(float x, float y)
    {
        // Percent is measured from the left inset over mViewWidth - mOffset. For example, with
        // mOffset 16 and mViewWidth 336, x 96 gives 80/320 = 0.25, so the alpha is 0.75 when
        // inverse and 0.25 otherwise.
        final float trimedX = (x - mOffset);
        final float width = (mViewWidth - mOffset);
        final float percent = (trimedX) / width;
        if (!mNoAlpha)
        {
            if (!mAlphaInverse)
                setAlpha(percent);
            else
                setAlpha(1.0f - percent);
        }
        mDirtyArea.set((int) x, this.getTop(), (int) (mPaint.getStrokeWidth() + x), this.getBottom());
        invalidate();
    }

    /**
     * When gesture is finished, wrap up state, callback and UI
     */
    private void onEnd()
    {
        // The order matters: the listener receives the final mX/mY before they are cleared, touch
        // interception is given back to the parent, and reset clears the label flags.
        invalidate();
        mIsRunning = false;
        setBackgroundColor(Color.TRANSPARENT);
        if (mListener != null)
            mListener.onSeekComplete(mTargetView, (int) mX, (int) mY);
        mX = -1;
        mY = -1;
        getParent().requestDisallowInterceptTouchEvent(false);
        reset();
        // Move this view back to the bottom of its parent.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(SeekAnim.this);
                parent.addView(SeekAnim.this, 0);
                invalidate();
            }
        }, 100);
    }

    /**
     * Draw the seek line and its labels
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // When no seek is running, only the normal View drawing happens.
        if (!mIsRunning)
        {
            super.onDraw(canvas);
            return;
        }

        // Drawn with the 5-pixel stroke from init, between the getTop and getBottom values of this
        // view.
        canvas.drawLine(mX, getTop(), mX + 1, getBottom(), mPaint);
        mTextPaint.setColor(Color.WHITE);
        if (mDrawText && !mDrawIocn)
        {
            // Near the left edge the text goes to the right of the bar, otherwise it ends a margin
            // before the bar. With a margin of 10 and a text width of 60, x = 50 draws at 60 and x
            // = 200 draws at 130.
            if (mX <= (mLeftMargin + mTextPaint.measureText(mText.toString())))
            {
                canvas.drawText(mText.toString(), mX + mLeftMargin,
                        getTop() + mTopMargin,
                        mTextPaint);
            }
            else
            {
                canvas.drawText(mText.toString(), mX - (mLeftMargin + mTextPaint.measureText(mText.toString())),
                        getTop() + mTopMargin,
                        mTextPaint);
            }
        }

        else if (mDrawText && mDrawIocn)
        {
            // Icon mode puts the unlock label and icon on the left and the lock label and icon on
            // the right. Each turns green once the bar comes within half an icon width of its end.
            String lock = getResources().getString(R.string.DD_Lock);
            String unlock = getResources().getString(R.string.DD_UnLock);

            if (bitmapLock == null)
                bitmapLock = BitmapFactory.decodeResource(getResources(), R.drawable.device_lock_white);
            if (bitmapUnLock == null)
                bitmapUnLock = BitmapFactory.decodeResource(getResources(), R.drawable.device_unlocked_white);


            // Overrides the thermostat_temp size set in drawText on every frame in this mode.
            mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            Bitmap bmpForOrgText;
            int resourceId;
            
            // Left threshold example: mOffset 16 and an unlock icon 48 wide give 16 + 24 = 40, so
            // x < 40 shows the green lock image and green text.
            int width = (int) (mOffset + bitmapUnLock.getWidth()/2);
            if(mX<width) {
                // Green color for unlock text
                resourceId = R.drawable.device_lock_green;
                bmpForOrgText = BitmapFactory.decodeResource(getResources(), resourceId);
                mTextPaint.setColor(getResources().getColor(R.color.device_text_green));
                canvas.drawBitmap(bmpForOrgText, mOffset, mLockImageTopMargin, null);
            }else {
                // White color for unlock text
                canvas.drawBitmap(bitmapUnLock, mOffset, mLockImageTopMargin, null);
                mTextPaint.setColor(Color.WHITE);
            }


            canvas.drawText(unlock, mOffset, getTop() + mLockTextTopMargin, mTextPaint);


            // Right threshold example: a width of 336, mOffset 16 and a lock icon 48 wide give
            // 296, so x > 296 turns the right side green.
            width= (int) (getWidth() - mOffset-(bitmapLock.getWidth()/2));
            if(mX>width){
                // Green color for lock text
                resourceId = R.drawable.device_full_locked_green;
                mTextPaint.setColor(getResources().getColor(R.color.device_text_green));
                bmpForOrgText = BitmapFactory.decodeResource(getResources(), resourceId);
            }else{
                // White color for lock text
                mTextPaint.setColor(Color.WHITE);
                bmpForOrgText = bitmapLock;
            }

            // Right-aligned using the white lock bitmap's width plus the WELCOME_MarginTop
            // dimension, whichever bitmap is drawn.
            canvas.drawBitmap(bmpForOrgText, getWidth() - ((getResources().getDimension(R.dimen.WELCOME_MarginTop) + bitmapLock.getWidth())), mLockImageTopMargin, null);

            // Right-aligns the lock text so that it ends mOffset before the right edge.
            canvas.drawText(lock, (getWidth() - mTextPaint.measureText(lock)) - mOffset, getTop() + mLockTextTopMargin, mTextPaint);

        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event reaches the detector first so that it can time the long press. Returning
        // true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (!mIsRunning)
        {
            return super.onTouchEvent(event);
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                onEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                onEnd();
                break;

            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY();

                // The bar and alpha change only inside the inset range, but mX/mY and the progress
                // callback still receive positions outside it.
                if (!(mX < mOffset) && !(mX > (mViewWidth - mOffset)))
                {
                    invalidateView(mX, mY);
                }
                mListener.onSeekProgress(mTargetView, (int) mX, (int) mY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * reset the flags.
     */
    public void reset()
    {
        // Because onEnd calls this, drawText and setIcon must be called again before the next seek
        // shows labels.
        mDrawText = false;
        mDrawIocn = false;
    }

    /**
     * set whether the alpha decreases as the bar moves right.
     * @param inverse
     */
    public void setAlphaInverse(boolean inverse)
    {
        mAlphaInverse = inverse;
    }

    public void setColor(int col)
    {
        // Applied as the background when a long press starts; onEnd makes the background
        // transparent again.
        mColor = col;
    }

 

    public void setIcon(boolean b)
    {
        // Together with drawText(true), selects the lock/unlock icon layout in onDraw.
        mDrawIocn = b;
    }
    
    public void setNoAlpha(boolean b)
    {
        // When true, invalidateView leaves the alpha unchanged.
        mNoAlpha = b;
    }

    public void setOnSeekListener(OnSeekListener cb, View target)
    {
        mListener = cb;
        // The target is passed back unchanged in every callback.
        mTargetView = target;
    }

    public void setText(String text)
    {
        if (mText == null)
            mText = new StringBuffer();
        mText.setLength(0);
        mText.append(text);
    }

    public void drawText(boolean draw)
    {
        mDrawText = draw;
        // The paint and the Roboto font from assets are created only once; later calls just toggle
        // mDrawText.
        if (mTextPaint == null)
        {
            mTextPaint = new TextPaint();
            Typeface myFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            mTextPaint.setTypeface(myFont);
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.thermostat_temp));
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor((lightBg?Color.BLACK:Color.WHITE));
        }
    }

    /** Starts the seek on a long press */
    public class SeekGesture extends GestureDetector.SimpleOnGestureListener
    {
        private SeekGesture()
        {
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            // Blocking parent interception keeps scrolling containers from taking the following
            // moves. mViewWidth is captured here once per seek for the percent math in
            // invalidateView.
            mIsRunning = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            mX = event.getX();
            mY = event.getY();
            if (mListener != null)
            {
                mListener.onSeekStarted(mTargetView, (int) mX, (int) mY);
            }
            mViewWidth = getWidth();
            bringToFront();
            requestLayout();
            invalidate();
            invalidateView(mX, mY);
            setBackgroundColor(mColor);
            super.onLongPress(event);
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            return super.onDown(event);
        }
    }

    /**
     * This view calls only the three onSeek methods. ACTION_MOVE calls onSeekProgress without a
     * null check, so a listener must be set before a seek.
     */
    public static interface OnSeekListener
    {
        boolean isSeekInProgress();

        void setPendingRequest(boolean pending);

        void onSeekStarted(View target, int x, int y);

        void onSeekProgress(View target, int x, int y);

        void onSeekComplete(View target, int x, int y);

    }


    public float getOffset()
    {
        // Exposes the inset so that callers can map reported x positions onto the active range.
        return mOffset;
    }

}
