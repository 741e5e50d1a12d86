/*
 * Draws a vertical thermostat scale and lets the user drag on it to pick a target temperature.
 * Temperatures map linearly to y positions, with the maximum mOffset pixels below the top and the
 * minimum mOffset pixels above the bottom. The setters store both a row position and a formatted
 * label, and getTemp turns a touch y back into a rounded temperature. A press starts a drag with a
 * translucent bar bitmap, each move redraws the bar and the live value, and release writes the
 * value into the cool or heat target for the current mode and reports it to an ISeekListener. init
 * must run before drawing or touch handling, setTempRange before the setters, and only the base
 * view is drawn until invalidateView() is called.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.Logger;

public class ThermostatControlView extends View {

    private static final String         TAG                    = "ThermostatControlView";


    /**
     * Mode values used by setMode and the drawing code; onEnd compares them ignoring case, but
     * onDraw and onTouchEvent compare exactly, so callers should pass them in lowercase. onDraw
     * also handles "off" and the empty string.
     */
    private static final String         MODE_COOL              = "cool";

    private static final String         MODE_HEAT              = "heat";

    private static final String         MODE_AUTO              = "auto";

    private static final String         MODE_ECO               = "eco";
    /**
     * Stays cool until setMode is called.
     */
    private String                      mMode                  = MODE_COOL;
    /**
     * Range set by setTempRange; the target setters clamp into it, and together with mOffset and
     * the view height it fixes the scale.
     */
    private int                         mMaxTemp;
    private int                         mMinTemp;
    /**
     * Labels are the number plus the degree suffix; the auto-mode drag code parses mCoolTemp and
     * mHeatTemp back to numbers by dropping their last character.
     */
    private String                      mCoolTemp;
    private String                      mHeatTemp;
    private String                      mCurrentTemp;
    /**
     * Which target an auto-mode drag moves, chosen on press as the nearer row; null until the
     * first press in auto mode, and passed as is to onSeekEnd.
     */
    private String                      mAutoModeSelection;
    /**
     * Only "f" selects whole-degree rounding; any other value, null included, rounds to half
     * degrees.
     */
    private String                      mUnit;
    private ISeekListener               mListener;

    /**
     * Last touch position in view coordinates; reset to -1 when the drag ends.
     */
    private float                       mX;
    private float                       mY;
    /**
     * Row positions computed by the setters from the view height; clearLocalCache sets them to -1.
     */
    private float                       mCoolTargetTempY;
    private float                       mHeatTargetTempY;
    private float                       mCurrentTempY;
    /**
     * True from press to release; onDraw shows the drag bar and live value only while it is set.
     */
    private boolean                     mIsInTouchMode;

    /**
     * Gap between each end of the view and the max or min row; stays 0 until init loads it.
     */
    private float                       mOffset;

    private Paint                       mCoolPaint;

    private Paint                       mHeatPaint;

    private Paint                       mPaint;
    /**
     * Gate for onDraw, set by invalidateView() and never cleared in this class.
     */
    private boolean                     mCanDraw;

    private TextPaint                   mTextPaint;
    private TextPaint                   mEcoModePaint;

    /**
     * Black text paint for the live value drawn after the adjective while dragging.
     */
    private TextPaint                   mBlackPaint;

    private Rect                        mRect;

    /**
     * Drag bar image, rebuilt on every press; onDraw in touch mode reads its height, so it must
     * exist before a drag is drawn.
     */
    private Bitmap                      bitmap;

    /**
     * Scratch coordinates written and read within one onDraw pass.
     */
    float                               bitmapX;

    float                               bitmapY;

    float                               textX;

    float                               textX1;

    float                               textY;

    float                               textY1;




    /**
     * Scratch strings for onDraw: the action word and the live temperature label of the drag.
     */
    String                              adjective;

    String                              temp;

    /**
     * Initialisers that call getResources() run after the View constructor returns, so they work
     * with each of the three constructors.
     */
    private String                      mCurrentAdjective      = getResources().getString(R.string.thermostat_currently);
    private String                      mEcoModetext;
    /**
     * Set by init; when true, onDraw adds the setup message.
     */
    private boolean                     mIsFromSetup           = false;

    /**
     * Uppercased prefixes for the target labels, built in init.
     */
    String                              mHeatmodestring;

    String                              mCoolmodestring;
    private float                       mLeftMargin            = getResources().getDimension(R.dimen.thermostat_marginLeft);
    private float                       mBarLength             = getResources()
                                                                       .getDimension(R.dimen.thermostat_barLength);
    /**
     * Height of the drag bar bitmap created on each press.
     */
    private float                       mRowheight             = getResources()
                                                                       .getDimension(R.dimen.thermostat_control_seek_height);

    private float                       mTextSizeSmall         = getResources().getDimension(
                                                                       R.dimen.thermostat_small);
    private float                       mTextSizeMedium        = getResources()
                                                                       .getDimension(R.dimen.thermostat_medium);

    private float                       mBottomMargin          = getResources()
                                                                       .getDimension(R.dimen.thermostat_marginBottom);

    private float                       mTopMargin             = getResources().getDimension(
                                                                       R.dimen.thermostat_marginTop);

    private String                      degree                 = getResources().getString(R.string.degree);






    /**
     * The constructors only pass through; paints and offsets come from init, which the owner must
     * call.
     */
    public ThermostatControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThermostatControlView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public ThermostatControlView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Takes effect on the next draw or touch; it does not request a redraw itself.
     */
    public void setMode(String mode) {
        mMode = mode;
    }

    public void setUnit(String unit) {

        mUnit = unit;
    }

    public void setOnSeekListener(ISeekListener listener) {
        mListener = listener;
    }

    /**
     * Enables drawing and requests a redraw; before the first call onDraw draws only the base
     * view.
     */
    public void invalidateView() {
        mCanDraw = true;
        invalidate();
    }

    /**
     * Reports drag progress to the listener as truncated ints, then redraws.
     */
    private void invalidateView(float x, float y) {
        if (null != mListener) {
            mListener.onSeekProgress((int) x, (int) y);
        }
        invalidate();
    }

    /**
     * Clamps the value into the range, maps it to a row, then formats the label. The end cases are
     * tested first, and clamping guarantees one of them when min equals max, so the division is
     * never reached with a zero range.
     */
    public void setCoolTargetTemp(float temp) {

        float visibleTemp = temp;
        if (visibleTemp < mMinTemp) {
            visibleTemp = mMinTemp;
        } else if (visibleTemp > mMaxTemp) {
            visibleTemp = mMaxTemp;
        }

        // at min
        float y = 0;
        if (visibleTemp == mMinTemp) {
            y = getHeight() - mOffset;
        }
        // at max
        else if (visibleTemp == mMaxTemp) {
            y = mOffset;
        }
        // in between
        else {
            // Example with height 500, mOffset 50, range 60 to 80 and temp 70: the fraction 0.5
            // gives y = 0.5 * 50 + 0.5 * 450 = 250.
            y = (visibleTemp - mMinTemp) / (mMaxTemp - mMinTemp) * mOffset
                    + (1 - (visibleTemp - mMinTemp) / (mMaxTemp - mMinTemp))
                    * (getHeight() - mOffset);
        }
        mCoolTargetTempY = y;

        // Fahrenheit rounds to whole degrees and prints as an int; anything else rounds to halves
        // and prints as a float, so 21.3 becomes "21.5", 21 becomes "21.0", and 70.4 in "f"
        // becomes "70".
        mCoolTemp = String.valueOf(("f".equals(mUnit) ? Math.round(visibleTemp) : Math
                .round(visibleTemp * 2) / 2f)) + degree;
    }

    /**
     * Stores the label unchanged; the row position stays as it was.
     */
    public void setCoolTargetTemp(String temp) {
        mCoolTemp = temp;
    }

    /**
     * Unlike the target setters, the reading is not clamped, so a value outside the range gives a
     * y beyond the end rows. The Float is unboxed in the comparisons, so it must not be null.
     */
    public void setCurrentTemp(Float temp) {

        Float visibleTemp = temp;

        float y = 0;
        // at min
        if (visibleTemp == mMinTemp) {
            y = getHeight() - mOffset;
            mCurrentTempY = y;
        }
        // at max
        else if (visibleTemp == mMaxTemp) {
            y = mOffset;
            mCurrentTempY = y;
        }
        // in between
        else {
            y = (1 - (visibleTemp - mMinTemp) / (mMaxTemp - mMinTemp))
                    * (getHeight() - mOffset) + (visibleTemp - mMinTemp)
                    / (mMaxTemp - mMinTemp) * mOffset;

            mCurrentTempY = y;
        }
        Log.i(TAG, " height: " + getHeight() + " thershold: " + (getBottom() - mOffset)
                + " target Y: " + mCurrentTempY);
        mCurrentTemp = String.valueOf(("f".equals(mUnit) ? Math.round(visibleTemp) : Math
                .round(visibleTemp * 2) / 2f)) + degree;
    }

    public void setCurrentTemp(String temp) {
        mCurrentTemp = temp;
    }

    /**
     * Must be called before the temperature setters, which read the range; stored positions and
     * labels are not recomputed.
     */
    public void setTempRange(int minTemp, int maxTemp) {
        mMinTemp = minTemp;
        mMaxTemp = maxTemp;
    }

    /**
     * Same clamping, mapping and rounding as setCoolTargetTemp, applied to the heat row.
     */
    public void setHeatTargetTemp(float temp) {
        float y = 0f;
        float visibleTemp = temp;
        if (visibleTemp < mMinTemp) {
            visibleTemp = mMinTemp;
        } else if (visibleTemp > mMaxTemp) {
            visibleTemp = mMaxTemp;
        }

        if (visibleTemp == mMinTemp) {
            y = getHeight() - mOffset;
        }
        // at max
        else if (visibleTemp == mMaxTemp) {
            y = mOffset;
        }
        // in between
        else {
            y = (1 - (visibleTemp - mMinTemp) / (mMaxTemp - mMinTemp))
                    * (getHeight() - mOffset) + (visibleTemp - mMinTemp)
                    / (mMaxTemp - mMinTemp) * mOffset;

        }
        mHeatTargetTempY = y;

        mHeatTemp = String.valueOf(("f".equals(mUnit) ? Math.round(visibleTemp) : Math
                .round(visibleTemp * 2) / 2f)) + degree;

    }

    public void setHeatTargetTemp(String temp) {
        mHeatTemp = temp;
    }

    /**
     * Converts a touch y back to a temperature. Above the max row or below the min row it returns
     * that bound. In between, it subtracts a correction that shrinks from mOffset at the top to
     * zero at the min row, scales against the min-row y, and rounds before adding the minimum.
     * With height 500, mOffset 50, range 60 to 80 and y 250: correction 22.2, adjusted y 227.8,
     * 0.494 of 20 is 9.88, rounding to 10, giving 70.
     */
    private float getTemp(float y) {
        float temp = 0f;
        float mTempRange = 0;
        float modifiedOffset = 0;
        float threshold = 0;
        if (y < mOffset) {
            temp = mMaxTemp;
        } else if (y > getHeight() - mOffset) {
            temp = mMinTemp;
        } else {

            modifiedOffset =
                    mOffset - y / (getHeight() - mOffset) * mOffset;

            Log.i(TAG, "modified offset: " + modifiedOffset + " original offset: " + mOffset);

            threshold = getHeight() - mOffset;
            mTempRange = mMaxTemp - mMinTemp;
            y = y - modifiedOffset;
            temp = (1 - (y) / (threshold)) * mTempRange;

            // Celsius is rounded to half degrees
            if (!"f".equals(mUnit)) {
                // Rounding before adding the integer minimum keeps the result on the whole or
                // half-degree grid.
                temp = (Math.round(temp * 2) / 2f) + mMinTemp;

            } else {
                temp = Math.round(temp) + mMinTemp;
            }
        }

        return temp;
    }

    /**
     * Commits the released position: the value goes to the cool or heat target by mode, or by the
     * press-time choice in auto mode. Eco and other modes change no target, but the listener still
     * receives the value. Touch state is cleared after the redraw request, so that redraw shows
     * the static rows.
     */
    private void onEnd() {
        float temp = getTemp(mY);

        if (MODE_COOL.equalsIgnoreCase(mMode)) {
            setCoolTargetTemp(temp);
        } else if (MODE_HEAT.equalsIgnoreCase(mMode)) {
            setHeatTargetTemp(temp);
        } else if (MODE_AUTO.equalsIgnoreCase(mMode)) {
            if (MODE_COOL.equals(mAutoModeSelection)) {
                setCoolTargetTemp(temp);
            } else {
                setHeatTargetTemp(temp);
            }
        }

        if (null != mListener) {
            mListener.onSeekEnd(temp, mMode, mAutoModeSelection);
        }
        invalidate();

        mIsInTouchMode = false;

        mX = -1;
        mY = -1;
    }

    /**
     * Draws mEcoModetext as a centred, wrapped block at a fixed 70 pixels from the top, inset on
     * each side by the width of "000" in the eco paint. With left 0, right 600 and an inset of 30,
     * the block is 540 wide and starts at x 30. Saving and restoring keeps the translation out of
     * later drawing.
     */
    private void paintEcoMode(Canvas mCanvas) {
        int left = getLeft();
        StaticLayout layout = null;
        int width = (int) (mEcoModePaint.measureText("000"));
        int staticwidth = getRight() - width - (left + width);

        layout = new StaticLayout(mEcoModetext, mEcoModePaint, staticwidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        mCanvas.save();
        mCanvas.translate(getLeft() + width, 70);
        layout.draw(mCanvas);
        mCanvas.restore();
    }

    /**
     * Resets the rows to -1 and the labels to null; mCurrentTemp must be set again before the next
     * enabled draw, and the target labels before they are shown.
     */
    public void clearLocalCache() {
        mHeatTargetTempY = -1;
        mCoolTargetTempY = -1;
        mCurrentTempY = -1;
        mCoolTemp = null;
        mCurrentTemp = null;
        mHeatTemp = null;
    }

    /**
     * Drag callbacks: onSeekStarted on press and onSeekProgress on each move with truncated pixel
     * coordinates; onSeekEnd on release with the rounded temperature, the mode and the auto
     * selection.
     */
    public interface ISeekListener {
        public void onSeekProgress(int x, int y);

        public void onSeekEnd(float temp, String mode, String selectedMode);

        public void onSeekStarted(int x, int y);
    }

    /**
     * Creates every paint and loads mOffset and the target prefixes; onDraw and onTouchEvent use
     * these, so init must run first. The parameter shadows the field, hence the explicit this
     * below.
     */
    public void init(boolean mIsFromSetup) {

        Logger.debug(TAG, "init", "isFromSetup: " + mIsFromSetup);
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

        mCoolPaint = new Paint();
        mCoolPaint.setAntiAlias(true);
        mCoolPaint.setStrokeWidth(6f);
        mCoolPaint.setTextSize(mTextSizeSmall);
        mCoolPaint.setColor(Color.BLUE);
        mOffset = getResources().getDimension(R.dimen.thermostat_tempOffset);

        // Medium bold white; onDraw resizes it briefly for the small caption.
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(mTextSizeMedium);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        mBlackPaint = new TextPaint();
        Log.i(TAG, "text size: " + getResources().getDimension(R.dimen.thermostat_medium));
        mBlackPaint.setTextSize(mTextSizeSmall);
        mBlackPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mBlackPaint.setAntiAlias(true);
        mBlackPaint.setColor(Color.BLACK);

        mEcoModePaint = new TextPaint();
        mEcoModePaint.setAntiAlias(true);
        mEcoModePaint.setStrokeWidth(6f);
        mEcoModePaint.setTextSize(mTextSizeSmall);
        mEcoModePaint.setColor(Color.GRAY);

        this.mIsFromSetup = mIsFromSetup;

        mCoolmodestring = getResources().getString(R.string.thermostat_cool_to).toUpperCase();
        mHeatmodestring = getResources().getString(R.string.thermostat_heat_to).toUpperCase();

    }

    /**
     * Draws the current reading at the left, then either the drag overlay while touching or the
     * mode's target rows, and finally the setup message when init was given true.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (mCanDraw) {
            // draw current temperature item.
            canvas.drawText(mCurrentTemp, getLeft() + mLeftMargin, mCurrentTempY, mTextPaint);
            // The shared paint is shrunk for the caption and restored straight after, so the next
            // reading is drawn at medium size.
            mTextPaint.setTextSize(mTextSizeSmall);
            canvas.drawText(mCurrentAdjective.toUpperCase(), getLeft() + mLeftMargin + 5, mCurrentTempY
                    + mBottomMargin, mTextPaint);
            mTextPaint.setTextSize(mTextSizeMedium);

            // while dragging, draw the seek bar and the temperature being selected
            if (mIsInTouchMode) {
                // The live value uses the same rounding as onEnd, so the label matches what
                // release will commit.
                temp = getTemp(mY) + degree;
                textY = mY;
                Log.i(TAG, "drawing rect bitmap: " + bitmap.getWidth());
                // Above the max row or below the min row, the bar and label stick to that row,
                // matching getTemp's bounds; in between, the bar is centred on the finger.
                if (mY < mOffset) {
                    bitmapX = getLeft();
                    bitmapY = mOffset - bitmap.getHeight() / 2;
                    textY = mOffset;
                } else if (mY > (getHeight() - mOffset)) {
                    bitmapX = getLeft();
                    bitmapY = getHeight() - mOffset - bitmap.getHeight() / 2;
                    textY = getHeight() - mOffset;
                }

                else {
                    bitmapX = getLeft();
                    bitmapY = mY - bitmap.getHeight() / 2;
                }

                if (MODE_COOL.equals(mMode)) {
                    adjective = getResources().getString(R.string.thermostat_cooling_to)
                            .toUpperCase();

                } else if (MODE_HEAT.equals(mMode)) {
                    adjective = getResources().getString(R.string.thermostat_heating_to)
                            .toUpperCase();

                } else if (MODE_AUTO.equals(mMode)) {

                    // Auto mode keeps the two targets apart by at least STEP, which is 3 in
                    // Fahrenheit and 1.5 otherwise. The unit is taken from mUnit, as in the
                    // other temperature methods.
                    float STEP = 3f;

                    boolean isCelsius = !"f".equals(mUnit);
                    if (isCelsius) {
                        STEP = 1.5f;
                    }

                    // keep the other target at least STEP away from the one being dragged
                    if (MODE_COOL.equals(mAutoModeSelection)) {
                        adjective = getResources().getString(R.string.thermostat_cooling_to)
                                .toUpperCase();
                        canvas.drawLine(getRight(), mHeatTargetTempY, getRight()
                                - mBarLength, mHeatTargetTempY, mHeatPaint);
                        canvas.drawText(mHeatmodestring + mHeatTemp, getRight() -  mBarLength, mHeatTargetTempY
                                + mBottomMargin, mPaint);

                        // Drops the trailing suffix character to parse the number; this local temp
                        // shadows the field only inside the block, so the label drawn below still
                        // uses the field.
                        String temp = mHeatTemp.substring(0, mHeatTemp.length() - 1);
                        // In Fahrenheit, dragging cool to 70 while heat is 68 gives 67 <= 68, so
                        // heat moves to 68 - 3 = 65; invalidate asks for another pass to draw the
                        // moved row.
                        if (getTemp(mY) - STEP <= Float.valueOf(temp)) {
                            setHeatTargetTemp(Float.valueOf(temp) - STEP);
                            invalidate();
                        }
                    } else {
                        adjective = getResources().getString(R.string.thermostat_heating_to)
                                .toUpperCase();
                        canvas.drawLine(getRight(), mCoolTargetTempY, getRight()
                                - mBarLength, mCoolTargetTempY, mCoolPaint);
                        canvas.drawText(mCoolmodestring + mCoolTemp, getRight() - mBarLength, mCoolTargetTempY
                                + mBottomMargin, mPaint);

                        String temp = mCoolTemp.substring(0, mCoolTemp.length() - 1);
                        // In Fahrenheit, dragging heat to 70 while cool is 72 gives 73 >= 72, so
                        // cool moves to 72 + 3 = 75.
                        if (getTemp(mY) + STEP >= Float.valueOf(temp)) {
                            setCoolTargetTemp(Float.valueOf(temp) + STEP);
                            invalidate();
                        }
                    }

                } else if (MODE_ECO.equals(mMode)) {
                    // Eco shows only the message during a drag, with no bar, no live value and no
                    // base view pass; "off" and empty draw only the base view.
                    mEcoModetext = getResources().getString(R.string.thermostat_eco);
                    paintEcoMode(canvas);
                    return;
                } else if ("off".equals(mMode) || "".equals(mMode)) {
                    super.onDraw(canvas);
                    return;
                }

                // The label goes to the half away from the finger. A touch right of centre, such
                // as x 400 in a width of 600, starts it at the left margin; otherwise it ends
                // mLeftMargin from the right edge, with the value following the adjective.
                if (mX > getWidth() / 2) {
                    textX = getLeft() + mLeftMargin;
                    textX1 = textX + mPaint.measureText(adjective);
                } else {
                    textX = getRight() - mPaint.measureText(adjective) - mLeftMargin
                            - mBlackPaint.measureText(temp);
                    textX1 = getRight()  - mBlackPaint.measureText(temp)
                            - mLeftMargin;
                }

                canvas.drawText(adjective, textX, textY, mPaint);
                canvas.drawText(temp, textX1 + 5, textY, mBlackPaint);
                canvas.drawBitmap(bitmap, bitmapX, bitmapY, null);

            }// draw the target temperatures of the current mode
            else {
                // Outside a drag, each row's line ends at the right edge and is as long as its
                // label text; cool captions sit mTopMargin below the line and heat captions
                // mBottomMargin below.
                String cool = mCoolmodestring + mCoolTemp;
                String heat = mHeatmodestring + mHeatTemp;
                if (MODE_COOL.equals(mMode)) {
                    canvas.drawLine(getRight(), mCoolTargetTempY, getRight()
                            - mPaint.measureText(cool), mCoolTargetTempY, mCoolPaint);
                    canvas.drawText(cool, getRight() - mPaint.measureText(cool), mCoolTargetTempY
                            + mTopMargin, mPaint);

                } else if (MODE_HEAT.equals(mMode)) {
                    canvas.drawLine(getRight(), mHeatTargetTempY, getRight() - mPaint.measureText(heat),
                            mHeatTargetTempY, mHeatPaint);
                    canvas.drawText(heat,
                            getRight() - mPaint.measureText(heat),
                            mHeatTargetTempY + mBottomMargin, mPaint);

                } else if (MODE_AUTO.equals(mMode)) {
                    canvas.drawLine(getRight(), mCoolTargetTempY, getRight()
                            - mPaint.measureText(cool), mCoolTargetTempY, mCoolPaint);
                    canvas.drawText(cool, getRight() - mPaint.measureText(cool), mCoolTargetTempY
                            + mTopMargin, mPaint);

                    canvas.drawLine(getRight(), mHeatTargetTempY, getRight() - mPaint.measureText(heat),
                            mHeatTargetTempY, mHeatPaint);
                    canvas.drawText(heat,
                            getRight() - mPaint.measureText(heat),
                            mHeatTargetTempY + mBottomMargin, mPaint);
                }


                // Eco returns before the setup message and the base view pass.
                if (MODE_ECO.equals(mMode)) {
                    mEcoModetext = getResources().getString(R.string.thermostat_eco);
                    paintEcoMode(canvas);
                    return;
                }
            }
            // The setup message reuses the eco layout, so mEcoModetext is overwritten on each such
            // draw.
            if (mIsFromSetup) {
                mEcoModetext = getResources().getString(R.string.DDC_SetupThermostatMsg);
                paintEcoMode(canvas);
            }
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture after the press;
     * other actions have no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Paint bitmapPaint = null;
        Canvas bitmapCanvas = null;
        Log.i(TAG, "on touch child1: " + event.getAction());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                mRect = new Rect(getLeft(), (int) event.getX() + 25, getRight(), (int) event.getY() + 25);

                mIsInTouchMode = true;
                if (null != mListener) {
                    mListener.onSeekStarted((int) mX, (int) mY);
                }

                // in auto mode, drag the target closest to the touch
                if (MODE_AUTO.equals(mMode)) {

                    // The row nearer the press is dragged, with ties going to heat: rows at 200
                    // and 300 and a press at 240 give 40 against 60, so cool is chosen.
                    int coolDiff = (int) Math.abs(mY - mCoolTargetTempY);
                    int heatDiff = (int) Math.abs(mY - mHeatTargetTempY);

                    if (coolDiff < heatDiff) {
                        mAutoModeSelection = MODE_COOL;
                    }
                    else {
                        mAutoModeSelection = MODE_HEAT;
                    }
                }

                // A new bar per press, as wide as the view and one row high: a black line along
                // its top, then a gray fill at alpha 100 that leaves the line visible beneath it.
                bitmap = Bitmap.createBitmap(getWidth(), (int) mRowheight, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
                bitmapPaint = new Paint();

                bitmapPaint.setColor(Color.BLACK);
                bitmapPaint.setStrokeWidth(8f);
                bitmapPaint.setAntiAlias(true);
                bitmapCanvas.drawLine(getLeft(), 0, getRight(), 0, bitmapPaint);
                Paint bitmapPaint1 = new Paint();
                bitmapPaint1.setColor(Color.GRAY);
                bitmapPaint1.setAlpha(100);

                bitmapCanvas.drawPaint(bitmapPaint1);

                // Redraws so the overlay appears before the first move.
                invalidate();

                break;
            case MotionEvent.ACTION_MOVE:

                mX = event.getX();
                mY = event.getY();

                Log.i(TAG, "move child1 left: " + getLeft() + " top: " + ((int) mX + 25)
                        + " right: " + getRight() + " bottom: " + ((int) mY + 25));

                mRect.set(getLeft(), (int) mX + 25, getRight(), (int) mY + 25);
                // Each move reports progress and redraws; onDraw computes the value again from mY.
                invalidateView(mX, mY);

                break;

            case MotionEvent.ACTION_UP:

                Log.i(TAG, "up child1");
                // Release commits the value and ends the drag.
                onEnd();
                break;
        }
        return true;

    }

}
