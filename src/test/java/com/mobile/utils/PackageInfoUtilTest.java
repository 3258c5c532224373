/*
 * Robolectric test of PackageInfoUtil. It classifies packages by their ApplicationInfo flags,
 * looks up packages that the shadow package manager was told are installed, reads an APK built
 * from the app's manifest, and formats version, download and size texts. Helper methods build fake
 * PackageInfo objects and install them through the ShadowPackageManager taken in setUp.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.mobile.core.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoUtilTest {
    /** The APK that the build packs from the app's manifest. */
    private static final String APK = new File("target/mobile.ap_").getAbsolutePath();

    private AppContext mApp;
    private ShadowPackageManager mPackages;

    @Before
    public void setUp() {
        mApp = AppContext.getInstance();
        mPackages = shadowOf(mApp.getPackageManager());
    }

    /**
     * Only the names and flags are set; signatures, label and source path stay empty unless the
     * caller adds them.
     */
    private static PackageInfo packageInfo(String name, int flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        return info;
    }

    /**
     * Installs a user package (flags 0) with a label, a source path under /data/app and a last
     * update time of 1234. When launcher is true, it also registers a MAIN/LAUNCHER resolve entry
     * naming the package, so the package counts as a launcher app.
     */
    private void install(String name, String label, boolean launcher) {
        final PackageInfo info = packageInfo(name, 0);
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        info.lastUpdateTime = 1234L;
        mPackages.installPackage(info);
        if (launcher) {
            final ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = name;
            mPackages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        }
    }

    @Test
    public void packageClassesFromFlags() {
        final PackageInfo system = packageInfo("s", ApplicationInfo.FLAG_SYSTEM);
        final PackageInfo updated = packageInfo("u",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        final PackageInfo user = packageInfo("a", 0);
        // The trailing null shows that every classifier gives false rather than throwing.
        final PackageInfo[] infos = {system, updated, user, null};
        // Rows follow infos in order: a plain system app can be neither deleted nor uninstalled,
        // an updated system app can only be uninstalled, and a user app can be both.
        final boolean[][] expected = {
            // isSystemApp, isSystemUpdateApp, isUserApp, isCanDelete, isCanUninstall
            {true, false, false, false, false},
            {true, true, false, false, true},
            {false, false, true, true, true},
            {false, false, false, false, false}};
        for (int i = 0; i < infos.length; i++) {
            final PackageInfo p = infos[i];
            // Comparing the rows as strings makes a failure show all five results of a package at
            // once.
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(new boolean[] {
                PackageInfoUtil.isSystemApp(p), PackageInfoUtil.isSystemUpdateApp(p),
                PackageInfoUtil.isUserApp(p), PackageInfoUtil.isCanDelete(p),
                PackageInfoUtil.isCanUninstall(p)}));
        }
    }

    @Test
    public void installedPackages() throws Exception {
        install("com.example.alpha", "Alpha", true);
        install("com.example.beta", "Beta", false);
        // Beta is installed but has no launcher entry, so only alpha is expected.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha")),
                PackageInfoUtil.resolveLauncherApps(mApp));
        // Seeding the set with "stale" shows that the two-argument form clears the set it is given
        // before filling it.
        final HashSet<String> launchers = new HashSet<>(Arrays.asList("stale"));
        PackageInfoUtil.resolveLauncherApps(mApp, launchers);
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha")), launchers);

        // 1234 is the lastUpdateTime set by install(), the only time that it sets; a null
        // PackageInfo gives 0.
        assertEquals(1234L, PackageInfoUtil.getInstallTime(
                mApp.getPackageManager().getPackageInfo("com.example.alpha", 0), mApp));
        assertEquals(0L, PackageInfoUtil.getInstallTime(null, mApp));
        assertEquals("/data/app/com.example.beta.apk",
                PackageInfoUtil.getInstalledPackageFilePath(mApp, "com.example.beta"));
        // Unknown and empty package names give null.
        assertNull(PackageInfoUtil.getInstalledPackageFilePath(mApp, "com.example.none"));
        assertNull(PackageInfoUtil.getInstalledPackageFilePath(mApp, ""));
        assertEquals("/data/app/com.example.alpha.apk",
                PackageInfoUtil.getApkUrlByPackageName(mApp, "com.example.alpha"));
        // Lookup by app name matches the nonLocalizedLabel given to install(); a label that no
        // package has gives null.
        assertEquals("com.example.beta", PackageInfoUtil.getPackageNameFromAppName(mApp, "Beta"));
        assertNull(PackageInfoUtil.getPackageNameFromAppName(mApp, "Gamma"));
        assertTrue(PackageInfoUtil.isAppInstalled(mApp, "com.example.alpha"));
        assertFalse(PackageInfoUtil.isAppInstalled(mApp, "com.example.none"));
    }

    @Test
    public void apkFileInfo() {
        // Parses the APK on disk; sourceDir and publicSourceDir are expected to be the path that
        // was passed in.
        final PackageInfo info = PackageInfoUtil.getApkInfo(mApp, APK);
        assertEquals("com.mobile", info.packageName);
        assertEquals(APK, info.applicationInfo.sourceDir);
        assertEquals(APK, info.applicationInfo.publicSourceDir);
        assertEquals("com.mobile", PackageInfoUtil.getApkPackageName(mApp, APK));
        // A file that is not an APK gives a null package name.
        assertNull(PackageInfoUtil.getApkPackageName(mApp, new File("pom.xml").getAbsolutePath()));
    }

    @Test
    public void signatures() throws Exception {
        final PackageInfo info = packageInfo("com.example.signed", 0);
        info.signatures = new Signature[] {
            new Signature(Files.readAllBytes(Paths.get("src/test/resources/cert.der")))};
        mPackages.installPackage(info);
        // The expected text is tied to the bytes of cert.der, so replacing that resource changes
        // it; an unknown package gives "".
        assertEquals("-76-102948489-60-1148419-188115-107-1452118-7950-114-50",
                PackageInfoUtil.getPkgSignature(mApp, "com.example.signed"));
        assertEquals("", PackageInfoUtil.getPkgSignature(mApp, "com.example.none"));
        // Android 15 no longer has the hidden PackageParser(String) that this reaches for.
        assertEquals("", PackageInfoUtil.getApkSignature(mApp, APK));
    }

    @Test
    public void displayTexts() {
        assertEquals("1.2.3.45", PackageInfoUtil.cutVersionName("1.2.3.4567"));
        assertEquals("1.2.3", PackageInfoUtil.cutVersionName("1.2.3"));
        assertEquals("", PackageInfoUtil.cutVersionName(null));
        // 123456 becomes 12万+ (whole ten-thousands with a plus), while 10000 stays in digits;
        // unparsable or negative counts give 0下载, but an empty string gives a bare "0".
        assertEquals("12万+下载", PackageInfoUtil.getDownloadCount("123456"));
        assertEquals("10000下载", PackageInfoUtil.getDownloadCount(10000L));
        assertEquals("0下载", PackageInfoUtil.getDownloadCount("many"));
        assertEquals("0下载", PackageInfoUtil.getDownloadCount(-3L));
        assertEquals("0", PackageInfoUtil.getDownloadCount(""));
        // Sizes use 1024-based units: 1610612736 = 1.5 × 1024³ gives 1.5G, 2621440 = 2.5 × 1024²
        // gives 2.5M, and 524288 = 512 × 1024 gives 512K; an empty or zero size gives 0M.
        assertEquals("1.5G", PackageInfoUtil.getPackageSizeDescription(1610612736L));
        assertEquals("2.5M", PackageInfoUtil.getPackageSizeDescription("2621440"));
        assertEquals("512K", PackageInfoUtil.getPackageSizeDescription(524288L));
        assertEquals("0M", PackageInfoUtil.getPackageSizeDescription(""));
        assertEquals("0M", PackageInfoUtil.getPackageSizeDescription(0L));
    }
}
