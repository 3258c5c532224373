/*
 * Drives AdbDebugger through Robolectric with the intents adb would send and checks their lasting
 * effects. LOG_LEVEL and PRINT_LOG settings must persist across TestApp.restart, and an intent
 * without the extra must leave the stored value alone. PRINT_DATABASE must print the queried rows
 * to System.out using the given projection, selection and order. Without a data URI it must log an
 * error and print nothing.
 */
package com.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.mobile.core.AppContext;
import com.mobile.core.TestApp;
import com.mobile.log.LogUtil;
import com.mobile.stubs.TelephonyProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdbDebuggerTest {

    /**
     * Builds the action string AdbDebugger responds to and sets the explicit component, as the adb
     * -n flag does.
     */
    private static Intent action(String name) {
        return new Intent("com.mobile.action." + name).setClassName("com.mobile",
                AdbDebugger.class.getName());
    }

    private static void start(Intent intent) {
        // handleIntent runs the service's work synchronously, so its effects are visible on the
        // next line.
        Robolectric.buildIntentService(AdbDebugger.class, intent).create().handleIntent();
    }

    @Test
    public void logLevelIsSetAndKeptOverRestart() throws Exception {
        // Before anything is stored, the level is the INFO default, 2.
        assertEquals(2, LogUtil.getLogLevel());
        start(action("LOG_LEVEL").putExtra("log_level", 3));
        // Clears the logs from the service start, so only the two calls below are counted.
        ShadowLog.clear();
        LogUtil.i("Tag", "info");
        LogUtil.w("Tag", "warn");
        // At level 3, i (2) is filtered out and only w (3) reaches the log.
        assertEquals(1, ShadowLog.getLogsForTag("Tag").size());
        assertEquals("warn", ShadowLog.getLogsForTag("Tag").get(0).msg);

        TestApp.restart();
        // A LOG_LEVEL intent without the log_level extra must keep the stored 3, not reset it.
        start(action("LOG_LEVEL"));
        assertEquals(3, LogUtil.getLogLevel());
    }

    @Test
    public void printLogAppendsLinesToFileWhileOn() throws Exception {
        start(action("PRINT_LOG").putExtra("print_log", true));
        LogUtil.w("Tag", "first");
        // Debug (1) is below the default level 2, so this line is neither logged nor written to
        // the file.
        LogUtil.d("Tag", "below the level");
        TestApp.restart();
        // After a restart, PRINT_LOG with no extra must leave printing on, so "second" is written.
        start(action("PRINT_LOG"));
        LogUtil.i("Tag", "second");
        start(action("PRINT_LOG").putExtra("print_log", false));
        // Logged after printing was turned off, so it must not reach the file.
        LogUtil.w("Tag", "off");

        final File file = new File(AppContext.getInstance().getFilesDir(),
                "log.txt");
        // Each line has the form "letter/tag: message", ends with a newline, and appears in call
        // order.
        assertEquals("W/Tag: first\nI/Tag: second\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void printDatabaseDumpsQueriedRows() {
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.WRITE_APN_SETTINGS);
        final Uri carriers = Uri.parse("content://telephony/carriers");
        for (String name : new String[] {"alpha", "beta", "gamma"}) {
            final ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("apn", "apn-" + name);
            values.put("user", "user-" + name);
            // Only alpha is current, so the selection current = ? with "0" keeps beta and gamma.
            values.put("current", "alpha".equals(name) ? 1 : 0);
            AppContext.getInstance().getContentResolver().insert(carriers, values);
        }

        final PrintStream out = System.out;
        final ByteArrayOutputStream dumped = new ByteArrayOutputStream();
        // System.out is swapped to capture the dump, and finally restores it even if a start
        // throws.
        System.setOut(new PrintStream(dumped, true));
        try {
            start(action("PRINT_DATABASE").setData(carriers)
                    .putExtra("projection", new String[] {"name", "apn"})
                    .putExtra("selection", "current = ?")
                    .putExtra("selection_args", new String[] {"0"})
                    .putExtra("order", "name DESC"));
            // This intent has no data URI, so it must not dump anything; the last assertion checks
            // the error it logs instead.
            start(action("PRINT_DATABASE"));
        } finally {
            System.setOut(out);
        }
        final String text = dumped.toString();
        // (?s) lets . match across newlines. gamma must come before beta (name DESC), and each row
        // shows name and apn.
        assertTrue(text, text.matches("(?s).*name=gamma\\s+apn=apn-gamma.*name=beta.*"));
        // alpha is excluded by the selection, and the user column by the projection.
        assertTrue(text, !text.contains("alpha") && !text.contains("user"));
        // split with limit -1 counts the dump headers, showing the intent without data added no
        // second dump.
        assertEquals(1, text.split(">>>>> Dumping cursor", -1).length - 1);
        assertEquals("printDatabase uri is null",
                ShadowLog.getLogsForTag("AdbDebugger").get(0).msg);
    }
}
