/*
 * Collects app and device details through one shared instance: package name, version and app
 * label, OS and build values, screen size, SIM operator, and identifiers derived from the Android
 * ID, IMSI, IMEI and phone number. initIfNeeded fills the package and version fields once per
 * process. Until it has run, getPackageName, getVersionName, getVersionCode and getAppName return
 * null or 0. The identifier getters cache their raw value in instance fields. For the Android ID
 * and IMEI, when the platform gives nothing, they fall back to a random GUID stored in shared
 * preferences, so the value stays the same across launches. buildPrivacyMsg combines these values
 * into a JSON object.
 */
package com.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mobile.core.AppContext;
import com.mobile.log.LogUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for App configuration.
 */
public class AppConfiguration {

    /**
     * getChannelName returns this value regardless of ChannelUtil's channel names.
     */
    private static final String DEFAULT_CHANNEL = "dolphin";

    /**
     * getPhoneNumberRsaHash reads this preferences file and key as its second source for the
     * user's phone number.
     */
    public static final String SHARED_PREFERENCE_LOGIN_INFO = "login_info";
    public static final String KEY_USER_MOBILE = "userMobile";

    /**
     * Keys in the default preferences that hold the generated GUIDs used when the Android ID or
     * the device ID is empty.
     */
    private static final String KEY_UUID = "key_uuid";
    private static final String KEY_IMEI = "imei";
    
    private static final String TAG = "SIMI";
    
    private String mVersionName = null;
    private String mPackageName = null;
    private String mAppName = null;
    private static final String DEFAULT_SCREEN_SIZE = "480x800";
    // use android id hashed
    private String mAndroidIdHash = null;
    private int mVersionCode = 0;

    private String mTelephonyIMSI = null;
    
    private String mTelephonyIMEI = null;
    private Context mAppContext = null;

    private static AppConfiguration sInstance = null;
    /**
     * This flag is static, unlike the fields it guards. Once initIfNeeded has completed, later
     * calls return at once.
     */
    private static boolean sIsInited = false;

    private AppConfiguration() {
    }

    /**
     * Get singleton instance of AppConfiguration.
     * 
     * @return The AppConfiguration instance
     */
    public static synchronized AppConfiguration getInstance() {
        if (null == sInstance) {
            sInstance = new AppConfiguration();
        }
        return sInstance;
    }

    /**
     * Build privacy message.
     * 
     * @return privacy message in JSONObject.
     */
    public static JSONObject buildPrivacyMsg() {
        final Context context = AppContext.getInstance();
        final AppConfiguration config = AppConfiguration.getInstance();
        final JSONObject msg = new JSONObject();
        try {
            msg.put("clientid", config.getAndroidIdHash(context));
            msg.put("chn", ChannelUtil.getInstance().getApiChannelName());
            msg.put("device_model", config.getModel());
            msg.put("os", config.getOsVersionLevel());
            msg.put("screen_size", config.getScreenSize(context));
            msg.put("sim_operator", config.getSimOperator(context));
            msg.put("client_version", config.getVersionCode());
            msg.put("t", System.currentTimeMillis());
            msg.put("source", config.getPackageName() + "_"
                    + config.getVersionCode());
            msg.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            // ignore
        }

        return msg;
    }

    /**
     * Initiate the AppContext.
     * 
     * @param context
     *            Context in Android.
     */
    public void initIfNeeded(final Context context) {
        if (null == context) {
            return;
        }
        if (sIsInited) {
            return;
        }
        // The application context is kept rather than the caller's context, which may have a
        // shorter life.
        mAppContext = context.getApplicationContext();
        final PackageInfo packageInfo = getPackageInfo(mAppContext);
        mPackageName = packageInfo.applicationInfo.packageName;
        initVersion(packageInfo);
        // Hashing here fills the cache, so later getAndroidIdHash calls skip the settings lookup.
        mAndroidIdHash = getAndroidIdHash(context);
        mAppName = packageInfo.applicationInfo.loadLabel(
                mAppContext.getPackageManager()).toString();
        sIsInited = true;

    }

    private void initVersion(PackageInfo packageInfo) {
        mVersionCode = packageInfo.versionCode;
        mVersionName = packageInfo.versionName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getChannelName() {
        return DEFAULT_CHANNEL;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getOsType() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getOsVersionLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns width x height in pixels from the current display metrics, e.g. "1080x1920". Without
     * resources it returns "480x800".
     */
    public String getScreenSize(Context context) {
        final Resources resources = context.getResources();
        if (null != resources) {
            final DisplayMetrics dm = resources.getDisplayMetrics();
            return String.format("%dx%d", dm.widthPixels, dm.heightPixels);
        }

        return DEFAULT_SCREEN_SIZE;
    }

    public String getCpuName() {
        return CpuUtil.getCpuName();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getRom() {
        return Build.FINGERPRINT;
    }

    /**
     * Asks for the app's own package with provider info included. If the package is not found, the
     * error is logged and null is returned.
     */
    private PackageInfo getPackageInfo(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context
                    .getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(getClass().getSimpleName(), e.toString());
        }
        return packageInfo;
    }

    /**
     * The android unique ID hashed with MD5.
     * 
     * @param context
     *            Context in Android.
     * @return android uniqueID in android synchronously.
     */
    public String getAndroidIdHash(final Context context) {
        if (TextUtils.isEmpty(mAndroidIdHash)) {
            final Context appContext = context.getApplicationContext();
            // fall back to a stored random UUID when the android id is empty
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                // generate new uuid or use old random uuid
                final SharedPreferences sPrefs = PreferenceManager
                        .getDefaultSharedPreferences(appContext);
                androidId = sPrefs.getString(KEY_UUID, "");
                if (TextUtils.isEmpty(androidId)) {
                    final String uuid = SecurityUtil.generateGUID();
                    sPrefs.edit().putString(KEY_UUID, uuid).commit();
                    androidId = uuid;
                }
            }
            mAndroidIdHash = SecurityUtil.md5Hash(androidId);
        }
        return mAndroidIdHash;
    }

    /**
     * Caches the subscriber ID, turning a null into "". Because the cache test uses isEmpty, an
     * empty result is queried again on the next call.
     */
    private String getImsi(Context context) {
        if (TextUtils.isEmpty(mTelephonyIMSI)) {
            final TelephonyManager telManager = TelephonyManagerUtil
                    .getTelephonyManager(context);
            String imsi = telManager.getSubscriberId();
            if (null == imsi) {
                imsi = "";
            }
            mTelephonyIMSI = imsi;
        }
        return mTelephonyIMSI;
    }
    
    /**
     * the string of IMSI hashed by rsa.
     * 
     * @param context
     *            Context in Android.
     * @return imsi hashed by rsa.
     */
    public String getImsiDESHash(Context context) {
        if(TextUtils.isEmpty(mTelephonyIMSI)) {
            mTelephonyIMSI = getImsi(context);
        }
        LogUtil.i(TAG, "encryption string:"+SecurityUtil.rsaEncode(mTelephonyIMSI));
        return SecurityUtil.rsaEncode(mTelephonyIMSI);
    }
    
    private String getImei(Context context) {
        // Follows the same pattern as getAndroidIdHash. It tries the device ID first, then a GUID
        // kept under the imei preference key, so an empty device ID still yields a value that
        // stays the same across launches.
        if (TextUtils.isEmpty(mTelephonyIMEI)) {
            final TelephonyManager telManager = TelephonyManagerUtil
                    .getTelephonyManager(context);
            String imei = telManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                // generate new uuid or use old random uuid
                final SharedPreferences sPrefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                imei = sPrefs.getString(KEY_IMEI, "");
                if (TextUtils.isEmpty(imei)) {
                    final String uuid = SecurityUtil.generateGUID();
                    sPrefs.edit().putString(KEY_IMEI, uuid).commit();
                    imei = uuid;
                }
            }
            mTelephonyIMEI = imei;
        }
        return mTelephonyIMEI;
    }
    
    /**
     * the string of IMEI hashed by MD5.
     * 
     * @param context
     *            Context in Android.
     * @return imei hashed by MD5.
     */
    public String getImeiMD5Hash(Context context) {
        // Returns md5Hash of the cached IMEI, or of the stored GUID when no device ID was
        // available.
        if (TextUtils.isEmpty(mTelephonyIMEI)) {
            mTelephonyIMEI = getImei(context);
        }
        return SecurityUtil.md5Hash(mTelephonyIMEI);
    }
    
    /**
     * the phone number hashed by rsa.
     * 
     * @param context
     *            Context in Android.
     * @return Phone number hashed by rsa.
     */
    public String getPhoneNumberRsaHash(Context context) {
        String nativePhoneNumber = null;
        final TelephonyManager telManager = TelephonyManagerUtil
                .getTelephonyManager(context);

        nativePhoneNumber = telManager.getLine1Number();
        if (!TextUtils.isEmpty(nativePhoneNumber)) {
            return SecurityUtil.rsaEncode(nativePhoneNumber);
        }
        final SharedPreferences sPrefs = context.getSharedPreferences(
                SHARED_PREFERENCE_LOGIN_INFO,
                Context.MODE_PRIVATE);
        nativePhoneNumber = sPrefs.getString(KEY_USER_MOBILE, "");
        if (!TextUtils.isEmpty(nativePhoneNumber)) {
            return SecurityUtil.rsaEncode(nativePhoneNumber);
        }
        return "";
    }

    /**
     * get simnumber.
     * 
     * @param context
     *            context
     * @return simoperator
     */
    public String getSimOperator(Context context) {
        // Returns the TelephonyManager's SIM operator code unchanged, with no caching.
        final TelephonyManager telManager = TelephonyManagerUtil
                .getTelephonyManager(context);
        return telManager.getSimOperator();
    }

}
