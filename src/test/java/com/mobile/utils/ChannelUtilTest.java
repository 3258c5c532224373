/*
 * Robolectric test of how ChannelUtil picks its two channel names: fixed defaults, a beluga name
 * stored in channel_name.pref that sets both names, and an API channel that outlasts a restart.
 * Each test expects ChannelUtil.getInstance() after TestApp.restart() to reflect what was stored
 * before it.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.mobile.core.AppContext;
import com.mobile.core.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Before
    public void setUp() {
        TestApp.restart();
    }

    @Test
    public void manifestChannelThenApiChannelKeptOverRestart() {
        final ChannelUtil channel = ChannelUtil.getInstance();
        // With no stored beluga name, the expected names are tianyi and ofw.
        assertEquals("tianyi", channel.getBelugaChannelName());
        assertEquals("ofw", channel.getApiChannelName());
        channel.setApiChannel("store");
        // The empty name is expected to leave "store" in place, as the check after the restart
        // shows.
        channel.setApiChannel("");
        TestApp.restart();
        assertEquals("store", ChannelUtil.getInstance().getApiChannelName());
    }

    @Test
    public void storedBelugaChannelComesFirstAndNamesTheApiChannel() {
        // commit() writes synchronously, so the value is stored before the restart that follows.
        AppContext.getInstance().getSharedPreferences("channel_name.pref", Context.MODE_PRIVATE)
                .edit().putString("beluga_channel_name", "partner").commit();
        TestApp.restart();
        assertEquals("partner", ChannelUtil.getInstance().getBelugaChannelName());
        assertEquals("partner", ChannelUtil.getInstance().getApiChannelName());
    }

    @Test
    public void manifestWithoutMetaDataGivesTheDefaultNames() {
        // With the metaData of com.mobile set to null, both names are still expected at their
        // defaults.
        shadowOf(AppContext.getInstance().getPackageManager())
                .getInternalMutablePackageInfo("com.mobile").applicationInfo.metaData = null;
        assertEquals("tianyi", ChannelUtil.getInstance().getBelugaChannelName());
        assertEquals("ofw", ChannelUtil.getInstance().getApiChannelName());
    }
}
