/*
 * Polls the JavaScript interface on the main thread until its JavaScript side reports ready, then
 * calls onSdkReady, or gives up with onSdkNotReady. start posts an immediate check, and each
 * failed check reposts itself after 2000 ms.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;

public class JSdkReadyPollHandler extends Handler {

    /**
     * Message code of the poll, not its delay; the 2000 ms delay is passed separately.
     */
    private static final int POLL_SDK_INIT_STATUS = 2000;
    private final int MAX_POLL_COUNT = 60;
    private final JavaScriptInterface javaScriptInterface;
    private final JSdkReadyPollCallback callback;

    private int currentPollCount = 0;
    public JSdkReadyPollHandler(JavaScriptInterface javaScriptInterface,
            JSdkReadyPollCallback callback) {
        super(Looper.getMainLooper());
        this.javaScriptInterface = javaScriptInterface;
        this.callback = callback;
    }

    /**
     * Readiness check that needs no handler instance and returns false for a null interface.
     */
    public static boolean isJSdkReady(JavaScriptInterface jsi) {
        if (jsi != null) {
            return jsi.isJavaScriptReady();
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == POLL_SDK_INIT_STATUS) {
            if (javaScriptInterface.isJavaScriptReady()) {
                callback.onSdkReady();
            } else {
                // Incremented before the comparison, so the 60th failed check stops polling: 60
                // checks over about 118 seconds. The count is never reset, so a later start after
                // giving up reports not ready after one failed check.
                if (++currentPollCount < MAX_POLL_COUNT) {
                    this.sendEmptyMessageDelayed(POLL_SDK_INIT_STATUS, 2000);
                } else {
                    callback.onSdkNotReady();
                }
            }
        }
    }

    public void start() {
        sendEmptyMessage(POLL_SDK_INIT_STATUS);
    }

    public interface JSdkReadyPollCallback {
        void onSdkReady();

        void onSdkNotReady();
    }
}
