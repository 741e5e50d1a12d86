/*
 * Turns touches on this layout into hub commands: one-finger swipes, taps, double taps and long
 * presses, two-finger swipes, taps and scrolls, and pointer moves and clicks in a relative-cursor
 * mode and a full mouse mode. onTouchEvent passes each event to a GestureDetector, whose listener
 * classifies one-finger gestures, while two-finger paths are tracked by hand in start and stop
 * fields and resolved on the final lift. Each gesture resolves to an entry of
 * mActivityGestureCommands picked by fixed index, and fireCommand sends it as a sequence, a press
 * and release, or a held press. Holds are started by Handler runnables, posted after a pause in
 * movement or by HoldTimer, and ended by stopHoldAction on lift or cancel. initGestureView must be
 * called before any touch arrives.
 */
package com.garnelix.harmonyhub.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.fragment.ControlGestureView;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class GestureRelativeView extends RelativeLayout {
	/**
	 * Pixel offsets, read from integer resources in initGestureView, that are subtracted from a
	 * touch point so the glow bitmap is drawn shifted up and left of the finger.
	 */
	private int gestTrailX; 
	private int gestTrailY;
	/**
	 * Gesture entries are looked up by fixed index from 0 to 21, per the inline comments and the
	 * callers: one-finger swipes, taps and held swipes at 0 to 10, and two-finger swipes, taps and
	 * held swipes at 11 to 21; reading an index past the list's size throws.
	 */
	private ArrayList<GestureCommand> mActivityGestureCommands;
	/**
	 * Holds the gesture from the latest classification; fireCommand reads it and then sets it to
	 * null.
	 */
	private GestureCommand mGestureCommand;
	private GestureDetector mGestureDetector;
	private Handler mHandler;
	private IHub mHub;
	/**
	 * Set by onScroll or a two-finger move and read on lift to decide whether a swipe still needs
	 * resolving; onFling clears it so a flung swipe is not fired twice.
	 */
	private boolean mIsScrollGesture;
	private ImageView mGestCmdIcon;
	private TextView mGestCmdTxt;
	/**
	 * Travel in pixels that a finger must exceed along the chosen axis before a movement counts as
	 * a swipe.
	 */
	private static final int MINIMUM_DISTANCE = 50;
	/**
	 * Number of hex digits per axis in a mouse-mode cursor packet.
	 */
	private static int CURSOR_VALUE = 3;
	private static final String RELATIVE_CURSOR_CMD = "22";
	private static final String ABSOLUTE_CURSOR_CMD = "21";
	/**
	 * Raw screen coordinates of the first and latest points of a one-finger scroll, written by
	 * onScroll and classified on lift or by mGestureScrollRunner.
	 */
	private int mStartX, mStartY, mStopX, mStopY;
	/**
	 * True from a one-finger down until lift or cancel; onDraw shows the glow only while it is
	 * set, HoldTimer only posts its runner while it is set, and onTouchEvent returns it.
	 */
	private boolean mIsTouchDown = false;
	private Point mTouchPoint = new Point();
    Bitmap mGlowIcon = null;
    /**
     * When set, one-finger movement is sent as relative cursor commands and a single tap as a
     * press followed by a delayed release, instead of firing gesture commands.
     */
    private boolean mCheckForWiiCursorAvialability;
    private String mDeviceId;
    //Variables for long press
    private Command mCurrentCommand = null;
    /**
     * True while a held gesture is active; the direction finders then return hold entries,
     * fireCommand starts a held press instead of a press and release, and the lift calls
     * stopHoldAction.
     */
    private boolean mIsHoldAction = false;
    private static final int HOLD_DURATION = 1000;
    //Variables for two fingure gestures
    private int startX0 = 0;
    private int startY0 = 0;
    private int startX1 = 0;
    private int startY1 = 0;
    private int stopX0 = 0;
    private int stopY0 = 0;
    private int stopX1 = 0;
    private int stopY1 = 0;
    /**
     * Whether the two-finger start points were captured for this touch; cleared on each one-finger
     * down.
     */
    private boolean firstEntry = false;
    // Last touch position
    float x0, y0;
    private ControlGestureView mControlGestureView = null;
    
	// Two finger scroll settings
	private static int SCROLL_SENSITIVITY = 4;
	/**
	 * Number of hex digits per axis in a scroll packet.
	 */
	private static int SCROLL_VALUE = 2;
	/**
	 * Dead zone in pixels: a two-finger move within plus or minus 5 on an axis sends no scroll on
	 * that axis.
	 */
	private static int SCROLL_DELTA=5;
	private static final String USER_IDLE = null;
	/**
	 * Finger-count flags are set at the start of each onTouchEvent. Two or more pointers mark a
	 * double-finger touch and clear the single-touch flag; three or more mark a multi-finger
	 * touch, which stays set until the detector's onDown and makes both direction finders return
	 * null.
	 */
	private boolean mIsDoubleFingerTouch = false;
	private boolean mIsSingleTouch = false;
	private boolean mIsMultiFingerTouch = false;
	
	/**
	 * Two-finger tap state: the first tap starts a TapTimer, and a second tap before it finishes
	 * marks a double tap.
	 */
	boolean mFirstTap=false;
	boolean mSecondTap=false;
	CountDownTimer mSingleTapTimer = null;
	CountDownTimer mOnHoldTimer = null;
    /**
     * Full mouse mode, read from ControlGestureView in initGestureView; movement and taps are then
     * sent as mouse packets, and most gesture commands are not fired.
     */
    private boolean mIsCursorAvailable = false;
    /**
     * Cleared by any scroll packet, so a two-finger touch that scrolled is not also counted as a
     * two-finger tap on lift; reset to true on every lift.
     */
    private boolean mEnableDoubleTap = true;
    
    /**
     * Shorter side of the display and its height, in pixels, used to scale relative cursor moves.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    int noOfMoves = 0;

	
	/**
	 * setWillNotDraw(false) is needed on a layout so that onDraw runs and the glow trail appears;
	 * the glow bitmap is decoded once here.
	 */
	public GestureRelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mContext = context;
		 mGlowIcon = BitmapFactory.decodeResource(this.getContext().getResources(),R.drawable.gesture_trail);
	}
	
	/**
	 * Always reports this fixed id, whatever id the layout was given.
	 */
	@Override
	public int getId() {
		return R.id.CTRL_GestureLayout;
	}
	
	/**
	 * Must be called before touches arrive, because the mGestureDetector and mHandler used by
	 * onTouchEvent are created only here. The context must be an Activity, since it is cast to one
	 * to read the display metrics.
	 */
	public void initGestureView(ControlGestureView controlGestureView, IHub hub, ImageView gestCmdIcon, TextView gestCmdTxt, ArrayList<GestureCommand> activityGestureCommands, boolean checkForWiiCursorAvialability, String deviceId) {
		mHub=hub;
		mGestCmdIcon = gestCmdIcon;
		mGestCmdTxt = gestCmdTxt;
		mActivityGestureCommands = activityGestureCommands;
		mControlGestureView = controlGestureView;
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width is taken as the shorter side of the display, so portrait and landscape give the
		// same horizontal scale.
		screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		screenHeight = metrics.heightPixels;
		// The detector is built once and kept across repeated calls, while the handler below is
		// replaced on each call.
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(mContext, mGestureListener);
		}
		
		boolean longPressEnabled = true;
		
		mGestureDetector.setIsLongpressEnabled(longPressEnabled);
		
		mHandler = new Handler();
		
		gestTrailX = getContext().getResources().getInteger(R.integer.GESTURE_TrailX);
		gestTrailY = getContext().getResources().getInteger(R.integer.GESTURE_TrailY);
		mCheckForWiiCursorAvialability = checkForWiiCursorAvialability;
		mDeviceId = deviceId;
		
		// Cursor mode is sampled once here, so later changes in ControlGestureView are not seen
		// until this method runs again.
		mIsCursorAvailable = mControlGestureView.isCursorAvailable();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The second glow is drawn only for a two-finger touch whose second point is non-zero; a
		// two-finger lift resets x1 to 0, so 0 means no second point.
		if(mIsTouchDown) {
			canvas.drawBitmap(mGlowIcon, mTouchPoint.x0 - gestTrailX, mTouchPoint.y0 - gestTrailY, null);
			if (mIsDoubleFingerTouch) {
				if (mTouchPoint.x1 != 0) {
					canvas.drawBitmap(mGlowIcon, mTouchPoint.x1 - gestTrailX, mTouchPoint.y1 - gestTrailY, null);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Flags are set before the detector runs, so its callbacks during this call see the
		 // current finger count.
		 final int pointerCount = event.getPointerCount();
		 if (pointerCount > 1) {
			mIsDoubleFingerTouch = true; 
			mIsSingleTouch = false;
			if (pointerCount > 2) {
				mIsMultiFingerTouch = true;
			}
		}else{
			mIsDoubleFingerTouch = false;
		}

		// The detector runs before the switch. On a lift it may call onFling, which clears
		// mIsScrollGesture so the ACTION_UP branch below does not resolve the same swipe again.
		mGestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();
		// A parent that takes the touch over sends a cancel instead of a lift. The touch ends there
		// without resolving a gesture, and a running hold is stopped and released.
		if (action == MotionEvent.ACTION_CANCEL) {
			mIsTouchDown = false;
			mHandler.removeCallbacks(mGestureScrollRunner);
			mHandler.removeCallbacks(mGestureMultiRunner);
			invalidate();
			if (mIsHoldAction) {
				mIsHoldAction = false;
				stopHoldAction();
			}
			return mIsTouchDown;
		}
		// The final lift of a two-finger touch arrives with one pointer, so it is handled here;
		// mIsSingleTouch, which was cleared when the second finger landed, then routes it to the
		// two-finger resolution.
		if(!mIsDoubleFingerTouch) 
		{
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Logger.info(getClass().getSimpleName(), "ACTION_DOWN", " Inside Single Finger ACTION_DOWN");
				mIsSingleTouch = true;
                mIsHoldAction = false;
				mIsScrollGesture = false;   // TO RESET THE Scroll gesture for other actions
                firstEntry = false;
				mIsTouchDown = true;
				mTouchPoint.x0 = event.getX();
				mTouchPoint.y0 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				Logger.info(getClass().getSimpleName(), "ACTION_UP", " Inside Single Finger ACTION_UP");
				mIsTouchDown = false;
				mHandler.removeCallbacks(mGestureScrollRunner);
				mHandler.removeCallbacks(mGestureMultiRunner);
				invalidate();
				if (mIsSingleTouch) {
					if (mIsHoldAction) {
						// stop the hold action currently being performed
	                    mIsHoldAction = false;
	                    stopHoldAction();
	                } else if (mIsScrollGesture && !mIsHoldAction) {
	                    mIsScrollGesture = false;
	                    mGestureCommand = findSwipeDirection(mStartX, mStartY, mStopX, mStopY);
	                    if (!mCheckForWiiCursorAvialability && !mIsCursorAvailable) {
	                        fireCommand();
	                    } 
	                } else if (mCheckForWiiCursorAvialability && !mIsCursorAvailable) {
	                    mHub.moveCursor(USER_IDLE, 0, 0, mDeviceId);
	                }
					
				}
				else{
					if (mIsHoldAction) {
						// stop the hold action currently being performed
	                    mIsHoldAction = false;
	                    mIsScrollGesture = false;
	                    stopHoldAction();
	                }else{
	                    mIsScrollGesture = false;
		                // Two-finger lift: the gesture is resolved from the start and stop points
		                // captured during moves.
		                mGestureCommand = findTwoFingSwipeDirection(startX0, startY0, stopX0, stopY0,startX1, startY1, stopX1, stopY1); 
		                
		              	if (mGestureCommand != null) {
		              		// A two-finger tap is not fired at once but counted toward a single or
		              		// double tap that TapTimer resolves one second later. Scrolling clears
		              		// mEnableDoubleTap, so a touch that scrolled skips this and goes to
		              		// fireCommand unless mouse mode is on.
		              		if (mEnableDoubleTap && (mGestureCommand.getGestureName().equalsIgnoreCase(mActivityGestureCommands.get(15).getGestureName()))) {
		              			if(!mFirstTap){
				    				mFirstTap = true;
				    				mSingleTapTimer = new TapTimer(1000, 500);
				    				mSingleTapTimer.start();
				    			}else if(mFirstTap){
				    				mSecondTap = true;
				    			} 	
			              	} 
			              	else if(!mIsCursorAvailable){
			              		fireCommand();
			              	}
		                }
	                }
                	// Reset so the next two-finger touch starts fresh and onDraw stops drawing the
                	// second glow.
                	startX0 = 0; startX1 = 0; startY0 = 0; startY1 = 0;
                	stopX0 = 0; stopX1 = 0; stopY0 = 0; stopY1 = 0;
                	mTouchPoint.x1 = 0;
                	mTouchPoint.y1 = 0;
				}
				// Cleared on every lift, whether or not a command fired.
				mGestureCommand = null;
				mEnableDoubleTap = true;
				return mIsTouchDown;
			case MotionEvent.ACTION_MOVE:
				//currently in wii remote mode when there is a need to control cursor manually
				mTouchPoint.x0 = event.getX();
				mTouchPoint.y0 = event.getY();
				// Each change sends a relative move scaled to 360 by 480 units. With a 1080 pixel
				// short side, a move of 30 pixels right becomes (int)(30 * 0.333) = 10. The break
				// skips the mouse-mode block but still updates x0 and y0 below.
				if (mCheckForWiiCursorAvialability) {//ONLY W/ WIIMOTE
					// sent relative cursor command every time motion changes
					// detected.
					if ((x0 != mTouchPoint.x0 || y0 != mTouchPoint.y0) && !mIsCursorAvailable) {
						float scaleW =  360f / (float)screenWidth;
						float scaleH =  480f / (float)screenHeight;
						mHub.moveCursor(RELATIVE_CURSOR_CMD, (int)( (mTouchPoint.x0 - x0) * scaleW), (int) ( (mTouchPoint.y0 - y0)  * scaleH), mDeviceId);
						break;
					}
				}
				// Deltas become 3-digit two's complement hex strings, doubled for devices with the
				// capability_mac_os capability. Example: dx = -10 doubled to -20 gives fec, and dx
				// = 10 undoubled gives 00a.
				if(mIsCursorAvailable){
					if( (x0!=mTouchPoint.x0) || (y0!=mTouchPoint.y0)){
						int dx =  ((int) (mTouchPoint.x0 - x0) );
						int dy =  ((int) (mTouchPoint.y0 - y0) );
						String horizontalDelta = null, verticalDelta = null;
						if(mHub.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_mac_os")) {
								horizontalDelta = trimHexValue((dx*2), CURSOR_VALUE);
								verticalDelta = trimHexValue((dy*2), CURSOR_VALUE);
						}else{
								horizontalDelta = trimHexValue(dx, CURSOR_VALUE);
								verticalDelta = trimHexValue(dy, CURSOR_VALUE);
						}	
						if(horizontalDelta != null && verticalDelta != null){
							String packet = "00"+horizontalDelta+verticalDelta;
							mHub.moveCursor("02000000", packet, 1);
						}
					}
				}
				break;
			// Other actions return without updating the last position or redrawing.
			default:
				return mIsTouchDown;
			}
			// Stored after the switch so the next move measures its delta from this event.
			x0 = mTouchPoint.x0;
			y0 = mTouchPoint.y0;
			invalidate();
		}
		else 
		{	
			// Two-finger events; ACTION_POINTER_UP has no case and falls through to the final
			// return.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				try{
					mTouchPoint.x0 = event.getX(event.getPointerId(0));
					mTouchPoint.y0 = event.getY(event.getPointerId(0));
					mTouchPoint.x1 = event.getX(event.getPointerId(1));
					mTouchPoint.y1 = event.getY(event.getPointerId(1));
				}catch(Exception e){
					// second pointer may not be present
				}
				x0 = mTouchPoint.x0;
				y0 = mTouchPoint.y0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				try{
					mTouchPoint.x0 = event.getX(event.getPointerId(0));
					mTouchPoint.y0 = event.getY(event.getPointerId(0));
					mTouchPoint.x1 = event.getX(event.getPointerId(1));
					mTouchPoint.y1 = event.getY(event.getPointerId(1));
				}catch(Exception e){
					// second pointer may not be present
				}
				// Starts a one-second HoldTimer when a second point was read; if the touch is
				// still down when it finishes, it posts the two-finger hold runner.
				if(mTouchPoint.x1!=0) {
					mOnHoldTimer = new HoldTimer(1000, 1000);
					mOnHoldTimer.start();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving with two fingers cancels any pending one-finger hold runner.
				mHandler.removeCallbacks(mGestureScrollRunner);
				mIsSingleTouch = false;
				try{
					mTouchPoint.x0 = event.getX(event.getPointerId(0));
					mTouchPoint.y0 = event.getY(event.getPointerId(0));
					mTouchPoint.x1 = event.getX(event.getPointerId(1));
					mTouchPoint.y1 = event.getY(event.getPointerId(1));
				}catch(Exception e){
					// second pointer may not be present
				}
				mIsScrollGesture = true;
				// The first two-finger move fixes the start points and starts its own HoldTimer;
				// later moves only update the stop points.
				if(!firstEntry){
					startX0 = (int) mTouchPoint.x0;
	                startY0 = (int) mTouchPoint.y0;
	                startX1 = (int) mTouchPoint.x1;
	                startY1 = (int) mTouchPoint.y1;
					Logger.info(getClass().getSimpleName(), "ACTION_MOVE", " startX0: " + startX0 + "startY0" + startY0 + "startX1" + startX1 + "startY1" + startY1);
					firstEntry = true;
					mOnHoldTimer = new HoldTimer(1000, 800);
					mOnHoldTimer.start();
				}
                stopX0 = (int) mTouchPoint.x0;
                stopY0 = (int) mTouchPoint.y0;
                stopX1 = (int) mTouchPoint.x1;
                stopY1 = (int) mTouchPoint.y1;
                // The scroll axis comes from finger 0's delta. A horizontal move beyond 5 pixels
                // scrolls horizontally and ignores dy; otherwise a vertical move beyond 5 scrolls
                // vertically. Example: dx 3 and dy 20 send sendScrollCommand(0, 5).
                int dx = ((int) (mTouchPoint.x0 - x0) );
                int dy = ((int) (mTouchPoint.y0 - y0) );
				if(dx >= -SCROLL_DELTA && dx<= SCROLL_DELTA) {
					if (dy < -SCROLL_DELTA || dy > SCROLL_DELTA) {
						sendScrollCommand(0, dy/SCROLL_SENSITIVITY);
					}
				} else {
					sendScrollCommand(dx/SCROLL_SENSITIVITY, 0);
				}
				invalidate();
				x0 = event.getX();
				y0 = event.getY();
				break;
			}
		}
		return mIsTouchDown;
	}

	/**
	 * Resolves a two-finger tap one second after the first tap; onTick does nothing.
	 */
	public class TapTimer extends CountDownTimer {
		
		public TapTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// In mouse mode the packet is sent once, or twice 250 ms apart when a second tap came;
			// otherwise entry 16 fires for a double tap and entry 15 for a single one.
			if (mIsCursorAvailable) {
				boolean isMultiClick = mSecondTap;
				String packet= "02020000";					

				mHub.moveCursor(packet, "00000000", 0);
				if(isMultiClick){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHub.moveCursor(packet, "00000000", 0);
				}
			}else{
				mGestureCommand = (mSecondTap == true ) ? mActivityGestureCommands.get(16) : mActivityGestureCommands.get(15);
				fireCommand();
			}
			// Clearing both tap flags lets the next two-finger tap start a new timer.
			mSingleTapTimer.cancel();
			mFirstTap = false;
			mSecondTap = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {			
		}		
	}
	
	/**
	 * Two-finger hold, posted 200 ms after a HoldTimer finishes. Because mIsHoldAction is set
	 * first, findTwoFingSwipeDirection returns hold entries. The hold is dropped for an unresolved
	 * gesture, a held tap, or a held swipe whose command differs from its plain swipe, so
	 * fireCommand sends a single press and release; otherwise fireCommand starts a held press. The
	 * flag is set again afterwards, so the lift goes through stopHoldAction.
	 */
	private Runnable mGestureMultiRunner = new Runnable() {
						
		@Override
		public void run() {
			if (!mIsSingleTouch && !mIsHoldAction && !mIsCursorAvailable) {
				mIsHoldAction = true;
                mGestureCommand = findTwoFingSwipeDirection(startX0, startY0, stopX0, stopY0,startX1, startY1, stopX1, stopY1); 
                // a held two finger tap does not keep the hold action
                if (mGestureCommand == null || mGestureCommand.getGestureName().equalsIgnoreCase(mActivityGestureCommands.get(17).getGestureName())) {
                	mIsHoldAction = false;
                }
                if (!compareGestureCommands(mGestureCommand)) {
                	mIsHoldAction = false;
                }
                fireCommand();
                mIsHoldAction = true;
			}
		}
	};
	
	/**
	 * One-finger hold, posted by onScroll and re-posted on each scroll event, so it runs only
	 * after the finger rests for 200 ms mid-drag. It follows the same steps as the two-finger
	 * runner, using findSwipeDirection.
	 */
	private Runnable mGestureScrollRunner = new Runnable() {
		
		@Override
		public void run() {
			
			if (!mIsHoldAction && !mIsCursorAvailable) {
				mIsHoldAction = true;
				mGestureCommand = findSwipeDirection(mStartX, mStartY, mStopX, mStopY);
				if (!compareGestureCommands(mGestureCommand)) {
					mIsHoldAction = false;
				}
				fireCommand();
				mIsHoldAction = true;
			}
		}
	};
    
	private final Handler mdelay = new Handler();
	/**
	 * Second half of a relative-cursor tap, run 150 ms after the press sent in
	 * onSingleTapConfirmed.
	 */
	private final Runnable mRelease = new Runnable() {
		@Override
		public void run() {
			System.out.println("  .... EndRelease .... ");
			mHub.moveCursor("200b00", 0, 0, mDeviceId);
		}
	};
	
	/**
	 * Points for finger 0 and finger 1 as read from the latest event; x1 and y1 stay 0 when no
	 * second finger was read.
	 */
	public class Point {
		float x0;
		float y0;
		float x1;
		float y1;
	}
	
	/**
	 * Handles one-finger gestures; every callback except onDown and onDoubleTapEvent acts only
	 * while mIsSingleTouch is set.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mIsScrollGesture = false;
			mIsDoubleFingerTouch = false;
			mIsMultiFingerTouch = false;
			mIsHoldAction = false;
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(mIsSingleTouch){
				Logger.info("CustomGestureListener", "onDoubleTap", "SingleFinger DoubleTap");
				if(mIsCursorAvailable){
					String packet= "02010000";
					mHub.moveCursor(packet, "00000000", 0);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					mHub.moveCursor(packet, "00000000", 0);
				}else{
					mGestureCommand = mActivityGestureCommands.get(5);
					fireCommand();
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(mIsSingleTouch){
				mHandler.removeCallbacks(mGestureScrollRunner);
				mHandler.removeCallbacks(mGestureMultiRunner);
				mIsScrollGesture = false;
				mGestureCommand = findSwipeDirection(e1, e2);
				Logger.info(getClass().getSimpleName(), "onFling", "####### currentAction : " + mGestureCommand);
				if(!mCheckForWiiCursorAvialability && !mIsHoldAction && !mIsCursorAvailable) {
					fireCommand();
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if(mIsSingleTouch){
				mGestureCommand = mActivityGestureCommands.get(6);
				fireCommand();
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(mIsSingleTouch){
				mIsScrollGesture = true;
                mStartX = (int) e1.getRawX();
                mStartY = (int) e1.getRawY();
                mStopX = (int) e2.getRawX();
                mStopY = (int) e2.getRawY();
                if (!mIsHoldAction) {
                	mHandler.removeCallbacks(mGestureScrollRunner);
                	mHandler.removeCallbacks(mGestureMultiRunner);
                	if (mIsSingleTouch) {
	                	mHandler.postDelayed(mGestureScrollRunner, 200 );
                	}
                }
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mIsSingleTouch){
				Logger.info("CustomGestureListener", "onSingleTapConfirmed", "SingleTAP");
				
				mGestureCommand = mActivityGestureCommands.get(4);
				
				if(!mCheckForWiiCursorAvialability && !mIsCursorAvailable) {
					fireCommand();
				} else if(mCheckForWiiCursorAvialability){//SPECIAL FOR WIIMOTE 
					System.out.println("  .... StartPress .... ");
					mHub.moveCursor("200b01", 0, 0, mDeviceId);
					drawExecutedCommandAck(mActivityGestureCommands.get(4).getCommand());
					mdelay.postDelayed(mRelease, 150);
					((Session)mContext.getApplicationContext()).hapticFeedback();
					mRemoveCmdIconTextTimer.start();
				} else if(mIsCursorAvailable){//in full mouse mode
					//send single click
					String packet= "02010000";					
					mHub.moveCursor(packet, "00000000", 0);
				}				
			}
			return true;
		}
	};

	/**
	 * Uses raw screen coordinates, so the result does not depend on where the layout sits.
	 */
	private GestureCommand findSwipeDirection(MotionEvent e1, MotionEvent e2) {
		int sx = (int) e1.getRawX();
        int sy = (int) e1.getRawY();
        int ex = (int) e2.getRawX();
        int ey = (int) e2.getRawY();
        return findSwipeDirection(sx, sy, ex, ey);
	}
	/**
	 * The slope picks the axis, then the sign of the travel picks the direction, and only travel
	 * over MINIMUM_DISTANCE counts. Shorter moves return null, which fireCommand reports as
	 * unrecognized. mIsHoldAction chooses the hold entry, and a touch that ever had three fingers
	 * returns null.
	 */
	private GestureCommand findSwipeDirection(int startX, int startY, int stopX, int stopY) {
		int slope = getSlope(startX, startY, stopX, stopY); 
		 if(mIsMultiFingerTouch) {
			 return null;
		 }
		if (slope >= 0 && slope <= 1) { 
			if (stopX > startX) {
				if (stopX - startX > MINIMUM_DISTANCE) {
                    if (mIsHoldAction) {
                     return mActivityGestureCommands.get(9); // return the hold_and_swipe_right
                    } else {
                    return mActivityGestureCommands.get(2); // return the swipe_right
                    }
                }
			}
			else {
				if (startX - stopX > MINIMUM_DISTANCE) {
                    if (mIsHoldAction) {
                    return mActivityGestureCommands.get(10);//  return the hold_and_swipe_left
                    } else {
                    return mActivityGestureCommands.get(3);// return the swipe_left
                    }
                }
			}
		} else {
			if (stopY > startY) {
				if (stopY - startY > MINIMUM_DISTANCE) {
                    if (mIsHoldAction) {
                        return mActivityGestureCommands.get(8); //return the hold_and_swipe_down
                    } else {
                    	return mActivityGestureCommands.get(1); // return the swipe_down
                    }
                }
			}
			else {
				if (startY - stopY > MINIMUM_DISTANCE) {
                    if (mIsHoldAction) {
                    	return mActivityGestureCommands.get(7); //return the hold_and_swipe_up
                    } else {
                    	return mActivityGestureCommands.get(0); // return the swipe_up
                    }
                }
			}
		}
		return null;
	}

	/**
	 * The axis comes from finger 0 alone, but a swipe needs both fingers to travel more than 50
	 * pixels the same way. Example: finger 0 from (100,100) to (300,120) and finger 1 from
	 * (200,100) to (380,110) give slope ceil(20/200) = 1 and travels of 200 and 180, so index 13,
	 * or index 20 in a hold.
	 */
	private GestureCommand findTwoFingSwipeDirection(int startX0, int startY0, int stopX0, int stopY0, int startX1, int startY1, int stopX1, int stopY1) {
		int slope = getSlope(startX0, startY0, stopX0, stopY0); 
        
		 if(mIsMultiFingerTouch) {
			 return null;
		 }
		 
		if (slope >= 0 && slope <= 1) { 
			if (stopX0 > startX0) {
				if ((stopX0 - startX0 > MINIMUM_DISTANCE) && (stopX1 - startX1 > MINIMUM_DISTANCE)) {
                    if (mIsHoldAction) {
                    	return mActivityGestureCommands.get(20); // return the hold_and_swipe_right
                    } else {
                    	return mActivityGestureCommands.get(13); // return the swipe_right
                    }
                }
			}
			else {
				if ((startX0 - stopX0 > MINIMUM_DISTANCE) && (startX1 - stopX1 > MINIMUM_DISTANCE)) {
                    if (mIsHoldAction) {
                    	return mActivityGestureCommands.get(21) ;//  return the hold_and_swipe_left
                    } else {
                    	return mActivityGestureCommands.get(14); // return the swipe_left
                    }
                }
			}
			// double tap gesture: no finger moved far horizontally
			if((stopX0 - startX0 < MINIMUM_DISTANCE) && (stopX1 - startX1 < MINIMUM_DISTANCE) && (startX0 - stopX0 < MINIMUM_DISTANCE) && (startX1 - stopX1 < MINIMUM_DISTANCE)) {
				if (mIsHoldAction) {
                	return mActivityGestureCommands.get(17);
                } else {
                	return mActivityGestureCommands.get(15);
                }
			}
		} else {
			if (stopY0 > startY0) {
				if ((stopY0 - startY0 > MINIMUM_DISTANCE) && (stopY1 - startY1 > MINIMUM_DISTANCE)) {
                    if (mIsHoldAction) {
                        return mActivityGestureCommands.get(19) ; //return the hold_and_swipe_down
                    } else {
                    	return mActivityGestureCommands.get(12); // return the swipe_down
                    }
                }
			}
			else {
				if ((startY0 - stopY0 > MINIMUM_DISTANCE) && (startY1 - stopY1 > MINIMUM_DISTANCE)) {
                    if (mIsHoldAction) {
                    	return mActivityGestureCommands.get(18); //return the hold_and_swipe_up
                    } else {
                    	return mActivityGestureCommands.get(11); // return the swipe_up
                    }
                }
			}
			// double tap gesture: no finger moved far vertically
			if((stopY0 - startY0 < MINIMUM_DISTANCE) && (stopY1 - startY1 < MINIMUM_DISTANCE) && (startY0 - stopY0 < MINIMUM_DISTANCE) && (startY1 - stopY1 < MINIMUM_DISTANCE)) {
				if (mIsHoldAction) {
                	return mActivityGestureCommands.get(17);
                } else {
                	return mActivityGestureCommands.get(15);
                }
			}
		}
		return null;
	}
	
	
	/**
	 * Rounding the ratio up makes this a coarse classifier, not a true slope. With dx=100, dy=60 it
	 * gives 1 (horizontal); with dy=100 it gives 1 (still horizontal); with dy=150 it gives 2
	 * (vertical). Equal X values return 2 to avoid dividing by zero and to force the vertical
	 * branch.
	 */
	private int getSlope(int startX, int startY, int stopX, int stopY) {
		if(startX == stopX) {
			return 2;
		}
		return (int) Math.ceil(Math.abs((float) (stopY - startY) / (stopX - startX)));
	}
	
	/**
	 * Every call, recognized or not, first counts one event in the daily digest and commits it.
	 */
	private void fireCommand() {
		
		((Session)Session.getAppContext()).getmDailyDigest().setOtherEvents(1);
		((Session)Session.getAppContext()).dailyDigestCommit();
		if (mGestureCommand == null) {
			mGestCmdTxt.setText((mContext.getResources().getString(R.string.GESTURE_Unrecognized)));
			mGestCmdIcon.setVisibility(View.GONE);
			mGestCmdTxt.setVisibility(View.VISIBLE);
			mRemoveCmdIconTextTimer.start();
			return;
		} else {
			mCurrentCommand = mGestureCommand.getCommand();
		}
		
		if(mCurrentCommand != null) {
			Logger.info(getClass().getSimpleName(), "fireCommand", "mCurrentAction : " + mGestureCommand);
			mRemoveCmdIconTextTimer.start();
			
			// The analytics label records 1 or 2 as the finger count, taken from mIsSingleTouch.
			String trackEvent = null;
			if(mIsSingleTouch){
				trackEvent = mContext.getString(R.string.FLURRY_GESTURES_Name, "1", mGestureCommand.getGestureName());
			}
			else
			{
				trackEvent = mContext.getString(R.string.FLURRY_GESTURES_Name, "2", mGestureCommand.getGestureName());
			}
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("account_id", mHub.getHubInfo().getAccountId());
			eventParams.put("activity_id", mHub.getCurrentActivity().getId());
			eventParams.put("gesture_pressed", trackEvent);
			AnalyticsManager.genericLogEvent(mContext.getString(R.string.FLURRY_GESTURES_USED), eventParams);
	
			drawExecutedCommandAck(mCurrentCommand);
			// Action type 1 runs a sequence with a progress bar and never holds.
			if (mGestureCommand.getActionType() == 1) {
				mHub.fireSequence(mCurrentCommand.getAction());
				((Session)mContext.getApplicationContext()).hapticFeedback();
				mControlGestureView.startProgressBar();
			} else {
				if(!mIsHoldAction){
                    String commandId = mCurrentCommand.getID();
					// When checkSonosParticipation is true and SonosManager lacks the volume
					// control role, volume command ids go to group calls first: Mute tries a group
					// mute, then any volume id tries group volume, and a success returns without a
					// hub press. Otherwise the command is pointed at the group coordinator and
					// sent as a normal press.
					boolean isSonosGroupLeader = (mControlGestureView.checkSonosParticipation() && !(SonosManager.getInstance().isSonosVolumeControlRole()));
					if(isSonosGroupLeader && ZoneInfoViewModel.isVolumeCommandId(commandId)){
						// 1st step :  check if MUTE  then if check if group mute successful, retrun else for mute individually
						if(commandId.equals("Mute")) {
							SonosManager.SonosCommandStatus cmdStatus = mControlGestureView.fireGroupMute(true);
							if((cmdStatus != null) && cmdStatus.isSuccess()){
								return;
							}
						}
						//  For vol up / down   check if group control successful, retrun else for vol up/down individually
						SonosManager.SonosCommandStatus cmdStatus = mControlGestureView.fireGroupVolume(commandId);
						if((cmdStatus != null) && cmdStatus.isSuccess()){
							return;
						}
						mCurrentCommand.setDeviceID(SonosManager.getInstance().getCoordInActivityGroup());
					}
					// A press followed at once by a release makes this a one-shot command.
					mHub.fireCommand(mCurrentCommand, ICommand.CommandState.Press);
					((Session)mContext.getApplicationContext()).hapticFeedback();
					mHub.fireReleaseCommand(mCurrentCommand);
				}else{
					// A hold cancels both runners, presses without releasing and hands the command
					// to ActionHoldButton. The indicator timer is cancelled so the icon stays
					// until stopHoldAction clears it.
					mHandler.removeCallbacks(mGestureScrollRunner);
    		        mHandler.removeCallbacks(mGestureMultiRunner);   			
                    
	                mHub.fireCommand(mCurrentCommand, ICommand.CommandState.Press);
	                ActionHoldButton button = ActionHoldButton.getInstance(GestureRelativeView.this, mCurrentCommand, mHub);
	                button.start();
	                
	                mRemoveCmdIconTextTimer.cancel();
				}
			}
		} else {
			mGestCmdTxt.setText(mContext.getResources().getString(R.string.GESTURE_Undefined));
			mGestCmdIcon.setVisibility(View.GONE);
			mGestCmdTxt.setVisibility(View.VISIBLE);
			mRemoveCmdIconTextTimer.start();
		}
		mGestureCommand = null;

	}
	// Checks whether a hold gesture carries the same command as its plain counterpart
	private boolean compareGestureCommands(GestureCommand gestureCmd) {
		boolean retVal = false;
		if (gestureCmd != null && (gestureCmd.getCommand() != null)) {
			int pos = gestureCmd.getPosition();
            String commandId = gestureCmd.getCommand().getID();
            // Each hold position is checked against its plain counterpart: 10 with 3, 9 with 2, 7
            // with 0, 8 with 1, 21 with 14, 20 with 13, 18 with 11, and 19 with 12. Command ids
            // are matched ignoring case; any other position, or a missing command, gives false.
            if (pos == 10) {
                retVal = (mActivityGestureCommands.get(3).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(3).getCommand().getID()));
            } else if (pos == 9) {
            	retVal = (mActivityGestureCommands.get(2).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(2).getCommand().getID()));
            } else if (pos == 7) {
            	retVal = (mActivityGestureCommands.get(0).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(0).getCommand().getID()));
            } else if (pos == 8) {
            	retVal = (mActivityGestureCommands.get(1).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(1).getCommand().getID()));
            } else if (pos == 21) {
            	retVal = (mActivityGestureCommands.get(14).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(14).getCommand().getID()));
            } else if (pos == 20) {
            	retVal = (mActivityGestureCommands.get(13).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(13).getCommand().getID()));
            } else if (pos == 18) {
            	retVal = (mActivityGestureCommands.get(11).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(11).getCommand().getID()));
            } else if (pos == 19) {
            	retVal = (mActivityGestureCommands.get(12).getCommand() != null && commandId.equalsIgnoreCase(mActivityGestureCommands.get(12).getCommand().getID()));
            } 
		}
		return retVal;
	}

	/**
	 * Gives the last bytes hex digits of value in two's complement: shorter strings are
	 * left-padded with zeros and longer ones are cut to their last digits. Examples: 5 with 3
	 * gives 005; -3 with 2 gives fd, since Integer.toHexString(-3) is fffffffd; 4096 with 3 wraps
	 * to 000.
	 */
	private String trimHexValue(int value, int bytes) {
		
		String constructedString = "";
		String valueHexString = String.format("%s", Integer.toHexString(value)); 
		if(valueHexString.length() < bytes) {
			constructedString = String.format("%" + bytes + "s", Integer.toHexString(value)).replace(' ', '0'); 
		} else {
			constructedString = valueHexString.substring(valueHexString.length() - bytes) ;
		}
		return constructedString;
	}
	
	/**
	 * Hides the command indicator two seconds after start; onTick does nothing.
	 */
	private CountDownTimer mRemoveCmdIconTextTimer = new CountDownTimer(2000, 500){

		@Override
		public void onFinish() {
			clearGestureIndicator();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	};
	
	/**
	 * Removes the icon background and the text and hides both views.
	 */
	public void clearGestureIndicator() {
		mGestCmdIcon.setBackgroundResource(0);
		mGestCmdTxt.setText("");
		mGestCmdTxt.setVisibility(View.GONE);
		mGestCmdIcon.setVisibility(View.GONE);
	}

	/**
	 * Shows an icon when DrawableConstants has one for the lower-cased command id. Otherwise it
	 * shows a text label: the command's display label, then the current activity's display label
	 * for that id, then the command's plain label.
	 */
	public void drawExecutedCommandAck(Command cmd) {
			
		if (cmd == null) {
			mGestCmdTxt.setText(mContext.getResources().getString(R.string.GESTURE_Undefined));
			mGestCmdIcon.setVisibility(View.GONE);
			mGestCmdTxt.setVisibility(View.VISIBLE);
			mRemoveCmdIconTextTimer.start();
			return;
		}
		if (DrawableConstants.hasDumpDrawable(cmd.getID().toLowerCase())) {
			mGestCmdIcon.setVisibility(View.VISIBLE);
			mGestCmdTxt.setVisibility(View.GONE);
			int resId = DrawableConstants.getDumpResourceId(cmd.getID().toLowerCase());
			mGestCmdIcon.setBackgroundResource(resId);
		} else {
			mGestCmdIcon.setVisibility(View.GONE);
			mGestCmdTxt.setVisibility(View.VISIBLE);
			String label = cmd.getDisplayLabel();
			if (label == null) {
				ICommand command = mHub.getCurrentActivity().getCommandFromId(cmd.getID());
				if(command != null) {
					label = command.getDisplayLabel();
				}
				if (label == null) {
					label = cmd.getLabel();
				}
			}
			mGestCmdTxt.setText(label);
		}
	}
	
	/**
	 * Replaces the index-addressed list; later lookups use the new one at once.
	 */
	public void setGestureCommands(ArrayList<GestureCommand> gestureCommands) {
		mActivityGestureCommands = gestureCommands;
	}
	
	/**
	 * Only when mCheckForWiiCursorAvialability is set, sends an absolute cursor move to 200, 180.
	 */
	public void resetCursor() {
		if(mCheckForWiiCursorAvialability)
			mHub.moveCursor(ABSOLUTE_CURSOR_CMD, 200, 180, mDeviceId);
	}
	
	/**
	 * Deltas are negated before encoding, so a downward finger move of 20 pixels (step 5) is sent
	 * as fb. Sending also disables the two-finger tap for this touch.
	 */
	private void sendScrollCommand(int transX, int transY) {
		
		String horizontalDelta = trimHexValue((-transX), SCROLL_VALUE);
		String verticalDelta = trimHexValue((-transY), SCROLL_VALUE);
		
		if(horizontalDelta != null && verticalDelta != null) {
			mEnableDoubleTap = false;
			String packet = "02" + "00" + horizontalDelta + verticalDelta;	// mouse scroll
			mHub.moveCursor(packet, "00000000", 1);
		}
	}
	
	/**
	 * Stops and releases the held command unless the current gesture is an action-type 1 sequence,
	 * which has no release.
	 */
	public void stopHoldAction() {
		
		if(mGestureCommand == null || mGestureCommand.getActionType() != 1) {
			if(mCurrentCommand != null) {
				ActionHoldButton button = ActionHoldButton.getInstance(GestureRelativeView.this, mCurrentCommand, mHub);
                button.stop();
                mHub.fireReleaseCommand(mCurrentCommand);
			}
		} 
		mIsScrollGesture = false;
		clearGestureIndicator();
	}

	/**
	 * Set once in the constructor; used for resources, analytics and the Activity cast.
	 */
	private Context mContext;

	/**
	 * Started when a second finger lands and on the first two-finger move. When it finishes with
	 * the touch still down, it re-arms mGestureMultiRunner 200 ms later, so a two-finger hold
	 * begins about 1.2 s after the timer starts.
	 */
	public class HoldTimer extends CountDownTimer {
		
		public HoldTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (mIsTouchDown) {
				mHandler.removeCallbacks(mGestureScrollRunner);
				mHandler.removeCallbacks(mGestureMultiRunner);
				mHandler.postDelayed(mGestureMultiRunner,200);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {			
		}		
	}

}
