/*
 * A runnable walkthrough under Robolectric. It drives AdbDebugger with the same intents that the
 * adb commands in its comments would send, then fills a telephony content provider with three
 * carriers and asks AdbDebugger to dump part of that table. It then passes a privacy POST and its
 * response to ApiTracker, and prints the privacy message and a Pinyin2 result. ShadowLog is
 * pointed at System.out first, so the log lines all of this produces show on the console. It
 * asserts nothing; the steps run in the order they depend on one another.
 */
package com.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.mobile.core.AppContext;
import com.mobile.service.AdbDebugger;
import com.mobile.stubs.TelephonyProvider;
import com.mobile.utils.ApiTracker;
import com.mobile.utils.AppConfiguration;
import com.mobile.utils.Pinyin2;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric creates the app from the manifest; this sends AdbDebugger the intents
 * that adb would and prints a few of the library's answers. Run: mvn test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * Sets the explicit component that the adb -n flag names, then builds, creates and runs the
     * IntentService on this thread, so its work is finished before the next step.
     */
    private static void adbStartService(Intent intent) {
        Robolectric.buildIntentService(AdbDebugger.class,
                intent.setClassName("com.mobile", AdbDebugger.class.getName()))
                .create().handleIntent();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Robolectric has already created the app and run its onCreate, so this instance is set.
        final AppContext app = AppContext.getInstance();

        // adb shell am startservice -n com.mobile/com.mobile.service.AdbDebugger
        //     -a com.mobile.action.LOG_LEVEL --ei log_level 0
        adbStartService(new Intent("com.mobile.action.LOG_LEVEL").putExtra("log_level", 0));
        // ... -a com.mobile.action.PRINT_LOG --ez print_log true
        adbStartService(new Intent("com.mobile.action.PRINT_LOG").putExtra("print_log", true));

        // The host's telephony provider, here the stand-in from stubs/.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_APN_SETTINGS);
        final Uri carriers = Uri.parse("content://telephony/carriers");
        // The apn column takes each user's first five characters, giving "ctnet", "ctwap" and
        // "cmnet", so every user needs at least five characters. With the dump below (apn LIKE
        // ct%, name DESC), carrier1 prints before carrier0 and carrier2 is left out.
        final String[] users = {"ctnet@mycdma.cn", "ctwap@mycdma.cn", "cmnet"};
        for (int i = 0; i < users.length; i++) {
            final ContentValues values = new ContentValues();
            values.put("name", "carrier" + i);
            values.put("apn", users[i].substring(0, 5));
            values.put("user", users[i]);
            // As in ApnUtilTest, current = 1 marks the preferred row, here only the first one.
            values.put("current", i == 0 ? 1 : 0);
            app.getContentResolver().insert(carriers, values);
        }
        // ... -a com.mobile.action.PRINT_DATABASE -d content://telephony/carriers
        //     --esa projection name,apn,user --es selection "apn LIKE ?" --esa selection_args ct%
        //     --es order "name DESC"
        adbStartService(new Intent("com.mobile.action.PRINT_DATABASE").setData(carriers)
                .putExtra("projection", new String[] {"name", "apn", "user"})
                .putExtra("selection", "apn LIKE ?")
                .putExtra("selection_args", new String[] {"ct%"})
                .putExtra("order", "name DESC"));

        // The POST carries the privacy message as a UTF-8 JSON string entity. ApiTrackerTest shows
        // ApiTracker logs only at level 0, which the LOG_LEVEL intent above stored.
        final HttpPost post = new HttpPost("http://localhost/api/privacy");
        post.setEntity(new StringEntity(AppConfiguration.buildPrivacyMsg().toString(), "UTF-8"));
        post.setHeader("Content-Type", "application/json");
        ApiTracker.trackApiRequest(post, 200, "{\"result\":\"ok\"}");

        // buildPrivacyMsg is called again here, so values such as t may differ from the posted
        // ones. toString(2) indents the JSON by two spaces.
        System.out.println("privacy message: " + AppConfiguration.buildPrivacyMsg().toString(2));
        System.out.println("pinyin initials of 中国电信: " + Pinyin2.getPinYinHeadLetters("中国电信"));
    }
}
