/*
 * Maps the device's network and SIM to a short carrier code. getNetworkCarrier reads the active
 * connection. On a cellular link it matches the operator's display name against fixed spellings,
 * giving "CM", "CU", "CT", "wifi", "none" or "Unknown". carrierFromImsi and operatorIdFromImsi
 * classify an IMSI by its leading five digits. currentCarrier does the same for the device IMSI
 * from ProxyFacade and wraps the result in an instance, whose toCode and getChineseName translate
 * the stored name.
 */
package com.tm.sdk.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.DeviceUtils;

/**
 * 运营商
 */
@SuppressWarnings("all")
public final class CarrierInfo {
    private static final String TAG = "Carrier";
    private static final String UNKNOWN = "Unknown";

    private static final String CHINA_MOBILE = "ChinaMobile";
    private static final String CHINA_UNICOM = "ChinaUnicom";
    private static final String CHINA_TELECOM = "ChinaTelecom";

    /**
     * Get a carrier string from context.
     *
     * @return network carrier
     */
    public static String getNetworkCarrier(Context context) {
        // Returned only when there is no active network or it is not connected.
        String carrier = "none";

        ConnectivityManager manager = DeviceUtils.getConnectivityManager(context);
        NetworkInfo network;
        // Without the ACCESS_NETWORK_STATE permission this throws SecurityException, so the method
        // logs a warning and returns "Unknown" instead of failing.
        try {
            network = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            Log.w(TAG, "Cannot determine network state. Enable android.permission.ACCESS_NETWORK_STATE in your manifest.");
            return UNKNOWN;
        }

        /**
         * Android Network Type: Mobile or Wifi
         */
        if(network != null && network.isConnected()) {
            // Wi-Fi, WiMAX, Bluetooth and Ethernet all count as "wifi". Cellular types go on to
            // operator-name matching, and any other type yields "Unknown".
            switch(network.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    TelephonyManager telephonyManager = DeviceUtils.getTelephonyManager(context);
                    // The operator's display name is matched case-insensitively against known
                    // spellings for each carrier.
                    String operatorName = telephonyManager.getNetworkOperatorName();
                    if(!TextUtils.isEmpty(operatorName)) {
                        // An emulator is recognised by its product name or by a fingerprint
                        // starting with "generic". On one, the operator name "Android" counts as
                        // Wi-Fi rather than a carrier; that match is case-sensitive, unlike the
                        // carrier spellings below.
                        boolean isSimulator =
                                Build.PRODUCT.equals("google_sdk") ||
                                        Build.PRODUCT.equals("sdk") ||
                                        Build.PRODUCT.equals("sdk_x86") ||
                                        Build.FINGERPRINT.startsWith("generic");

                        if(operatorName.equals("Android") && isSimulator) {
                            return "wifi";
                        }

                        //中国移动
                        if(operatorName.equalsIgnoreCase("China Mobile")
                                || operatorName.equalsIgnoreCase("CMCC")
                                || operatorName.equalsIgnoreCase("中国移动")
                                || operatorName.equalsIgnoreCase("ChinaMobile")
                                || operatorName.equalsIgnoreCase("china-mobile")) {
                            return "CM";
                        } else if(operatorName.equalsIgnoreCase("CHN-UNICOM")
                                //中国联通
                                || operatorName.equalsIgnoreCase("CUNT")
                                || operatorName.equalsIgnoreCase("中国联通")
                                || operatorName.equalsIgnoreCase("ChinaUnicom")
                                || operatorName.equalsIgnoreCase("China Unicom")
                                || operatorName.equalsIgnoreCase("China-Unicom")) {
                            return "CU";
                        } else if(operatorName.equalsIgnoreCase("CHINANET")
                                //中国电信
                                || operatorName.equalsIgnoreCase("ChinaTelecom")
                                || operatorName.equalsIgnoreCase("中国电信")
                                || operatorName.equalsIgnoreCase("China Telecom")
                                || operatorName.equalsIgnoreCase("China-Telecom")) {
                            return "CT";
                        }
                    }
                    // Reached when the operator name is empty or matches none of the three
                    // spelling groups.
                    return UNKNOWN;
                default:
                    return UNKNOWN;
            }
        }

        return carrier;
    }

    /**
     * Get a carrier based on operator name.
     */
    private static String getCarrierFromOperatorName(Context context) {
        // Applies the same emulator check and name table as the cellular branch of
        // getNetworkCarrier, but does not look at the connection type.
        TelephonyManager telephonyManager = DeviceUtils.getTelephonyManager(context);
        String operatorName = telephonyManager.getNetworkOperatorName();

        if(TextUtils.isEmpty(operatorName)) {
            return UNKNOWN;
        }

        boolean isSimulator =
                Build.PRODUCT.equals("google_sdk") ||
                        Build.PRODUCT.equals("sdk") ||
                        Build.PRODUCT.equals("sdk_x86") ||
                        Build.FINGERPRINT.startsWith("generic");

        if(operatorName.equals("Android") && isSimulator) {
            return "wifi";
        }

        // Nested conditionals test the Mobile spellings first, then Unicom, then Telecom; for
        // example "cmcc" matches the first group and returns "CM".
        return operatorName.equalsIgnoreCase("China Mobile")
                || operatorName.equalsIgnoreCase("CMCC")
                || operatorName.equalsIgnoreCase("中国移动")
                || operatorName.equalsIgnoreCase("ChinaMobile")
                || operatorName.equalsIgnoreCase("china-mobile") ? "CM" : (operatorName.equalsIgnoreCase("CHN-UNICOM")
                || operatorName.equalsIgnoreCase("CUNT")
                || operatorName.equalsIgnoreCase("中国联通")
                || operatorName.equalsIgnoreCase("ChinaUnicom")
                || operatorName.equalsIgnoreCase("China Unicom")
                || operatorName.equalsIgnoreCase("China-Unicom") ? "CU" :
                operatorName.equalsIgnoreCase("CHINANET")
                        || operatorName.equalsIgnoreCase("ChinaTelecom")
                        || operatorName.equalsIgnoreCase("中国电信")
                        || operatorName.equalsIgnoreCase("China Telecom")
                        || operatorName.equalsIgnoreCase("China-Telecom")
                        ? "CT" : UNKNOWN);
    }

    /**
     * Prefixes are checked in order: "46000" or "46002" gives "CM", "46001" gives "CU", "46003"
     * gives "CT", and anything else gives "Unknown". imsi must not be null, because startsWith is
     * called on it directly.
     */
    public static String carrierFromImsi(String imsi) {
        return imsi.startsWith("46000") || imsi.startsWith("46002")
                ? "CM" : (imsi.startsWith("46001")
                ? "CU" : (imsi.startsWith("46003")
                ? "CT" : UNKNOWN));
    }

    /**
     * Uses the same prefix order as carrierFromImsi but returns a two-digit id, so "46002..."
     * yields "00", not "02", because both Mobile prefixes share one id.
     */
    public static String operatorIdFromImsi(String imsi) {
        return imsi.startsWith("46000") || imsi.startsWith("46002")
                ? "00" : (imsi.startsWith("46001")
                ? "01" : (imsi.startsWith("46003")
                ? "03" : UNKNOWN));
    }

    /**
     * Holds one of the CHINA_* names or "Unknown"; instances are created only by currentCarrier.
     */
    private final String operator;

    private CarrierInfo(String code) {
        this.operator = code;
    }

    /**
     * Uses case-sensitive equals, so only the exact CHINA_* spellings map to codes, and "Unknown"
     * stays "Unknown".
     */
    public final String toCode() {
        return this.operator.equals("ChinaMobile") ? "CM" : (this.operator.equals("ChinaUnicom") ? "CU" : (this.operator.equals("ChinaTelecom") ? "CT" : UNKNOWN));
    }

    private String getOperator() {
        return this.operator;
    }

    /**
     * Same lookup as toCode, but it yields the Chinese carrier name.
     */
    private String getChineseName() {
        return this.operator.equals("ChinaMobile") ? "中国移动" : (this.operator.equals("ChinaUnicom") ? "中国联通" : (this.operator.equals("ChinaTelecom") ? "中国电信" : UNKNOWN));
    }

    public static CarrierInfo currentCarrier() {
        // The device IMSI must be non-null. The literal "Unknown" is tested first, so a device
        // without an IMSI gets an unknown carrier.
        String imsi = ProxyFacade.getDeviceInfo().getImsi();
        if(imsi.equals(UNKNOWN)) {
            return new CarrierInfo(UNKNOWN);
        } else if(!imsi.startsWith("46000") && !imsi.startsWith("46002")) {
            // Non-Mobile prefixes are handled here: "46001..." becomes ChinaUnicom, "46003..."
            // becomes ChinaTelecom, and anything else becomes Unknown. The else branch covers
            // "46000" and "46002".
            return imsi.startsWith("46001") ? new CarrierInfo(CHINA_UNICOM) : (imsi.startsWith("46003") ? new CarrierInfo(CHINA_TELECOM) : new CarrierInfo(UNKNOWN));
        } else {
            return new CarrierInfo(CHINA_MOBILE);
        }
    }
}
