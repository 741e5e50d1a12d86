package com.garnelix.harmonyhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that notifies an observer once when a scroll gesture occurs.
 * <p/>
 */
public class PrimaryControlScroller extends HorizontalScrollView {

	/**
	 * Custom Gesture detector
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Custom Gesture listener
	 */
	private CustomGestureListener mGestureListener;


    /**
     * Scroll Observer
     */
    private IScrollObserver mScrollObserver;

	/**
	 * The context
	 */
	private Context mContext;

	/**
	 * Only the XML-inflation constructor exists, so the gesture detector is set up here.
	 */
	public PrimaryControlScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setSmoothScrollingEnabled(true);
		init();

	}

	/**
	 * initialize Scroller
	 */
	public void init() {
		mGestureListener = new CustomGestureListener();
		mGestureDetector = new GestureDetector(mContext, mGestureListener);
	}
	
	/**
	 * On touch event on scroller
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector consumes the event, the scroll view's own handling is skipped for it.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Custom listener class to handle touch events in Primary Scroller
	 *
	 */
	public class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

		private CustomGestureListener() {}

		/**
		 * Handle down event
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		/**
		 * Handle Scroll Event
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			// The observer is cleared after its first call, so it fires once per
			// setScrollObserver; a later scroll stays silent until a new observer is set.
			if(mScrollObserver!=null) {
				mScrollObserver.onScroll();
				mScrollObserver=null;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 *  Interface to observe scroll events
	 */
	public interface IScrollObserver {
		/**
		 * method overridden by the Listener to perform action when a scroll happens
		 */
		void onScroll();
	}

    /**
     * set scroll observer listener
     * @param observer
     */
	public void setScrollObserver(IScrollObserver observer) {
		this.mScrollObserver = observer;
	}

}
