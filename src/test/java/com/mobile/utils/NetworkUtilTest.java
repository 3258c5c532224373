/*
 * Robolectric test of NetworkUtil's queries about the active network: connected Wi-Fi, mobile with
 * roaming and generation names, no network at all, and a null context. TestApp.setActiveNetwork
 * gives each test its network. The ConnectivityManager taken in setUp lets a test change or clear
 * that network through its Robolectric shadow.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;

import com.mobile.core.AppContext;
import com.mobile.core.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private AppContext mApp;
    /**
     * Kept so that tests can reach the active NetworkInfo and the manager's shadow directly.
     */
    private ConnectivityManager mConnectivity;

    @Before
    public void setUp() {
        mApp = AppContext.getInstance();
        mConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void connectedWifi() {
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_WIFI, 0, "WIFI",
                DetailedState.CONNECTED, "\"home\"");
        assertTrue(NetworkUtil.isNetworkConnected(mApp));
        assertTrue(NetworkUtil.isNetworkAvailable(mApp));
        assertTrue(NetworkUtil.isWifiAvailable(mApp));
        assertTrue(NetworkUtil.isWiFiConnected(mApp));
        assertFalse(NetworkUtil.isNetworkRoaming(mApp));
        assertEquals("WIFI", NetworkUtil.getNetworkType(mApp));
        assertEquals("CONNECTED", NetworkUtil.getNetworkDetailedState(mApp));
        // The extra info is expected back unchanged, quotes included.
        assertEquals("\"home\"", NetworkUtil.getNetworkExtraInfo(mApp));
        // The name is lower-case "wifi", unlike the type name "WIFI".
        assertEquals("wifi", NetworkUtil.getNetworkName(mApp));
    }

    @Test
    public void connectedMobileNamesAndRoaming() {
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE", DetailedState.CONNECTED, "ctnet");
        // Roaming is set on the NetworkInfo that the manager returns at this moment, so this line
        // must follow setActiveNetwork.
        mConnectivity.getActiveNetworkInfo().setRoaming(true);
        assertTrue(NetworkUtil.isNetworkRoaming(mApp));
        assertFalse(NetworkUtil.isWifiAvailable(mApp));
        assertFalse(NetworkUtil.isWiFiConnected(mApp));
        // A mobile network with the EDGE subtype is expected to be named 2G.
        assertEquals("2G", NetworkUtil.getNetworkName(mApp));
        TestApp.setActiveNetwork(ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", DetailedState.CONNECTED, "ctnet");
        // Changing only the subtype to LTE changes the expected name to "3G".
        assertEquals("3G", NetworkUtil.getNetworkName(mApp));
    }

    @Test
    public void noNetwork() {
        // Both the list of networks and the active network are cleared, so no network of any kind
        // is left.
        shadowOf(mConnectivity).clearAllNetworks();
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkConnected(mApp));
        assertFalse(NetworkUtil.isNetworkAvailable(mApp));
        // With no network, the type falls back to exactly "Unkonwn", the state to "FAILED" and the
        // extra info to "".
        assertEquals("Unkonwn", NetworkUtil.getNetworkType(mApp));
        assertEquals("FAILED", NetworkUtil.getNetworkDetailedState(mApp));
        assertEquals("", NetworkUtil.getNetworkExtraInfo(mApp));
        assertEquals("disconnected", NetworkUtil.getNetworkName(mApp));
    }

    @Test
    public void nullContextGivesFallbacks() {
        // A null context gives false and empty strings, except the detailed state, which is still
        // "FAILED"; the type is "", not the "Unkonwn" of the no-network case.
        assertFalse(NetworkUtil.isNetworkConnected(null));
        assertFalse(NetworkUtil.isNetworkAvailable(null));
        assertFalse(NetworkUtil.isNetworkRoaming(null));
        assertEquals("", NetworkUtil.getNetworkType(null));
        assertEquals("FAILED", NetworkUtil.getNetworkDetailedState(null));
        assertEquals("", NetworkUtil.getNetworkExtraInfo(null));
        assertEquals("", NetworkUtil.getNetworkName(null));
    }
}
