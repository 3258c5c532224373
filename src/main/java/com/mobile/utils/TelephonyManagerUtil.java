/*
 * Fetches the TelephonyManager from a Context's system services and casts it, so callers need not
 * repeat the lookup and cast.
 */
package com.mobile.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Access to the telephony service.
 */
public final class TelephonyManagerUtil {

    private TelephonyManagerUtil() {
    }

    public static TelephonyManager getTelephonyManager(final Context context) {
        return (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
}
