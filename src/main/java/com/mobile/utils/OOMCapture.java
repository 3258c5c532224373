/*
 * Holds one process-wide flag, false at start, that callers set and later read to request a cache
 * clear.
 */
package com.mobile.utils;

public class OOMCapture {
    private static boolean sShouldClearCache = false;

    public static boolean shouldClearCache() {
        return sShouldClearCache;
    }

    public static void setShouldClearCache(boolean shouldClearCache) {
        OOMCapture.sShouldClearCache = shouldClearCache;
    }
}
