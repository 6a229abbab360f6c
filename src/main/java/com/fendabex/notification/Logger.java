/*
 * Static helpers that send a tag and message to the Android log at debug, error or info level. The
 * private constructor means the class is only used through these static methods.
 */
package com.fendabex.notification;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" instead of making Log
 * throw.
 */
public class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void error(String tag, Throwable throwable) {
        // String.valueOf(throwable) becomes the message line, and the throwable itself goes in as
        // the third argument so Log prints it in full.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
