package com.garnelix.harmonyhub.widget;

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
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.ui.adapter.FavouriteGridAdapter;

/**
 * Grid view of favourite buttons. This class implements the favourite
 * button behaviour. By default favourite buttons are not draggable. In edit
 * mode a button becomes draggable as soon as a press is shown on it.
 */

public class FavouriteGridView extends GridViewWithFooter {
	private final int SCROLL_INTERVAL = 500; // intervals for smooth scrolling.
	private final int ELEMENTS_EACHROW = 2; // 2 elements in each row

	private GestureDetector mGestureDetector;
	private ImageView mDragView;
	private OnFavListener mGestureListener;
	private IDragObserver mIDragObserver;
	private IDropObserver mIDropObserver;
	private Activity mControlActivity = null;
	private View mSelectedView;
	private boolean mIsDragable; // to check whether a item is draggable or not
	private boolean mIsScrollWait; // flag to animate smooth scrolling of grid view.
	private boolean mIsEditMode; // indicate to edit mode
	private int mUpperBound; // upper scroll bounds
	private int mTouchSlop; // touch slop
	private int mLowerBound; // lower scroll bounds
	private int mWindowHeight; // window height
	private int mDragOffset_Y; // drag offset from its original position
	private int mDragOffset_X;
	private int mStartPosition; // initial position of the dragging item.
	private int mEndPosition;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public FavouriteGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureListener = new OnFavListener();
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * setDragObserver
	 * 
	 * @param dragObserver
	 */
	public void setDragObserver(IDragObserver dragObserver) {
		mIDragObserver = dragObserver;

	}

	/**
	 * setDropObserver
	 * 
	 * @param dropObserver
	 */
	public void setDropObserver(IDropObserver dropObserver) {
		mIDropObserver = dropObserver;
	}

	/**
	 * onTouchEvent
	 * 
	 * @param MotionEvent
	 *            ev .
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if (mGestureDetector.onTouchEvent(ev)) {
			consumed = true;
		} else {
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;
			// Pointer-up is ignored so lifting a second finger does not end the drag; every other
			// non-move action falls to default and drops.
			if (mIsDragable && mIsEditMode && action != MotionEvent.ACTION_POINTER_UP) {
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					drag(x, y);
					// drag the item to nearby empty place
					int itemnum = pointToPosition(x, y);
					if (itemnum >= 0) {
						if (!mIsScrollWait) {
							int speed = 0;
							// Bounds only ever widen toward the thirds of the height, so a press
							// that started near an edge does not scroll until the finger passes
							// the third.
							adjustScrollBounds(y);
							if (y > mLowerBound) {
								// scroll the list up a bit
								speed = y > (mWindowHeight + mLowerBound) / 2 ? 16 : 4;
							} else if (y < mUpperBound) {
								// scroll the list down a bit
								speed = y < mUpperBound / 2 ? -16 : -4;
							}
							if (speed != 0) {
								int ref = pointToPosition(x, y);
								View v = getChildAt(ref - getFirstVisiblePosition());
								if (v != null) {
									if (speed < 0) {
										// less than zero scrolling the view by
										// previous rows
										setSelection(getFirstVisiblePosition() - ELEMENTS_EACHROW);
										// Only the slower speed (-4) sets the wait flag, so near
										// the edge (-16) the grid jumps a row on every move event
										// with no pause.
										if (speed == -4) {// scrolling the list
															// item by half row
															// size.
											mIsScrollWait = true;
											getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
										}
									} else {
										// Scrolling down moves half a drag-view height over 300
										// ms; mDragView must not be null here, which holds only
										// while a drag is running.
										smoothScrollBy(mDragView.getHeight() / ELEMENTS_EACHROW, 300);
										if (speed == 4) {// scrolling the list
															// item by half row
															// size.
											mIsScrollWait = true;
											// The slower speed waits SCROLL_INTERVAL (500 ms)
											// before the next scroll; the faster speed (16)
											// scrolls on every move event.
											getHandler().postDelayed(scrollIntervalRunnable, SCROLL_INTERVAL);
										}
									}
								}
							}
						}
					}
					break;
				default:
					// Any action other than a move (up, cancel, a new down) ends the drag here.
					mIsDragable = false; // as soon as action is complete we
											// will switch the dragging off.
					mIsScrollWait = false; // action is complete it won't
											// require to smooth scroll the list
											// anymore.
					mEndPosition = pointToPosition(x, y);
					if (mEndPosition == INVALID_POSITION) {// return if not a
															// valid drop
															// position.
						if (mStartPosition != INVALID_POSITION) {// if dropping
																	// an
																	// invalid
																	// item
							stopDrag(mStartPosition - getFirstVisiblePosition());
						}
						// Returning early skips the drop observer, so a release outside any item
						// only removes the floating copy.
						return true;
					}
					// means a correct drop position is there.now stop dragging
					// and perform drop action.
					stopDrag(mStartPosition - getFirstVisiblePosition());
					if (mEndPosition != INVALID_POSITION && mIDropObserver != null && mStartPosition != INVALID_POSITION) {
						// observer to perform drop action.
						mIDropObserver.onDrop(mStartPosition, mEndPosition);
					}
				}
				consumed = true;
			} else { // for non-editable mode functionality should work as
						// normal.
				consumed = super.onTouchEvent(ev);
			}
		}
		return consumed;
	}

	/*
	 * Clears the scroll wait flag once the scroll interval has passed, so that
	 * the grid can scroll again while dragging.
	 */
	private Runnable scrollIntervalRunnable = new Runnable() {

		@Override
		public void run() {
			mIsScrollWait = false;
		}
	};

	/**
	 * adjustScrollBounds : It will calculate the visible area of view.
	 * 
	 * @param y
	 */
	private void adjustScrollBounds(int y) {
		if (y >= mWindowHeight / 3) {
			mUpperBound = mWindowHeight / 3;
		}
		if (y <= mWindowHeight * 2 / 3) {
			mLowerBound = mWindowHeight * 2 / 3;
		}
	}

	/**
	 * onFavListener: Class to calculate the fling of grid view list Override
	 * the fling methods and calculate the position of grid and pre select the
	 * item to drag.
	 */
	private class OnFavListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * onFling : toggles the vertical scroll bar depending on the action
		 * of the move event.
		 * 
		 * @param e1
		 *            First down motion event that started the fling.
		 * @param e2
		 *            The move motion event that triggered the current onFling.
		 * @param velocityX
		 *            The velocity of this fling measured in pixels per second
		 *            along the x axis.
		 * @param velocityY
		 *            The velocity of this fling measured in pixels per second
		 *            along the y axis.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			final int action = e2.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setVerticalScrollBarEnabled(true);
				break;
			case MotionEvent.ACTION_UP:
				setVerticalScrollBarEnabled(false);
				break;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		};

		/**
		 * onShowPress : to calculate the precise position of drag item. Notify
		 * the user that a tap has occurred
		 * 
		 * @param e
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
			if (mIsEditMode) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				// decide whether position is valid or not
				mStartPosition = pointToPosition(x, y);
				if (mStartPosition != INVALID_POSITION) {
					int itemPosition = mStartPosition - getFirstVisiblePosition();
					// find out the actual window height.
					mWindowHeight = getHeight();
					// The upper bound is never below a third of the height and sits a touch slop
					// above the press. Example: height 900, y 100, slop 16 gives upper bound 84.
					mUpperBound = Math.min(y - mTouchSlop, mWindowHeight / 3);
					mLowerBound = Math.max(y + mTouchSlop, mWindowHeight * 2 / 3);
					mDragOffset_Y = y - getChildAt(itemPosition).getTop();
					// Takes off the gap between raw screen y and view y, so the overlay, placed in
					// screen coordinates, lines up under the finger.
					mDragOffset_Y -= (((int) e.getRawY()) - y);
					mDragOffset_X = x - getChildAt(itemPosition).getLeft();
					// The footer is tagged "Footer" and is never dragged, but the offsets and
					// bounds above are still updated.
					if (getChildAt(itemPosition).getTag() instanceof String && ((String) getChildAt(itemPosition).getTag()).equals("Footer")) {
						// not allowed to drag the last footer view.
						return;
					}
					int gridPosition = getPositionForView(getChildAt(itemPosition));
					//Log message
					Logger.info(getClass().getSimpleName(),"onShowPress","gridPosition : " +gridPosition );
					// The adapter position must hold an IFavorite; getChannelNo() is compared to
					// null, so any other item type fails the cast.
					IFavorite favorite = (IFavorite) getAdapter().getItem(gridPosition);
					// A favorite without a channel number is not draggable
					// while ADDEDFAV is set.
					if (favorite.getChannelNo() == null && FavouriteGridAdapter.ADDEDFAV) {
						return;
					}
					// dragging is triggered.
					mIsDragable = true;
					// start the actual drag
					startDrag(itemPosition, x, y);
				}
			}
		}
	};

	/**
	 * Moves the floating drag view so that it follows the touch point.
	 * 
	 * @param x
	 * @param y
	 */
	private void drag(int x, int y) {
		if (mDragView != null) {
			// A fully transparent colour with DARKEN mode leaves the overlay image as it is.
			mDragView.setColorFilter(new PorterDuffColorFilter(0x00000000, PorterDuff.Mode.DARKEN));
			WindowManager.LayoutParams wmL = (WindowManager.LayoutParams) mDragView.getLayoutParams();
			wmL.x = x - mDragOffset_X;
			wmL.y = y - mDragOffset_Y;
			// Needs setCurrentActivityRef to have been called first; mControlActivity starts as
			// null.
			WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(mDragView, wmL);
		}
	}

	/**
	 * Start dragging the button when a press is shown in edit mode. The view
	 * will not actually be moved here, only a copy of it will be moved when
	 * ontouch event is called.
	 * 
	 * @param itemIndex
	 *            : child index of the view to drag.
	 * @param x
	 * @param y
	 */

	private void startDrag(int itemIndex, int x, int y) {
		// Removes any overlay left from an earlier drag so two floating copies never stay in the
		// window.
		if (mDragView != null) {// stop drag if it is already dragging.
			stopDrag(itemIndex);
		}
		mSelectedView = getChildAt(itemIndex);
		// Runs before the null check below, so a null child throws here instead of being skipped.
		mSelectedView.setBackgroundResource(0);
		if (mSelectedView != null) {// if current view is not null
			mSelectedView.setDrawingCacheEnabled(true);
			if (mIDragObserver != null) {
				// instantiate the onStartDrag to handle drag with the help of
				// Drag Observer.
				mIDragObserver.onStartDrag(mSelectedView);
			}
			// Copies the drawing cache so the overlay keeps its own bitmap; the grid cell is never
			// moved.
			final Bitmap b = Bitmap.createBitmap(mSelectedView.getDrawingCache());
			WindowManager.LayoutParams wmL = new WindowManager.LayoutParams();
			wmL.gravity = Gravity.TOP | Gravity.LEFT;
			wmL.x = x - mDragOffset_X;
			wmL.y = y - mDragOffset_Y;
			wmL.width = b.getWidth(); // as the view has invisible margins.
			wmL.height = b.getHeight(); // as the view has invisible margins.
			// NOT_TOUCHABLE lets move and up events pass through the overlay to this grid, which
			// drives the drag.
			wmL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			wmL.format = PixelFormat.TRANSLUCENT;
			ImageView iv = new ImageView(mControlActivity);
			iv.setImageBitmap(b);
			iv.setBackgroundColor(getResources().getColor(R.color.button_pressed_state_color));
			mDragView = iv;
			WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
			wm.addView(mDragView, wmL);
		}
	}

	/**
	 * Removes the floating drag view and notifies the drag observer.
	 * 
	 * @param position
	 *            child index of the view that was dragged.
	 */
	private void stopDrag(int position) {
		if (mDragView != null) {
			if (mIDragObserver != null) {
				mIDragObserver.onStopDrag(getChildAt(position));// implement
																// Idragobserver
																// to deal with
																// the drag
																// functionality
																// from
																// attached
																// interface.
			}
			WindowManager wm = (WindowManager) mControlActivity.getSystemService(Context.WINDOW_SERVICE);
			// Setting mDragView to null marks that no drag is running; drag() and later stopDrag
			// calls check it.
			wm.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
	}

	/*
	 * To voluntarily ask the view to redraw itself.
	 */

	public void invalidateGridView() {
		invalidateViews();
	}

	/*
	 * Whether dragging and dropping is possible for facourite item.
	 */

	public boolean isItemDragging() {
		return mIsDragable;
	}

	/*
	 * return start position of grid view.
	 */
	public int getStartPosition() {
		return mStartPosition;
	}

	/*
	 * toggle edit mode on grid view
	 */
	public void setEditMode(boolean editmode) {
		mIsEditMode = editmode;
	}

	public boolean isInEditMode() {
		return mIsEditMode;
	}

	public void setCurrentActivityRef(Activity controlActivity) {
		mControlActivity = controlActivity;
	}
}
