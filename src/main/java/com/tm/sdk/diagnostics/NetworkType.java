/*
 * Classifies the active connection into a named type and maps that name to a numeric code and a
 * generation label. current builds an instance from ConnectivityManager's active network and, for
 * mobile links, from its subtype. The name is an instance's only state, and getTypeCode,
 * getGenerationName and sameAs all work by string comparison on it. The static helpers nameOfCode
 * and isMobileData work on numeric codes rather than on instances.
 */
package com.tm.sdk.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tm.sdk.utils.DeviceUtils;

/**
 * This class represents a network type such as WIFI,3G,2G,LTE,...
 *
 */
public final class NetworkType {

    /**
     * Codes returned by getTypeCode. nameOfCode and isMobileData switch on the same numbers
     * written as literals, so a change here must be matched there.
     */
    private static int TYPE_UNKNOWN = 0;
    private static int TYPE_WIFI = 1;
    private static int TYPE_2G = 2;
    private static int TYPE_3G = 3;
    private static int TYPE_LTE = 4;

    // ///////////////////////////////////////////////////////////////////////////
    // variables
    // ///////////////////////////////////////////////////////////////////////////

    private String name = "Unknown";

    // ///////////////////////////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////////////////////////

    private NetworkType(final String name) {
        this.name = name;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // methods
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * get type code.
     *
     * @return type code,WIFI=1,2G=2,3G=3,LTE=4,others=0
     */
    public int getTypeCode() {
        // Exact, case-sensitive matches against the names current produces. EDGE, GPRS and CDMA
        // all collapse to the 2G code, and "Unknown" or any other name falls through to 0.
        if (this.name.equals("WIFI")) {
            return TYPE_WIFI;
        }

        if (this.name.equals("EDGE") || this.name.equals("GPRS")
                || this.name.equals("CDMA")) {
            return TYPE_2G;
        }

        if (this.name.equals("3G")) {
            return TYPE_3G;
        }

        if (this.name.equals("LTE")) {
            return TYPE_LTE;
        }

        return TYPE_UNKNOWN;
    }

    /**
     * get name of this network type.
     *
     * @return type name
     */
    public String getName() {
        return this.name;
    }

    /**
     * get generation name: 2G for EDGE/GPRS/CDMA, otherwise the type name.
     *
     * @return generation name
     */
    public String getGenerationName() {
        // Example: a GPRS connection gives name "GPRS", code 2 and generation "2G". WIFI, 3G, LTE
        // and Unknown return their names unchanged.
        if (this.name.equals("EDGE") || this.name.equals("GPRS")
                || this.name.equals("CDMA")) {
            return "2G";
        }

        return this.name;
    }

    /**
     * @param other network type
     * @return true if is the same type as the given
     */
    public boolean sameAs(final NetworkType other) {
        // Compares names, not codes, so EDGE and GPRS count as different types even though both
        // map to code 2. A null other throws NullPointerException.
        return this.name.equals(other.name);
    }

    /**
     * get current network type.
     *
     * @return current network type
     */
    public static NetworkType current(final Context context) {
        final ConnectivityManager connManager = DeviceUtils.getConnectivityManager(context);
        // No active network, or one that exists but is not connected, is reported as "Unknown".
        final NetworkInfo network = connManager.getActiveNetworkInfo();
        if ((network == null) || !network.isConnected()) {
            return new NetworkType("Unknown");
        }

        switch (network.getType()) {
            case ConnectivityManager.TYPE_MOBILE: {
                // The subtype is the TelephonyManager network type, read with no phone-state
                // permission.
                switch (network.getSubtype()) {
                    // Example: an HSPAP subtype lands in the 3G group and gives code 3, while
                    // 1xRTT is grouped with CDMA and gives code 2. Subtypes not listed fall to
                    // "Unknown".
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return new NetworkType("CDMA");
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return new NetworkType("EDGE");
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return new NetworkType("GPRS");
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return new NetworkType("3G");
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return new NetworkType("LTE");
                    default:
                        return new NetworkType("Unknown");
                }
            }

            // Connection types other than mobile and Wi-Fi, such as Ethernet, are reported as
            // "Unknown".
            case ConnectivityManager.TYPE_WIFI:
                return new NetworkType("WIFI");
            default:
                return new NetworkType("Unknown");

        }
    }

    /**
     * 获取网络类型对应的网络字符串
     */
    private static String nameOfCode(final int typeCode) {
        // Unlike getName, this returns "2G" for code 2 and upper-case "UNKNOWN" for any code
        // outside 1 to 4, including 0.
        switch (typeCode) {
            case 1:
                return "WIFI";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * 判断网络类型是否为移动数据网络
     */
    private static boolean isMobileData(final int typeCode) {
        // Only the cellular codes 2, 3 and 4 count as mobile data. Wi-Fi (1) and unknown or
        // out-of-range codes return false.
        switch (typeCode) {
            case 2:
            case 3:
            case 4:
                return true;
            case 1:
                return false;
            default:
                return false;
        }
    }


}
