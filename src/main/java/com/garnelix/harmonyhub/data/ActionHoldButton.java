/*
 * Repeats a hold command against a hub every 200 ms while a button is held, using one shared
 * instance. A caller gets that instance from one of two getInstance overloads: one schedules on a
 * Handler and the other on the button's own View. The caller then calls start, which fires once
 * and posts run. Run fires again and reposts itself until stop sets the flag and clears the shared
 * instance, so the next getInstance builds a fresh one.
 */
package com.garnelix.harmonyhub.data;

import android.os.Handler;
import android.view.View;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.tablet.widget.TabletGestureRelativeView;
import com.garnelix.harmonyhub.widget.GestureRelativeView;

public class ActionHoldButton implements Runnable {
    private static final long COMMAND_HEARTBEAT_INTERVAL = 200L;
    /**
     * The shared instance; while it is non-null, both getInstance overloads return it and ignore
     * their arguments.
     */
    private static ActionHoldButton mHeartBeat;
    private boolean mIsStopped;
    private IHub mHub;
    private ICommand mCommand;
    private Handler mHandler;
    private View mButtonView;

    private ActionHoldButton(Handler hander, ICommand command, IHub hub) {
        mHandler = hander;
        mHub = hub;
        mCommand = command;
    }

    public static ActionHoldButton getInstance(Handler handler, ICommand command, IHub hub) {
        if (mHeartBeat == null) {
            mHeartBeat = new ActionHoldButton(handler, command, hub);
        }
        return mHeartBeat;
    }

    private ActionHoldButton(View buttonView, ICommand command, IHub hub) {
        mButtonView = buttonView;
        mHub = hub;
        mCommand = command;
    }

    public static ActionHoldButton getInstance(View buttonView, ICommand command, IHub hub) {
        if (mHeartBeat == null) {
            mHeartBeat = new ActionHoldButton(buttonView, command, hub);
        }
        return mHeartBeat;
    }

    /**
     * Fires when there is no view (Handler mode), when the view is one of the two gesture view
     * types, or while a plain view is pressed; a released plain view keeps being rescheduled but
     * sends nothing.
     */
    private void heartbeat() {
        if (mButtonView == null || mButtonView instanceof TabletGestureRelativeView
                || mButtonView instanceof GestureRelativeView  || (mButtonView.isPressed())) {
            mHub.fireHoldCommand(mCommand);
        }
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    /**
     * A callback already posted when stop runs still executes once, so heartbeat fires one more
     * time before the set flag ends the chain.
     */
    public void run() {
        heartbeat();
        if (!mIsStopped) {
            if (mButtonView != null) {
                mButtonView.postDelayed(this, COMMAND_HEARTBEAT_INTERVAL);
            } else {
                mHandler.postDelayed(this, COMMAND_HEARTBEAT_INTERVAL);
            }
        }

        if (mButtonView != null) {
            // Casts the application context to Session, so the app's Application object must be
            // that class.
            if (mButtonView instanceof TabletGestureRelativeView) {
                ((Session) mButtonView.getContext().getApplicationContext()).hapticFeedback();
            }
            if ((mButtonView instanceof GestureRelativeView) || (mButtonView.isPressed())) {
                ((Session) mButtonView.getContext().getApplicationContext()).hapticFeedback();
            }
        }
    }

    public void start() {
        mIsStopped = false;
        heartbeat();


        if (mButtonView != null) {
            ((Session) mButtonView.getContext().getApplicationContext()).hapticFeedback();
        }

        if (!mIsStopped) {
            if (mButtonView != null)
                mButtonView.postDelayed(this, COMMAND_HEARTBEAT_INTERVAL);
            else
                mHandler.postDelayed(this, COMMAND_HEARTBEAT_INTERVAL);
        }
    }

    public void stop() {
        mIsStopped = true;
        mHeartBeat = null;
    }
}
