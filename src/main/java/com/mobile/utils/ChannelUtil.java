/*
 * Decides two channel names, "beluga" and "api", once per process and keeps them in the
 * channel_name.pref preferences file. The constructor takes the beluga name from that file, else
 * from the manifest meta-data "channel_name", else "tianyi". The api name comes from the file;
 * otherwise it copies the beluga name, unless that is the default, in which case it is "ofw".
 * setApiChannel later replaces and saves the api name. Each preferences helper opens the file on
 * first use, because the constructor calls them before any other setup.
 */
package com.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mobile.core.AppContext;
import com.mobile.log.LogUtil;

/**
 * Class for channel name in VAS market.
 */
public class ChannelUtil {
    private String mApiChannelName;
    private String mBelugaChannelName;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ChannelUtil sInstance;

    private static final String PRE_NAME = "channel_name.pref";
    private static final String API_CHANNEL_NAME = "api_channel_name";
    private static final String BELUGA_CHANNEL_NAME = "beluga_channel_name";

    private static final String DEFAULT_API_CHANNEL_NAME = "ofw";
    private static final String DEFAULT_BELUGA_CHANNEL_NAME = "tianyi";

    private SharedPreferences mSharedPrefs;

    private ChannelUtil() {
        mBelugaChannelName = getCacheBelugaChannel();
        if (TextUtils.isEmpty(mBelugaChannelName)) {
            mBelugaChannelName = getApplicationBelugaChannel();
            // The name is saved before the default is applied. When the manifest has no channel,
            // the default is not cached, and the manifest is read again in the next process.
            saveBelugaCacheChannel();
        }
        if (TextUtils.isEmpty(mBelugaChannelName)) {
            mBelugaChannelName = DEFAULT_BELUGA_CHANNEL_NAME;
        }

        mApiChannelName = getCacheApiChannel();
        if (TextUtils.isEmpty(mApiChannelName)) {
            // Example: a manifest channel "abc" gives an api name of "abc". No manifest channel
            // gives beluga "tianyi" and api "ofw". The api name is not saved here, only by
            // setApiChannel.
            if (!DEFAULT_BELUGA_CHANNEL_NAME.equals(mBelugaChannelName)) {
                mApiChannelName = mBelugaChannelName;
            } else {
                mApiChannelName = DEFAULT_API_CHANNEL_NAME;
            }
        }
    }

    /**
     * Use API_CHANNEL_NAME first, then use DEFAULT_BELUGA_CHANNEL_NAME if the
     * first is empty.
     * 
     * @return The singleton instance of ChannelUtil.
     */
    public static ChannelUtil getInstance() {
        // Checks twice. The unlocked test skips the lock once the instance exists, and the locked
        // test stops two threads that both saw null from each creating an instance. AppContext
        // must already be set up, because the constructor reads preferences and package info
        // through it.
        if (null == sInstance)
            synchronized (ChannelUtil.class) {
                if (null == sInstance)
                    sInstance = new ChannelUtil();
            }

        return sInstance;
    }

    /**
     * get channel name in VAS Market.
     * 
     * @return api cahnnel name of VAS Market.
     */
    public String getApiChannelName() {
        // The fallback keeps callers from getting null or "", even though the constructor already
        // sets both names.
        if (TextUtils.isEmpty(mApiChannelName))
            return DEFAULT_API_CHANNEL_NAME;
        return mApiChannelName;
    }

    /**
     * get channel name.
     * 
     * @return beluga channel name.
     */
    public String getBelugaChannelName() {
        if (TextUtils.isEmpty(mBelugaChannelName))
            return DEFAULT_BELUGA_CHANNEL_NAME;
        return mBelugaChannelName;
    }

    /**
     * set channel name.
     * 
     * @param apiChannel  api channel name.
     */
    public void setApiChannel(final String apiChannel) {
        // Empty or null input is ignored, so the api name cannot be cleared. A valid value is
        // committed to the preferences and is used by the next process too.
        if (!TextUtils.isEmpty(apiChannel)) {
            mApiChannelName = apiChannel;
            saveApiCacheChannel();
        }
    }

    private String getCacheBelugaChannel() {
        if (null == mSharedPrefs) {
            mSharedPrefs = AppContext.getInstance().getSharedPreferences(
                    PRE_NAME, Context.MODE_PRIVATE);
        }

        return mSharedPrefs.getString(BELUGA_CHANNEL_NAME, "");
    }

    private String getCacheApiChannel() {
        if (null == mSharedPrefs) {
            mSharedPrefs = AppContext.getInstance().getSharedPreferences(
                    PRE_NAME, Context.MODE_PRIVATE);
        }

        return mSharedPrefs.getString(API_CHANNEL_NAME, "");
    }

    private void saveBelugaCacheChannel() {
        if (null == mSharedPrefs) {
            mSharedPrefs = AppContext.getInstance().getSharedPreferences(
                    PRE_NAME, Context.MODE_PRIVATE);
        }

        mSharedPrefs.edit().putString(BELUGA_CHANNEL_NAME, mBelugaChannelName)
                .commit();
    }

    private void saveApiCacheChannel() {
        if (null == mSharedPrefs) {
            mSharedPrefs = AppContext.getInstance().getSharedPreferences(
                    PRE_NAME, Context.MODE_PRIVATE);
        }

        mSharedPrefs.edit().putString(API_CHANNEL_NAME, mApiChannelName)
                .commit();
    }

    private String getApplicationBelugaChannel() {
        ApplicationInfo info;
        try {
            info = AppContext.getInstance().getPackageManager()
                    .getApplicationInfo(
                            AppContext.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            // A manifest without meta-data, or a "channel_name" that is not a string, such as a
            // number, leads to the default name.
            if (null != info.metaData) {
                return info.metaData.getString("channel_name");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the name falls back to "" below, which the constructor treats as having
            // no channel.
            LogUtil.d(getClass(), e.getMessage());
        }

        return "";
    }
}
