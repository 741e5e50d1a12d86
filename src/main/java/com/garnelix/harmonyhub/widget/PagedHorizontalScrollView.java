/*
 * A horizontal scroll view that snaps to pages whose start offsets are kept in a list of scroll
 * stops, built once by setPageParameters or grown one at a time by addPage. Each constructor calls
 * initialize, which seeds the first stop at 0 and sets up fling detection. Touch input is delayed
 * and replayed so a tap on a child can still reach it, while a horizontal drag turns into a
 * scroll. On release, a fling, or an arrow key, the view picks a page and setPage scrolls to its
 * stop, updates the indicator and notifies observers.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class PagedHorizontalScrollView extends CustomHorizontalScrollView {
	/**
	 * Observers get the old page index, the new index and the new page's view, which is null when
	 * that page has no parameter entry.
	 */
	public static interface PageChangeObserver {
		public void onPageChange(int oldPage, int newPage, View newPageView);
	}
	
	public static class PageParameter {
		private int mPageSize;
		private View mPageView;
		public PageParameter(int pageSize, View pageView) {
			mPageSize = pageSize;
			mPageView = pageView;
		}
		public int getPageSize() {
			return mPageSize;
		}
		public View getPageView() {
			return mPageView;
		}
	}
	/**
	 * Minimum horizontal fling speed, in pixels per second, that flips a page. A positive speed
	 * goes back a page and a negative one goes forward.
	 */
	public static final int FLING_VELOCITY = 200;

	
	/*
	 * Dispatching pressed child touch events. 
	 */
	public static final int PRIMARY_CONTROL_TOUCH_DEVICE_ID = -13149;
	
	/**
	 * Pending replays of touch-down events. Entries are added on each real ACTION_DOWN and removed
	 * at both ends by dispatchTouchEvent.
	 */
	private LinkedList<DelayedDispatcher> mDelayedDispatcherList = new LinkedList<DelayedDispatcher>();
	
	/**
	 * Horizontal drag distance in pixels that turns a held touch into a scroll. It is static but
	 * recomputed by every instance's initialize.
	 */
	private static float SCROLL_MOVE_TOLEANCE;
	
	private int mPageCount;
	
	private int mPageWidth;
	
	private int mCurrentPage;
	private ViewGroup mPageParentViewGroup;

	PageIndicator mPageIndicator;
	public int getCurrentPage() {
		return mCurrentPage;
	}
	// Returns the fractional page index for the given horizontal scroll position.
	public float getCurrentPage(float scrollX) {
		// Walks adjacent stop pairs and interpolates linearly. For example, with stops [0, 400,
		// 800] and scrollX 600, the pair (400, 800) gives (600 - 400) / 400 + 1 = 1.5. A scrollX
		// of exactly 0, or one past the last stop, matches no pair and returns 0.
		int stopCount = mClusterPaginationStopArray.size();
		for (int i = 0; i < stopCount - 1; ++i) {
			float pageStopA = mClusterPaginationStopArray.get(i);
			float pageStopB = mClusterPaginationStopArray.get(i + 1);
			if (scrollX > pageStopA && scrollX <= pageStopB) {
				return (scrollX - pageStopA) / (pageStopB - pageStopA) + i;
			}
		}
		return 0;
	}
	protected GestureDetector mGestureDetector;
	private ArrayList<PageChangeObserver> mPageChangeObserverArray = 
			new ArrayList<PageChangeObserver>();
	
	/**
	 * Scroll X at which each page starts, followed by the end of the last page. It holds one more
	 * entry than there are pages once filled.
	 */
	private ArrayList<Integer> mClusterPaginationStopArray = 
			new ArrayList<Integer>();
	/**
	 * Page index to its size and view. It is filled only by addPage, and removePage shifts its
	 * keys down.
	 */
	private HashMap<Integer, PageParameter> mPageParameterMap =
		new HashMap<Integer, PageParameter>();
	private boolean mPageMode;
	/**
	 * Threshold used instead of 0.5 when a release lands in the span just before the last page. A
	 * null value means the default applies.
	 */
	private Float mLastPageFraction;
	private boolean mStopScrollWhilePressed = false;
	
	private void addDelayedDispatcher(DelayedDispatcher dispatcher) {
		mDelayedDispatcherList.add(dispatcher);
	}
	public void addPage(int pageSize, View view) {
		// Requires at least one stop, which initialize provides. The new page starts where the
		// previous last page ended.
		int pageStop = mClusterPaginationStopArray.get(
				mClusterPaginationStopArray.size() - 1);
		PageParameter param = new PageParameter(pageSize, view);
		mClusterPaginationStopArray.add(pageStop + pageSize);
		mPageCount++;
		// The key is the map's current size, so pages added here are numbered in the order they
		// are added.
		mPageParameterMap.put(mPageParameterMap.size(), param);
		initPageIndicator(mPageCount);
	}

	public void addPageChangeObserver(PageChangeObserver pageChangeObserver) {
		mPageChangeObserverArray.add(pageChangeObserver);
	}

	@Override
	public boolean arrowScroll(int direction) {
		// Lets the focus move first, then snaps the result to a page boundary, but only in page
		// mode.
		boolean scrollSucceeded = super.arrowScroll(direction);
		if (mPageMode && scrollSucceeded) {
				float floatCurrentPage = getCurrentPage(this.getScrollX());
				int currentPage = (int) floatCurrentPage;
				switch (direction) {
				case View.FOCUS_DOWN:
					break;
				// Rounds in the direction of travel. For example, at 1.3 a LEFT key snaps to page
				// 1 and a RIGHT key snaps to page 2.
				case View.FOCUS_LEFT:
					if (floatCurrentPage % 10 > 0) {
						currentPage = (int) Math.floor(floatCurrentPage);
					}
					break;
				case View.FOCUS_RIGHT:
					if (floatCurrentPage % 10 > 0) {
						currentPage = (int) Math.ceil(floatCurrentPage);
					}
					break;
				default:
					break;
				}
				setPage(currentPage);
		}
		return scrollSucceeded;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Releasing the finger ends the hold that onInterceptTouchEvent set while a child was
			// pressed.
			setStopScrollWhilePressed(false);
		}
		LinkedList<DelayedDispatcher> delayedDispatchers = getDelayedDispatcherList();
		// Events that carry the marker device id are copies made below. When such a DOWN arrives,
		// the oldest pending dispatcher is dropped and the event passes through normally.
		if (event.getDeviceId() == PRIMARY_CONTROL_TOUCH_DEVICE_ID) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				delayedDispatchers.removeFirst();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Copy event.
			MotionEvent newEvent =
			MotionEvent.obtain(
					event.getDownTime(), 
					event.getEventTime(), 
					event.getAction(), 
					event.getX(), 
					event.getY(), 
					event.getPressure(), 
					event.getSize(), 
					event.getMetaState(), 
					event.getXPrecision(), 
					event.getYPrecision(), 
					PRIMARY_CONTROL_TOUCH_DEVICE_ID, 
					event.getEdgeFlags()
					); 
			// A real DOWN is copied under the marker id and posted to run after 105 ms. The
			// interception check runs now and the real event is consumed, so children only see the
			// delayed copy.
			DelayedDispatcher dispatcher = new DelayedDispatcher(newEvent, this);
			addDelayedDispatcher(dispatcher);
			postDelayed(dispatcher, 105);
			onInterceptTouchEvent(event);
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// If the pending replay has not been stopped by a drag, the UP is attached to it as a
			// copy and consumed. Otherwise the stopped replay is discarded and the UP goes to the
			// scroll view.
			if (!delayedDispatchers.isEmpty()) {
				if (!delayedDispatchers.getLast().isStopped()) {
					MotionEvent newEvent = MotionEvent.obtain(
									event.getDownTime(), 
									event.getEventTime(), 
									event.getAction(), 
									event.getX(), 
									event.getY(), 
									event.getPressure(), 
									event.getSize(), 
									event.getMetaState(), 
									event.getXPrecision(), 
									event.getYPrecision(), 
									PRIMARY_CONTROL_TOUCH_DEVICE_ID, 
									event.getEdgeFlags()
					); 
					delayedDispatchers.getLast().setChainedEvent(newEvent);
					return true;
				}
				else {
					delayedDispatchers.removeLast();
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!delayedDispatchers.isEmpty()) {
				// The distance is measured from the oldest queued DOWN. Once it reaches the
				// tolerance, the newest replay is stopped and moves reach the scroll view. Shorter
				// moves are swallowed so small jitter does not scroll.
				int xDist = (int)
					Math.abs(event.getX() - 
							(delayedDispatchers.getFirst()).getEvent().getX());
				if (xDist >= SCROLL_MOVE_TOLEANCE) {
					delayedDispatchers.getLast().setStopDispatch(true);
				}
				else {
					return true;
				}
			}
		}

        return super.dispatchTouchEvent(event);
	}
	
	public View getPageAt(int page) {
		return mPageParameterMap.get(page).getPageView();
	}
	
	public int getPageCount() {
		return mPageCount;
	}
	
	private LinkedList<DelayedDispatcher> getDelayedDispatcherList() {
		return mDelayedDispatcherList;
	}
	
	
	
	public PageIndicator getPageIndicator() {
		return mPageIndicator;
	}
	public int getPageTabStop(int page) {
		return mClusterPaginationStopArray.get(page);
	}
	public void hideLastPage() {
		hidePage(mPageCount - 1);
	}
	public void hidePage(int page) {
		PageParameter param = mPageParameterMap.get(page);
		if (param != null) {
			View pageView = param.getPageView();
			// Don't remove layout unless actually visible.
			if (pageView.getVisibility() == View.VISIBLE) {
				pageView.setVisibility(View.GONE);
				if (mPageIndicator != null)
				{
					mPageIndicator.hidePage(page);
				}
				int figScrollX = getScrollX();
				float currentPage = getCurrentPage(figScrollX);
				// If the view is currently scrolled within the hidden page, it steps back one page
				// so it does not rest on empty space.
				if (((int) Math.floor(currentPage)) == page) {
					prevPage();
				}
			}
		}
	}
	public void initialize() {
        // The tolerance is 18 density-independent pixels. For example, at density 2 it is 36 px.
        SCROLL_MOVE_TOLEANCE = 18 * 
        		getResources().getDisplayMetrics().density;
        // The first page starts at scroll position 0.
        mClusterPaginationStopArray.add(0);
        setSmoothScrollingEnabled(true);
        mGestureDetector = new GestureDetector(getContext(), 
        		new GestureDetector.SimpleOnGestureListener() { 
        	@Override
        	public boolean onFling(MotionEvent e1, MotionEvent e2, 
        			float velocityX, float velocityY) {
        		// Exceptions from paging are printed and the fling is still reported as handled.
        		if (velocityX >= FLING_VELOCITY) {
        			try {
            			prevPage();
        			}
        			catch (Exception ex) {
        				ex.printStackTrace();
        			}
        			return true;
        		}
        		else if (velocityX <= -FLING_VELOCITY) {
        			try {
            			nextPage();
        			}
        			catch (Exception ex) {
        				ex.printStackTrace();
        			}
        			return true;
        		}
        		return false;        		
        	}
        });
	}
	public void installTouchDelegate() {
		// The rectangle is in the parent's coordinates, and touches inside it are routed to this
		// view. setPageParentViewGroup must have been called first.
		Rect rect = new Rect(0, 0, 480 - 80, 800);
		TouchDelegate delegate = new TouchDelegate(rect, this);
		mPageParentViewGroup.setTouchDelegate(delegate);
	}

	public void initPageIndicator(int pageCount) {
		if (mPageIndicator != null) {
			// Uses the field mPageCount rather than the argument. Both callers set the field
			// before calling this.
			mPageIndicator.setPageParameters(0, mPageCount);
		}
	}
	public boolean isStopScrollWhilePressed() {
		return mStopScrollWhilePressed;
	}
	public void nextPage() {
        if ((mCurrentPage + 1) < mPageCount) {
        	// Moving onto the last page is refused while that page's view is not visible, for
        	// example after hideLastPage.
        	if (mCurrentPage + 1 == mPageCount - 1) {
        		boolean displayPage = true;
        		PageParameter param = mPageParameterMap.get(mPageCount - 1);
        		if (param != null) {
        			View pageView = param.getPageView();
        			// Don't move onto the last page while it is hidden.
        			if (pageView != null) {
        				if (pageView.getVisibility() != View.VISIBLE) {
        					displayPage = false;
        				}
        			}
        		}
        		if (!displayPage) {
        			return;
        		}
        	}
        	setPage(mCurrentPage + 1);
        }
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a child is held pressed, the scroll view stops intercepting until the next
		// ACTION_UP clears the flag in dispatchTouchEvent.
		if (isStopScrollWhilePressed()) {
			return false;
		}
		ArrayList<View> touchableViews = getTouchables();
		Iterator<View> iter = touchableViews.iterator();
		while (iter.hasNext()) {
			View view = iter.next();
			// If any touchable descendant is pressed, the gesture is left to it and later
			// intercepts are also skipped.
			if (view.isPressed()) {
				setStopScrollWhilePressed(true);
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			installTouchDelegate();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			uninstallTouchDelegate();
		}
		// Keeps ancestors from taking over a horizontal drag once it is under way.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

        // Fling detection runs first in page mode. A recognised fling has already changed the
        // page, so the release snapping below is skipped.
        if (mPageMode && 
        		mGestureDetector != null 
        		&& mGestureDetector.onTouchEvent(event)) {
           return true;
        }
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mPageMode) {
				int figScrollX = getScrollX();
				float pageFraction = getCurrentPage(figScrollX);
				int currentPage = (int) pageFraction;
				float fractionNextPage = pageFraction - currentPage;  
				// Determines fraction of next page exposed to make scroll to
				// next page.
				Boolean isNextPage = (fractionNextPage > .5);
				// For example, with 4 pages, a fraction of 2.3 has a ceiling of 3, so it is
				// compared with mLastPageFraction. A fraction of 1.6 uses 0.5 and snaps to page 2.
				if (mLastPageFraction != null && 
						Math.ceil(pageFraction) == mPageCount - 1) {
					isNextPage = (fractionNextPage > mLastPageFraction);
				}
				if (isNextPage) {
					currentPage += 1;
				}
				setPage(currentPage);
				// Returning false after snapping keeps the base class from handling this UP.
				return false;
			}
		}
		return super.onTouchEvent(event);
	}
	public void prevPage() {
        if (mCurrentPage - 1 >= 0) {
        	setPage(mCurrentPage - 1);
        }
	}
	public void removePage(View pageView) {
		int pageCount = mPageParameterMap.size();
		for (int i = 0; i < pageCount; ++i) {
			View view = getPageAt(i);
			// Removal hides the page first, so the view may step back, then shifts later map
			// entries down one key. Only the final stop is dropped, and the stops of the remaining
			// pages are not recomputed.
			if (pageView != null && pageView.equals(view)) {
				hidePage(i);
				
				mPageParameterMap.remove(i);
				for (int j = i; j < pageCount - 1; ++j) {
					mPageParameterMap.put(j, mPageParameterMap.remove(j + 1));
				}
				mClusterPaginationStopArray.remove(
				mClusterPaginationStopArray.size() - 1);
	
				mPageCount--;
				try {
					// Exceptions from the indicator, including when none is set, are printed and
					// not rethrown.
					mPageIndicator.removePageIndicator(mPageCount, i);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	public void removePageChangeObserver(PageChangeObserver pageChangeObserver) {
		mPageChangeObserverArray.remove(pageChangeObserver);
	}

	public void setLastPageFraction(float fractionShown) {
		mLastPageFraction = fractionShown;
	}

	public void setPage(int page) {
		// Out-of-range indexes are ignored. In range, observers are told even when the page does
		// not change, so setPage doubles as a re-snap.
		if (page >= 0 && page < mPageCount) {
			int oldPage = mCurrentPage;
			int pageStop = getPageTabStop(page);
			smoothScrollTo(pageStop, 0);
			mCurrentPage = page;
			if (mPageIndicator != null) {
				mPageIndicator.setPageNumber(page);
			}
			PageParameter param = mPageParameterMap.get(page);
			View view;
			if (param != null) 
			{
				view = param.getPageView();
			}
			else
			{
				view = null;
			}
			Iterator<PageChangeObserver> iter = mPageChangeObserverArray.iterator();
			while (iter.hasNext()) {
				PageChangeObserver observer = iter.next();
				observer.onPageChange(oldPage, mCurrentPage, view);
			}
		}
	}

	public void setPageIndicator(PageIndicator pageIndicator) {
		mPageIndicator = pageIndicator;
	}
	
	public void setPageMode(boolean pageMode) {
		mPageMode = pageMode;
	}
	public void setPageParameters(int pageCount, int pageWidth, 
			PageIndicator pageIndicator) {
		setPageIndicator(pageIndicator);
		mPageCount = pageCount;
		mPageWidth = pageWidth;
		initPageIndicator(pageCount);
		// Appends each page's start after the 0 stop from initialize, then the end stop. For
		// example, 3 pages of 400 give [0, 400, 800, 1200]. Calling this again appends to the
		// existing list.
		for (int i = 1; i < mPageCount; ++i) {
			mClusterPaginationStopArray.add(i * mPageWidth); 
		}
		mClusterPaginationStopArray.add(mPageCount * mPageWidth); 
	}
	public void setPageParentViewGroup(ViewGroup pagedVG) {
		mPageParentViewGroup = pagedVG;
	}
	public void setStopScrollWhilePressed(boolean stopScrollWhilePressed) {
		mStopScrollWhilePressed = stopScrollWhilePressed;
	}
	public void showLastPage() {
		int page = mPageCount - 1;
		PageParameter param = mPageParameterMap.get(page);
		if (param != null) {
			View pageView = param.getPageView();
			// Only show the page if it is currently hidden.
			if (pageView.getVisibility() != View.VISIBLE) {
				pageView.setVisibility(View.VISIBLE);
				if (mPageIndicator != null)
				{
					mPageIndicator.showPage(page);
				}
			}
		}
	}
	public void uninstallTouchDelegate() {
		mPageParentViewGroup.setTouchDelegate(null);
	}
	public PagedHorizontalScrollView(Context context) {
		super(context);
		// initialize must run in every constructor, because paging relies on the first stop and
		// the gesture detector it creates.
		initialize();
	}
	
	public PagedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public PagedHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

}
