package com.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Apn Utility about check network where the apn exist.
 */
public class ApnUtil {

    public static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    private static String CTWAP = "ctwap";
    private static String CTNET = "ctnet";

    /**
     * get apn type from cellphone.
     * 
     * @param context
     *            context
     * @return apn type.
     */
    public static String getApnType(final Context context) {
        // "nomatch" is kept when there is no preferred APN row, the user column is null or its
        // value has no known prefix.
        String apntype = "nomatch";
        Cursor c = null;
        try {
            c = context.getContentResolver().query(PREFERRED_APN_URI, null,
                    null, null, null);
            if (c != null && c.getCount() >= 1) {
                c.moveToFirst();
                final String user = c.getString(c.getColumnIndex("user"));
                if (null == user) {
                    apntype = "nomatch";
                } else {
                    // Prefix match, tested in this order; the first prefix that matches decides
                    // the result.
                    if (user.startsWith(CTNET)) {
                        apntype = CTNET;
                    } else if (user.startsWith(CTWAP)) {
                        apntype = CTWAP;
                    } else if (user.startsWith("wifi")) {
                        apntype = "wifi";
                    }
                }
            }
        } catch (final SecurityException e) {
            // fall back to the active network info
            e.printStackTrace();
            // Reading the preferred APN can raise SecurityException; the active network's extra
            // info is used instead, and "nomatch" is kept if it is empty.
            final String type = getApnTypeForBackup(context);
            apntype = !TextUtils.isEmpty(type)? type:apntype;
        } finally {
            if (null != c) {
                c.close();
                c = null;
            }
        }

        return apntype;
    }

    /**
     * get network type when can not access note user apn info.
     * 
     * @param context
     *            context
     * @return the type of current network.
     */
    private static String getApnTypeForBackup(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (null != networkInfo && networkInfo.isConnected()) {
            // Returned as is, so it only equals CTWAP or CTNET when the extra info is exactly that
            // text.
            return networkInfo.getExtraInfo();
        }
        return null;
    }

    /**
     * Check if current network is ctwap type.
     * 
     * @param context
     *            Context
     * @return Is current network ctwap type or not.
     */
    public static boolean isCtwapType(final Context context) {
        // True only when connected, not over Wi-Fi, and the APN type is exactly CTWAP.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return false;
        }

        if (NetworkUtil.isWiFiConnected(context)) {
            // connected by wifi
            return false;
        }

        final String apnString = ApnUtil.getApnType(context);
        return !TextUtils.isEmpty(apnString) && CTWAP.equals(apnString);
    }
}
