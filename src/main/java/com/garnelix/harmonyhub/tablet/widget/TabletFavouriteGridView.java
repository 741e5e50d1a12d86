/*
 * Adds drag-and-drop reordering to a favourites grid while edit mode is on. A show-press picks the
 * item under the finger, copies it into a bitmap and floats that bitmap in a separate window. Move
 * events then slide the image and auto-scroll near the top and bottom edges. Any other event
 * removes the image and reports the start and end positions to the drop observer.
 * setCurrentActivityRef must be called before a drag, because the floating window is added and
 * removed through that activity's WindowManager.
 */
package com.garnelix.harmonyhub.tablet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.widget.GridViewWithFooter;
import com.garnelix.harmonyhub.widget.IDragObserver;
import com.garnelix.harmonyhub.widget.IDropObserver;

public class TabletFavouriteGridView extends GridViewWithFooter {
	/**
	 * Milliseconds to wait after a slow auto-scroll step before another may run.
	 */
	private final int SCROLL_INTERVAL = 500;
	private final int ELEMENTS_EACHROW = 2;
	private boolean mIsEditMode;
	private boolean mIsDragable;
	private boolean mIsScrollWait;

	private IDropObserver mIDropObserver;

	private IDragObserver mIDragObserver;
	private int mDragOffset_X;
	private int mDragOffset_Y;
	private int mEndPosition;

	private ImageView mDragView;
	private Activity mControlActivity;

	private GestureDetector mGestureDetector;
	private OnFavListener mGestureListener;
	private int mStartPosition;
	private int mTouchSlop;
	private int mWindowHeight;
	private int mUpperBound;
	private int mLowerBound;
	private View mSelectedView;

	public TabletFavouriteGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mControlActivity = null;

		mGestureListener = new OnFavListener();
		mGestureDetector = new GestureDetector(context, mGestureListener);

		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
	}

	/**
	 * Once the finger leaves the press's own bands, they snap back to the screen thirds: height
	 * 900 and a press at y=250 with slop 16 give an upper bound of 234, and a move to y=400 raises
	 * it to 300.
	 */
	private void adjustScrollBounds(int y) {
		if (y >= mWindowHeight / 3) {
			mUpperBound = mWindowHeight / 3;
		}
		if (y <= mWindowHeight * 2 / 3) {
			mLowerBound = mWindowHeight * 2 / 3;
		}
	}

	public void invalidateGridView() {
		invalidateViews();
	}

	@Override
	public boolean isInEditMode() {
		return mIsEditMode;
	}

	public boolean isItemDragging() {
		return mIsDragable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The gesture detector sees every event first, because it starts drags through
		// onShowPress.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}

		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// A second finger lifting passes through, so it does not end the drag.
		if (!mIsDragable || !mIsEditMode || action == MotionEvent.ACTION_POINTER_UP) {
			return super.onTouchEvent(ev);
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		int dragItem = -1;
		switch (action) {
		// Every action other than a move, such as a lift or a cancel, ends the drag here.
		default:
			mIsDragable = false;
			mIsScrollWait = false;
			mEndPosition = pointToPosition(x, y);
			// A drop outside any item only removes the floating image and calls no drop observer.
			if (mEndPosition == AdapterView.INVALID_POSITION) {
				if (mStartPosition != AdapterView.INVALID_POSITION) {
					stopDrag(mStartPosition - getFirstVisiblePosition());
				}
				return true;
			}

			// stopDrag takes an index among the visible children, so the first visible position is
			// subtracted from the adapter position.
			stopDrag(mStartPosition - getFirstVisiblePosition());
			if (mEndPosition != -1) {
				if (mIDropObserver != null && mStartPosition != -1) {
					mIDropObserver.onDrop(mStartPosition, mEndPosition);
				}
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			drag(x, y);
			dragItem = pointToPosition(x, y);
			if (dragItem >= 0 && !mIsScrollWait) {
				int scroll = 0;
				adjustScrollBounds(y);
				if (y > mLowerBound) {
					// Speed depends on distance from the edge: with height 900 and a lower bound
					// of 600, y above 750 gives the fast step 16 and y in 601..750 gives 4.
					scroll = y > (mLowerBound + mWindowHeight) / 2 ? 16 : 4;
				} else if (y < mUpperBound) {
					scroll = y < mUpperBound / 2 ? -16 : -4;
				}

				if (scroll != 0) {

					// Scrolls only while the finger is over a visible child.
					if (getChildAt(pointToPosition(x, y) - getFirstVisiblePosition()) != null) {
						if (scroll < 0) {
							// Upward scrolling jumps the selection back two positions.
							setSelection(getFirstVisiblePosition() - 2);
							// Fast steps return without setting the wait, so they repeat on every
							// move event, while slow steps wait SCROLL_INTERVAL.
							if (scroll != -4) {
								return true;
							}
						} else {
							// Downward scrolling glides half the drag image's height over 300 ms.
							smoothScrollBy(mDragView.getHeight() / 2, 300);
							if (scroll != 4) {
								return true;
							}
						}
						mIsScrollWait = true;

						getHandler().postDelayed(scrollIntervalRunnable,
								SCROLL_INTERVAL);

					}
				}
			}
			break;
		}
		return true;
	}

	public void setCurrentActivityRef(Activity activity) {
		mControlActivity = activity;
	}

	public void setDragObserver(IDragObserver observer) {
		mIDragObserver = observer;
	}

	public void setDropObserver(IDropObserver observer) {
		mIDropObserver = observer;
	}

	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}

	public class OnFavListener extends GestureDetector.SimpleOnGestureListener {

		private OnFavListener() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int action = e2.getAction();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				// The scrollbar is shown or hidden by the action of the fling's second event.
				setVerticalScrollBarEnabled(true);
				break;
			case MotionEvent.ACTION_UP:
				setVerticalScrollBarEnabled(false);
				break;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
			if (!mIsEditMode) {
				return;
			}
			int pos = -1;
			int x = (int) e.getX();
			int y = (int) e.getY();
			// The adapter position under the finger, or -1, is kept as the drag's start for the
			// drop.
			mStartPosition = pointToPosition(x, y);
			if (mStartPosition != -1) {
				pos = mStartPosition - getFirstVisiblePosition();

				// The scroll bands start at the thirds of the grid height, widened to keep the
				// touch-slop distance from the press: height 900, y=250 and slop 16 give 234 and
				// 600.
				mWindowHeight = getHeight();
				mUpperBound = Math.min(y - mTouchSlop, mWindowHeight / 3);
				mLowerBound = Math.max(y + mTouchSlop, mWindowHeight * 2 / 3);

				// The offsets take away the grid's screen origin (raw minus local), so the
				// floating window opens over the child's place on screen and then follows the
				// finger.
				mDragOffset_Y = y - getChildAt(pos).getTop();
				mDragOffset_Y -= (int) e.getRawY() - y;

				mDragOffset_X = x - getChildAt(pos).getLeft();
				mDragOffset_X -= (int) e.getRawX() - x;

				// The footer view is never dragged.
				if (!(getChildAt(pos).getTag() instanceof String)
						|| !((String) getChildAt(pos).getTag())
								.equals("Footer")) {

					// The child is mapped to its adapter position, which can differ from the
					// visible index.
					int gridposition = getPositionForView(getChildAt(pos));
					Logger.info(this.getClass().getSimpleName(),"onShowPress","gridPosition : "+gridposition);
					IFavorite data = (IFavorite) getAdapter()
							.getItem(gridposition);
					if (data != null) {
						// An item with neither a channel number nor a name cannot be dragged.
						if (data.getChannelNo() == null
								&& data.getName() == null) {
							return;
						} 
					}
					mIsDragable = true;
					startDrag(pos, x, y);
				}
			}			
		}
	}

	private Runnable scrollIntervalRunnable = new Runnable() {
		@Override
		public void run() {
			mIsScrollWait = false;
		}
	};

	/**
	 * Does nothing unless a drag image exists; otherwise it moves the floating window so that it
	 * keeps its offset from the finger.
	 */
	private void drag(int x, int y) {
		if (mDragView == null) {
			return;
		}

		mDragView.setColorFilter(new PorterDuffColorFilter(0,
				PorterDuff.Mode.DARKEN));

		WindowManager.LayoutParams mWindowParams = (WindowManager.LayoutParams) mDragView
				.getLayoutParams();
		mWindowParams.x = x - mDragOffset_X;
		mWindowParams.y = y - mDragOffset_Y;
		WindowManager wManager = (WindowManager) mControlActivity
				.getSystemService(Context.WINDOW_SERVICE);
		wManager.updateViewLayout(mDragView, mWindowParams);
	}

	private void startDrag(int position, int x, int y) {

		// Removes any old floating image first, so there is at most one.
		if (mDragView != null) {
			stopDrag(position);
		}
		mSelectedView = getChildAt(position);
		mSelectedView.setBackgroundResource(0);
		if (mSelectedView == null) {
			return;
		}

		// The drawing cache is copied with createBitmap before it is disabled, so the floating
		// image keeps its pixels.
		mSelectedView.setDrawingCacheEnabled(true);
		if (mIDragObserver != null) {
			mIDragObserver.onStartDrag(mSelectedView);
		}
		Bitmap bm = Bitmap.createBitmap(mSelectedView.getDrawingCache());
		mSelectedView.setDrawingCacheEnabled(false);

		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.x = x - mDragOffset_X;
		mWindowParams.y = y - mDragOffset_Y;

		mWindowParams.width = bm.getWidth();
		mWindowParams.height = bm.getHeight();

		// The window takes neither focus nor touches, so the finger's events keep reaching this
		// grid.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		mWindowParams.format = PixelFormat.TRANSLUCENT;

		ImageView v = new ImageView(mControlActivity);
		v.setImageBitmap(bm);
		v.setBackgroundColor(getResources().getColor(
				R.color.button_pressed_state_color));
		mDragView = v;
		WindowManager wManager = (WindowManager) mControlActivity
				.getSystemService(Context.WINDOW_SERVICE);
		wManager.addView(mDragView, mWindowParams);
	}

	/**
	 * Does nothing when no drag is active; otherwise it tells the drag observer with the child at
	 * that visible index and removes the window.
	 */
	private void stopDrag(int position) {

		if (mDragView == null) {
			return;
		}
		if (mIDragObserver != null) {
			mIDragObserver.onStopDrag(getChildAt(position));
		}
		WindowManager wManager = (WindowManager) mControlActivity
				.getSystemService(Context.WINDOW_SERVICE);
		wManager.removeView(mDragView);
		// Clearing the image drops the view's reference to the snapshot bitmap.
		mDragView.setImageDrawable(null);
		mDragView = null;
	}

	/**
	 * Adapter position of the last show-press in edit mode, or -1 if it landed on no item.
	 */
	public int getStartPosition() {
		return mStartPosition;
	}
}
