/*
 * Checks how ApnUtil classifies the current APN. With WRITE_APN_SETTINGS it reads the user of the
 * carrier row marked current and maps it to ctnet, ctwap, wifi or nomatch. Without the permission
 * it uses the active network's extra info instead. isCtwapType must also require a connected
 * mobile network.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.mobile.core.AppContext;
import com.mobile.core.TestApp;
import com.mobile.stubs.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApnUtilTest {
    private AppContext mApp;

    @Before
    public void setUp() {
        mApp = AppContext.getInstance();
    }

    /** A fresh telephony provider whose preferred APN has this user. */
    private void preferApnUser(String user) {
        // Registering the provider again on each call leaves only the two rows below, so one
        // case's rows never reach the next.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        final ContentValues values = new ContentValues();
        values.put("name", "other");
        // The non-current row's user is ctwap, so that user appearing as the result would mean the
        // wrong row was read.
        values.put("user", "ctwap");
        values.put("current", 0);
        mApp.getContentResolver().insert(Uri.parse("content://telephony/carriers"), values);
        values.put("name", "preferred");
        values.put("user", user);
        values.put("current", 1);
        mApp.getContentResolver().insert(Uri.parse("content://telephony/carriers"), values);
    }

    @Test
    public void apnTypeFromPreferredApnUser() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_APN_SETTINGS);
        // Each pair is a preferred user and its expected type. The ctnet and ctwap users give
        // their prefix, "wifi" gives wifi, and any other user or null gives nomatch.
        final String[][] cases = {{"ctnet@mycdma.cn", "ctnet"}, {"ctwap@mycdma.cn", "ctwap"},
                {"wifi", "wifi"}, {"cmnet", "nomatch"}, {null, "nomatch"}};
        for (String[] c : cases) {
            preferApnUser(c[0]);
            // c[0] doubles as the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], ApnUtil.getApnType(mApp));
        }
    }

    @Test
    public void apnTypeWithoutPermissionFromActiveNetwork() {
        // No permission is granted in this test, so the preferred user ctnet is ignored and the
        // network's extra info, ctwap, decides.
        preferApnUser("ctnet");
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_CDMA, "MOBILE", DetailedState.CONNECTED, "ctwap");
        assertEquals("ctwap", ApnUtil.getApnType(mApp));
        assertTrue(ApnUtil.isCtwapType(mApp));

        // With null extra info and no permission, the type is nomatch.
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_CDMA, "MOBILE", DetailedState.CONNECTED, null);
        assertEquals("nomatch", ApnUtil.getApnType(mApp));
    }

    @Test
    public void ctwapOnlyOnConnectedMobileNetwork() {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_APN_SETTINGS);
        preferApnUser("ctwap");
        // On connected Wi-Fi, isCtwapType is false even though the preferred APN user is ctwap.
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_WIFI, 0, "WIFI",
                DetailedState.CONNECTED, null);
        assertFalse(ApnUtil.isCtwapType(mApp));
        // A mobile network that is disconnected gives false as well.
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_CDMA, "MOBILE", DetailedState.DISCONNECTED, null);
        assertFalse(ApnUtil.isCtwapType(mApp));
    }
}
