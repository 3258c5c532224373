/*
 * Filters log lines by a numeric level that is read from a private preferences file on every call.
 * Each line that passes goes to the Android log, and is handed to PrintFileService in the form
 * "letter/tag: text". The level is kept across processes. Before the application exists, or when
 * no level was ever stored, the threshold is INFO (2).
 */
package com.mobile.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mobile.core.AppContext;

/**
 * Log lines at or above the log level that was set; the level is kept in the app's preferences.
 */
public final class LogUtil {
    /**
     * These numbers are also offsets from Log.VERBOSE and indexes into LEVEL_LETTERS, so they must
     * stay 0..3 in this order.
     */
    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;

    private static final String PREF_NAME = "log_util.pref";
    private static final String KEY_LOG_LEVEL = "log_level";
    /**
     * Holds one letter per level, indexed by the level number: DEBUG (1) gives 'D'.
     */
    private static final String LEVEL_LETTERS = "VDIW";

    private LogUtil() {
    }

    /**
     * Keep the log level, in this process and the next.
     * 
     * @param context
     *            Context in Android.
     * @param level
     *            0 verbose, 1 debug, 2 info, 3 warn.
     */
    public static void initLogLevel(final Context context, final int level) {
        // commit writes synchronously, so the next getLogLevel in this process sees the new value.
        // Any int is stored: a value above 3 silences every call because no level reaches it, and
        // a negative value lets every call through.
        getPreferences(context).edit().putInt(KEY_LOG_LEVEL, level).commit();
    }

    /**
     * The level set with initLogLevel, or INFO when none was ever set.
     */
    public static int getLogLevel() {
        final Context context = AppContext.getInstance();
        if (null == context) {
            return INFO;
        }
        return getPreferences(context).getInt(KEY_LOG_LEVEL, INFO);
    }

    public static void v(final String tag, final String msg) {
        log(VERBOSE, tag, msg);
    }

    public static void d(final String tag, final String msg) {
        log(DEBUG, tag, msg);
    }

    public static void d(final Class<?> clazz, final String msg) {
        log(DEBUG, clazz.getSimpleName(), msg);
    }

    public static void i(final String tag, final String msg) {
        log(INFO, tag, msg);
    }

    public static void w(final String tag, final String msg) {
        log(WARN, tag, msg);
    }

    private static void log(final int level, final String tag, final String msg) {
        // Lines below the threshold are dropped. With the threshold at 2, d (1) returns here and i
        // (2) passes.
        if (level < getLogLevel()) {
            return;
        }
        // String.valueOf turns a null message into "null", so neither sink ever receives null.
        final String text = String.valueOf(msg);
        // Log.VERBOSE plus the level maps 0..3 onto the platform's VERBOSE, DEBUG, INFO and WARN
        // priorities, which are consecutive.
        Log.println(Log.VERBOSE + level, tag, text);
        PrintFileService.print(LEVEL_LETTERS.charAt(level) + "/" + tag + ": " + text);
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
