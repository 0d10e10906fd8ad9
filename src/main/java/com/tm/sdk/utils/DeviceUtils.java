/*
 * Gathers facts about the running app, the device and its network through static helpers, and
 * keeps no state besides two constant fields. Package queries fall back to "", null or the package
 * name when the lookup fails. Telephony ids become "" when the phone-state permission is missing.
 * Reads from /proc and /sys fall back to 0 or false on error. The signature hash is delegated to
 * HashUtils.md5Hex, and several methods turn Build fields or the default Locale into short labels
 * or yes/no answers.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public final class DeviceUtils {
    private static final String TAG = "MatoUtil";
    /**
     * Compared with the subject of each signing certificate in isDebugSigned; X500Principal.equals
     * compares distinguished names, so a match needs exactly this CN, O and C.
     */
    private static final X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");

    protected DeviceUtils() {
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Gives the lowercase 32-digit MD5 hex of the first signing certificate's encoded bytes; any
     * further signatures are ignored, and an unknown package or an empty array leaves the result
     * as "".
     */
    public static String getSignatureHash(Context context) {
        String hash = "";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Without GET_SIGNATURES the signatures read below are not filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                Signature[] signatureArr = packageInfo.signatures;
                if (signatureArr.length > 0) {
                    hash = HashUtils.md5Hex(signatureArr[0].toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            hash = "";
        }
        return hash;
    }

    /**
     * Every failure path returns the package name: a null ApplicationInfo, an unknown package, or
     * a SecurityException from the PackageManager.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        } catch (SecurityException e2) {
            return packageName;
        }
    }

    /**
     * Returns null when the package lookup fails; a found package can still have a null
     * versionName, which is passed through as is.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String str = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
            return str;
        } catch (PackageManager.NameNotFoundException e) {
            // Could not determine package version
            return str;
        }
    }

    /**
     * The integer code is turned into its decimal text, so 42 gives "42"; null when the lookup
     * fails.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String str = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo != null ? String.valueOf(packageInfo.versionCode) : str;
        } catch (PackageManager.NameNotFoundException e) {
            // Could not determine package version
            return str;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Never returns null; a missing id, or one the app may not read, becomes "".
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = getTelephonyManager(context).getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission
        }
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Same contract as getDeviceId: a null or empty id and a denied permission all give "".
     */
    public static String getSubscriberId(Context context) {
        String subscriberId = null;
        try {
            subscriberId = getTelephonyManager(context).getSubscriberId();
        } catch (SecurityException e) {
            // no phone-state permission
        }
        return TextUtils.isEmpty(subscriberId) ? "" : subscriberId;
    }

    /**
     * Reads only the first line of /proc/meminfo, the total in kB, splits it on whitespace and
     * divides the second field by 1024, so "MemTotal: 2048000 kB" gives 2000; 0 if the file cannot
     * be read or the number does not parse.
     */
    public static int getMemTotalMb() {
        int i = 0;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String[] fields = bufferedReader.readLine().split("\\s+");
            try {
                i = Integer.parseInt(fields[1]) / 1024;
            } catch (NumberFormatException e) {
                i = 0;
            }
            bufferedReader.close();
        } catch (IOException e2) {
        }
        return i;
    }

    /**
     * Prefers cpu0's maximum-frequency file, whose value is in kHz, and divides it by 1024, so
     * 1500000 gives 1464. An unparsable number there gives 0, and only an unreadable file moves on
     * to /proc/cpuinfo.
     */
    public static int getCpuMaxFreqMhz() {
        int i = 0;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            return (int) (Float.parseFloat(readLine) / 1024.0f);
        } catch (IOException e) {
            // Max frequency not readable, fall back to /proc/cpuinfo
            try {
                BufferedReader bufferedReader2 = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
                bufferedReader2.readLine();
                String readLine = bufferedReader2.readLine();
                bufferedReader2.close();
                // Takes the third whitespace-separated field of the second line, so "name :
                // 1234.5" splits into three fields and yields 1234; any failure in this branch
                // returns 0.
                return (int) Float.parseFloat(readLine.split("\\s+")[2]);
            } catch (Exception e2) {
                return i;
            }
        } catch (NumberFormatException e3) {
            return i;
        }
    }

    /**
     * Current local time to the minute, with every field joined by dashes.
     */
    public static String getCompactTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date());
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Width then height in pixels of the default display in its current orientation, joined by
     * "*", for example 1080*1920.
     */
    public static String getScreenResolution(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return new StringBuffer().append(displayMetrics.widthPixels).append("*").append(displayMetrics.heightPixels).toString();
    }

    /**
     * Looks only at the first line of /proc/cpuinfo and matches two markers case-sensitively; an
     * unreadable file gives false.
     */
    private static boolean hasArmCpu() {
        String readLine;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);
            readLine = bufferedReader.readLine();
            bufferedReader.close();
        } catch (Exception e) {
            return false;
        }
        if (readLine.contains("ARM") || readLine.contains("Marvell")) {
            return true;
        }
        return false;
    }

    /**
     * Any ABI containing "arm" or "ARM", such as "armeabi-v7a" or "arm64-v8a", collapses to "arm";
     * others such as "x86" are returned unchanged.
     */
    public static String getCpuAbi() {
        String abi = Build.CPU_ABI;
        return (abi.contains("arm") || abi.contains("ARM")) ? "arm" : abi;
    }

    /**
     * True only when the active network's extra info equals one of the two names, ignoring case;
     * no active network or no extra info gives false.
     */
    public static boolean isWapNetwork(Context context) {
        NetworkInfo activeNetworkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            String extraInfo = activeNetworkInfo.getExtraInfo();
            if (extraInfo != null && (extraInfo.equalsIgnoreCase("3gwap") || extraInfo.equalsIgnoreCase("cmwap"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = getConnectivityManager(context).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Parses each signature as an X.509 certificate and returns true on the first subject equal to
     * debugCertificate; no match, an unknown package or a certificate that fails to parse gives
     * false.
     */
    private static boolean isDebugSigned(Context context) {
        try {
            for (Signature signature : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                if (((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signature.toByteArray()))).getSubjectX500Principal().equals(debugCertificate)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e2) {
        }
        return false;
    }

    /**
     * The list always starts with "arm", and "x86" is appended second only when the asset opens.
     */
    public static List<String> getSupportedAbis(Context context) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("arm");
        try {
            // The x86 marker asset is only bundled when x86 is supported
            InputStream open = context.getAssets().open("wspx_x86.tmp");
            arrayList.add("x86");
            open.close();
        } catch (IOException e) {
        }
        return arrayList;
    }

    /**
     * Gives the textual IP of the address for the host; a literal IP comes back without a lookup,
     * and any failure, resolution or otherwise, gives null.
     */
    public static String resolveHostAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Builds the same tags as getLocaleLanguage, but only zh with country CN or TW (any case)
     * returns true; the pt branch never changes the result.
     */
    private static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return (language == null || (!language.trim().equals("zh-CN") && !language.trim().equals("zh-TW"))) ? false : true;
    }

    /**
     * Adds a region only for four pairs: zh with CN gives "zh-CN", pt with BR gives "pt-BR", while
     * zh with HK gives "zh" and en with US gives "en".
     */
    private static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                return "zh-CN";
            }
            if ("tw".equals(country)) {
                return "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                return "pt-BR";
            }
            if ("pt".equals(country)) {
                return "pt-PT";
            }
        }
        return language;
    }

    /**
     * Lower-case values meant to be matched against Build fields; isTargetDevice spells out the
     * same three lists inline.
     */
    private static List<String> getBrandList() {
        return Arrays.asList(new String[]{"xiaomi", "infocus", "lenovo", "go", "newman", "tcl", "samsung", "feixun", "9520", "pioneer", "k-touch"});
    }

    private static List<String> getHardwareList() {
        return Arrays.asList(new String[]{"mt6592", "qcom", "mt6752", "smdk4x12"});
    }

    private static List<String> getBuildIdList() {
        return Arrays.asList(new String[]{"jdq39", "kot49h", "ktu84p"});
    }

    /**
     * True only when the lower-cased BRAND, HARDWARE and ID each appear in their own list;
     * frequency above 0 works as a contains check.
     */
    public static boolean isTargetDevice() {
        if (Collections.frequency(Arrays.asList(new String[]{"xiaomi", "infocus", "lenovo", "go", "newman", "tcl", "samsung", "feixun", "9520", "pioneer", "k-touch"}), Build.BRAND.toLowerCase()) > 0 && Collections.frequency(Arrays.asList(new String[]{"mt6592", "qcom", "mt6752", "smdk4x12"}), Build.HARDWARE.toLowerCase()) > 0 && Collections.frequency(Arrays.asList(new String[]{"jdq39", "kot49h", "ktu84p"}), Build.ID.toLowerCase()) > 0) {
            return true;
        }
        return false;
    }
}
