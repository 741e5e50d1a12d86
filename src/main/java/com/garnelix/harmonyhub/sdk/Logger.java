/*
 * Static logger that keeps an in-memory history of formatted lines and forwards errors to Loggly.
 * initialize stores the context and the echo flag, then reads the level from the app's manifest
 * meta-data. debug and info echo to logcat when enabled and record a line only below their level
 * thresholds, while error always records and posts. Recorded lines pass through one synchronized
 * formatter into a list of at most 100, read back whole or as the newest 50.
 */
package com.garnelix.harmonyhub.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class Logger {

    /**
     * At level 1 both debug (recorded below 3) and info (recorded below 2) are kept; level 2 drops
     * info and 3 or more drops both, while errors are recorded at any level.
     */
    private static final int DEFAULT_LOG_LEVEL = 1;
    private static final String LOG_FILE_SUFFIX = "log";
    private static final int DEFAULT_LOG_HISTORY_SIZE = 100;
    private static final int DEFAULT_LOG_RECENT_HISTORY_SIZE = DEFAULT_LOG_HISTORY_SIZE / 2;
    private static final int DEFAULT_LOG_MISSED_HISTORY_SIZE = 100;

    private static final String NESTEDEX = "Nested Exception";
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized appendLog.
     */
    private static final SimpleDateFormat mSdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

    private static Context mContext = null;
    public static final String CONFIG = "config";

    private static Integer mLogLevel = DEFAULT_LOG_LEVEL;
    /**
     * Capacity 101 because appendToHistory adds before trimming, so the list briefly holds one
     * extra line.
     */
    private static ArrayList<String> mLogHistory = new ArrayList<String>(DEFAULT_LOG_HISTORY_SIZE + 1);
    private static boolean mPrintLog = false;

    //message keys
    public static final String HUB_DATA = "hubDetails";
    public static final String LOG_RESQUEST = "request";
    public static final String LOG_RESPONSE = "response";
    public static final String URL = "url";

    /**
     * The context must be non-null, since getLogLevel reads the package manager through it right
     * away.
     */
    public static void initialize(Context context, boolean printLog) {
        mContext = context;
        mPrintLog = printLog;
        Log.i("LOGGER", "print log: " + mPrintLog);
        getLogLevel();
    }

    public static void debug(String sourceClass, String sourceMethod, String message) {
        if (mPrintLog)
            chuckPrint(sourceClass, sourceMethod, message);
        if (mLogLevel < 3) {
            appendLog("debug", sourceClass, sourceMethod, message);
        }
    }

    public static void debug(String sourceClass, String sourceMethod, String message, Map<String, ?> dataMap) {
        if (mPrintLog)
            chuckPrint(sourceClass, sourceMethod, message);
        String data = null;
        if (mLogLevel < 3) {
            // An empty or null map gives an empty string, which appendLog skips; otherwise entries
            // print like [a=1, b=2], which appendLog stores as [a=1; b=2].
            data = dataMap != null && dataMap.size() > 0 ? Arrays.toString(dataMap.entrySet().toArray()) : "";
            appendLog("debug", sourceClass, sourceMethod, message, data);
        }
    }

    /**
     * Builds "date, severity, class, method, message, " plus the data strings, with commas in data
     * turned to semicolons and newlines to <CRLF> so each entry stays one comma-separated line; it
     * shares the class lock with the history readers.
     */
    private static synchronized String appendLog(String severity, String sourceClass, String sourceMethod, String message, String... data) {
        StringBuilder logHistoryString = new StringBuilder();
        logHistoryString.append(mSdf.format(new Date())).append(", ").append(severity).append(", ").append(sourceClass).append(", ").append(sourceMethod).append(", ").append(message).append(", ");
        if (data != null) {
            for (int index = 0; index < data.length; index++) {
                if (!TextUtils.isEmpty(data[index]))
                    logHistoryString.append(data[index].replace(',', ';').replaceAll("\n", " <CRLF> "));
            }
        }

        String log = logHistoryString.toString();
        appendToHistory(log);

        return log;
    }

    /**
     * Called only under appendLog's lock; adding then removing index 0 once the size passes 100
     * keeps oldest-first order and at most 100 lines.
     */
    private static void appendToHistory(String log) {
        mLogHistory.add(log);
        // We want a fixed size history - so when we exceed the limit remove one
        // element.
        if (mLogHistory.size() > DEFAULT_LOG_HISTORY_SIZE)
            mLogHistory.remove(0);
    }

    /**
     * Messages longer than 1024 characters are cut to the first 1024; a null message prints as
     * "null" through string concatenation.
     */
    private static void chuckPrint(String sourceClass, String sourceMethod, String message) {
        String tag = null;
        String msg = null;
        if (message != null && message.length() > 1024) {
            tag = sourceClass + ":" + sourceMethod;
            msg = message.substring(0, 1024);
        } else {
            tag = sourceClass + ":" + sourceMethod;
            msg = "" + message;
        }

        Log.d(tag, msg);
    }

    public static void error(String sourceClass, String sourceMethod, String message, Exception e) {
        if (mPrintLog)
            Log.e(sourceClass + ":" + sourceMethod, "" + message);
        appendLog("error", sourceClass, sourceMethod, message);
        postErrorToLoggly(message, e, sourceClass, sourceMethod);
    }

    /**
     * An error with its cause: the exception's message is appended to the message.
     */
    public static void logErrorWithCause(String sourceClass, String sourceMethod, String message, Exception e) {
        error(sourceClass, sourceMethod, message + (e != null ? e.getMessage() : ""), e);
    }

    public static void info(String sourceClass, String sourceMethod, String message) {
        if (mPrintLog)
            Log.i(sourceClass + ":" + sourceMethod, "" + message);

        if (mLogLevel < 2) {
            appendLog("info", sourceClass, sourceMethod, message);
        }
    }

    /**
     * Returns the newest 50 lines oldest first, or everything if there are fewer; with 80 lines
     * start is 30, so indexes 30 to 79 are returned.
     */
    public static synchronized JsonArray getRecentLogHistory() {
        JsonArray logHistory = null;
        int start = 0;
        int size = mLogHistory.size();
        if (size > DEFAULT_LOG_RECENT_HISTORY_SIZE) {
            start = size - DEFAULT_LOG_RECENT_HISTORY_SIZE;
        }
        logHistory = new JsonArray();
        for (int index = start; index < size; index++) {
            logHistory.put(mLogHistory.get(index));
        }
        return logHistory;
    }

    public static synchronized JsonArray getAllLogHistory() {
        JsonArray logHistory = new JsonArray();
        int size = mLogHistory.size();
        for (int index = 0; index < size; index++) {
            logHistory.put(mLogHistory.get(index));
        }
        return logHistory;
    }

    /**
     * If the package lookup throws, the level set earlier, by default 1, stays in force.
     */
    private static void getLogLevel() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing meta-data bundle makes bundle null, so the default level is kept.
            mLogLevel = bundle != null ? bundle.getInt("LOG_LEVEL", DEFAULT_LOG_LEVEL) : DEFAULT_LOG_LEVEL;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a details object with class, method, stack trace, thread name, a crash snippet and a
     * derived exception name, then posts it as a warning under code IE0001.
     */
    private static void postErrorToLoggly(String message, Exception exception,
                                          String className, String methodName) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // A null exception leaves the stack trace empty.
        if (exception != null)
            exception.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();

        JsonObject detailsObject = null;
        try {
            detailsObject = new JsonObject();
            detailsObject.put("class", className);
            detailsObject.put("method", methodName);
            detailsObject.put("stacktrace", stackTrace);
            detailsObject.put("thread", Thread.currentThread().getName());

            // crashcode is the text between the first and second occurrences of "at" in the trace,
            // with newlines turned to spaces and ends trimmed; without any "at" it is left out.
            String[] split = stackTrace.split("at");
            if (split.length > 1) {
                detailsObject.put("crashcode", split[1].replace("\n", " ").trim());
            }
        } catch (JsonException e1) {
            e1.printStackTrace();
            // If building the details fails, whatever was put so far is posted and name derivation
            // is skipped.
            Loggly.post(mContext, "IE0001", "Internal exception that was handled", message, "warning", detailsObject);
            return;
        }


        try {
            String allExcep = stackTrace;
            String firstLine = allExcep.split("\n")[0];
            // The name is the trace's first line up to the first colon, e.g. "java.io.IOException:
            // timeout" gives "java.io.IOException"; a null exception yields an empty name.
            String exceptionName = firstLine.split(":")[0];
            // A space means the first line was not a bare class name, so the cause's first line is
            // preferred, then the text after the nested marker, then the first word.
            if (exceptionName.contains(" ")) {
                if (exception.getCause() != null) {
                    StringWriter errors = new StringWriter();
                    exception.getCause().printStackTrace(new PrintWriter(errors));
                    exceptionName = errors.toString().split("\n")[0].split(":")[0];
                } else if (stackTrace.contains(NESTEDEX)) {
                    // Skips past the marker and one colon directly after it, so the remainder
                    // starts at the nested exception's text.
                    int indexOfSubStr = stackTrace.indexOf(NESTEDEX) + NESTEDEX.length();//find the index of substr nestedExcep
                    if (stackTrace.charAt(indexOfSubStr) == ':') {
                        indexOfSubStr++;
                    }
                    stackTrace = stackTrace.substring(indexOfSubStr);
                    //to get the first line of the nested exception . split with space is giving more lines with different splits

                    String[] split = stackTrace.split("\n");
                    if ((split[0].trim().length() == 0)) {//if the nested exception is empty, directly getting the second line
                        exceptionName = split[1].split(":")[0];
                    } else {
                        exceptionName = split[0].split(":")[0];
                    }
                } else {
                    exceptionName = exceptionName.split(" ")[0];
                }
            }
            detailsObject.put("exception", exceptionName);
        } catch (Exception exp) {
        }
        // Reached even when name derivation throws; then the details are posted without an
        // exception field.
        Loggly.post(mContext, "IE0001", "Internal exception that was handled", message, "warning", detailsObject);
    }

}
