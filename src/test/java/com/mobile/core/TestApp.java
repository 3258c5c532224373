/*
 * Test helpers that simulate process restarts and network state under Robolectric. clearStatics
 * resets the singleton fields of AppConfiguration and ChannelUtil by reflection. restart clears
 * them and runs onCreate again on the same application, so preferences and files written earlier
 * survive while in-memory state is rebuilt. setActiveNetwork installs a NetworkInfo as the
 * ConnectivityManager's active network.
 */
package com.mobile.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.utils.AppConfiguration;
import com.mobile.utils.ChannelUtil;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next: these model a new process.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Drops the singletons that a process would start without. */
    public static void clearStatics() {
        // The fields are looked up by name as strings, so renaming them in AppConfiguration or
        // ChannelUtil breaks this at run time, not at compile time.
        ReflectionHelpers.setStaticField(AppConfiguration.class, "sInstance", null);
        // Both fields are reset together, because restart relies on onCreate's initIfNeeded
        // initialising again.
        ReflectionHelpers.setStaticField(AppConfiguration.class, "sIsInited", false);
        ReflectionHelpers.setStaticField(ChannelUtil.class, "sInstance", null);
    }

    /** A restart: a new process over the same files and preferences, the app created again. */
    public static AppContext restart() {
        clearStatics();
        // Calls onCreate directly on the existing instance, so AppContext keeps the same object
        // and only the cleared singletons are rebuilt.
        AppContext.getInstance().onCreate();
        return AppContext.getInstance();
    }

    /** Makes the host's active network; its type name is set as the platform would. */
    public static void setActiveNetwork(int type, int subtype, String typeName,
            NetworkInfo.DetailedState state, String extraInfo) {
        // The fourth argument marks the network available; the fifth marks it connected only when
        // the state is CONNECTED.
        final NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, subtype, true,
                state == NetworkInfo.DetailedState.CONNECTED);
        // newInstance takes no type name, so mTypeName, which getTypeName returns, is written by
        // reflection, for example "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        info.setExtraInfo(extraInfo);
        shadowOf((ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
