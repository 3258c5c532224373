/*
 * Runs debugging commands that arrive as intents from the ADB shell, handling them one at a time
 * on the IntentService worker thread. onHandleIntent chooses a handler by the intent action. One
 * handler dumps the rows of a content provider query to standard output, one sets the log level
 * through LogUtil, and one turns file logging on or off through PrintFileService. Intents with any
 * other action are ignored, and the service calls stopSelf after each intent.
 */
package com.mobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.log.LogUtil;
import com.mobile.log.PrintFileService;

/**
 * The debugger for ADB shell command.
 */
public class AdbDebugger extends IntentService {
    private static final String TAG = "AdbDebugger";

    // action
    private static final String ACTION_PRINT_DATABASE = "com.mobile.action.PRINT_DATABASE";
    private static final String ACTION_LOG_LEVEL = "com.mobile.action.LOG_LEVEL";
    private static final String ACTION_PRINT_LOG = "com.mobile.action.PRINT_LOG";

    // extra column
    private static final String EXTRA_PROJECTION = "projection";
    private static final String EXTRA_SELECTION = "selection";
    private static final String EXTRA_SELECTION_ARGS = "selection_args";
    private static final String EXTRA_ORDER = "order";

    // extra param
    private static final String EXTRA_LOG_LEVEL = "log_level";
    private static final String EXTRA_PRINT_LOG = "print_log";
    
    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public AdbDebugger() {
        super("AdbDebugger");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_PRINT_DATABASE.equals(action)) {
            printDatabase(intent);
        } else if (ACTION_LOG_LEVEL.equals(action)) {
            setLogLevel(intent);
        } else if (ACTION_PRINT_LOG.equals(action)) {
            printLog(intent);
        }
        stopSelf();
    }

    private void printLog(Intent intent) {
        final Bundle data = intent.getExtras();
        // The key is checked first so that a missing extra is not read as false, which would turn
        // file logging off.
        if (null == data || !data.containsKey(EXTRA_PRINT_LOG)) {
            return;
        }

        final boolean isEnable = data.getBoolean(EXTRA_PRINT_LOG);
        PrintFileService.setEnable(this, isEnable);
    }

    private void setLogLevel(Intent intent) {
        // -1 marks an absent extra, so an intent without a log level leaves the current level
        // unchanged.
        final int logLevel = intent.getIntExtra(EXTRA_LOG_LEVEL, -1);
        if (logLevel != -1) {
            LogUtil.initLogLevel(this, logLevel);
        }
    }

    private void printDatabase(Intent intent) {
        final Uri uri = intent.getData();
        if (uri == null) {
            LogUtil.w(TAG, "printDatabase uri is null");
            return;
        }

        Cursor cursor = null;
        try {
            // Each extra maps onto one argument of ContentResolver.query. A missing extra gives
            // null, which means all columns, no filter and the provider's default order.
            final String[] projection = intent
                    .getStringArrayExtra(EXTRA_PROJECTION);
            final String selection = intent.getStringExtra(EXTRA_SELECTION);
            final String[] selectionArgs = intent
                    .getStringArrayExtra(EXTRA_SELECTION_ARGS);
            final String order = intent.getStringExtra(EXTRA_ORDER);

            cursor = getContentResolver().query(uri, projection, selection,
                    selectionArgs, order);

            if (null != cursor) {
                // DatabaseUtils.dumpCursor writes every row to System.out, which on Android goes
                // to logcat.
                DatabaseUtils.dumpCursor(cursor);
            }
        } finally {
            // This runs even if the query or the dump throws, so the cursor is not left open.
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
