/*
 * Turns touches on a control surface into hub commands chosen from an indexed list of gesture
 * commands, and shows the chosen command's icon or label for two seconds. onTouchEvent sorts each
 * touch into one-finger or two-finger handling, passes it to the GestureDetector listener, and
 * keeps start and stop points in shared fields. On lift, a swipe or two-finger tap is matched by
 * the direction finders, and fireCommand sends it to the hub. A drag that stays held becomes a
 * hold: a posted runner presses the held variant, and stopHoldAction releases it. initGestureView
 * must run before any touch arrives.
 */
package com.garnelix.harmonyhub.tablet.widget;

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
import com.garnelix.harmonyhub.common.DrawableConstants;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.ActionHoldButton;
import com.garnelix.harmonyhub.data.GestureCommand;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.MetaData;
import com.garnelix.harmonyhub.ui.tablet.fragment.ITabletRequestListener;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;

import java.util.ArrayList;

/**
 * State lives in fields shared by onTouchEvent, the detector callbacks, the posted runners and the
 * timers, so a flag set in one of them changes how the others resolve the same touch.
 */
public class TabletGestureRelativeView extends RelativeLayout {

    /* GESTURE VARIABLES */
    public class Point {
        float firstX, firstY;
        float secondX, secondY;
    }

    /**
     * Milliseconds from the first two-finger move, or from the second finger landing, until
     * HoldTimer schedules the two-finger hold check.
     */
    private static final int HOLD_DURATION = 1000;

    /**
     * A swipe must move more than this along its main axis; a move of exactly 50 px still returns
     * null because the checks use <=.
     */
    private static final int MINIMUM_DISTANCE = 50;
    /**
     * True from a one-finger ACTION_DOWN until lift or cancel; it gates the trail drawing and
     * HoldTimer, and onTouchEvent returns it.
     */
    private boolean mIsTouchDown = false;

    private Point mTouchPoint = new Point();
    private ImageView mGestCmdIcon;
    private TextView mGestCmdTxt;

    Bitmap mGlowIcon = null;
    /**
     * Offsets subtracted from the touch point before the trail bitmap is drawn; initGestureView
     * reads them from integer resources.
     */
    private int gestTrailX;
    private int gestTrailY;

    private GestureDetector mGestureDetector;

    /**
     * Last command sent by fireCommand; it outlives mGestureCommand so stopHoldAction can stop and
     * release the same command.
     */
    private Command mCurrentCommand = null;
    /**
     * Raw screen coordinates of the current one-finger scroll, written by onScroll and read by the
     * scroll runner and by the lift handler.
     */
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    /**
     * Command matched for the current gesture; fireCommand reads it and sets it back to null on
     * its normal path.
     */
    private GestureCommand mGestureCommand;
    // Hold action
    private Handler mHandler;

    /**
     * Read by fixed slot, so it needs at least 22 entries: 0-3 swipe up, down, right, left; 4 tap;
     * 5 double tap; 6 long press; 7-10 held up, down, right, left; 11-14 two-finger up, down,
     * right, left; 15 two-finger tap; 16 two-finger double tap; 17 two-finger held tap; 18-21
     * two-finger held up, down, right, left.
     */
    private ArrayList<GestureCommand> mActivityGestureCommands;

    private IHub mHub;
    /**
     * Set by the runners once a held drag has fired; it makes the direction finders return held
     * slots, and it makes the lift handler call stopHoldAction instead of resolving a swipe.
     */
    private boolean mIsHoldAction = false;
    private boolean mIsScrollGesture;

    // Double finger touch
    private int startX0 = 0;
    private int startY0 = 0;
    private int startX1 = 0;
    private int startY1 = 0;
    private int stopX0 = 0;
    private int stopY0 = 0;
    private int stopX1 = 0;
    private int stopY1 = 0;

    /**
     * False until the first two-finger move records the start points and starts HoldTimer; a
     * one-finger ACTION_DOWN resets it.
     */
    private boolean firstEntry = false;
    private Activity mControlActivity = null;
    private boolean mIsDoubleFingerTouch = false;
    private boolean mIsSingleTouch = false;
    /**
     * Set when three or more pointers are down; both direction finders then return null.
     */
    private boolean mIsMultiFingerTouch = false;
    private boolean mIsCursorAvailable = false;

    /**
     * Two-finger tap counting: the first tap starts a TapTimer, and a second tap before the timer
     * finishes marks a double tap.
     */
    boolean mFirstTap = false;
    boolean mSecondTap = false;
    CountDownTimer mSingleTapTimer = null;

    CountDownTimer mOnHoldTimer = null;
    /**
     * Cleared once a scroll command is sent, so a two-finger scroll that ends in place is not
     * counted as a tap; each lift sets it back to true.
     */
    private boolean mEnableDoubleTap = true;
    /**
     * Posts mRelease 150 ms after the press sent for a tap in mCheckForWiiCursorAvialability mode.
     */
    private final Handler mdelay = new Handler();
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean mCheckForWiiCursorAvialability;
    private String mDeviceId;
    private static final String RELATIVE_CURSOR_CMD="22";
    private static final String ABSOLUTE_CURSOR_CMD="21";
    /**
     * CURSOR_VALUE and SCROLL_VALUE are the number of hex digits per axis passed to trimHexValue;
     * SCROLL_SENSITIVITY divides two-finger deltas, and SCROLL_DELTA is the dead zone in pixels.
     */
    private static int CURSOR_VALUE=3;
    private static int SCROLL_VALUE=2;
    private static int SCROLL_SENSITIVITY = 4;
    private static int SCROLL_DELTA = 5;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Resets the per-gesture flags at the start of each touch, so state from the previous
        // gesture cannot pick a held slot or the two-finger path.
        public boolean onDown(MotionEvent e) {
            mIsScrollGesture = false;
            mIsDoubleFingerTouch = false;
            mIsMultiFingerTouch = false;
            mIsHoldAction = false;
            return true;
        }

        // The detector calls this only after the double-tap window has passed. Plain mode fires
        // slot 4, mCheckForWiiCursorAvialability mode sends a press followed by a delayed release,
        // and cursor mode sends a cursor command.
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mIsSingleTouch) {
                Logger.info("CustomGestureListener", "onSingleTapConfirmed", "SingleTAP");
                mGestureCommand = mActivityGestureCommands.get(4);
                if (!mCheckForWiiCursorAvialability && !mIsCursorAvailable) {
                    fireCommand();
                }else if(mCheckForWiiCursorAvialability){
                    System.out.println("  .... StartPress .... ");
                    // The indicator is drawn here because this branch does not go through
                    // fireCommand; mRelease follows after 150 ms, and the timer clears the
                    // indicator after two seconds.
                    mHub.moveCursor("200b01",0,0,mDeviceId);
                    drawExecutedCommandAck(mActivityGestureCommands.get(4).getCommand());
                    mdelay.postDelayed(mRelease,150);
                    ((Session) mContext.getApplicationContext()).hapticFeedback();
                    mRemoveCmdIconTextTimer.start();

                }else if (mIsCursorAvailable ) {
                    mHub.moveCursor("02010000", "00000000", 0);
                }
            }
            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {
           if(mIsSingleTouch) {
                Logger.info("CustomGestureListener", "onDoubleTap", "SingleFinger DoubleTap");
                if (mIsCursorAvailable) {

                    mHub.moveCursor("02010000", "00000000", 0);
                    try {
                        // In cursor mode the same cursor command is sent twice, 250 ms apart;
                        // outside cursor mode slot 5 is fired.
                        Thread.sleep(250);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    mHub.moveCursor("02010000", "00000000", 0);

                } else {
                    mGestureCommand = mActivityGestureCommands.get(5);
                    fireCommand();
                }
           }
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        // A long press fires slot 6 only while a single finger is down.
        public void onLongPress(MotionEvent e) {
            if(mIsSingleTouch) {
                mGestureCommand = mActivityGestureCommands.get(6);
                fireCommand();
            }
        }

        // Removes any pending hold runner so a fast swipe cannot also fire as a hold. The
        // direction is always matched, but it is fired only outside both cursor modes and when no
        // hold is active.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if(mIsSingleTouch) {
                mHandler.removeCallbacks(mGestureScrollRunner);
                mHandler.removeCallbacks(mGestureMultiRunner);
                mIsScrollGesture = false;
                mGestureCommand = findSwipeDirection(e1, e2);
                Logger.info(getClass().getSimpleName(), "onFling", "####### currentAction : " + mGestureCommand);
                if (!mCheckForWiiCursorAvialability && !mIsHoldAction && !mIsCursorAvailable) {
                    fireCommand();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // Each scroll event records the endpoints and posts the scroll runner again 200 ms ahead,
        // so the runner only runs after the finger has stayed still for 200 ms; a lift removes it
        // first.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if(mIsSingleTouch) {
                mIsScrollGesture = true;
                mStartX = (int) e1.getRawX();
                mStartY = (int) e1.getRawY();
                mStopX = (int) e2.getRawX();
                mStopY = (int) e2.getRawY();
                if (mIsHoldAction)
                    return true;
                mHandler.removeCallbacks(mGestureScrollRunner);
                mHandler.removeCallbacks(mGestureMultiRunner);
                if (mIsSingleTouch) {
                    mHandler.postDelayed(mGestureScrollRunner, 200);
                }
            }
            return true;
        }
    };


    /**
     * Null gesture shows the unrecognized text, and a gesture without a command shows the
     * undefined text. Action type 1 fires a sequence. Other commands get press and release, or
     * while holding only a press plus the ActionHoldButton for that command.
     */
    private void fireCommand() {

        if (mGestureCommand == null) {
            mGestCmdTxt.setText(mContext.getResources().getString(R.string.GESTURE_Unrecognized));
            mGestCmdIcon.setVisibility(View.GONE);
            mGestCmdTxt.setVisibility(View.VISIBLE);
            mRemoveCmdIconTextTimer.start();
            return;
        }

        mCurrentCommand = mGestureCommand.getCommand();
        SonosManager sonosManager = SonosManager.getInstance();

        //fire the command
        if (mCurrentCommand != null) {
            Logger.info(getClass().getSimpleName(), "fireCommand", "mCurrentAction : " + mGestureCommand);
            mRemoveCmdIconTextTimer.start();
            drawExecutedCommandAck(mCurrentCommand);
            if(mGestureCommand.getActionType()==1) {
                mHub.fireSequence(mCurrentCommand.getAction());
                ((Session) mContext.getApplicationContext()).hapticFeedback();
            } else {
                if (!mIsHoldAction) {
                    // Volume commands go to the speaker group first when the activity implements
                    // ITabletRequestListener, reports speaker participation, and the group manager
                    // is not in the volume control role. A successful status returns at once;
                    // otherwise the code falls through to the hub press and release.
                    if (mControlActivity instanceof ITabletRequestListener &&
                            ((ITabletRequestListener) mControlActivity).checkSpeakerParticipation() &&
                            !sonosManager.isSonosVolumeControlRole() && ZoneInfoViewModel.isVolumeCommandId(mCurrentCommand.getID())) {
                        // Mute toggles the group mute from the device's current metadata state;
                        // when there is no metadata or the call fails, it goes on to
                        // doGroupVolume.
                        if (mCurrentCommand.getID().equals("Mute")) {
                            MetaData metaData = sonosManager.getMetaDataHandler().getMetaData(mDeviceId);
                            if (metaData != null) {
                                SonosManager.SonosCommandStatus commandStatus = sonosManager.fireSonosGroupMute(!metaData.isMuteState(), isDeviceMode);
                                if (commandStatus != null && commandStatus.isSuccess()) {
                                    return;
                                }
                            }
                        }
                        SonosManager.SonosCommandStatus commandStatus = SonosManager.getInstance().doGroupVolume(mDeviceId, mCurrentCommand.getID(), isDeviceMode);
                        if (commandStatus != null && commandStatus.isSuccess()) {
                            return;
                        }
                    }
                    mHub.fireCommand(mCurrentCommand, ICommand.CommandState.Press);
                    ((Session) mContext.getApplicationContext()).hapticFeedback();
                    mHub.fireReleaseCommand(mCurrentCommand);
                } else {
                    // During a hold the release is left to stopHoldAction; the indicator timer is
                    // cancelled so the icon stays until that call clears it.
                    mHandler.removeCallbacks(mGestureScrollRunner);
                    mHandler.removeCallbacks(mGestureMultiRunner);
                    mHub.fireCommand(mCurrentCommand, ICommand.CommandState.Press);
                    ActionHoldButton actionHoldButton;
                    actionHoldButton = ActionHoldButton.getInstance(this, mCurrentCommand, mHub);
                    actionHoldButton.start();
                    mRemoveCmdIconTextTimer.cancel();
                }
            }
        } else {
            mGestCmdTxt.setText(mContext.getResources().getString(R.string.GESTURE_Undefined));
            mGestCmdIcon.setVisibility(View.GONE);
            mGestCmdTxt.setVisibility(View.VISIBLE);
            mRemoveCmdIconTextTimer.start();
        }
        // Leaves the next gesture starting with no command; stopHoldAction works from
        // mCurrentCommand instead.
        mGestureCommand = null;
    }

    /**
     * Uses raw screen coordinates, the same space onScroll stores in mStartX and the related
     * fields.
     */
    private GestureCommand findSwipeDirection(MotionEvent e1, MotionEvent e2) {
        int startX = (int) e1.getRawX();
        int startY = (int) e1.getRawY();
        int stopX = (int) e2.getRawX();
        int stopY = (int) e2.getRawY();

        return findSwipeDirection(startX, startY, stopX, stopY);
    }

    /**
     * Slope 0 or 1 means horizontal; everything else, including a purely vertical line, means
     * vertical. Example: (100,100) to (300,140) gives ceil(40/200)=1, rightward, 200 > 50, so slot
     * 2, or slot 9 while holding. Screen y grows downward, so stopY > startY is a downward swipe
     * (slot 1 or 8).
     */
    private GestureCommand findSwipeDirection(int startX, int startY,
                                              int stopX, int stopY) {

        int slope = getSlope(startX, startY, stopX, stopY);
        if (mIsMultiFingerTouch) {
            return null;
        }
        // Horizontal swipe
        if (slope >= 0 && slope <= 1) {
            if (stopX > startX) {
                if (stopX - startX <= MINIMUM_DISTANCE)
                    return null;
                if (mIsHoldAction)
                    return mActivityGestureCommands.get(9);
                else
                    return mActivityGestureCommands.get(2);
            } else {
                if (startX - stopX <= MINIMUM_DISTANCE)
                    return null;
                if (mIsHoldAction)
                    return mActivityGestureCommands.get(10);
                else
                    return mActivityGestureCommands.get(3);
            }
        } else {
            if (stopY > startY) {
                if (stopY - startY <= MINIMUM_DISTANCE)
                    return null;
                if (!mIsHoldAction)
                    return mActivityGestureCommands.get(1);
                else
                    return mActivityGestureCommands.get(8);
            } else {
                if (startY - stopY <= MINIMUM_DISTANCE)
                    return null;
                if (mIsHoldAction)
                    return mActivityGestureCommands.get(7);
                else
                    return mActivityGestureCommands.get(0);
            }
        }

    }

    /**
     * The direction comes from the first finger only, but both fingers must pass MINIMUM_DISTANCE
     * along it; if either falls short, the gesture is checked as a two-finger tap on that axis
     * instead.
     */
    private GestureCommand findTwoFingSwipeDirection(int startX0, int startY0,
                                                     int stopX0, int stopY0, int startX1, int startY1, int stopX1,
                                                     int stopY1) {
        int slope = getSlope(startX0, startY0, stopX0, stopY0);
        if (mIsMultiFingerTouch) {
            return null;
        }
        // Horizontal swipe
        if (slope >= 0 && slope <= 1) {
            if (stopX0 > startX0) {
                if (stopX0 - startX0 <= MINIMUM_DISTANCE  || stopX1 - startX1 <= MINIMUM_DISTANCE) {
                    return checkSingleTap(startX0,stopX0,startX1,stopX1) ;//If finger doesn't move 50px then we will get null double fing movement result, so check for two-finger single tap.
                }

                if (mIsHoldAction)
                    return mActivityGestureCommands.get(20);
                else
                    return mActivityGestureCommands.get(13);
            } else {
                if (startX0 - stopX0 <= MINIMUM_DISTANCE || startX1 - stopX1 <= MINIMUM_DISTANCE)
                    return checkSingleTap(startX0,stopX0,startX1,stopX1);

                if (mIsHoldAction)
                    return mActivityGestureCommands.get(21);
                else
                    return mActivityGestureCommands.get(14);
            }
        } else {
            if (stopY0 > startY0) {
                if (stopY0 - startY0 <= MINIMUM_DISTANCE
                        || stopY1 - startY1 <= MINIMUM_DISTANCE)
                    return checkSingleTap(startY0,stopY0,startY1,stopY1);

                if (mIsHoldAction)
                    return mActivityGestureCommands.get(19);
                else
                    return mActivityGestureCommands.get(12);
            } else {
                if (startY0 - stopY0 <= MINIMUM_DISTANCE
                        || startY1 - stopY1 <= MINIMUM_DISTANCE)
                    return checkSingleTap(startY0,stopY0,startY1,stopY1);

                if (mIsHoldAction)
                    return mActivityGestureCommands.get(18);
                else
                    return mActivityGestureCommands.get(11);
            }
        }

    }

    /**
     * Both fingers must stay within 50 px along the one axis given. Example: start0 100, stop0
     * 130, start1 400, stop1 380 gives moves of 30 and -20, so slot 15, or slot 17 while holding.
     * If finger 0 moved 200 px, the result is null.
     */
    private GestureCommand checkSingleTap(int start0, int stop0, int start1, int stop1)
    {
        int MAX_THRESH_SINGLE_TAP = 50;
        if(stop0-start0<MAX_THRESH_SINGLE_TAP && stop1-start1<MAX_THRESH_SINGLE_TAP
                && start0-stop0<MAX_THRESH_SINGLE_TAP && start1-stop1<MAX_THRESH_SINGLE_TAP) {
            if (mIsHoldAction)
                return mActivityGestureCommands.get(17);
            else
                return mActivityGestureCommands.get(15);
        }
        return null;
    }

    /**
     * Started on the first two-finger tap with a 1000 ms life; its onFinish decides between a
     * single and a double tap, based on whether a second tap arrived meanwhile.
     */
    public class TapTimer extends CountDownTimer {

        public TapTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (mIsCursorAvailable) {
                // In cursor mode a two-finger tap sends a cursor command once, or twice 250 ms
                // apart for a double tap; otherwise slot 16 or slot 15 is fired.
                boolean isDoubleTap = mSecondTap;
                mHub.moveCursor("02020000", "00000000", 0);
                if (isDoubleTap) {
                    try {
                        Thread.sleep(250);
                    } catch(InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    mHub.moveCursor("02020000", "00000000", 0);
                }
            } else {
                mGestureCommand = mSecondTap ? mActivityGestureCommands.get(16) : mActivityGestureCommands.get(15);
                fireCommand();
            }
            mSingleTapTimer.cancel();
            // Resets the tap count so the next two-finger tap starts a new TapTimer.
            mFirstTap = mSecondTap = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * When it finishes while a touch is still down, it schedules the two-finger hold check 200 ms
     * later and drops any pending one-finger scroll runner.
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
                mHandler.postDelayed(mGestureMultiRunner, 200);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * Fires a held one-finger swipe. The held slot is used only when compareGestureCommands says
     * it maps to the same command as the plain slot; otherwise the flag is cleared so fireCommand
     * sends a press and release. The flag is set again afterward so the lift goes to
     * stopHoldAction and the runner does nothing more during this touch.
     */
    private Runnable mGestureScrollRunner = new Runnable() {
        @Override
        public void run() {
            if (!mIsHoldAction && !mIsCursorAvailable) {
                mIsHoldAction = true;
                mGestureCommand = findSwipeDirection(mStartX, mStartY, mStopX,
                        mStopY);
                if (!compareGestureCommands(mGestureCommand)) {
                    mIsHoldAction = false;
                }
                fireCommand();
                mIsHoldAction = true;
            }
        }
    };

    /**
     * Same as the scroll runner, but for two fingers. A null result or the held-tap slot 17 also
     * clears the flag before firing, so those are sent as a single press and release.
     */
    private Runnable mGestureMultiRunner = new Runnable() {
        @Override
        public void run() {
            if (!mIsSingleTouch && !mIsHoldAction && !mIsCursorAvailable) {
                mIsHoldAction = true;
                mGestureCommand = findTwoFingSwipeDirection(startX0, startY0,
                        stopX0, stopY0, startX1, startY1, stopX1, stopY1);
                if (mGestureCommand == null || mGestureCommand.getGestureName().equalsIgnoreCase(
                        mActivityGestureCommands.get(17).getGestureName()))
                    mIsHoldAction = false;
                if (!compareGestureCommands(mGestureCommand)) {
                    mIsHoldAction = false;
                }
                fireCommand();
                mIsHoldAction = true;
            }
        }
    };

    /**
     * Pairs each held slot with its plain slot (10↔3, 9↔2, 7↔0, 8↔1, 21↔14, 20↔13, 18↔11, 19↔12)
     * by the command's getPosition value. It returns true only when both have commands and the IDs
     * match ignoring case; any other position returns false.
     */
    private boolean compareGestureCommands(GestureCommand gestureCommand) {
        if (gestureCommand == null || gestureCommand.getCommand() == null)
            return false;
        int positon = gestureCommand.getPosition();
        String id = gestureCommand.getCommand().getID();
        if (positon == 10) {
            if (mActivityGestureCommands.get(3).getCommand() != null)
                return id
                        .equalsIgnoreCase(mActivityGestureCommands.get(3).getCommand().getID());
        } else if (positon == 9) {
            if (mActivityGestureCommands.get(2).getCommand() != null)
                return id
                        .equalsIgnoreCase(mActivityGestureCommands.get(2).getCommand().getID());
        } else if (positon == 7) {
            if (mActivityGestureCommands.get(0).getCommand() != null)
                return id
                        .equalsIgnoreCase(mActivityGestureCommands.get(0).getCommand().getID());
        } else if (positon == 8) {
            if (mActivityGestureCommands.get(1).getCommand() != null)
                return id
                        .equalsIgnoreCase(mActivityGestureCommands.get(1).getCommand().getID());
        } else if (positon == 21) {
            if (mActivityGestureCommands.get(14).getCommand() != null)
                return id.equalsIgnoreCase(mActivityGestureCommands.get(14)
                        .getCommand().getID());
        } else if (positon == 20) {
            if (mActivityGestureCommands.get(13).getCommand() != null)
                return id.equalsIgnoreCase(mActivityGestureCommands.get(13)
                        .getCommand().getID());
        } else if (positon == 18) {
            if (mActivityGestureCommands.get(11).getCommand() != null)
                return id.equalsIgnoreCase(mActivityGestureCommands.get(11)
                        .getCommand().getID());
        } else if (positon == 19) {
            if (mActivityGestureCommands.get(12).getCommand() != null)
                return id.equalsIgnoreCase(mActivityGestureCommands.get(12)
                        .getCommand().getID());
        }

        return false;
    }

    private Context mContext;

    public TabletGestureRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout does not call onDraw by default, so this is needed for the trail bitmap
        // to appear.
        setWillNotDraw(false);
        mContext = context;
        mGlowIcon = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.gesture_trail);

    }

    private int getSlope(int x1, int y1, int x2, int y2) {
        // Equal x values return 2, which counts as vertical and avoids a division by zero.
        int slope = 2;
        if (x1 == x2)
            return slope;
        // The ratio is rounded up, so only a drag whose vertical change is at most its horizontal
        // change yields 0 or 1 and counts as horizontal.
        // Example: dx=100, dy=100 gives 1 (horizontal); dy=150 gives 2 (vertical).
        slope = (int) Math.ceil(Math.abs((float) (y2 - y1) / (x2 - x1)));
        return slope;
    }

    /**
     * Removes both the icon background and the text, and hides both views.
     */
    public void clearGestureIndicator() {
        mGestCmdIcon.setBackgroundResource(0);
        mGestCmdTxt.setText("");
        mGestCmdTxt.setVisibility(View.GONE);
        mGestCmdIcon.setVisibility(View.GONE);
    }

    /**
     * Must run before the first touch, since onTouchEvent uses the detector, the handler and the
     * hub set here. Width comes from the argument and height from the activity's display metrics;
     * the detector is created only once, while a new Handler replaces the old one on every call.
     */
    public void initGestureView(Activity controlActivity, IHub hub, ImageView imageView,
                                TextView textView, ArrayList<GestureCommand> commands,
                                boolean isWiiAvailable, String mDeviceId, int screenWidth, boolean isCursorAvailable,boolean isDeviceMode) {
        this.mHub = hub;
        mGestCmdIcon = imageView;
        mGestCmdTxt = textView;
        mActivityGestureCommands = commands;
        mControlActivity = controlActivity;
        DisplayMetrics metrics = new DisplayMetrics();
        mControlActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = screenWidth;
        this.screenHeight = metrics.heightPixels;
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, mGestureListener);
        }
        mGestureDetector.setIsLongpressEnabled(true);
        mHandler = new Handler();
        gestTrailX = getContext().getResources().getInteger(R.integer.GESTURE_TrailX);
        gestTrailY = getContext().getResources().getInteger(R.integer.GESTURE_TrailY);
        this.mCheckForWiiCursorAvialability = isWiiAvailable;
        this.mIsCursorAvailable = isCursorAvailable;

        this.mDeviceId = mDeviceId;
        this.isDeviceMode = isDeviceMode;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The trail appears only while a touch is down; the second finger's bitmap also needs
        // two-finger mode and a nonzero secondX.
        if (mIsTouchDown) {
            canvas.drawBitmap(mGlowIcon, mTouchPoint.firstX - gestTrailX,
                    mTouchPoint.firstY - gestTrailY, null);
            if(mIsDoubleFingerTouch){
                if(mTouchPoint.secondX !=0)
                	canvas.drawBitmap(mGlowIcon, mTouchPoint.secondX - gestTrailX,
                        mTouchPoint.secondY - gestTrailY, null);
            }
        }
    }

    int noOfMoves = 0;
    private boolean isDeviceMode = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pointer count is checked on every event; once a second finger appears,
        // mIsSingleTouch stays false until the next one-finger ACTION_DOWN, so the final lift
        // still takes the two-finger path.
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            mIsDoubleFingerTouch = true;
            mIsSingleTouch = false;
            if (pointerCount > 2) {
                mIsMultiFingerTouch = true;
            }
        } else {
            mIsDoubleFingerTouch = false;
        }
        // The detector sees each event before the switch below, so onFling on ACTION_UP has
        // already cleared mIsScrollGesture when the lift handler runs, and a flung swipe is not
        // fired a second time.
        mGestureDetector.onTouchEvent(event);

        // A parent that takes the touch over sends a cancel instead of a lift. The touch ends there
        // without resolving a gesture, and a running hold is stopped and released.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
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

        if (!mIsDoubleFingerTouch) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.info(getClass().getSimpleName(), "ACTION_DOWN", " Inside Single Finger ACTION_DOWN");

                    // Starts a one-finger gesture with all hold and scroll state cleared.
                    mIsSingleTouch = true;
                    mIsHoldAction = false;
                    mIsScrollGesture = false;

                    firstEntry = false;
                    mIsTouchDown = true;

                    mTouchPoint.firstX = event.getX();
                    mTouchPoint.firstY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchPoint.firstX = event.getX();
                    mTouchPoint.firstY = event.getY();
                    // Relative cursor mode scales screen deltas to a 360x480 target. Example: on a
                    // 1080px-wide screen, a 30px move sends 30*360/1080 = 10. No move is sent when
                    // neither axis changed.
                    if(mCheckForWiiCursorAvialability && ((lastX!=mTouchPoint.firstX) || (lastY!=mTouchPoint.firstY)) && !mIsCursorAvailable) {
                        float x = (float) 360 / (float) screenWidth;
                        float y = (float) 480 / (float) screenHeight;
                        float dy = mTouchPoint.firstY - lastY;
                        float dx = mTouchPoint.firstX - lastX;
                        mHub.moveCursor(RELATIVE_CURSOR_CMD, (int) (dx * x), (int) (dy * y), mDeviceId);
                    }else if (mIsCursorAvailable && ((lastX!=mTouchPoint.firstX) || (lastY!=mTouchPoint.firstY))) {
                        int dy = (int)(mTouchPoint.firstY - lastY);
                        int dx = (int)(mTouchPoint.firstX - lastX);
                        String sX;
                        String sY;
                        if(mHub.getConfigManager().getHEDeviceFromId(mDeviceId).hasCapability("capability_mac_os") == true){
                            sX=trimHexValue(2*dx,CURSOR_VALUE);
                            sY = trimHexValue(2*dy,CURSOR_VALUE);
                        }
                        else{
                            sX= trimHexValue(dx, CURSOR_VALUE);
                            sY = trimHexValue(dy,CURSOR_VALUE);
                        }
                        if(sX!=null && sY!=null) {
                            String command = "00" + sX + sY;
                            mHub.moveCursor("02000000", command, 1);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.info(getClass().getSimpleName(), "ACTION_UP", " Inside Single Finger ACTION_UP");

                    mIsTouchDown = false;
                    mHandler.removeCallbacks(mGestureScrollRunner);
                    mHandler.removeCallbacks(mGestureMultiRunner);
                    invalidate();
                    // A one-finger lift either stops a running hold or resolves a pending swipe
                    // from the onScroll endpoints; in mCheckForWiiCursorAvialability mode a lift
                    // without scroll sends moveCursor with a null command.
                    if (mIsSingleTouch) {
                        if (mIsHoldAction) {
                            mIsHoldAction = false;
                            stopHoldAction();
                        } else if (mIsScrollGesture && !mIsHoldAction) {
                            mIsScrollGesture = false;
                            mGestureCommand = findSwipeDirection(mStartX, mStartY, mStopX, mStopY);
                            if (!mCheckForWiiCursorAvialability && !mIsCursorAvailable) {
                                fireCommand();
                            }
                        } else  if (mCheckForWiiCursorAvialability && !mIsCursorAvailable){
                            mHub.moveCursor(null,0,0,mDeviceId);
                        }
                    } else {
                        if (mIsHoldAction) {
                            mIsHoldAction = false;
                            mIsScrollGesture = false;
                            stopHoldAction();
                        } else {

                            mIsScrollGesture = false;
                            mGestureCommand = findTwoFingSwipeDirection(startX0, startY0,
                                    stopX0, stopY0,
                                    startX1, startY1, stopX1, stopY1);
                            if (mGestureCommand != null) {
                                // A two-finger tap is counted only while no scroll has been sent;
                                // TapTimer fires it later as a single or double tap. Other
                                // two-finger results fire at once, but only outside cursor mode.
                                if (mEnableDoubleTap && mGestureCommand.getGestureName()
                                        .equalsIgnoreCase(mActivityGestureCommands.get(15).getGestureName())) {
                                    if (!mFirstTap) {
                                        mFirstTap = true;
                                        mSingleTapTimer = new TapTimer(1000, 500);
                                        mSingleTapTimer.start();
                                    } else if (mFirstTap) {
                                        mSecondTap = true;
                                    }

                                } else if (!mIsCursorAvailable) {

                                    fireCommand();

                                }

                            }
                        }

                        // Zeroing the coordinates and secondX stops the next gesture from reusing
                        // old start points, and stops onDraw from drawing a second trail.
                        startX0 = startX1 = startY0 = startY1 = stopX0 = stopX1 = stopY0 = stopY1 = 0;
                        mTouchPoint.secondX = 0;
                        mTouchPoint.secondY = 0;
                    }
                    mGestureCommand = null;
                    mEnableDoubleTap = true;
                    return mIsTouchDown;
                default:
                    return mIsTouchDown;
            }
            // Only ACTION_DOWN and ACTION_MOVE reach here, because ACTION_UP and the default case
            // return early; the stored point becomes the base for the next move's delta.
            lastX =mTouchPoint.firstX;
            lastY =mTouchPoint.firstY;
            invalidate();

        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        mTouchPoint.firstX = event.getX(event.getPointerId(0));
                        mTouchPoint.firstY = event.getY(event.getPointerId(0));
                        mTouchPoint.secondX = event.getX(event.getPointerId(1));
                        mTouchPoint.secondY = event.getY(event.getPointerId(1));
                    } catch (Exception e) {

                    }
                    lastX =mTouchPoint.firstX;
                    lastY =mTouchPoint.firstY;
                    break;
                case MotionEvent.ACTION_MOVE:


                    // A two-finger move cancels the one-finger hold runner and commits the touch
                    // to the two-finger path.
                    mHandler.removeCallbacks(mGestureScrollRunner);
                    mIsSingleTouch = false;
                    try {
                        mTouchPoint.firstX = event.getX(event.getPointerId(0));
                        mTouchPoint.firstY = event.getY(event.getPointerId(0));
                        mTouchPoint.secondX = event.getX(event.getPointerId(1));
                        mTouchPoint.secondY = event.getY(event.getPointerId(1));
                    } catch (Exception e) {

                    }

                    mIsScrollGesture = true;
                    // The first two-finger move fixes the start points for direction matching and
                    // starts the hold countdown.
                    if (!firstEntry) {
                        startX0 = (int) mTouchPoint.firstX;
                        startY0 = (int) mTouchPoint.firstY;
                        startX1 = (int) mTouchPoint.secondX;
                        startY1 = (int) mTouchPoint.secondY;
                        Logger.info(getClass().getSimpleName(), "ACTION_MOVE", " startX0: " + startX0 + "startY0" + startY0 + "startX1" + startX1 + "startY1" + startY1);
                        firstEntry = true;
                        mOnHoldTimer = new HoldTimer(HOLD_DURATION, (long) (HOLD_DURATION * 0.8));
                        mOnHoldTimer.start();
                    }
                    stopX0 = (int) mTouchPoint.firstX;
                    stopY0 = (int) mTouchPoint.firstY;
                    stopX1 = (int) mTouchPoint.secondX;
                    stopY1 = (int) mTouchPoint.secondY;

                    // Deltas come from the first finger and are compared with a ±5 px dead zone.
                    // Example: dx=3, dy=12 sends a vertical scroll of 12/4=3; dx=20 sends a
                    // horizontal scroll of 5 and ignores dy; both within 5 sends nothing.
                    int dy = (int)(mTouchPoint.firstY -lastY) ;
                    int dx = (int)(mTouchPoint.firstX - lastX);
                    if(dx >=-SCROLL_DELTA && dx<=SCROLL_DELTA)
                    {
                        if(dy >= -SCROLL_DELTA && dy <=SCROLL_DELTA)
                        {

                        }
                        else
                        {
                            sendScrollCommand(0,dy/SCROLL_SENSITIVITY);
                        }
                    }
                    else
                    {
                        sendScrollCommand(dx/SCROLL_SENSITIVITY,0);

                    }

                    invalidate();
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    try {
                        mTouchPoint.firstX = event.getX(event.getPointerId(0));
                        mTouchPoint.firstY = event.getY(event.getPointerId(0));
                        mTouchPoint.secondX = event.getX(event.getPointerId(1));
                        mTouchPoint.secondY = event.getY(event.getPointerId(1));
                    } catch (Exception e) {

                    }
                    // When the second finger lands at a nonzero x, the hold countdown starts, with
                    // its tick interval equal to its full length.
                    if (mTouchPoint.secondX != 0) {
                        mOnHoldTimer = new HoldTimer(HOLD_DURATION, HOLD_DURATION);
                        mOnHoldTimer.start();
                    }
                    break;

            }
        }
        return mIsTouchDown;
    }

    /**
     * Both axes are negated and encoded as 2 hex digits. Example: dx=5 gives -5, "fffffffb", then
     * "fb"; dy=0 pads to "00"; the result is "0200fb00". Sending one also turns off two-finger tap
     * counting until the lift.
     */
    private void sendScrollCommand(int dx, int dy)
    {
        String sX;
        String sY;


        sX= trimHexValue(-dx,SCROLL_VALUE);
        sY = trimHexValue(-dy,SCROLL_VALUE);
        if(sX!=null && sY!=null) {
            mEnableDoubleTap = false;
            String command ="0200"+sX+sY;
            mHub.moveCursor(command, "00000000", 1);
        }


    }
    float lastX = 0;
    float lastY = 0;

    private final Runnable mRelease = new Runnable() {
        public void run() {
            System.out.println("  .... EndRelease .... ");
            mHub.moveCursor("200b00",0,0, mDeviceId);
        }
    };

    /**
     * Keeps the two's-complement hex form at a fixed width, left-padded with zeros or cut to its
     * last size digits. Example: 10 with size 3 gives "00a", 4096 gives "000", and -1 gives "fff".
     */
    private String trimHexValue(int value,int size)
    {

        String hexString = String.format("%s", Integer.toHexString(value));
        if(hexString.length()<size)
        {
            hexString = String.format("%"+size+"s",Integer.toHexString(value)).replace(' ', '0');

        }
        else
            hexString = hexString.substring(hexString.length() - size);
        return hexString;
    }

    /**
     * Sends the absolute cursor command at 200,180, only in mCheckForWiiCursorAvialability mode.
     */
    public void resetCursor() {
        if (mCheckForWiiCursorAvialability) {
            mHub.moveCursor(ABSOLUTE_CURSOR_CMD, 200, 180, mDeviceId);
        }
    }

    /**
     * The new list is read by the same fixed slots, so it needs the same layout and at least 22
     * entries.
     */
    public void setGestureCommands(ArrayList<GestureCommand> commands) {
        mActivityGestureCommands = commands;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows a drawable when one exists for the lowercased command ID. Otherwise the text falls
     * back from the command's display label to the current activity's command with that ID, and
     * then to the plain label.
     */
    public void   drawExecutedCommandAck(Command executedCommand) {
        // Draw ACK on GestureButton
        if (executedCommand == null) {
            mGestCmdTxt.setText(mContext.getResources().getString(R.string.GESTURE_Undefined));
            mGestCmdIcon.setVisibility(View.GONE);
            mGestCmdTxt.setVisibility(View.VISIBLE);
            mRemoveCmdIconTextTimer.start();
            return;
        }

        if (DrawableConstants.hasDumpDrawable(executedCommand.getID().toLowerCase())) {
            mGestCmdIcon.setVisibility(View.VISIBLE);
            mGestCmdTxt.setVisibility(View.GONE);
            int id = DrawableConstants.getDumpResourceId(executedCommand.getID().toLowerCase());
            mGestCmdIcon.setBackgroundResource(id);
        } else {
            mGestCmdIcon.setVisibility(View.GONE);
            mGestCmdTxt.setVisibility(View.VISIBLE);
            String label = executedCommand.getDisplayLabel();
            if (label == null) {
                ICommand com = mHub.getCurrentActivity().getCommandFromId(executedCommand.getID());
                if (com != null) {
                    label = com.getDisplayLabel();
                }
                if (label == null) {
                    label = executedCommand.getLabel();
                }
            }
            mGestCmdTxt.setText(label);
        }

    }

    @Override
    public int getId() {
        // Always returns this fixed resource ID, whatever ID the layout assigned.
        return R.id.CTRL_GestureLayout;
    }

    /**
     * Clears the indicator two seconds after each start; fireCommand restarts it, and a hold
     * cancels it.
     */
    private CountDownTimer mRemoveCmdIconTextTimer = new CountDownTimer(2000, 500) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            clearGestureIndicator();

        }
    };

    /**
     * When the last gesture is still a sequence (action type 1), nothing is stopped or released;
     * otherwise the ActionHoldButton for mCurrentCommand is stopped and a release is sent, and the
     * indicator is cleared in both cases.
     */
    public void stopHoldAction() {
        if (mGestureCommand == null
                || mGestureCommand.getActionType() != 1) {
            if (mCurrentCommand != null) {
                ActionHoldButton actionHoldButton;
                actionHoldButton = ActionHoldButton.getInstance(this, mCurrentCommand, mHub);
                actionHoldButton.stop();
                mHub.fireReleaseCommand(mCurrentCommand);
            }
        }
        mIsScrollGesture = false;
        clearGestureIndicator();
    }
}
