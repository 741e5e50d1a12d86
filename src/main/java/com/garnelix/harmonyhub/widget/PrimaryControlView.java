/*
 * Horizontal strip of command buttons whose order and contents can be edited by dragging. A long
 * press in edit mode lifts the touched child into a floating overlay window, and later moves shift
 * the child views in place, scroll the enclosing scroller near its edges, and tint the trash can
 * when the overlay covers it. On release the adapter gets either a drop from the original index to
 * the final one or a delete. A "plus" cell at the end opens a command picker, and commands
 * returned through the drag controller's observer are appended up to a limit of 20. `setAdapter`,
 * `init`, `setDragController` and `setCurrentActivityRef` must all be called before touches
 * arrive, because the gesture paths use every one of those references.
 */
package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.SelectCmdTypeActivity;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.dragdrop.DragController;
import com.garnelix.harmonyhub.widget.dragdrop.DragView;
import com.garnelix.harmonyhub.widget.dragdrop.IDeviceCmdAddObserver;

public class PrimaryControlView extends LinearLayout {
	private static final String TAG_PLUS = "plus";
	private ImageView mEmptyCell;
	private LinearLayout mAddLayout;
	private ImageView mDragView;
	private PrimaryControlScroller mScrollView;
	private PrimaryControlAdapter mAdapter;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmL;

	// DragListener
	private int mStartPosition;
	private int mInitialPos;
	private int mEndPosition;

	// WindowInfo
	private int mWindowWidth;
	// Bounds
	private int mLeftBound;
	private int mScrollWidth;
	private int mRightBound;
	/**
	 * The left auto-scroll zone is the first width/11 pixels of the window, and the right zone is
	 * the last OFFSET pixels; for a 1100 px window these are x < 100 and x > 1040.
	 */
	private final int DIVIDE_BY = 11;
	private final int OFFSET = 60;

	private ButtonGestureListener mGestureListener;
	private GestureDetector mGestureDetector;
	private boolean mIsDragStarted;

	// Context
	private Context mActivityContext;

	// distance between the point user touched and left
	private int mDragOffset_X;
	private int mDragOffset_Y;

	private int mTouchSlop;

	private static final int INVALID_POSITION = -1;
	private static final int MAX_SLIDER_CMD_SIZE = 20;

	private View mSelectedView;
	private Rect mDeleteZone;

	private boolean mIsScrollWait;
	private Rect mScrollCheckRect = new Rect();

	private static final int SCROLL_INTERVAL = 150;

	/**
	 * Clears the throttle that `onTouchEvent` sets after each auto-scroll step, so at most one 50
	 * px scroll happens per SCROLL_INTERVAL milliseconds.
	 */
	private Runnable scrollIntervalRunnable = new Runnable() {
		@Override
		public void run() {
			mIsScrollWait = false;
		}
	};

	private int mItemLeft;
	private int mItemTop;
	private int mItemRight;
	private int mItemBottom;
	private int mTrashLeft, mTrashRight, mTrashTop, mTrashBottom;

	private final ColorFilter mColorFilterNormal = new PorterDuffColorFilter(0,
			android.graphics.PorterDuff.Mode.LIGHTEN);

	private final ColorFilter mColorFilterRed = new PorterDuffColorFilter(
			0x80ff0000, android.graphics.PorterDuff.Mode.LIGHTEN);

	private ImageView mTrashCan;

	/** Which point is inside which view **/
	private Rect mPointRect;

	private DisplayMetrics displayMetrics;

	private ControlActivity mControlActivity = null;

	private DragController mDragController;

	public PrimaryControlView(Context context) {
		super(context);
	}

	public void setCurrentActivityRef(ControlActivity activity) {
		mControlActivity = activity;
	}

	public PrimaryControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivityContext = context;
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mGestureListener = new ButtonGestureListener();
		mGestureDetector = new GestureDetector(context, mGestureListener);

		setPadding(
				0,
				0,
				mActivityContext.getResources().getInteger(
						R.integer.CTRL_SliderBtnLayoutRightMargin), 0);

		displayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
	}

	public void init(PrimaryControlScroller scrollView) {
		mScrollView = scrollView;
	}

	public PrimaryControlScroller getScrollView() {
		return mScrollView;
	}

	public void setDragController(DragController dc) {
		mDragController = dc;
	}

	public PrimaryControlAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(PrimaryControlAdapter adapter) {
		mAdapter = adapter;
		mAdapter.getAndSetSliderCommands();
	}

	/**
	 * In edit mode the buttons are disabled, the plus cell is appended only while fewer than 20
	 * commands exist, and the strip scrolls right so the plus cell is visible; leaving edit mode
	 * reverses each step.
	 */
	public void enableEditMode(boolean isEnable) {
		mAdapter.enableButtons(!isEnable);
		if (mAdapter.getCount() < MAX_SLIDER_CMD_SIZE) {
			enableEmptyView(isEnable);
		}
		scrollToEnd(isEnable);
	}

	private void enableEmptyView(boolean enable) {
		// The tag lookup prevents a second plus cell from being added, and a missing one from
		// being removed. The cell is sized square at a quarter of the screen width, for example
		// 270 px on a 1080 px display.
		if (enable && findViewWithTag(TAG_PLUS) == null) {
			mAddLayout = (LinearLayout) View.inflate(mActivityContext,
					R.layout.slider_empty_imageview, null);
			mEmptyCell = (ImageView) mAddLayout.findViewById(R.id.sliderAdd);
			mEmptyCell.setTag(TAG_PLUS);
			mEmptyCell.setOnClickListener(didSelectEmpty);
			addView(mAddLayout);
			mAddLayout.getLayoutParams().height = (displayMetrics.widthPixels / 4);
			mAddLayout.getLayoutParams().width = (displayMetrics.widthPixels / 4);
		} else if (!enable && findViewWithTag(TAG_PLUS) != null) {
			removeView(mAddLayout);
		}
	}

	View.OnClickListener didSelectEmpty = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Registers `receiveCommand` before launching the picker, so a command chosen there is
			// appended to this strip.
			if (mDragController.isInEditMode()) {
				mDragController.setDeviceCmdAddObserver(receiveCommand);
				Intent newIntent = new Intent(mActivityContext,
						SelectCmdTypeActivity.class);
				newIntent.putExtra("activityID",
						mDragController.getActivityId());
				((Activity) mActivityContext).startActivityForResult(newIntent,
						150);
			}
		}
	};

	// after selecting a device cmd, it is added to the adapter list
	private IDeviceCmdAddObserver receiveCommand = new IDeviceCmdAddObserver() {
		@Override
		public void commandRecieved(Command command) {
			mAdapter.addItem(command);
			// Once the limit is reached the plus cell is removed, so no further additions can be
			// started.
			if (mAdapter.getCount() == MAX_SLIDER_CMD_SIZE) {
				enableEmptyView(false);
			}
			mDragController.setHasBeenEdited(true);
			AnalyticsManager.logAddEvent("SLIDER_"
					+ command.getID(), "added");
		}
	};

	public class ButtonGestureListener extends GestureDetector.SimpleOnGestureListener {
		private ButtonGestureListener() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
			// Clears any overlay left from an earlier drag before a new one can begin.
			stopDrag();
			if (mDragController.isInEditMode()) {
				int x = (int) e.getX();
				int y = (int) e.getY();
				mStartPosition = pointToPosition(PrimaryControlView.this, x, y);
				mInitialPos = mStartPosition;
				if (mStartPosition == INVALID_POSITION) {
					return;
				}

				// The plus cell is the child placed after all adapter items, so pressing it
				// behaves like tapping it rather than starting a drag.
				if (mStartPosition == mAdapter.getCount()) {
					mEmptyCell.performClick();
					return;
				}

				disableScrollBar(true);

				mIsDragStarted = true;

				View dragView = getChildAt(mStartPosition);
				int leftOnScreen = dragView.getLeft()
						- mScrollView.getScrollX();
				int locX = x - mScrollView.getScrollX();

				Rect windowRect = new Rect();
				PrimaryControlView.this.getGlobalVisibleRect(windowRect);

				mScrollWidth = PrimaryControlView.this.getWidth();
				mWindowWidth = windowRect.right;

				// Moving the bounds past the touch point stops a press that starts inside an edge
				// zone from scrolling at once. With a 1100 px window and a press at locX 50, the
				// left bound becomes at most 50 until `adjustScrollBounds` restores it to 100.
				mLeftBound = Math.min(locX - mTouchSlop, mWindowWidth
						/ DIVIDE_BY);
				mRightBound = Math.max(locX + mTouchSlop, mWindowWidth - OFFSET);

				// Adds the view's on-screen offset (rawY minus y) so the overlay starts over the
				// child. With y 40, child top 10 and rawY 540, the offset is -470, and `drag`
				// places the window at y 510, which is the child's top on screen.
				mDragOffset_Y = y
						- getChildAt(mStartPosition).getTop()
						- ((int) e.getRawY() - y);
				// Equals x minus the child's left edge, so the overlay keeps the finger at the
				// same point on the item while it moves.
				mDragOffset_X = locX - leftOnScreen;

				startDrag(mStartPosition, locX, y);
			}
		}
	}

	private void scrollBy(int dist) {
		mScrollView.smoothScrollBy(dist, 0);
	}

	/** Set the default mode inside a HorizontalScrollView **/
	private void disableScrollBar(boolean boo) {
		mScrollView.requestDisallowInterceptTouchEvent(boo);
		mScrollView.setHorizontalScrollBarEnabled(!boo);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gesture callbacks such as `onShowPress` start the drag. Later events fall through to the
		// drag handling here only while `mIsDragStarted` is set.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}

		// events are consumed even when no drag is in progress
		if (!mIsDragStarted) {
			return true;
		}
		int action = ev.getAction();

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			mHoverPosition = pointToPosition(PrimaryControlView.this, x, y);
			int startScrollLeft = mScrollView.getScrollX();

			int locX = x - startScrollLeft;
			// Reorders only when hovering over another real item and not during a scroll pause.
			// Index `getCount()` is the plus cell and never takes an item.
			if (-1 != mHoverPosition && mHoverPosition != mStartPosition
					&& !mIsScrollWait && mHoverPosition != mAdapter.getCount()) {
				autoReOrder(mHoverPosition);
			}

			drag(locX, y);

			if (!mIsScrollWait) {
				int direction = 0;
				adjustScrollBounds(locX);
				// Direction here only signals which edge zone was entered. The actual step is 50
				// px, and it is skipped when the scroller's drawing rect already touches that end.
				if (locX > mRightBound) {
					direction = 4;
				} else if (locX < mLeftBound) {
					direction = -4;
				}

				if (direction != 0) {
					mScrollView.getDrawingRect(mScrollCheckRect);
					if (direction < 0) {
						if (mScrollCheckRect.left == 0) {
							break;
						}
						direction = -50;
					} else {
						if (mScrollCheckRect.right == mScrollWidth) {
							break;
						}
						direction = 50;
					}
					scrollBy(direction);
					mIsScrollWait = true;
					getHandler().postDelayed(scrollIntervalRunnable,
							SCROLL_INTERVAL);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:

			mIsDragStarted = false;
			mEndPosition = INVALID_POSITION;

			// `stopDrag` must run before the hit test because it makes the dragged child visible
			// again. `pointToPosition` skips invisible children, so without this a drop onto the
			// item's own slot would not be found.
			stopDrag();
			disableScrollBar(false);

			mEndPosition = pointToPosition(PrimaryControlView.this, x, y);
			if (mEndPosition != -1) {
				// `mInitialPos` still holds the index where the drag began, while `mStartPosition`
				// followed the view through `autoReOrder`. The adapter therefore receives the
				// whole move at once.
				mAdapter.onDrop(mInitialPos, mEndPosition);
			} else {

				// no end position found: check whether the item was dropped
				// on the trash
				mItemLeft = x - mScrollView.getScrollX() - mDragOffset_X;
				mItemTop = y - mDragOffset_Y;
				mItemRight = mItemLeft + mSelectedView.getWidth();
				mItemBottom = mItemTop + mSelectedView.getHeight();

				if (contains(mItemLeft, mItemTop, mItemRight, mItemBottom)) {
					mAdapter.onDelete(mStartPosition);
					// A count one below the limit means the strip was full before this delete, so
					// the plus cell that was removed at the limit is restored.
					if (mAdapter.getCount() == (MAX_SLIDER_CMD_SIZE - 1)) {
						enableEmptyView(true);
						scrollToEnd(true);
					}
					mTrashCan.setImageResource(R.drawable.trash);
					mDragController.setHasBeenEdited(true);
				}
			}
			mStartPosition = INVALID_POSITION;
			mEndPosition = INVALID_POSITION;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * pointToPosition returns the index of child that is under the specified
	 * position
	 */
	private int pointToPosition(ViewGroup target, int x, int y) {
		if (mPointRect == null) {
			mPointRect = new Rect();
		}

		int mItemNum = target.getChildCount();

		// Only y is shifted by the target's top, and x is compared directly with the children's
		// hit rects, which are in this view's coordinates. The first visible child whose rect
		// contains the point wins.
		int dragPointY = y - target.getTop();

		View childView = null;
		for (int i = 0; i < mItemNum; i++) {
			childView = target.getChildAt(i);
			if (childView.getVisibility() == VISIBLE) {
				childView.getHitRect(mPointRect);

				if (mPointRect.contains(x, dragPointY)) {
					return i;
				}
			}
		}

		return INVALID_POSITION;
	}

	/**
	 * Compares the dragged item's rectangle with the trash rectangle that `startDrag` computed. It
	 * returns true only when none of the tested comparisons hold, and it logs both rectangles in
	 * that case.
	 */
	private boolean contains(int l, int t, int r, int b) {
		int rectLeft = mTrashLeft;
		int rectTop = mTrashTop;
		int rectRight = mTrashRight;
		int rectBottom = mTrashBottom;

		if (b <= rectTop && (!(t > rectTop) || !(t < rectBottom))
				|| l >= rectLeft || r <= rectRight) {
			return false;
		} else {
			Log.w("PrimaryCtrl", "Drag view " + "left: " + l + " top: " + t
					+ " right: " + r + " bottom: " + b);
			Log.w("PrimaryCtrl", "trash views " + "left: " + mTrashLeft
					+ " top: " + mTrashTop + " right: " + mTrashRight
					+ " bottom: " + mTrashBottom);
			return true;
		}
	}

	// Drag ImageView
	private void drag(int x, int y) {

		if (mDragView == null) {
			return;
		}

		// Resets both tints on every move, so the red tint and highlighted trash image last only
		// while the overlay is still over the trash.
		mDragView.setColorFilter(mColorFilterNormal);
		mTrashCan.setColorFilter(mColorFilterNormal);

		mWmL = (WindowManager.LayoutParams) mDragView.getLayoutParams();

		mWmL.x = x - mDragOffset_X;
		mWmL.y = y - mDragOffset_Y;
		mWindowManager.updateViewLayout(mDragView, mWmL);

		mItemLeft = mWmL.x;
		mItemTop = mWmL.y;
		mItemRight = mItemLeft + mSelectedView.getWidth();
		mItemBottom = mItemTop + mSelectedView.getHeight();

		if (contains(mItemLeft, mItemTop, mItemRight, mItemBottom)) {
			mDragView.setColorFilter(mColorFilterRed);
			mDragView.getBackground().setAlpha(180);
			mTrashCan.setImageDrawable(getResources().getDrawable(
					R.drawable.trash_highlighted));
		} else {
			mTrashCan.setImageDrawable(getResources().getDrawable(
					R.drawable.trash));
		}

	}

	// prepare for dragging and handle the dragging
	private void startDrag(int viewIndex, int x, int y) {

		// Buttons stay disabled until `stopDrag`, which runs on release or at the next press.
		mControlActivity.setAllButtonsEnable(false);
		mSelectedView = getChildAt(viewIndex);
		if (mSelectedView == null) {
			return;
		}

		if (mDeleteZone == null) {
			mDeleteZone = new Rect();
		}
		Rect statusHintsRect = new Rect();
		Rect appRect = new Rect();
		Window window = ((Activity) mActivityContext).getWindow();
		window.getDecorView().getGlobalVisibleRect(statusHintsRect);
		window.getDecorView().getWindowVisibleDisplayFrame(appRect);

		// The status bar height is the gap between the decor view's top and the visible app
		// frame's top.
		int statusHeight = appRect.top - statusHintsRect.top;

		mTrashCan = mDragController.getTrashCan();
		mTrashCan.getHitRect(mDeleteZone);
		RelativeLayout mTrashLayout = (RelativeLayout) mTrashCan.getParent();
		int tt = mTrashLayout.getTop();
		int tb = mTrashLayout.getBottom();
		int tu = displayMetrics.heightPixels - tb;

		mTrashLeft = mDeleteZone.left;
		// Moves the trash hit rect from its parent's coordinates into screen coordinates. It adds
		// the parent's top, the space below the parent's bottom up to the display height, and the
		// status bar height, so the result can be compared with the overlay window's position.
		mTrashTop = mDeleteZone.top + tt + tu + statusHeight;
		mTrashRight = mDeleteZone.right;
		mTrashBottom = mDeleteZone.bottom + tt + tu + statusHeight;

		ViewUtil.setBackground(mSelectedView, null);

		// take a screenshot of the selected view
		mSelectedView.setDrawingCacheEnabled(true);
		Bitmap bm = null;

		bm = DragView.getViewBitmap(mSelectedView);

		if (bm == null) {
			return;
		}

		// The real child is hidden while its bitmap copy floats in the overlay, and `stopDrag`
		// restores it.
		mSelectedView.setVisibility(View.INVISIBLE);
		mWmL = new WindowManager.LayoutParams();
		mWmL.gravity = Gravity.TOP | Gravity.LEFT;
		mWmL.x = x - mDragOffset_X;
		mWmL.y = y - mDragOffset_Y;

		mWmL.width = bm.getWidth();
		mWmL.height = bm.getHeight();
		// Because the overlay is not touchable, the gesture's remaining events keep arriving at
		// this view instead of the floating image.
		mWmL.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWmL.format = PixelFormat.TRANSLUCENT;

		ImageView iv = new ImageView(mActivityContext);
		iv.setImageBitmap(bm);
		iv.setBackgroundResource(R.drawable.item_border);
		mDragView = iv;
		mDragView.getBackground().setAlpha(180);

		mWindowManager.addView(mDragView, mWmL);
	}

	/** Remove the drag image view. * */
	private void stopDrag() {
		// Buttons are re-enabled even when no overlay exists, since `onShowPress` calls this
		// before every drag attempt.
		mControlActivity.setAllButtonsEnable(true);
		if (mDragView == null)
			return;

		WindowManager wm = (WindowManager) mActivityContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(mDragView);

		mDragView.setImageDrawable(null);
		ViewUtil.setBackground(mDragView, null);
		mDragView = null;
		mTrashCan.setColorFilter(mColorFilterNormal);
		if (mSelectedView != null) {
			mSelectedView.setBackgroundResource(R.drawable.item_border);
			mSelectedView.setVisibility(View.VISIBLE);
		}
		mDeleteZone.setEmpty();
	}

	/**
	 * Only the child views are moved here, and the adapter is updated once on release through
	 * `onDrop`. `mStartPosition` follows the moved view so the next hover is measured from its new
	 * index.
	 */
	private void autoReOrder(int position) {
		View startView = getChildAt(mStartPosition);
		removeViewAt(mStartPosition);
		addView(startView, position);
		mStartPosition = position;
		mDragController.setHasBeenEdited(true);
	}

	// invoked on every move while dragging
	private void adjustScrollBounds(int x) {
		// Restores the normal edge zones once the finger has left the region it started in,
		// undoing the widened bounds set in `onShowPress`.
		if (x >= mWindowWidth / DIVIDE_BY) {
			mLeftBound = mWindowWidth / DIVIDE_BY;
		}
		if (x <= mWindowWidth - OFFSET) {
			mRightBound = mWindowWidth - OFFSET;
		}
	}

	private int mHoverPosition;

	public void scrollToEnd(final boolean editMode) {

		// Posting delays the scroll until after pending layout, so a newly added plus cell has
		// been measured before scrolling right in edit mode or left otherwise.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {

				mScrollView.fullScroll(editMode ? View.FOCUS_RIGHT
						: View.FOCUS_LEFT);
				mScrollView.removeCallbacks(this);

			}
		});

	}

}
