/*
 * Holds the SDK's runtime settings, each with a default, plus one NetworkPolicy per network type
 * code 1 to 4. MaaConfigParser fills an instance in place from JSON, either through fromJson or
 * parseJson. The log policy, node config and policy table are owned final objects that callers
 * change through their getters rather than by replacing them. getPolicy and getCurrentPolicy pick
 * a policy by type code and fall back to the code-3 entry.
 */
package com.tm.sdk.config;

import android.util.SparseArray;

import com.tm.sdk.proxy.ProxyFacade;

/**
 * Config
 */
public final class MaaConfig {
    private static final String TAG = "MaaConfig";

    // the expired time
    private long expiredTime = 0;

    // log report policy
    private final LogPolicy logPolicy = new LogPolicy();

    // analysis policy
    private int analysisPolicy = 1;

    // service type
    private int serviceType = 2;

    // show toast, default is false
    private boolean showToast = false;

    /**
     * The parser overwrites this default with the Base64-decoded text of the filteredUrlRegex key
     * and keeps it only when decoding throws.
     */
    private String filteredUrlRegex = "(ias|ds).server.sample.example";

    /**
     * Set from the Base64-decoded allowedUrlRegex key, under the same decode-or-keep rule as
     * filteredUrlRegex.
     */
    private String allowedUrlRegex = "";

    // http socket read timeout
    private int httpReadTimeout = -1;

    private int recvTimeOut = 0;

    // bypass gzip flag
    private int bypassGzip = 1;

    private String customHeader = "";

    private String crashLogReportUrl = "";

    private boolean deleteExif = true;

    private String packageSuffix = "";

    /**
     * Set from the Base64-decoded specialConnectRegex key, under the same decode-or-keep rule as
     * the other two regexes.
     */
    private String specialConnectRegex = "";

    private boolean prefetchControl = false;

    private boolean enableSDK = true;

    private boolean compressBody = true;

    private String authKey = "";

    /**
     * Stays above zero: the default is 60 and setAuthInterval ignores any value of zero or less.
     */
    private int authInterval = 60;

    /**
     * Static, so every instance shares this one value, and the parser never sets it.
     */
    public static String extraInfo = "";

    /**
     * The parser does not read this or useTmHost; only their setters change them.
     */
    private int jsActionUpdate = 0;

    private int useTmHost = 0;

    /**
     * network optimization policy
     */
    private final SparseArray<NetworkPolicy> policies = new SparseArray<NetworkPolicy>();

    /**
     * cache node configuration
     */
    private final NodeConfig nodeConfig = new NodeConfig();

    /**
     * get config from json
     */
    public static MaaConfig fromJson(String paramText) {
        MaaConfig config = new MaaConfig();
        // on parse failure the defaults are kept
        MaaConfigParser.parseConfig(config, paramText);
        // Callers cannot tell a failed parse from a good one here; use parseJson when the boolean
        // result matters.
        return config;
    }

    /**
     * Fills the table with keys 1 to 4 and never removes any, so the parser's getPolicy lookups
     * and the key-3 fallback always find an entry.
     */
    public MaaConfig() {
        policies.put(2, new NetworkPolicy(2));

        policies.put(3, new NetworkPolicy(3));

        policies.put(4, new NetworkPolicy(4));

        policies.put(1, new NetworkPolicy(1));
        // get(1) cannot be null, since key 1 was put on the line above; only this policy starts
        // with alwaysBackSource set.
        policies.get(1).setAlwaysBackSource(true);
    }

    /**
     * Updates this instance in place and returns false, leaving every field as it was, when
     * content is empty or is not a JSON object.
     */
    public final boolean parseJson(final String content) {
        return MaaConfigParser.parseConfig(this, content);
    }

    public final LogPolicy getLogPolicy() {
        return logPolicy;
    }

    public final NodeConfig getNodeConfig() {
        return nodeConfig;
    }

    /**
     * Any code outside 1 to 4 falls back to the key-3 policy: getPolicy(7) returns the same object
     * as getPolicy(3). Since key 3 is always present, the result is never null.
     */
    public final NetworkPolicy getPolicy(final int policy) {
        NetworkPolicy p = policies.get(policy);
        if (p == null) {
            p = policies.get(3);
        }
        return p;
    }

    /**
     * The policy stored under exactly this key, or null; unlike getPolicy there is no fallback.
     */
    public final NetworkPolicy getNetworkPolicy(final int key) {
        return policies.get(key);
    }

    public final NetworkPolicy getCurrentPolicy() {
        // The policy follows whatever type code the current network reports, so an unknown code
        // gets the key-3 policy.
        return getPolicy(ProxyFacade.getNetworkType().getTypeCode());
    }

    public static void reset() {
    }

    public final int getServiceType() {
        return serviceType;
    }

    public final void setServiceType(int paramServiceType) {
        serviceType = paramServiceType;
    }

    public final boolean getShowToast() {
        return showToast;
    }

    public final void setShowToast(boolean paramFlag) {
        showToast = paramFlag;
    }

    public final String getFilteredUrlRegex() {
        return filteredUrlRegex;
    }

    public final void setFilteredUrlRegex(String paramFilteredUrls) {
        this.filteredUrlRegex = paramFilteredUrls;
    }

    public final String getAllowedUrlRegex() {
        return allowedUrlRegex;
    }

    public final void setAllowedUrlRegex(String paramAllowedUrlRegex) {
        this.allowedUrlRegex = paramAllowedUrlRegex;
    }

    public final int getHttpReadTimeout() {
        return httpReadTimeout;
    }

    public final void setHttpReadTimeout(int paramTimeout) {
        this.httpReadTimeout = paramTimeout;
    }

    public final int getRecvTimeOut() {
        return recvTimeOut;
    }

    public final void setRecvTimeOut(int paramTimeout) {
        this.recvTimeOut = paramTimeout;
    }

    public final int getBypassGzip() {
        return bypassGzip;
    }

    public final void setBypassGzip(int paramBypassGzip) {
        this.bypassGzip = paramBypassGzip;
    }

    public final String getCustomHeader() {
        return customHeader;
    }

    public final void setCustomHeader(String paramCustomHeader) {
        this.customHeader = paramCustomHeader;
    }

    public final boolean getDeleteExif() {
        return deleteExif;
    }

    public final void setDeleteExif(boolean paramDeleteExif) {
        this.deleteExif = paramDeleteExif;
    }

    public final int getAnalysisPolicy() {
        return analysisPolicy;
    }

    public final void setAnalysisPolicy(int paramAnalysisPolicy) {
        this.analysisPolicy = paramAnalysisPolicy;
    }

    public final long getExpiredTime() {
        return expiredTime;
    }

    public final void setExpiredTime(long paramExpiredTime) {
        this.expiredTime = paramExpiredTime;
    }

    public final String getCrashLogReportUrl() {
        return crashLogReportUrl;
    }

    public final void setCrashLogReportUrl(String paramCrashLogReportUrl) {
        this.crashLogReportUrl = paramCrashLogReportUrl;
    }

    public final String getPackageSuffix() {
        return packageSuffix;
    }

    public final void setPackageSuffix(String paramPackageSuffix) {
        this.packageSuffix = paramPackageSuffix;
    }

    public final String getSpecialConnectRegex() {
        return specialConnectRegex;
    }

    public final void setSpecialConnectRegex(String paramSpecialConnectRegex) {
        this.specialConnectRegex = paramSpecialConnectRegex;
    }

    public final boolean getPrefetchControl() {
        return prefetchControl;
    }

    public final void setPrefetchControl(boolean paramFlag) {
        this.prefetchControl = paramFlag;
    }

    public final boolean getEnableSDK() {
        return enableSDK;
    }

    public final void setEnableSDK(boolean paramFlag) {
        this.enableSDK = paramFlag;
    }

    public final boolean getCompressBody() {
        return compressBody;
    }

    public final void setCompressBody(boolean paramCompressBody) {
        this.compressBody = paramCompressBody;
    }

    public final String getAuthKey() {
        return authKey;
    }

    public final void setAuthKey(String paramAuthKey) {
        authKey = paramAuthKey;
    }

    public final int getAuthInterval() {
        return authInterval;
    }

    public final void setAuthInterval(int paramAuthInterval) {
        // 认证最小间隔不允许设置小于等于0
        if (paramAuthInterval > 0) {
            authInterval = paramAuthInterval;
        }
    }

    public final int getJsActionUpdate() {
        return jsActionUpdate;
    }

    public final void setJsActionUpdate(int paramJsActionUpdate) {
        jsActionUpdate = paramJsActionUpdate;
    }

    public final int getUseTmHost() {
        return useTmHost;
    }

    public final void setUseTmHost(int paramUseTmHost) {
        useTmHost = paramUseTmHost;
    }
}
