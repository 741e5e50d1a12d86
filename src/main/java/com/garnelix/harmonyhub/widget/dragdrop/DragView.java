package com.garnelix.harmonyhub.widget.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.util.ViewUtil;

/**
 * Floating window that shows a bitmap copy of a dragged view and follows the finger; one drag at a
 * time, since startDrag overwrites the previous view and layout.
 */
public class DragView {

    private static final String LOG_TAG = DragView.class.getSimpleName();

	/**
	 * Acts as a view that follows the finger.
	 */
	private ImageView mDragView;
	/**
	 * Manages the drag view window.
	 */
	private WindowManager mWindowManager;
	/**
	 * Layout parameters that allow the window to be positioned in such a way that the
	 * image is under the finger (defaults to the given location, which is relative to the current application frame).
	 */
	private WindowManager.LayoutParams mWmL;
	/**
	 * Drag view offset (relative to the dragged view).
	 * Used to calculate the new drag position.
	 */
	private int mDragOffset_X;
	private int mDragOffset_Y;
	/**
	 * The color filter for the drag view.
	 */
	public static final int ALPHA_DIM = 180;
	/**
	 * Color 0 with LIGHTEN leaves the bitmap unchanged; drag() resets to this so a red tint set
	 * earlier is cleared on the next move.
	 */
	private final ColorFilter mColorFilterNormal = new PorterDuffColorFilter(0, PorterDuff.Mode.LIGHTEN);
	/**
	 * Half-transparent red (alpha 0x80); LIGHTEN keeps the brighter channel, so the image is
	 * tinted toward red.
	 */
	private final ColorFilter mColorFilterRed = new PorterDuffColorFilter(0X80FF0000, PorterDuff.Mode.LIGHTEN);
	private Context mContext;

	public DragView(Context context) {
        mContext = context;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Returns a separate copy of the view's drawing cache, or null if the cache cannot be built;
	 * the view's cache settings are put back afterwards.
	 */
	public static Bitmap getViewBitmap(View v) {
	    v.clearFocus();
	    v.setPressed(false);
	
	    // Save the view's drawing cache setting
	    boolean willNotCache = v.willNotCacheDrawing();
	    v.setWillNotCacheDrawing(false);
	
	    // Clear the cache before drawing
	    int color = v.getDrawingCacheBackgroundColor();
	    // A nonzero background color would be baked into the bitmap, so the cache is rebuilt with
	    // a transparent background.
	    v.setDrawingCacheBackgroundColor(0);
	    if (color != 0) {
	        v.destroyDrawingCache();
	    }
	    v.buildDrawingCache();
	    Bitmap cacheBitmap = v.getDrawingCache();
	    if (cacheBitmap == null) {
	        Log.e(LOG_TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
	        return null;
	    }

	    // The cache bitmap is recycled when the cache is destroyed below, so it must be copied
	    // first.
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

	    // Restore the view
	    v.destroyDrawingCache();
	    v.setWillNotCacheDrawing(willNotCache);
	    v.setDrawingCacheBackgroundColor(color);

	    return bitmap;
	}

	/**
	 * Moves the drag view.
	 *
	 * @param x The latest X coordinate.
	 * @param y The latest Y coordinate.
	 */
	public void drag(int x, int y) {
		// Moving clears any red tint; callers must call setRedColorFilter after drag for it to
		// show.
		mDragView.setColorFilter(mColorFilterNormal);
		// update position coordinates.
		mWmL = (WindowManager.LayoutParams) mDragView.getLayoutParams();
		// Keeps the same point of the image under the finger, e.g. a touch at x=300 with offset 40
		// puts the window's left edge at 260.
		mWmL.x = x - mDragOffset_X;
		mWmL.y = y - mDragOffset_Y;
		// redraw the DragView.
		mWindowManager.updateViewLayout(mDragView, mWmL);
	}

	/**
	 * Only valid after startDrag; before it mWmL is null.
	 */
	public int getX() {
		return mWmL.x;
	}

	public int getY() {
		return mWmL.y;
	}

	public void setRedColorFilter() {
		mDragView.setColorFilter(mColorFilterRed);
	}

	/**
	 * Must run before drag, getX or getY. Disables all buttons, so the host context must be a
	 * ControlActivity, and stopDrag must follow to enable them again.
	 */
	public void startDrag(View v, int x, int y, int bottom) {
        ((ControlActivity) mContext).setAllButtonsEnable(false);

		int[] loc = new int[2];
		v.getLocationOnScreen(loc);

		v.setBackgroundResource(R.drawable.item_border);
        // The dim background is set before the bitmap is taken, so it appears in the drag image
        // too.
        v.getBackground().setAlpha(ALPHA_DIM);

		// Besides the touch point within the view, the finger's distance to the given bottom is
		// subtracted, e.g. y=500, top=400, bottom=550 gives 100 - 50 = 50.
		mDragOffset_Y = y - loc[1] - (bottom - y); // y2 = y - top(l) - offset
		mDragOffset_X = x - loc[0]; // x2 = x - left(l) - offset

		Bitmap dragBitmap = getViewBitmap(v);//the vew may be Button/ImageView/...

	    mWmL = new WindowManager.LayoutParams();
	    mWmL.gravity = Gravity.TOP | Gravity.LEFT;
	    mWmL.x = loc[0];
	    mWmL.y = loc[1];
	    mWmL.width = v.getWidth();
	    mWmL.height = v.getHeight();
	    // The window takes no focus or touches, so events keep going to the app underneath, and
	    // may extend past the screen edges while dragging.
	    mWmL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
	            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
	            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	    mWmL.format = PixelFormat.TRANSLUCENT;

		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(dragBitmap);
		mDragView = iv;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mDragView, mWmL);
	}

	/**
	 * Buttons are enabled again even when no drag is active; calling it twice is harmless.
	 */
	public void stopDrag() {
        ((ControlActivity) mContext).setAllButtonsEnable(true);
		if (mDragView == null) {
			return;
		}

        mWindowManager.removeView(mDragView);
        mDragView.setImageDrawable(null);
        ViewUtil.setBackground(mDragView, null);
        mDragView = null;
	}
}
