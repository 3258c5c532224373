/*
 * Checks the app and device facts AppConfiguration reports and the values it derives from them.
 * Each test starts from TestApp.restart, so AppConfiguration is rebuilt over whatever preferences
 * were stored before. deviceIdentifiers restarts again after setting the shadow values and before
 * reading them. Encrypted outputs are checked by decrypting them with the private half of
 * SecurityUtil's key. The privacy message is compared field by field with the getters.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.mobile.core.AppContext;
import com.mobile.core.TestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest {
    /** The private half of SecurityUtil's RSA key, here only to check what it encrypts. */
    private static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgLJUbOFJLorki8fN02O2s2J4m19IWCbHslnLy/kNvJXtWlGCaCXaFVbG37ZCel5094cSKhi2aO5EOEA0709BF+bj2pKPUqIP0Pzt3lGFW1RW6Q83wR/GRxRUiYjGtldyi2HPodCc/4l16nqUEVr90hX2bRSEDzND8rBsWBrEZ1PN8+hpIe0IhCBZEDMmJASZlfABAQJiImAVA/MpIjOjDPx88q1MsceTvpsdP6KVJeDsquwmSYT4M9NRYgENKzsAJrnjtmR92x7QbTaHGSOSqAltBf4zm5H1lC9+9jr5RYNwnXv7RsphvDjSRqGHYe7vXNiBmJZf+ROV3J0JzXdCkA88A0U3CCqLMRIjJEBbOODTUMS53XTx+S0EzipvE0tBsUJH4IZVCvXXIel/Br0jZ9VkUcj/zEimiRwaMXnRq2MgM7nr7Wt9dLL9IY96oyNGHaDFXHMAN9oTUeks+RCBp21MEj/CSB3HtWEKeshLlZ1qLaqKE3JzOsurWYWfOVbftgcRQXijZPFL1XVKH4dQh46pZrmGvHCkZALWFevURhurd45BdqZ5s7Z6ydSooRBF6z1dGQjsmMUqlDIaGnHg8SMnd1/+40bb2oLONmIFmN3dBGaAG2eGNVGLZujERse2niVi87xVWa+0WmfJxFLiejkp8S1mObaoos/pOJAoQaxbxD4AzxFd5vsu/M+UbKmRhiQZixCxKnwKXYZTveffJfWYs1by9TkzL3pR6CGeUoxNqS9TUSmcv3oCoU8/qnCYbnAgl57oel31jT2d6sOUAP9WBXjzhH1xQBKvr==";

    private AppContext mApp;
    private AppConfiguration mConfig;
    /**
     * The shadow of the app's TelephonyManager, used to set the device id, subscriber id, line
     * number and SIM operator.
     */
    private ShadowTelephonyManager mTelephony;

    @Before
    public void setUp() throws Exception {
        // The restart gives each test a newly initialised AppConfiguration rather than one left by
        // an earlier test.
        mApp = TestApp.restart();
        mConfig = AppConfiguration.getInstance();
        mTelephony = shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Reverses SecurityUtil.rsaEncode: it Base64-decodes the ciphertext, decrypts it with the same
     * transformation and decodes the bytes as UTF-8.
     */
    private static String decrypt(String base64) throws Exception {
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE_KEY, Base64.DEFAULT))));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)),
                StandardCharsets.UTF_8);
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals("Mobile", mConfig.getAppName());
        assertEquals("com.mobile", mConfig.getPackageName());
        assertEquals("1.0", mConfig.getVersionName());
        assertEquals(1, mConfig.getVersionCode());
        assertEquals(35, mConfig.getOsVersionLevel());
        assertEquals(Build.MODEL, mConfig.getModel());
        final DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
        // The screen size is width x height in pixels, for example 1080x1920 for those metrics.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, mConfig.getScreenSize(mApp));
        assertEquals("dolphin", mConfig.getChannelName());
    }

    @Test
    public void cpuNameFromHardwareElseModelElseProcessor() throws Exception {
        final File info = File.createTempFile("cpuinfo", null);
        // Each file drops the key that won in the previous one, so Hardware beats model name,
        // which beats Processor. Lower-case processor never counts, so the last file gives "".
        final String[] files = {
            "processor\t: 0\nProcessor\t: ARMv7\nmodel name\t: Cortex\nHardware\t: Board X\n",
            "processor\t: 0\nProcessor\t: ARMv7\nmodel name\t: Cortex\n",
            "processor\t: 0\nProcessor\t: ARMv7\n", "processor\t: 0\n"};
        final String[] names = {"Board X", "Cortex", "ARMv7", ""};
        for (int i = 0; i < files.length; i++) {
            Files.write(info.toPath(), files[i].getBytes(StandardCharsets.UTF_8));
            assertEquals(names[i], CpuUtil.getCpuName(info.getPath()));
        }
        // Once the file is deleted its path can't be opened, and that read failure also gives "".
        info.delete();
        assertEquals("", CpuUtil.getCpuName(info.getPath()));
    }

    @Test
    public void deviceIdentifiers() throws Exception {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        mTelephony.setDeviceId("860000000000001");
        mTelephony.setSubscriberId("460030000000001");
        mTelephony.setLine1Number("13900000001");
        mTelephony.setSimOperator("46003");
        // Restarts after the identifiers are set, so the rebuilt AppConfiguration reads them.
        TestApp.restart();
        mConfig = AppConfiguration.getInstance();

        assertEquals("f2e49af795161e14acf9d9245473a368", mConfig.getAndroidIdHash(mApp));
        assertEquals("40bab137c0b007a222fa3fa1782c5ea7", mConfig.getImeiMD5Hash(mApp));
        // decrypt recovers the plain subscriber id and line number, so both getters are expected
        // to encrypt under SecurityUtil's key.
        assertEquals("460030000000001", decrypt(mConfig.getImsiDESHash(mApp)));
        assertEquals("13900000001", decrypt(mConfig.getPhoneNumberRsaHash(mApp)));
        assertEquals("46003", mConfig.getSimOperator(mApp));
    }

    @Test
    public void emptyIdsFallBackToStoredUuids() throws Exception {
        // With no android id or IMEI set, both hashes are expected to come from stored values, so
        // they must survive the restart below and differ from each other.
        final String androidIdHash = mConfig.getAndroidIdHash(mApp);
        final String imeiHash = mConfig.getImeiMD5Hash(mApp);
        TestApp.restart();
        mConfig = AppConfiguration.getInstance();
        assertEquals(androidIdHash, mConfig.getAndroidIdHash(mApp));
        assertEquals(imeiHash, mConfig.getImeiMD5Hash(mApp));
        // The android id hash is exactly md5Hash of the key_uuid preference.
        final String uuid = PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString("key_uuid", "");
        assertEquals(SecurityUtil.md5Hash(uuid), androidIdHash);
        assertNotEquals(androidIdHash, imeiHash);
    }

    @Test
    public void phoneNumberFallsBackToLoginMobileThenEmpty() throws Exception {
        // With no line number and no stored login mobile, the result is "" rather than the
        // encryption of an empty string.
        assertEquals("", mConfig.getPhoneNumberRsaHash(mApp));
        // Once a login mobile is stored in the login-info preferences, it is encrypted and
        // returned instead.
        mApp.getSharedPreferences(AppConfiguration.SHARED_PREFERENCE_LOGIN_INFO,
                Context.MODE_PRIVATE).edit().putString(AppConfiguration.KEY_USER_MOBILE,
                "13800000002").commit();
        assertEquals("13800000002", decrypt(mConfig.getPhoneNumberRsaHash(mApp)));
    }

    @Test
    public void privacyMessage() throws Exception {
        // The SIM operator is set after the restart yet must appear in the message, so it is read
        // when the message is built.
        mTelephony.setSimOperator("46011");
        final JSONObject msg = AppConfiguration.buildPrivacyMsg();
        assertEquals(mConfig.getAndroidIdHash(mApp), msg.getString("clientid"));
        // chn is expected as "ofw", not the channel name that getChannelName returns.
        assertEquals("ofw", msg.getString("chn"));
        assertEquals(Build.MODEL, msg.getString("device_model"));
        assertEquals(35, msg.getInt("os"));
        assertEquals(mConfig.getScreenSize(mApp), msg.getString("screen_size"));
        assertEquals("46011", msg.getString("sim_operator"));
        assertEquals(1, msg.getInt("client_version"));
        // source is the package name and the version code joined by an underscore.
        assertEquals("com.mobile_1", msg.getString("source"));
        assertEquals(Locale.getDefault().toString(), msg.getString("locale"));
        // t is a millisecond timestamp, accepted within 60000 ms of now.
        assertEquals(System.currentTimeMillis(), msg.getLong("t"), 60000);
    }
}
