package com.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Static helpers for the app's files directory and for checking whether other packages are
 * installed.
 */
public class AppInfoUtil {
    private static String sStrAppFileDirPath = null;

    /**
     * get App FileDir Path.
     * 
     * @param context
     *            Context
     * @return app file dir
     */
    public static String getAppFileDirPath(final Context context) {
        // Without a context, returns the last path seen or set, or an empty string if there is
        // none.
        if (null == context) {
            return null == sStrAppFileDirPath ? "" : sStrAppFileDirPath;
        }

        // A non-null context always overwrites a path given to setStrAppFileDirPath.
        sStrAppFileDirPath = context.getFilesDir().getAbsolutePath();
        return sStrAppFileDirPath;
    }

    /**
     * check if other apk is exist.
     * 
     * @param context
     *            Context
     * @param packageName
     *            String
     * @return if other apk is exist.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, which
            // count as existing here.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * change strFilePath.
     * 
     * @param strPath  path of file.
     */
    public static void setStrAppFileDirPath(final String strPath) {
        sStrAppFileDirPath = strPath; 
    }

}
