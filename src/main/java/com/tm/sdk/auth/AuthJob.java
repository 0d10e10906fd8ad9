/*
 * Builds the POST authorization check for a server and applies the server's answer to the SDK's
 * shared configuration. getUrl adds app, version, error and network query parameters to a
 * checkAuthority path. createEntity builds a JSON body from ProxyFacade's report and device data,
 * the stored token state in AuthConfig, and earlier failure timestamps. onSuccess decrypts the
 * reply, copies its values into ProxyFacade's config and the AuthConfig, fills in default cache
 * peers for each network type, saves the result and calls the listener. A rejected reply records
 * failure code 2, and onFailure records code 1.
 */
package com.tm.sdk.auth;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.diagnostics.AuthConfig;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.HashUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden hooks get the request's address, method and body and handle its outcome; the
 * listener, if set, learns the result.
 */
public class AuthJob extends BaseJob {
    private static final String TAG = "AuthJob";
    /**
     * Holds the configuration JSON text, with its filled-in network policy, after an accepted
     * reply; it stays null until then.
     */
    private String configuration;
    /**
     * Supplies the token, its expiry, the action version and the failure times for the request,
     * and receives status, token, expiry, enableWap and the saved configuration from the reply.
     */
    private final AuthConfig settings;
    /**
     * Optional; when null, results are only stored in settings and ProxyFacade's config.
     */
    private AuthCallback listener;

    public final void setListener(AuthCallback listener) {
        this.listener = listener;
    }

    /**
     * onSuccess runs only after the configuration is saved; onError gets the server's errorMsg,
     * which may be empty, or the failure response text.
     */
    public interface AuthCallback {

        void onSuccess();

        void onError(String error);

    }

    public AuthJob(AuthConfig settings) {
        super(AuthJob.class.getSimpleName());
        this.settings = settings;
    }

    private String getConfiguration() {
        return configuration;
    }

    @Override
    public final String getUrl() {
        StringBuilder sb = new StringBuilder();
        final ReportConfig reportConfig = ProxyFacade.getReportConfig();
        DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();
        // Values are joined without URL encoding, and only spaces are removed from the app name,
        // so "My App" becomes "app=MyApp".
        String queryString = "?";
        queryString += "os=" + deviceInfo.getAppKey();
        queryString += "&app=" + reportConfig.getAppName().replace(" ", "");
        queryString += "&appversion=" + reportConfig.getVersionName();
        queryString += "&sdkversion=" + "spe_" + ProxyFacade.getVersion();
        queryString += "&error=" + ProxyFacade.getErrorCode();
        queryString += "&network=" + ProxyFacade.getNetworkType().getName();
        sb.append(Config.dsServerUrl + "/frontoffice/checkAuthority");
        sb.append(queryString);
        return sb.toString();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity createEntity() {

        // Stays null if anything while building the JSON throws, so the caller then gets a null
        // entity.
        HttpEntity result = null;

        final ReportConfig reportConfig = ProxyFacade.getReportConfig();
        DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();

        //sdk版本号
        String sdk_version = ProxyFacade.getVersion();

        Log.i(TAG, "the sdk version is :" + sdk_version);

        String ndkVersion = ProxyFacade.getShortVersion();
        String packageName = reportConfig.getPackageName();
        String sign = reportConfig.getSignature();

        String publicKey = "AUTH_SALT_PLACEHOLDER";
        String timestamp = DeviceUtils.getCompactTimestamp();
        // The key is the MD5 hex of timestamp, salt and package name joined in that order, taken
        // from the default-charset bytes. Timestamp and package name are also sent in the body.
        String authKey = HashUtils.md5Hex((timestamp + publicKey + packageName).getBytes());
        // Sent as an empty string when ProxyFacade reports no network type.
        String networkType = "";
        NetworkType info = ProxyFacade.getNetworkType();
        if (info != null) {
            networkType = info.getName();
        }
        String carrier = ProxyFacade.getOperatorCode();
        String phoneNumber = ProxyFacade.getDeviceId();

        // The "spe_" prefix matches the sdkversion query parameter built in getUrl.
        final String sdkVersion = "spe_" + sdk_version;
        int cpuFreq = DeviceUtils.getCpuMaxFreqMhz();
        int totalMemory = DeviceUtils.getMemTotalMb();

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("packageName", packageName);
            requestJson.put("fingerPrint", sign);
            requestJson.put("timestamp", timestamp);
            requestJson.put("authKey", authKey);
            requestJson.put("sdkVersion", sdkVersion);
            requestJson.put("ndkVersion", ndkVersion);
            requestJson.put("platform", deviceInfo.toKey());
            requestJson.put("imei", deviceInfo.getImei());
            requestJson.put("appVersion", reportConfig.getVersionName());
            requestJson.put("networkType", networkType);
            requestJson.put("carrier", carrier);
            requestJson.put("actionVersion", settings.getActionVersion());
            requestJson.put("deviceName", Build.MODEL);
            requestJson.put("errorCode", ProxyFacade.getErrorCode());
            // Sends exactly one of two fields: MaaConfig.extraInfo as rawToken when no token is
            // stored or it has expired, otherwise the stored token.
            if (TextUtils.isEmpty(settings.getToken()) || settings.isTokenExpired()) {
                String extraInfo = MaaConfig.extraInfo;
                requestJson.put("rawToken", extraInfo);
            } else {
                requestJson.put("token", settings.getToken());
            }
            // The imsi field carries the client token, or the device IMSI when no client token is
            // set.
            String token = ProxyFacade.getClientToken();
            if (TextUtils.isEmpty(token)) {
                token = deviceInfo.getImsi();
            }
            requestJson.put("imsi", token);
            requestJson.put("phoneNum", phoneNumber);
            //authFailTime 为时间戳的列表
            if (settings != null) {
                // Turns the comma list into numbers, so "100,,x,200" becomes [100,200]: empty
                // entries are skipped and non-numeric ones are dropped. When the list is empty,
                // authFailTime is left out.
                String c = settings.getAuthFailTimes();
                if (!TextUtils.isEmpty(c)) {
                    String[] timesList = c.split(",");
                    JSONArray array = new JSONArray();
                    for (String time : timesList) {
                        if (time.length() > 0) {
                            try {
                                long l = Long.parseLong(time);
                                array.put(l);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    requestJson.put("authFailTime", array);
                }
            }
            // CPU maximum frequency in MHz and total memory in MB, as read by DeviceUtils.
            JSONObject systemInfo = new JSONObject();
            systemInfo.put("cpu", cpuFreq);
            systemInfo.put("memory", totalMemory);
            requestJson.put("systemInfo", systemInfo);
            String requestString = requestJson.toString();
            result = new StringEntity(requestString, "UTF-8");
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected final void onSuccess(String response) {
        try {
            //解密信息
            final String key = "RESPONSE_KEY_PLACEHOLDER";
            // The reply is decrypted with a fixed key before parsing. If decryption or any later
            // parse step throws, the catches below end the method with no callback and no recorded
            // failure.
            String badResponse = CryptoUtils.decrypt(key, response);

            JSONObject responseJson = new JSONObject(badResponse);
            // A reply without a "success" field counts as accepted.
            boolean success = true;
            if (responseJson.has("success")) {
                success = responseJson.getBoolean("success");
            }
            if (success) {
                //authKey解析
                final String configurationStr = responseJson.getString("configuration");
                JSONObject configuration = new JSONObject(configurationStr);
                String authKey = configuration.getString("authKey");
                ProxyFacade.getConfig().setAuthKey(authKey);
                //authInter解析
                String auth = configuration.getString("authInterval");
                // Integer.valueOf or a missing key throws here and stops the remaining steps, but
                // values already written to the config stay set.
                ProxyFacade.getConfig().setAuthInterval(Integer.valueOf(auth));
                //userInfo解析
                String user = configuration.getString("userInfo");
                JSONObject json = new JSONObject(user);
                String status = json.getString("status");
                settings.setStatus(status);
                String token = json.getString("token");
                settings.setToken(token);
                String expired = json.getString("expired");
                settings.setExpired(expired);
                //jsActionUpdate 的值未使用，固定为 0
                String web = configuration.getString("jsActionUpdate");
                String web1 = "0";
                if (!TextUtils.isEmpty(web1)) {
                    ProxyFacade.getConfig().setJsActionUpdate(Integer.valueOf(web1));
                }
                //useTmHost 开关
                int tm = configuration.getInt("useTmHost");
                ProxyFacade.getConfig().setUseTmHost(tm);
                //响应器超时时间
                int recvTimeOut = configuration.getInt("recvTimeOut");
                ProxyFacade.getConfig().setRecvTimeOut(recvTimeOut);
                //是否忽略gzip的压缩
                int bypass = configuration.getInt("bypassGzip");
                ProxyFacade.getConfig().setBypassGzip(bypass);
                //自定义头信息，为字符串
                final String header = configuration.getString("customHeader");
                ProxyFacade.getConfig().setCustomHeader(header);
                //是否使用wap代理的开关
                String rv = configuration.getString("enableWap");
                settings.setEnableWap(rv);
                //optimizationPolicy解析
                String policy = configuration.getString("optimizationPolicy");
                JSONObject optimize = new JSONObject(policy);
                // Each network entry is itself JSON text. Only wifi asks for alwaysBackSource
                // "true" when defaults are filled in.
                optimize = applyNetworkPolicy(optimize, "_2g", false);
                optimize = applyNetworkPolicy(optimize, "_3g", false);
                optimize = applyNetworkPolicy(optimize, "_4g", false);
                optimize = applyNetworkPolicy(optimize, "wifi", true);
                // Putting the edited objects back makes the stored text include the defaults.
                // optString returns the JSON text of the configuration object.
                configuration.put("optimizationPolicy", optimize);
                responseJson.put("configuration", configuration);
                this.configuration = responseJson.optString("configuration", "");
                if (settings != null) {
                    // The configuration is saved before the listener runs, so a listener can read
                    // the stored result.
                    settings.saveConfiguration(this.configuration);
                }
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                if (settings != null) {
                    // Code 2 marks a reply where the server refused; onFailure uses code 1.
                    settings.recordAuthFailure(2);
                }
                if (null == listener) {
                    return;
                }
                String errorMSg = responseJson.optString("errorMsg", "");
                listener.onError(errorMSg);
            }
        } catch (final JSONException e) {
        } catch (final Exception e) {
        } catch (Throwable thr) {
        }
    }

    @Override
    protected final void onFailure(String response) {
        if (settings != null) {
            // Handles a failed request: it records code 1 and passes the raw response text on as
            // the error.
            settings.recordAuthFailure(1);
        }
        if (null == listener) {
            return;
        }
        listener.onError(response);
    }

    /**
     * Fills in defaults for one network entry. For wifi, {"cachePeerHost":"","cachePeerPort":"0"}
     * becomes Config.cacheServerHost, the number 39900 and alwaysBackSource "true". A missing or
     * unparseable entry returns the policy unchanged, because policy.put runs last.
     */
    private static JSONObject applyNetworkPolicy(JSONObject policy, String netKey, boolean alwaysBackSource) {
        try {
            JSONObject network = new JSONObject(policy.getString(netKey));
            String cachePeerHost = network.getString("cachePeerHost");
            // alwaysBackSource is written only when a default replaces the server's value;
            // otherwise whatever the server sent is kept.
            if (TextUtils.isEmpty(cachePeerHost)) {
                network.put("cachePeerHost", Config.cacheServerHost);
                network.put("alwaysBackSource", String.valueOf(alwaysBackSource));
            }
            String cachePeerPort = network.getString("cachePeerPort");
            if (cachePeerPort.equals("0")) {
                network.put("cachePeerPort", 39900);
                network.put("alwaysBackSource", String.valueOf(alwaysBackSource));
            }
            policy.put(netKey, network);
        } catch (JSONException e) {
        }
        return policy;
    }

    /**
     * Builds the same query string as getUrl, from the same ProxyFacade values.
     */
    private static String buildQueryString() {
        final ReportConfig reportConfig = ProxyFacade.getReportConfig();
        DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();

        String _template = "?";
        _template += "os=" + deviceInfo.getAppKey();
        _template += "&app=" + reportConfig.getAppName().replace(" ", "");
        _template += "&appversion=" + reportConfig.getVersionName();
        _template += "&sdkversion=" + "spe_" + ProxyFacade.getVersion();
        _template += "&error=" + ProxyFacade.getErrorCode();
        _template += "&network=" + ProxyFacade.getNetworkType().getName();

        return _template;
    }
}
