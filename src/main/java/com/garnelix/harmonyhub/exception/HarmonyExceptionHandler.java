/*
 * Acts as an uncaught-exception handler that turns a crash into a JSON report. The report holds
 * the thread name, the full stack trace, the text between the first two occurrences of "at", and
 * the text before the first colon of the trace. It posts the report through Loggly under code
 * UE0001 and then passes the throwable on to the handler it wraps.
 */
package com.garnelix.harmonyhub.exception;

import android.content.Context;
import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Loggly;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import json.JsonException;
import json.JsonObject;

public class HarmonyExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * This handler is called at the end with no null check, so it must be non-null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public HarmonyExceptionHandler(Context context, Session session, Thread.UncaughtExceptionHandler pDefaultHandler) {
        mContext = context;
        mDefaultHandler = pDefaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.d("HarmonyExceptionHandler", "Exception handler Stack Trace");
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();

        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonObject();
            jsonObject.put("thread", t.getName());
            jsonObject.put("stacktrace", stacktrace);
            // The split is on every occurrence of the letters "at", not only on frame prefixes.
            // crashcode is therefore whatever text lies between the first and second occurrence,
            // with newlines turned into spaces.
            String[] temp = stacktrace.split("at");
            if (temp.length > 1) {
                jsonObject.put("crashcode", temp[1].replace("\n", " ").trim());
            }
            try {
                temp = stacktrace.split("\n");
                // The first line of a printed trace is the throwable's toString, so the part
                // before its first colon is normally the class name. The inner catch keeps a
                // failure here from dropping the fields already added.
                String[] temp1 = temp[0].split(":");
                jsonObject.put("exception", temp1[0]);
            } catch (Exception ignored) {
            }

        } catch (JsonException e1) {
            // A JSON failure still lets the partly filled object, or null, be posted below.
            e1.printStackTrace();
        }
        // A null message becomes the text "null" through string concatenation.
        Loggly.post(mContext,
                "UE0001", "App Crash", "'\nException: '" + e.getMessage(), "error", jsonObject);

        // Runs after the report is posted so that the wrapped handler's own crash handling still
        // happens.
        mDefaultHandler.uncaughtException(t, e);
    }
}
