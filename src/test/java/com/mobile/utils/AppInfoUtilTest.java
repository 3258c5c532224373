/*
 * Robolectric test of AppInfoUtil's stored files-directory path and of its installed-package check
 * against the app's own AppContext.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobile.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilTest {

    @Test
    public void filesDirPathAndInstalledApps() {
        final AppContext app = AppContext.getInstance();
        final String filesDir = app.getFilesDir().getAbsolutePath();
        AppInfoUtil.setStrAppFileDirPath("/data/old");
        // With a null context, the path stored just before comes back as it stands.
        assertEquals("/data/old", AppInfoUtil.getAppFileDirPath(null));
        assertEquals(filesDir, AppInfoUtil.getAppFileDirPath(app));
        // Passing the context above replaced the stored path, so a null context now also gives the
        // files directory.
        assertEquals(filesDir, AppInfoUtil.getAppFileDirPath(null));

        // The test app's own package counts as installed; an unknown or an empty name does not.
        assertTrue(AppInfoUtil.checkApkExist(app, "com.mobile"));
        assertFalse(AppInfoUtil.checkApkExist(app, "com.example.missing"));
        assertFalse(AppInfoUtil.checkApkExist(app, ""));
    }
}
