/*
 * Draws a row of page indicator icons, one child view per page, where the current page's icon is
 * set pressed. setPagesIconLayout must be called before setPageParameters because that resource is
 * inflated for each new icon. setPageNumber and render move the pressed state from the previous
 * page to the new one, and removePageIndicator drops an icon and shifts the current page when
 * needed.
 */
package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout{
	private Integer mPagesIconResourceID;
	private ArrayList<View> mPageIndicatorArray;
	private int mPageCount, mPageNumber;
	
	public PageIndicator(Context context) {
		super(context);
		mPageIndicatorArray = new ArrayList<View>();
		initialize();
	}
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPageIndicatorArray = new ArrayList<View>();
		initialize();
	}
	
	private void initialize() {
		mPageNumber = 0;
		mPageCount = 0;
		mPagesIconResourceID = null;
	}
	
	public void hidePage(int pageIndex) {
		// An index past the last icon is ignored.
		if (mPageIndicatorArray.size() <= pageIndex) {
			return;
		}
		View PageIconView = mPageIndicatorArray.get(pageIndex);
		PageIconView.setVisibility(View.GONE);
	}
	
	public void removePageIndicator(int newPageCount, int removingIndex) {
		this.mPageCount = newPageCount;
		mPageIndicatorArray.remove(removingIndex);
		// The list and the child views are kept in step, so list index and child index always
		// match.
		removeViewAt(removingIndex);
		// Example: with page 3 current and icon 1 removed, the current page becomes 2 and is drawn
		// again.
		if (mPageNumber > removingIndex){
			mPageNumber--;
			this.setPageNumber(mPageNumber);
		}
	}
	
	public void render(int pageIndex) {
		if (mPageIndicatorArray.size() <= pageIndex) {
			return;
		}
		mPageIndicatorArray.get(pageIndex).setPressed(false);
		// Only pageIndex is range-checked; an out-of-range current page makes get throw, which
		// setPageNumber catches.
		mPageIndicatorArray.get(mPageNumber).setPressed(true);
	}
	
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}
	
	public void setPageNumber(int pageNumber) {
		int prevPageNumber = mPageNumber;
		mPageNumber = pageNumber;
		try {
			render(prevPageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPageParameters(int pageNumber, int pageCount) {
		// Add indicator icons only for the pages not yet shown
		for (int index = 0; index < pageCount - mPageCount; index++) {
			// The Integer resource is unboxed here, so it must have been set by
			// setPagesIconLayout.
			View view = View.inflate(getContext(), mPagesIconResourceID, null);
			mPageIndicatorArray.add(view);
			addView(view);
		}
		mPageCount = pageCount;
	}
	
	public void setPagesIconLayout(int layoutResource) {
		mPagesIconResourceID = layoutResource;
	}
	
	public void showPage(int pageIndex) {
		if (mPageIndicatorArray.size() <= pageIndex) {
			return;
		}
		View PageIconView = mPageIndicatorArray.get(pageIndex);
		PageIconView.setVisibility(View.VISIBLE);
	}
}
