/*
 * Click listener that, on two quick clicks, gathers diagnostics. It asks the app's JavaScript
 * bridge and the active hub to send their logs, posts a log event, and shows a dialog. Its only
 * state is the time of the last recorded click.
 */
package com.garnelix.harmonyhub.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Loggly;

import logitech.HarmonyDialog;

public class TripleClickListener implements View.OnClickListener {

    private Context mContext = null;
    private long prevClickTime = 0;

    public TripleClickListener(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // A click more than 250 ms after the recorded one records a new time, and a closer click
        // sets it to 0, which fires the block below. Example: clicks at 1000 and 1200 ms differ by
        // 200, so the second fires, and a third at 1300 starts over.
        if (SystemClock.elapsedRealtime() - prevClickTime > 250) {
            prevClickTime = SystemClock.elapsedRealtime();
        } else {
            prevClickTime = 0;
        }
        if (prevClickTime == 0) {
            // Runs the log work and the dialog after this click has been handled, on the thread
            // that made the Handler.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // retrieve Mlog
                    Session session = (Session) mContext.getApplicationContext();
                    session.getJavaScriptInterface().sendMSLog();

                    IHub hub = session.getActiveHub();
                    if (hub != null) {
                        hub.sendLogInfo();
                    }

                    Loggly.post(mContext, "D1001",
                            "Posting log by header tap", "Triple Tap", "information", null,
                            true, false);

                    HarmonyDialog dialog = new HarmonyDialog(session.getAndroidActivity(), 32);
                    dialog.setTitleAndMessageText(mContext.getString(R.string.CUSTSPRT_AlertTitle), mContext.getString(R.string.CUSTSPRT_AlertMsg));
                    // -1 for the right button leaves only the OK button.
                    dialog.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
                    dialog.show();
                }
            });
        }
    }
}
