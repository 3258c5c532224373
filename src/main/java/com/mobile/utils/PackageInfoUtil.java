/*
 * Gathers PackageManager helpers as stateless static methods, each querying the manager through
 * the given context. They classify packages by their system and updated-system flags, list
 * launchable packages, and look up install paths, labels and install times. They also read package
 * archive metadata, fingerprint signing certificates, and format download counts, version names
 * and sizes for display. Installed-package and archive signatures both pass through
 * generateSignature, which hashes the first X.509 certificate with SHA-1. Archive signatures are
 * read by reflection on the hidden PackageParser class, so every failure there collapses to an
 * empty string.
 */
package com.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageInfoUtil {
    private static final String TAG = PackageInfoUtil.class.getSimpleName();

    /**
     * 判断当前应用程序是否是系统应用
     * 
     * @param pInfo
     * @return true表示是系统应用 false表示是自己装的应用
     */
    public static boolean isSystemApp(PackageInfo pInfo) {
        if (null == pInfo) {
            return false;
        }

        // Tests FLAG_SYSTEM alone; the updated-system flag is not consulted here.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 判断当前应用程序是否是系统升级应用
     * 
     * @param pInfo
     * @return true表示是系统升级应用 false表示不是系统升级应用
     */
    public static boolean isSystemUpdateApp(PackageInfo pInfo) {
        if (null == pInfo) {
            return false;
        }

        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * 判断当前应用程序是否是用户可直接使用的应用
     * 
     * @param pInfo
     * @return true表示是用户应用 false表示不是用户应用
     */
    public static boolean isUserApp(PackageInfo pInfo) {
        // True only when neither the system flag nor the updated-system flag is set; the null
        // check comes first so the two helper calls never see null.
        return null != pInfo && !isSystemApp(pInfo) && !isSystemUpdateApp(pInfo);
    }

    /**
     * 判断当前应用程序是否可删除
     * 
     * @param pInfo
     * @return true表示可删除 false表示不可删除
     */
    public static boolean isCanDelete(PackageInfo pInfo) {
        if (null == pInfo) {
            return false;
        }

        // The inverse of isSystemApp's test, so unlike isCanUninstall, a package carrying
        // FLAG_SYSTEM is never deletable here even if it has been updated.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * 判断当前应用程序是否可删除(直接卸载)
     * 
     * @param pInfo
     * @return true表示可删除 false表示不可删除
     */
    public static boolean isCanUninstall(PackageInfo pInfo) {
        boolean bRet = false;
        if (null == pInfo) {
            return false;
        }

        // The updated-system test must run before the system test: a package carrying both flags
        // is treated as removable, and swapping the branches would report it as not removable.
        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
            // 升级过的系统程序—允许删除
            bRet = true;
        } else if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            // 非升级过的系统程序—不允许删除
            bRet = false;
        } else {
            // 非升级过的非系统程序—允许删除
            bRet = true;
        }

        return bRet;
    }

    /**
     * 获取所有可直接启动的应用包名
     * 
     * @param context
     * @return 所有可直接启动的应用包名
     */
    public static HashSet<String> resolveLauncherApps(Context context) {
        // Collects the package of every activity that handles MAIN with the LAUNCHER category; the
        // set keeps one entry per package even when a package has several launcher activities.
        HashSet<String> launcherAppSet = new HashSet<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        if (null != resolveInfos) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                launcherAppSet.add(resolveInfo.activityInfo.packageName);
            }
        }

        return launcherAppSet;
    }

    /**
     * Fills a set supplied by the caller instead of returning a new one, clearing it first so that
     * entries from a previous call do not linger.
     */
    public static void resolveLauncherApps(Context context, HashSet<String> launcherAppSet) {
        if (null == launcherAppSet) {
            launcherAppSet = new HashSet<String>();
        } else {
            launcherAppSet.clear();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        if (null != resolveInfos) {
            for (int i = 0; i < resolveInfos.size(); i++) {
                launcherAppSet.add(resolveInfos.get(i).activityInfo.packageName);
            }
        }
    }

    /**
     * Returns 0 for a null info. On API 9 and later it reads the package's lastUpdateTime. On
     * older releases it uses the modification time of the source file named by the context's own
     * application info.
     */
    public static long getInstallTime(PackageInfo info, Context context) {
        long installTime = 0;
        // 获取应用的安装时间
        if (null != info) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // 只有API》=9才有此方法
                installTime = info.lastUpdateTime;
            } else {
                String fileSourceDir = context.getApplicationInfo().sourceDir;
                File file = new File(fileSourceDir);
                installTime = file.lastModified();
            }
        }
        return installTime;
    }

    /**
     * 得到本地安装的指定包名包的安装路径
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static String getInstalledPackageFilePath(Context context, String packageName) {
        // A null or empty name and an unknown package both give null; any other package yields the
        // path of its installed APK.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * 通过appName获得packageName，未安装返回null
     * 
     * @param context
     * @param appName
     * @return
     */
    public static String getPackageNameFromAppName(Context context, String appName) {
        if (null != context && null != appName) {
            PackageManager pm = context.getPackageManager();
            // Loads the label of every installed package and returns the first whose label exactly
            // equals appName, compared case-sensitively, so a label shared by several packages
            // resolves to whichever comes first in the list.
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            String loadLabel = null;
            for (PackageInfo packageInfo : installedPackages) {
                loadLabel = packageInfo.applicationInfo.loadLabel(pm).toString();
                if (loadLabel.equals(appName)) {
                    return packageInfo.packageName;
                }
            }
        }
        return null;
    }

    public static String getApkUrlByPackageName(Context context, String pkgName) {
        PackageManager pManager = context.getPackageManager();
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        try {
            // Unlike getInstalledPackageFilePath, these flags also admit packages uninstalled with
            // their data kept, plus packages with disabled components, so more names can resolve
            // to a path.
            PackageInfo packageInfo = pManager.getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS | PackageManager.GET_DISABLED_COMPONENTS);
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    public static String getApkPackageName(Context context, String strApkPath) {
        PackageInfo apkInfo = getApkInfo(context, strApkPath);
        if (apkInfo != null) {
            return apkInfo.packageName;
        } else {
            return null;
        }
    }

    /**
     * Parses the archive without installing it. When parsing succeeds, it points the application
     * info's source and public source paths at that archive, so callers reading those fields get
     * the parsed file. A null result means the archive could not be parsed.
     */
    public static PackageInfo getApkInfo(Context context, String strApkPath) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo info = pManager.getPackageArchiveInfo(strApkPath, PackageManager.GET_ACTIVITIES);
        if (null != info) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            applicationInfo.sourceDir = strApkPath;
            applicationInfo.publicSourceDir = strApkPath;
        }

        return info;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // A missing package throws NameNotFoundException, which is printed and leaves info
            // null, so the method returns false.
            info = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != info) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过包名得到signature
     * 
     * @param context
     * @param strPkgName
     * @return
     */
    public static String getPkgSignature(Context context, String strPkgName) {
        PackageManager packageManager = context.getPackageManager();
        String strSignature = "";
        ByteArrayInputStream stream = null;
        try {
            // Uses only the first signature of the installed package; an unknown package or any
            // other exception is printed and the empty string is returned.
            stream = new ByteArrayInputStream(packageManager.getPackageInfo(strPkgName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
            strSignature = generateSignature(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strSignature;
    }

    /**
     * 通过apk得到signature
     * 
     * @param context
     * @param strApkPath
     * @return
     */
    public static String getApkSignature(Context context, String strApkPath) {
        if (TextUtils.isEmpty(strApkPath)) {
            return "";
        }

        String strSignature = "";
        try {
            // 这是一个Package 解释器, 是隐藏的
            // 构造函数的参数只有一个, apk文件的路径
            Class pkgParserClass = Class.forName("android.content.pm.PackageParser");
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Constructor pkgParserCt = pkgParserClass.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = strApkPath;
            Object pkgParser = pkgParserCt.newInstance(valueArgs);

            // 这个是与显示有关的, 这边传入一个默认的, 后面可以直接得到解析的Package
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            typeArgs = new Class[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = int.class;

            Method pkgParser_parsePackageMtd = pkgParserClass.getDeclaredMethod("parsePackage", typeArgs);

            valueArgs = new Object[4];
            valueArgs[0] = new File(strApkPath);
            valueArgs[1] = strApkPath;
            valueArgs[2] = metrics;
            valueArgs[3] = PackageManager.GET_SIGNATURES;

            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);

            // collectCertificates(Package pkg, int flags): 第一个参数是一个 Package, 第二个是一个标识, 直接传入PackageManager.GET_SIGNATURES
            typeArgs = new Class[2];
            // The parsed package's runtime class is used as the parameter type, so the lookup
            // succeeds only when collectCertificates declares exactly that class.
            typeArgs[0] = pkgParserPkg.getClass();
            typeArgs[1] = int.class;
            Method pkgParser_collectCertificatesMtd = pkgParserClass.getDeclaredMethod("collectCertificates", typeArgs);
            valueArgs = new Object[2];
            valueArgs[0] = pkgParserPkg;
            valueArgs[1] = PackageManager.GET_SIGNATURES;
            pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);
            // 应用程序签名, 这个在PackageParser.Package类中, 是一个签名的数组
            Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField("mSignatures");
            Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);

            // 解析签名
            ByteArrayInputStream stream = new ByteArrayInputStream(info[0].toByteArray());
            strSignature = generateSignature(stream);

        } catch (Exception e) {
            return "";
        }
        return strSignature;
    }

    /**
     * Decodes every X.509 certificate in the stream and stores each encoded form under its index
     * as a string key, but only index "0" is hashed. The SHA-1 digest bytes are appended as signed
     * decimal numbers with no separators; for example, bytes 0x0A and 0xFF give "10-1". No
     * certificate, or any exception, leaves the empty string.
     */
    private static String generateSignature(ByteArrayInputStream stream) {
        StringBuilder builder = new StringBuilder();
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<?> certificateList = certificateFactory.generateCertificates(stream);
            Map<String, byte[]> map = new HashMap<String, byte[]>();
            int index = 0;
            for (Iterator<?> iterator = certificateList.iterator(); iterator.hasNext(); index++) {
                Certificate cert = (Certificate) iterator.next();
                map.put(index + "", cert.getEncoded());
            }
            MessageDigest digest = MessageDigest.getInstance("sha-1");
            if (map.get("0") != null) {
                digest.update(map.get("0"));
                byte[] digesta = digest.digest();
                for (int j = 0; j < digesta.length; j++) {
                    builder.append(digesta[j]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return builder.toString();
    }

    // <!-- 版本号显示最多长度 -->
    private static final int MAX_VERSION_NAME_LEN = 8;

    /**
     * 如果版本号长度大于8就剪切
     * 
     * @param strVersionName
     * @return
     */
    public static String cutVersionName(String strVersionName) {
        if (TextUtils.isEmpty(strVersionName)) {
            return "";
        }

        if (strVersionName.length() > MAX_VERSION_NAME_LEN) {
            return strVersionName.substring(0, MAX_VERSION_NAME_LEN);
        } else {
            return strVersionName;
        }
    }

    /**
     * Divisor for the ten-thousand unit used when download counts are shown.
     */
    private static final int TEN_THOUSAND = 10000;

    public static String getDownloadCount(String strDownloadCount) {
        // Empty input returns "0" directly, while unparseable text is treated as zero and
        // formatted, giving "0下载", so these two cases produce different strings.
        if (TextUtils.isEmpty(strDownloadCount)) {
            return "0";
        }

        long nDownloadCount = 0;
        try {
            nDownloadCount = Long.parseLong(strDownloadCount);
        } catch (Exception ex) {
            nDownloadCount = 0;
        }

        return getDownloadCount(nDownloadCount);
    }

    /**
     * 大于10000次的显示xx万+下载
     * 
     * @param nDownloadCount
     * @return
     */
    public static String getDownloadCount(long nDownloadCount) {
        // Negative counts are clamped to zero. Counts above 10000 are shown in whole ten-thousands
        // using integer division, so 25999 gives "2万+下载". Exactly 10000 is not above the limit and
        // gives "10000下载".
        long nCount = nDownloadCount;
        if (nDownloadCount < 0) {
            nCount = 0;
        }

        String strDesc = "";

        if (nCount > TEN_THOUSAND) {
            strDesc += nCount / TEN_THOUSAND;
            strDesc += "万+下载";
        } else {
            strDesc += nCount;
            strDesc += "下载";
        }
        return strDesc;
    }

    private static final String PACKAGE_SIZE_UNKNOWN = "0M";

    public static String getPackageSizeDescription(String strPkgSize) {
        if (TextUtils.isEmpty(strPkgSize)) {
            return PACKAGE_SIZE_UNKNOWN;
        }

        // Empty input gives the unknown-size text, but non-numeric text is not caught here and
        // makes parseLong throw NumberFormatException.
        long nPkgSize = Long.parseLong(strPkgSize);
        return getPackageSizeDescription(nPkgSize);
    }

    /**
     * 格式化软件包的大小
     * 
     * @param nPkgSize
     * @return
     */
    public static String getPackageSizeDescription(long nPkgSize) {
        // Sizes below one byte give "0M". Units are chosen by integer division: 3,145,728 bytes
        // has 3 whole megabytes and gives "3.0M", while 1536 bytes has none and gives "1K".
        // Anything under 1024 bytes gives "0K". The decimal separator follows the default locale
        // of String.format.
        if (nPkgSize < 1) {
            return PackageInfoUtil.PACKAGE_SIZE_UNKNOWN;
        }

        if (nPkgSize / 1024 / 1024 / 1024 > 0) {
            return String.format("%.1f", (float) nPkgSize / (float) (1024 * 1024 * 1024)) + "G";
        } else if (nPkgSize / 1024 / 1024 > 0) {
            return String.format("%.1f", (float) nPkgSize / (float) (1024 * 1024)) + "M";
        } else {
            return String.format("%d", nPkgSize / 1024) + "K";
        }
    }
}
