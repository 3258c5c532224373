/*
 * Checks that starting the app under Robolectric makes AppContext.getInstance return the running
 * application, and that AppConfiguration is initialised with the manifest's package, version and
 * label. It also checks that the android id hash is the MD5 of the UUID stored under key_uuid in
 * the default preferences.
 */
package com.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import com.mobile.utils.AppConfiguration;
import com.mobile.utils.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @BeforeClass
    public static void freshProcess() throws Exception {
        // Robolectric keeps static fields between test classes, so the singletons left by earlier
        // classes are dropped first and the assertions see only what this app's start produced.
        TestApp.clearStatics();
    }

    @Test
    public void hostStartsAppAndInitialisesConfiguration() {
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getInstance());
        final AppConfiguration config = AppConfiguration.getInstance();
        assertEquals("com.mobile", config.getPackageName());
        assertEquals("1.0", config.getVersionName());
        assertEquals(1, config.getVersionCode());
        assertEquals("Mobile", config.getAppName());
        final String uuid = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance())
                .getString("key_uuid", "");
        assertEquals(SecurityUtil.md5Hash(uuid), config.getAndroidIdHash(AppContext.getInstance()));
    }
}
