/*
 * Sends messages to logcat under one fixed tag, turning each message into text with String.valueOf
 * so a null message is passed on as "null". The alias methods only forward to d, i and e, so a
 * change to one of those three changes every alias of its level; verbose and warn call Log
 * directly.
 */
package util;

import android.util.Log;

/**
 * The app's logger over android.util.Log, with one tag. Callers use several names for the same
 * levels: d/debug/log, i/info/logEvent, w/warn, e/error/logError, exception/logException.
 */
public class AppLog {
    /**
     * Every entry carries this tag, so filtering logcat on it shows all of the app's lines.
     */
    private static final String TAG = "MediaPlayer";

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void logEvent(String msg) {
        i(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Passing the Throwable lets Log.e append its stack trace to the entry.
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String msg, Throwable tr) {
        e(msg, tr);
    }

    public static void logError(String msg) {
        e(msg);
    }

    public static void exception(String msg, Throwable tr) {
        e(msg, tr);
    }

    public static void logException(String msg, Throwable tr) {
        e(msg, tr);
    }
}
