/*
 * Reads JSON text into an existing MaaConfig, changing its fields in place. Most keys are read
 * with the field's current value as the default, so an absent key keeps what is already there. The
 * exceptions are the three regex keys, which are Base64-decoded and applied unless decoding fails,
 * and the node settings, which are cleared whenever nodeList is missing or empty. Per-network
 * sub-objects of optimizationPolicy update the config's existing NetworkPolicy objects for codes
 * 2, 3, 4 and 1.
 */
package com.tm.sdk.config;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaaConfigParser {
    private static final String TAG = "MaaConfigParser";

    /** key */
    private static final String KEY_LOG_POLICY = "logPolicy";
    private static final String KEY_NUM = "num";
    private static final String KEY_TOTAL_NUM = "totalNum";
    private static final String KEY_REPORT_URL = "reportUrl";

    private static final String KEY_EXPIRED_TIME = "expiredTime";
    private static final String KEY_ANALYSIS_POLICY = "analysisPolicy";
    private static final String KEY_OPTIMIZATION_POLICY = "optimizationPolicy";
    private static final String KEY_PROTOCOL = "protocol";
    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_CACHE_PEER_HOST = "cachePeerHost";
    private static final String KEY_CACHE_PEER_PORT = "cachePeerPort";
    private static final String KEY_CACHE_UDP_PEER_HOSTS = "cacheUDPPeerHosts";
    private static final String KEY_CACHE_UDP_PEER_PORT = "cacheUDPPeerPort";
    private static final String KEY_FORCE_WSG_DECODE = "forceWsgDecode";
    private static final String KEY_FORCE_GZIP = "forceGzip";
    private static final String KEY_COMPRESSION_POLICY = "compressionPolicy";
    private static final String KEY_COMPRESSION_TYPE = "compressionType";
    private static final String KEY_SHOW_TOAST = "showToast";
    private static final String KEY_USE_HOST_SUFFIX = "useHostSuffix";
    private static final String KEY_ALWAYS_BACK_SOURCE = "alwaysBackSource";

    private static final String KEY_FILTERED_URL_REGEX = "filteredUrlRegex";

    private static final String KEY_ALLOWED_URL_REGEX = "allowedUrlRegex";

    private static final String KEY_HTTP_READ_TIMEOUT = "httpReadTimeout";

    private static final String KEY_RECV_TIME_OUT = "recvTimeOut";

    private static final String KEY_BYPASS_GZIP = "bypassGzip";

    private static final String KEY_CRASH_LOG_REPORT_URL = "crashLogReportUrl";

    private static final String KEY_DELETE_EXIF = "deleteExif";

    private static final String KEY_USE_WMP = "useWmp";

    private static final String KEY_PACKAGE_SUFFIX = "packageSuffix";

    // 特殊子资源域名模式
    private static final String KEY_SPECIAL_CONNECT_REGEX = "specialConnectRegex";

    // 是否开启预取
    private static final String KEY_PREFETCH_CONTROL = "prefetchControl";

    // 2g策略表
    private static final String KEY_2G = "_2g";

    // 3g策略表
    private static final String KEY_3G = "_3g";

    // 4g策略表
    private static final String KEY_4G = "_4g";

    // wifi策略表
    private static final String KEY_WIFI = "wifi";

    // sdk功能开关
    private static final String KEY_ENABLE_SDK = "enableSDK";

    // 是否开启HTTP BODY压缩
    private static final String KEY_COMPRESS_BODY = "compressBody";

    private static final String KEY_WSP_INIT_WINDOW = "wspInitWindow";

    private static final String KEY_AUTH_INTERVAL = "authInterval";

    // 节点配置
    private static final String KEY_NODE_LIST = "nodeList";

    // 探测类型
    private static final String KEY_PROBE_TYPE = "probeType";

    // 探测服务器urlList
    private static final String KEY_PROBE_URL_LIST = "probeUrlList";

    /**
     * Holds no state; all the parsing work is done by static methods.
     */
    protected MaaConfigParser() {
    }

    /**
     * parse config
     * @return false if the content is empty or not valid json
     */
    public static boolean parseConfig(final MaaConfig config, final String content) {
        // Returns false before touching any field, so null or empty content leaves the config
        // exactly as it was.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        /** create jsonRoot */
        JSONObject jsonRoot;
        // The whole text is parsed before the first setter runs, so malformed JSON returns false
        // with no partial update.
        try {
            jsonRoot = new JSONObject(content);
        } catch (JSONException ex) {
            return false;
        }

        /** log policy */
        JSONObject logPolicyObject = jsonRoot.optJSONObject(KEY_LOG_POLICY);
        // The log policy is changed only when the key holds an object; its num, reportUrl and
        // totalNum keys each fall back to the current value.
        if (logPolicyObject != null) {
            parseLogPolicy(config.getLogPolicy(), logPolicyObject);
        }

        /** analysis policy and optimization policy */
        config.setExpiredTime(jsonRoot.optLong(KEY_EXPIRED_TIME, config.getExpiredTime()));

        // analysis policy
        config.setAnalysisPolicy(jsonRoot.optInt(KEY_ANALYSIS_POLICY, config.getAnalysisPolicy()));

        // service type
        config.setServiceType(jsonRoot.optInt(KEY_SERVICE_TYPE, config.getServiceType()));

        // show toast
        config.setShowToast(jsonRoot.optBoolean(KEY_SHOW_TOAST, config.getShowToast()));

        JSONObject optimizationPolicyObject = jsonRoot.optJSONObject(KEY_OPTIMIZATION_POLICY);
        // A missing or non-object optimizationPolicy leaves all four network policies untouched.
        if (optimizationPolicyObject != null) {
            parseOptimizationPolicy(config, optimizationPolicyObject);
        }

        /** allowed url regex */
        String allowedUrlRegex = jsonRoot.optString(KEY_ALLOWED_URL_REGEX);
        // optString returns an empty string, not null, for a missing key, so that empty string is
        // what gets decoded. Only a decode failure, which yields null, keeps the current regex.
        allowedUrlRegex = decodeBase64(allowedUrlRegex);
        if (allowedUrlRegex != null) {
            config.setAllowedUrlRegex(allowedUrlRegex);
        }

        /** filtered url regex */
        String urlRegex = jsonRoot.optString(KEY_FILTERED_URL_REGEX);
        urlRegex = decodeBase64(urlRegex);
        if (urlRegex != null) {
            config.setFilteredUrlRegex(urlRegex);
        }

        // Same decode-or-keep handling as the two regexes above.
        String sregex = jsonRoot.optString(KEY_SPECIAL_CONNECT_REGEX);
        sregex = decodeBase64(sregex);
        if (sregex != null) {
            config.setSpecialConnectRegex(sregex);
        }

        /** http socket read timeout*/
        config.setHttpReadTimeout(jsonRoot.optInt(KEY_HTTP_READ_TIMEOUT, config.getHttpReadTimeout()));

        /** receive timeout*/
        config.setRecvTimeOut(jsonRoot.optInt(KEY_RECV_TIME_OUT, config.getRecvTimeOut()));

        /** bypass gzip */
        config.setBypassGzip(jsonRoot.optInt(KEY_BYPASS_GZIP, config.getBypassGzip()));

        /** crash log report url */
        config.setCrashLogReportUrl(jsonRoot.optString(KEY_CRASH_LOG_REPORT_URL, config.getCrashLogReportUrl()));

        /** delete exif */
        config.setDeleteExif(jsonRoot.optBoolean(KEY_DELETE_EXIF, config.getDeleteExif()));

        /** package suffix */
        config.setPackageSuffix(jsonRoot.optString(KEY_PACKAGE_SUFFIX, config.getPackageSuffix()));

        /** prefetch control */
        config.setPrefetchControl(jsonRoot.optBoolean(KEY_PREFETCH_CONTROL, config.getPrefetchControl()));

        // 是否对BODY进行压缩
        config.setCompressBody(jsonRoot.optBoolean(KEY_COMPRESS_BODY, config.getCompressBody()));

        /** sdk switch */
        config.setEnableSDK(jsonRoot.optBoolean(KEY_ENABLE_SDK, config.getEnableSDK()));

        /** cache node configuration */
        NodeConfig nodeConfig = config.getNodeConfig();
        JSONArray nodeListObject = jsonRoot.optJSONArray(KEY_NODE_LIST);
        // The node settings are replaced only for a non-empty array. A missing key, a non-array
        // value or an empty array all go to the else branch and clear the node settings.
        if (null != nodeListObject && nodeListObject.length() > 0) {
            // Assigns a new list rather than filling the old one, so a list taken earlier from
            // nodeConfig.nodes does not see the change.
            nodeConfig.nodes = parseStringList(nodeListObject);
            // Unlike most keys, a missing probeType falls back to 0, not to the previous value.
            nodeConfig.probeType = jsonRoot.optInt(KEY_PROBE_TYPE, 0);
            // Probe urls are only replaced for probe type 1. For other types the earlier list is
            // kept. A missing or non-array list leaves none, as NodeConfig.reset does.
            if (nodeConfig.probeType == 1) {
                JSONArray probeUrlList = jsonRoot.optJSONArray(KEY_PROBE_URL_LIST);
                nodeConfig.probeUrls = probeUrlList == null ? null : parseStringList(probeUrlList);
            }
        } else {
            // Clears the same three fields to the same values as NodeConfig.reset.
            nodeConfig.nodes = null;
            nodeConfig.probeType = 0;
            nodeConfig.probeUrls = null;
        }

        // A value of zero or less in the JSON is dropped by setAuthInterval, so the previous
        // interval stays.
        config.setAuthInterval(jsonRoot.optInt(KEY_AUTH_INTERVAL, config.getAuthInterval()));

        // True only means the text parsed as a JSON object; an object with no known keys also
        // returns true.
        return true;
    }

    /**
     * base64 decode
     *
     * @param input
     *            input string
     * @return return string or null if failed
     */
    private static String decodeBase64(final String input) {
        // A null input returns null, which every caller treats as "keep the current value".
        if (input == null) {
            return null;
        }

        try {
            // Invalid padding or characters throw, and the catch turns that into null.
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            // The bytes are turned into text with the platform default charset.
            return new String(decoded);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns a new, non-null list in array order; an empty array gives an empty list.
     */
    private static List<String> parseStringList(final JSONArray arr) {
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < arr.length(); i++) {
            String item = null;
            try {
                item = arr.getString(i);
            } catch (JSONException ex) {
                // skip entries that are not strings
            }

            // Only entries that getString could read are added, so a failing entry is left out and
            // the later entries move up one place.
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * set report policy
     *
     * @param object object
     */
    private static void parseLogPolicy(final LogPolicy policy, final JSONObject object) {
        /** report number */
        policy.setNum(object.optInt(KEY_NUM, policy.getNum()));

        /** report url */
        policy.setReportUrl(object.optString(KEY_REPORT_URL, policy.getReportUrl()));

        /** total report number */
        policy.setTotalNum(object.optInt(KEY_TOTAL_NUM, policy.getTotalNum()));
    }

    /**
     * set optimization policy
     */
    private static void parseOptimizationPolicy(final MaaConfig config, final JSONObject object) {
        // The keys map as _2g to 2, _3g to 3, _4g to 4 and wifi to 1. All four policies exist from
        // the MaaConfig constructor, so none of these calls falls back to policy 3.
        parseNetworkPolicy(config.getPolicy(2), object.optJSONObject(KEY_2G));

        parseNetworkPolicy(config.getPolicy(3), object.optJSONObject(KEY_3G));

        parseNetworkPolicy(config.getPolicy(4), object.optJSONObject(KEY_4G));

        parseNetworkPolicy(config.getPolicy(1), object.optJSONObject(KEY_WIFI));
    }

    /**
     * parse network policy
     *
     * @param policy policy
     * @param optimizeObject optimizeObject
     */
    private static void parseNetworkPolicy(final NetworkPolicy policy, final JSONObject optimizeObject) {
        // A network key that is absent or not an object leaves that policy exactly as it was.
        if (policy == null || optimizeObject == null) {
            return;
        }

        /** compressionPolicy */
        policy.setCompressionPolicy(optimizeObject.optInt(KEY_COMPRESSION_POLICY, policy.getCompressionPolicy()));

        /** protocol */
        policy.setProtocol(optimizeObject.optInt(KEY_PROTOCOL, policy.getProtocol()));

        /** compression type */
        policy.setCompressionType(optimizeObject.optInt(KEY_COMPRESSION_TYPE, policy.getCompressionType().getNumber()));

        /** compression peer host, 只取配置的一个Host */
        String node = optimizeObject.optString(KEY_CACHE_PEER_HOST, policy.getCachePeerHost());

        // Only one host is kept. setCachePeerHosts resets the index and advances, so cachePeerHost
        // becomes this value. For example, with a current host h1 and no cachePeerHost key, the
        // list is [h1] and the host stays h1.
        List<String> hosts = new ArrayList<String>();
        hosts.add(node);
        policy.setCachePeerHosts(hosts);

        /** compression peer port */
        policy.setCachePeerPort(optimizeObject.optInt(KEY_CACHE_PEER_PORT, policy.getCachePeerPort()));

        /** udp compression peer host, 只取配置的一个Host */
        String nodeUdp = optimizeObject.optString(KEY_CACHE_UDP_PEER_HOSTS, policy.getCacheUDPPeerHost());

        // The same one-element scheme for UDP: the configured or current UDP host becomes the only
        // entry and the current UDP host.
        List<String> udphosts = new ArrayList<String>();
        udphosts.add(nodeUdp);
        policy.setCacheUDPPeerHosts(udphosts);

        /** udp compression peer port */
        policy.setCacheUDPPeerPort(optimizeObject.optInt(KEY_CACHE_UDP_PEER_PORT, policy.getCacheUDPPeerPort()));

        /** force gzip */
        policy.setForceGzip(optimizeObject.optBoolean(KEY_FORCE_GZIP, policy.getForceGzip()));

        /** force set wsg decode header */
        policy.setForceWsgDecode(optimizeObject.optBoolean(KEY_FORCE_WSG_DECODE, policy.getForceWsgDecode()));

        /** use hostname suffix */
        policy.setUseHostSuffix(optimizeObject.optBoolean(KEY_USE_HOST_SUFFIX, policy.getUseHostSuffix()));

        /** always back source */
        policy.setAlwaysBackSource(optimizeObject.optBoolean(KEY_ALWAYS_BACK_SOURCE, policy.getAlwaysBackSource()));

        /** wsp client window size */
        policy.setWspInitWindow(optimizeObject.optInt(KEY_WSP_INIT_WINDOW, policy.getWspInitWindow()));

        /** whether use wmp */
        policy.setUseWmp(optimizeObject.optBoolean(KEY_USE_WMP, policy.getUseWmp()));
    }
}
