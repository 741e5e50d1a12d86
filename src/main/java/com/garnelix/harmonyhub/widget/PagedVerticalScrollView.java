/*
 * Turns a vertical scroll view into a paged one. A list of pixel stops marks where each page
 * begins, and scroll positions are converted to fractional page indices. Page changes snap with
 * smooth scrolling and notify an optional indicator and registered observers. Pages come either
 * one at a time from addPage or in equal sizes from setPageParameters; both extend the stop list
 * that initialize seeds with 0, which each constructor does first. dispatchTouchEvent holds back
 * each real down event and posts a tagged copy for later, swallowing small moves, and in page mode
 * flings move one page while a plain release snaps to the nearest page.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class PagedVerticalScrollView extends CustomVerticalScrollView {

    /**
     * Fling speed threshold compared against the vertical velocity GestureDetector reports to
     * onFling; at or beyond it in either direction one page is turned.
     */
    public static final int FLING_VELOCITY = 30;
    /**
     * Device id stamped on the copied touch events this view creates, so dispatchTouchEvent can
     * tell its own re-dispatched events from real input.
     */
    public static final int PRIMARY_CONTROL_TOUCH_DEVICE_ID = -13149;
    /**
     * Move distance in pixels below which a move after a held-back down is swallowed; static, so
     * it is shared by all instances and set again by each initialize call, for example 18 * 2.0 =
     * 36 px at density 2.0.
     */
    private static float SCROLL_MOVE_TOLEANCE;
    /**
     * Index last passed to setPage, reported as the old page to observers on the next change.
     */
    private int mCurrentPage;
    protected GestureDetector mGestureDetector;
    /**
     * Optional threshold used instead of 0.5 when snapping toward the last page; null means the
     * default halfway rule applies everywhere.
     */
    private Float mLastPageFraction;
    /**
     * Pending delayed dispatchers in creation order; the tagged down removes the first, while up
     * and move events inspect the last.
     */
    private LinkedList<DelayedDispatcher> mDelayedDispatcherList;
    private int mPageCount;
    PageIndicator mPageIndicator;
    private boolean mPageMode;
    private ViewGroup mPageParentViewGroup;
    private int mPageWidth;
    private ArrayList<PageChangeObserver> mPageChangeObserverArray;
    /**
     * Top pixel of each page in order, with one extra entry for the end of the last page, so it
     * holds pageCount + 1 values; always starts with 0 from initialize.
     */
    private ArrayList<Integer> mClusterPaginationStopArray;
    /**
     * Pages keyed by contiguous index 0..n-1; removePage re-keys entries to keep that range
     * gap-free.
     */
    private HashMap<Integer, PageParameter> mPageParameterMap;
    /**
     * Set when a touchable child is pressed so intercepting stops; cleared on every ACTION_UP at
     * the start of dispatchTouchEvent.
     */
    private boolean mStopScrollWhilePressed = false;
    private float mCurrentTouchY = 0f;


    private LinkedList<DelayedDispatcher> getDelayedDispatcherList() {
        return mDelayedDispatcherList;
    }

    private void addDelayedDispatcher(DelayedDispatcher dispatcher) {
        mDelayedDispatcherList.add(dispatcher);
    }

    public PagedVerticalScrollView(Context context) {
        super(context);
        mDelayedDispatcherList = new LinkedList<>();
        mPageChangeObserverArray = new ArrayList<PageChangeObserver>();
        mClusterPaginationStopArray = new ArrayList<Integer>();
        mPageParameterMap = new HashMap<Integer, PagedVerticalScrollView.PageParameter>();
        initialize();
    }

    public PagedVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelayedDispatcherList = new LinkedList<>();
        mPageChangeObserverArray = new ArrayList<PageChangeObserver>();
        mClusterPaginationStopArray = new ArrayList<Integer>();
        mPageParameterMap = new HashMap<Integer, PagedVerticalScrollView.PageParameter>();
        initialize();
    }

    public PagedVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDelayedDispatcherList = new LinkedList<>();
        mPageChangeObserverArray = new ArrayList<PageChangeObserver>();
        mClusterPaginationStopArray = new ArrayList<Integer>();
        mPageParameterMap = new HashMap<Integer, PageParameter>();
        initialize();
    }

    public void addPage(int pageSize, View pageView) {
        // Relies on the 0 seeded by initialize, so the list is never empty here; for example stops
        // [0] and addPage(800, v) give [0, 800] with v as page 0.
        int previousPageStop = mClusterPaginationStopArray.get(mClusterPaginationStopArray.size() - 1);

        PageParameter pageParameter = new PageParameter(pageSize, pageView);
        int curStop = previousPageStop + pageSize;
        mClusterPaginationStopArray.add(curStop);
        mPageCount++;
        // The map size is the next free contiguous index, so keys stay equal to page positions.
        mPageParameterMap.put(mPageParameterMap.size(), pageParameter);
        initPageIndicator(mPageCount);
    }

    public void addPageChangeObserver(PageChangeObserver obs) {
        mPageChangeObserverArray.add(obs);
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Paging only adjusts after the base class actually moved focus; a failed arrow scroll
        // leaves the position alone.
        boolean result = super.arrowScroll(direction);
        if (mPageMode && result) {
            float currentPageFloat = getCurrentPage(getScrollY());
            // Truncation is the default; left rounds down and right rounds up, for example 1.5
            // goes to page 2 on FOCUS_RIGHT, while other directions keep page 1.
            int pgNum = (int) currentPageFloat;
            switch (direction) {
                case View.FOCUS_LEFT:
                    if ((currentPageFloat % 10) > 0) {
                        pgNum = (int) Math.floor(currentPageFloat);
                    }
                    break;
                case View.FOCUS_RIGHT:
                    if ((currentPageFloat % 10) > 0) {
                        pgNum = (int) Math.ceil(currentPageFloat);
                    }
                    break;
                default:
                    break;
            }
            setPage(pgNum);
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Clearing here, before any branch, lets the next gesture intercept again even when the up
        // is consumed further down.
        if(event.getAction()==MotionEvent.ACTION_UP){
            setStopScrollWhilePressed(false);
        }
        LinkedList<DelayedDispatcher> dispatcherList = getDelayedDispatcherList();
        // A tagged event is one of this view's own copies, coming back after the posted delay.
        if (event.getDeviceId() == PRIMARY_CONTROL_TOUCH_DEVICE_ID) {
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                setCurrentTouchY(event.getY());
                // The held-back down has now arrived, so its dispatcher leaves the front of the
                // queue; the event then reaches the base class through the final return.
                dispatcherList.removeFirst();
            }else{
                // Tagged events other than down, such as a chained up, go straight to the base
                // class.
                return super.dispatchTouchEvent(event);
            }
        }else{
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                // Re-dispatch a tagged copy of the down event after a short delay
                MotionEvent cpEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                        event.getX(), event.getY(), event.getPressure(), event.getSize(),
                        event.getMetaState(), event.getXPrecision(), event.getYPrecision(),
                        PRIMARY_CONTROL_TOUCH_DEVICE_ID, event.getEdgeFlags());
                DelayedDispatcher dispatcher = new DelayedDispatcher(cpEvent, this);
                addDelayedDispatcher(dispatcher);
                // The delay is 105 ms; until then the real down is consumed and not passed on, so
                // children see only the later tagged copy.
                this.postDelayed(dispatcher, 105);
                // Called directly so a pressed child sets mStopScrollWhilePressed before the
                // held-back down is delivered.
                onInterceptTouchEvent(event);
                return true;
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!dispatcherList.isEmpty()) {
                    // The down is still pending, so the up is stored on it as a tagged copy and
                    // consumed, keeping the down-then-up order when the delayed event runs.
                    if (!dispatcherList.getLast().isStopped()) {
                        MotionEvent cpEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                event.getX(), event.getY(), event.getPressure(), event.getSize(),
                                event.getMetaState(), event.getXPrecision(), event.getYPrecision(),
                                PRIMARY_CONTROL_TOUCH_DEVICE_ID, event.getEdgeFlags());
                        dispatcherList.getLast().setChainedEvent(cpEvent);
                        return true;
                    } else {
                        // A stopped dispatcher means the gesture became a scroll; it is dropped
                        // and the real up goes through.
                        dispatcherList.removeLast();
                        return super.dispatchTouchEvent(event);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!dispatcherList.isEmpty()) {
                    // Distance is measured from the held-back down's Y, for example 40 px from it
                    // exceeds a 36 px tolerance.
                    int dy = (int) Math.abs(event.getY() - dispatcherList.getFirst().getEvent().getY());
                    if (dy < SCROLL_MOVE_TOLEANCE) {
                        return true;
                    }
                    // Once the finger travels past the tolerance, the pending dispatcher is marked
                    // stopped and the move continues to the base class as a scroll.
                    dispatcherList.getLast().setStopDispatch(true);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Finds the stop interval that holds the pixel, open at its lower end, and adds the fraction
     * through it; with stops [0, 800, 1600], pixel 1200 gives 1 + 400 / 800 = 1.5 and pixel 800
     * gives 1.0. Pixel 0, a pixel past the last stop, or fewer than two stops all give 0.
     */
    public float getCurrentPage(float currrrentPixel) {
        int clusterPageArraySize = mClusterPaginationStopArray.size();

        for (int i = 0; i < clusterPageArraySize - 1; i++) {
            float minStop = mClusterPaginationStopArray.get(i);
            float maxStop = mClusterPaginationStopArray.get(i + 1);
            if ((currrrentPixel > minStop) && (currrrentPixel <= maxStop)) {
                float pgOffset = (currrrentPixel - minStop) / (maxStop - minStop);
                return (i + pgOffset);
            }
        }
        return 0f;
    }

    public float getCurrentTouchY() {
        return mCurrentTouchY;
    }

    public View getPageAt(int position) {
        return mPageParameterMap.get(position).getPageView();
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Returns the top pixel of the page; index pageCount returns the end of the last page.
     */
    public int getPageTabStop(int pageIndex) {
        return mClusterPaginationStopArray.get(pageIndex);
    }

    public void hideLastPage() {
        int lastPage = mPageCount - 1;
        hidePage(lastPage);
    }

    public void hidePage(int pageIndex) {
        PageParameter pageParameter = mPageParameterMap.get(pageIndex);
        if (pageParameter != null) {
            View pageView = pageParameter.getPageView();
            if (pageView.getVisibility() == View.VISIBLE) {
                pageView.setVisibility(View.GONE);
                if (mPageIndicator != null) {
                    mPageIndicator.hidePage(pageIndex);
                }
                // The current page is taken as the floored fractional index, so hiding the page in
                // view moves one page back.
                int currPage = (int) Math.floor(getCurrentPage(getScrollY()));
                if (currPage == pageIndex) {
                    prevPage();
                }
            }
        }
    }

    /**
     * The argument is not read; the indicator is reset from the current mPageCount.
     */
    public void initPageIndicator(int totalPageNumber) {
        if (mPageIndicator != null) {
            mPageIndicator.setPageParameters(0, mPageCount);
        }
    }

    public void initialize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 18 density-independent pixels to device pixels for the move tolerance.
        SCROLL_MOVE_TOLEANCE = 18.0f * metrics.density;
        // Seeds the stop list with the first page's top so addPage and setPageParameters can
        // extend it.
        mClusterPaginationStopArray.add(0);
        setSmoothScrollingEnabled(true);
        mGestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A positive velocity is a downward finger fling, which pages back; a negative one
                // pages forward.
                if (velocityY >= FLING_VELOCITY) {
                    try {
                        prevPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (velocityY <= -FLING_VELOCITY) {
                    try {
                        nextPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void installTouchDelegate() {
        // The delegate area is a fixed 400 by 800 pixel rectangle in the parent's coordinates and
        // forwards touches there to this view. setPageParentViewGroup must have been called before
        // any touch reaches onTouchEvent.
        Rect bounds = new Rect(0, 0, 400, 800);
        TouchDelegate delegate = new TouchDelegate(bounds, this);
        mPageParentViewGroup.setTouchDelegate(delegate);
    }

    public boolean isStopScrollWhilePressed() {
        return mStopScrollWhilePressed;
    }

    public void nextPage() {
        float currentPageFp = getCurrentPage((float) getScrollY());
        int lastPg = mPageCount - 1;
        // For example at 2.3 with 4 pages the target is 3.3, which is below 4, lands on the last
        // index and so is checked for visibility.
        float newPgFp = (1.0f + currentPageFp);
        if (newPgFp >= mPageCount) {
            return;
        }
        if ((int) newPgFp == mPageCount - 1) {
            boolean canScroll = false;
            PageParameter pgParamter = mPageParameterMap.get(lastPg);
            // A missing entry or view counts as scrollable; only a last page that exists and is
            // not VISIBLE blocks the move.
            if ((pgParamter == null) || (pgParamter.getPageView() == null) || (pgParamter.getPageView().getVisibility() == View.VISIBLE)) {
                canScroll = true;
            }
            if (!canScroll) {
                return;
            }
        }
        // Moves from the truncated current page, so 1.5 goes to page 2.
        int nextPg = ((int) currentPageFp) + 1;
        setPage(nextPg);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isStopScrollWhilePressed()) {
            return false;
        }

        // A pressed touchable child blocks interception for the rest of the gesture, leaving the
        // press to that child instead of starting a scroll.
        Iterable<View> enumeration = this.getTouchables();
        for (View view : enumeration) {
            if (view.isPressed()) {
                setStopScrollWhilePressed(true);
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The parent's touch delegate lives only from down to up of a gesture handled here.
            installTouchDelegate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            uninstallTouchDelegate();
        }

        if (mPageMode) {
            // A fling recognised by the detector has already turned the page, so the snap below is
            // skipped.
            if (mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            // On release with no fling, snap to the nearest page. Past halfway advances, e.g.
            // 2.7 goes to page 3 and 2.3 stays on page 2.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float onscreenPixel = getScrollY();
                float currentPage = getCurrentPage(onscreenPixel);

                int pageCnt = (int) currentPage;
                float pageFp = currentPage - pageCnt;
                Boolean goNext = null;
                if (pageFp > 0.5) {
                    goNext = true;
                } else {
                    goNext = false;
                }

                int lastPg = (mPageCount - 1);
                float lastPgFp = -1f;

                if (mLastPageFraction != null) {
                    lastPgFp = mLastPageFraction.floatValue();
                }

                // The last-page threshold applies only while the position is within the page just
                // before the last; for example with 4 pages and a fraction of 0.2, 2.3 has ceiling
                // 3, and 0.3 > 0.2 snaps to page 3.
                int roundedPage = (int) Math.ceil(currentPage);
                if ((mLastPageFraction != null) && (roundedPage == lastPg)) {
                    if (pageFp > lastPgFp) {
                        goNext = true;
                    } else {
                        goNext = false;
                    }
                }
                if (goNext) {
                    pageCnt = pageCnt + 1;
                }
                setPage(pageCnt);
                // Returns false after snapping so the base class does not also handle the release.
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    public void prevPage() {

        float prevPageFp = getCurrentPage(getScrollY());
        // Rounding up before subtracting one means 1.5 goes to page 1, 1.0 goes to page 0, and 0
        // gives -1, which does nothing.
        float nextPageFp = (float) Math.ceil(prevPageFp);
        nextPageFp = nextPageFp - 1.0f;

        if (nextPageFp >= 0) {
            int nextPg = (int) nextPageFp;
            setPage(nextPg);
        }
    }

    public void removePage(View pageView) {
        int viewIndex = 0;
        int arraySize = mPageParameterMap.size();
        // The page map is re-keyed after the match so indices stay contiguous. The removed page's
        // end stop is dropped and the stops after it shift back by the removed page's size.
        for (int i = 0; i < arraySize; i++) {
            View tempView = getPageAt(i);
            if (pageView.equals(tempView)) {
                viewIndex = i;
                // Hiding first lets hidePage update the indicator and step back a page while the
                // index is still valid.
                hidePage(i);
                mPageParameterMap.remove(i);
                for (int j = i; j < arraySize - 1; j++) {
                    int k = j + 1;
                    PageParameter param = mPageParameterMap.remove(k);
                    mPageParameterMap.put(j, param);
                }
                int removedSize = mClusterPaginationStopArray.get(i + 1) - mClusterPaginationStopArray.get(i);
                for (int s = i + 2; s < mClusterPaginationStopArray.size(); s++) {
                    mClusterPaginationStopArray.set(s, mClusterPaginationStopArray.get(s) - removedSize);
                }
                // The int argument selects removal by position, not by Integer value.
                mClusterPaginationStopArray.remove(i + 1);
                mPageCount--;
                try {
                    if (mPageIndicator != null) {
                        mPageIndicator.removePageIndicator(mPageCount, viewIndex);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first matching view is removed; if none matches, nothing changes.
                break;
            }
        }
    }

    public void removePageChangeObserver(PageChangeObserver obs) {
        mPageChangeObserverArray.remove(obs);
    }

    public void setCurrentTouchY(float currentTouchY) {
        mCurrentTouchY = currentTouchY;
    }

    public void setLastPageFraction(float fractionOfPage) {
        mLastPageFraction = fractionOfPage;
    }

    public void setPage(int pageNumber) {
        // Out-of-range indices are ignored, with no scroll and no notifications.
        if ((pageNumber >= 0) && pageNumber < mPageCount) {
            int oldPage = mCurrentPage;
            smoothScrollTo(0, getPageTabStop(pageNumber));
            mCurrentPage = pageNumber;
            if (mPageIndicator != null) {
                mPageIndicator.setPageNumber(pageNumber);
            }
            // Pages registered with setPageParameters have no map entry, so observers may receive
            // a null view.
            PageParameter parameter = mPageParameterMap.get(pageNumber);
            View viewPage = null;
            if (parameter != null) {
                viewPage = parameter.getPageView();
            }
            for (PageChangeObserver obs : mPageChangeObserverArray) {
                // Observers are called in registration order after the scroll has started, and
                // also when the page number is unchanged.
                obs.onPageChange(oldPage, mCurrentPage, viewPage);
            }
        }
    }

    public void setPageIndicator(PageIndicator pageIndicator) {
        mPageIndicator = pageIndicator;
    }

    public void setPageMode(boolean pageMode) {
        mPageMode = pageMode;
    }

    public void setPageParameters(int p_pageCount, int p_pageWidth, PageIndicator indicator) {
        setPageIndicator(indicator);
        mPageCount = p_pageCount;
        mPageWidth = p_pageWidth;
        initPageIndicator(p_pageCount);
        // Appends equal steps after the existing stops; for example count 3 and width 500 on the
        // seeded list give [0, 500, 1000, 1500].
        for (int i = 1; i < mPageCount; i++) {
            int startPos = mPageWidth * i;
            mClusterPaginationStopArray.add(startPos);
        }
        mClusterPaginationStopArray.add(mPageCount * mPageWidth);
    }

    public void setPageParentViewGroup(ViewGroup parentViewGroup) {
        mPageParentViewGroup = parentViewGroup;
    }

    public void setStopScrollWhilePressed(boolean stopScrollWhilePressed) {
        mStopScrollWhilePressed = stopScrollWhilePressed;
    }

    public void showLastPage() {
        int lastPage = mPageCount - 1;
        PageParameter pageParameter = mPageParameterMap.get(lastPage);
        if (pageParameter != null) {
            View pageView = pageParameter.getPageView();
            // Reverses hidePage for the last page only, and touches the indicator only when the
            // visibility actually changes.
            if (pageView.getVisibility() != View.VISIBLE) {
                pageView.setVisibility(View.VISIBLE);
                if (mPageIndicator != null) {
                    mPageIndicator.showPage(lastPage);
                }
            }
        }
    }

    public void uninstallTouchDelegate() {
        // Called on up to drop the delegate that onTouchEvent installed on down.
        mPageParentViewGroup.setTouchDelegate(null);
    }

    public interface PageChangeObserver {
        public void onPageChange(int oldPage, int newPage, View newView);
    }

    /**
     * Pairs a page's size with its view; addPage creates one per page and the page map stores it.
     */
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
}
