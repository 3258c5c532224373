/*
 * Appends the log lines that LogUtil hands over to log.txt in the app's files dir, but only while
 * a boolean in its own preferences file is true. setEnable flips that boolean, and the value
 * survives restarts. Each call opens the file in append mode as UTF-8, writes one
 * newline-terminated line and closes it, so nothing stays open between calls.
 */
package com.mobile.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.core.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * While it is enabled, the lines that LogUtil logs are also appended to a file in the app's files
 * dir; the switch is kept in the app's preferences.
 */
public final class PrintFileService {
    private static final String LOG_FILE_NAME = "log.txt";

    private static final String PREF_NAME = "print_file.pref";
    private static final String KEY_ENABLE = "enable";

    private PrintFileService() {
    }

    /**
     * Switch the log file on or off, in this process and the next.
     * 
     * @param context
     *            Context in Android.
     * @param enable
     *            true to append the log lines to the file.
     */
    public static void setEnable(final Context context, final boolean enable) {
        getPreferences(context).edit().putBoolean(KEY_ENABLE, enable).commit();
    }

    /**
     * Package-private, so only code in this package can call it. It does nothing when the app
     * hasn't been created yet or writing is off, which is the default.
     */
    static void print(final String line) {
        final Context context = AppContext.getInstance();
        if (null == context || !getPreferences(context).getBoolean(KEY_ENABLE, false)) {
            return;
        }
        Writer writer = null;
        try {
            // The true argument opens the file for appending; without it each line would replace
            // the whole file.
            writer = new OutputStreamWriter(new FileOutputStream(new File(
                    context.getFilesDir(), LOG_FILE_NAME), true), "UTF-8");
            writer.write(line + "\n");
        } catch (final IOException e) {
            // the line is still in the system log
        } finally {
            // A failed close is ignored as well, so logging never throws back into LogUtil's
            // caller.
            try {
                if (null != writer) {
                    writer.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
