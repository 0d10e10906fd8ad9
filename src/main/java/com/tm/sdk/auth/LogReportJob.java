/*
 * Uploads a batch of access-log bytes with a device and network snapshot as a multipart POST to
 * the log policy's report URL. The constructor fixes the bytes, the first-report flag and the URL;
 * createEntity assembles the text fields from ProxyFacade, DeviceUtils and SystemInfo and appends
 * the log as the final part. The outcome reaches the caller only through a ReportListener set with
 * setListener.
 */
package com.tm.sdk.auth;

import android.os.Build;
import android.text.TextUtils;

import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.diagnostics.SystemInfo;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.HashUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;

public class LogReportJob extends BaseJob {
    private static final String TAG = "LogReportJob";

    private final byte[] logData;
    private final String url;
    /**
     * Sent as the "reportFirstTime" field, either "true" or "false".
     */
    private final boolean firstTime;
    private ReportListener listener;


    public LogReportJob(byte[] logData, boolean firstTime) {

        super(LogReportJob.class.getSimpleName());

        this.logData = logData;
        this.firstTime = firstTime;
        this.url = ProxyFacade.getConfig().getLogPolicy().getReportUrl();
    }

    public final void setListener(ReportListener listener) {
        this.listener = listener;
    }


    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final HttpEntity createEntity() {

        try {

            final DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();
            final ReportConfig config = ProxyFacade.getReportConfig();

            // IMEI and IMSI pass through CryptoUtils.encode; the unencoded values are never put in
            // the form.
            final String imei = CryptoUtils.encode(deviceInfo.getImei());
            final String imsi = CryptoUtils.encode(deviceInfo.getImsi());
            final String packageName = config.getPackageName();
            final String viaProxy = ProxyFacade.getNetworkType().getName();
            final String operatorCode = ProxyFacade.getOperatorCode();
            final String timestamp = DeviceUtils.getCompactTimestamp();
            // MD5 hex of the timestamp, the fixed salt and the package name concatenated in that
            // order, so the key changes with every timestamp.
            final String authKey = HashUtils.md5Hex((timestamp + "YOUR_AUTH_SALT" + packageName).getBytes());

            // Defaults to an empty string, so "token" is always present but blank when there is no
            // session token or it has expired.
            String accid = "";
            if (!TextUtils.isEmpty(ProxyFacade.getPreferenceStore().getSession().getToken())
                    && ProxyFacade.getPreferenceStore().getSession().isTokenExpired() == false) {
                accid = ProxyFacade.getPreferenceStore().getSession().getToken();
            }

            final Map<String, String> content = new HashMap<String, String>();

            content.put("imei", imei);
            content.put("packageName", packageName);
            // The "networkType" field carries the network type name, while "viaProxy" below
            // carries the isConnected state.
            content.put("networkType", viaProxy);
            content.put("carrier", operatorCode);
            content.put("viaProxy", String.valueOf(ProxyFacade.isConnected()));
            content.put("serviceType", String.valueOf(ProxyFacade.getConfig().getServiceType()));
            content.put("timestamp", timestamp);
            content.put("authKey", authKey);
            content.put("platform", deviceInfo.toKey());
            content.put("appVersion", config.getVersionName());
            content.put("cpu", String.valueOf(DeviceUtils.getCpuMaxFreqMhz()));
            content.put("memory", String.valueOf(DeviceUtils.getMemTotalMb()));
            content.put("resolution", deviceInfo.getResolution());
            content.put("sdkVersion", ProxyFacade.getVersion());
            content.put("reportFirstTime", String.valueOf(firstTime));
            content.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            content.put("type", "tm-sdk");
            content.put("codec", "gzip");
            content.put("imsi", imsi);
            content.put("token", accid);

            ProxyFacade.getSystemInfo();

            // The DNS list is sent as JSON text, e.g. servers "a" and "b" become ["a","b"].
            final List<String> dnsServers = SystemInfo.getDnsServers();
            content.put("dnsList", formatList(dnsServers).toString());

            MultipartEntity entity = new MultipartEntity();

            // HashMap order is unspecified, so field order varies, but all fields precede the file
            // part.
            for (Map.Entry<String, String> entry : content.entrySet()) {
                entity.addField(entry.getKey(), entry.getValue());
            }

            // last is true, so no separator follows; MultipartEntity appends the closing delimiter
            // in getContentLength.
            entity.addBytes("filename", "accesslog.gzip", logData, true);

            return entity;

        } catch (Exception ignored) {
        }
        // Any exception while collecting values or building the body yields null rather than a
        // partial entity.
        return null;
    }


    @Override
    protected final void onSuccess(String response) {
        // Without a listener the result is dropped.
        if (listener != null)
            listener.onSuccess();
    }

    @Override
    protected final void onFailure(String response) {
        if (listener != null)
            listener.onFailure(response);
    }

    /**
     * The DNS servers as a JSON array of strings.
     */
    private static JSONArray formatList(List<String> items) {
        return new JSONArray(items);
    }

    /**
     * Receives the report outcome; onFailure gets the same response string the job's onFailure was
     * given.
     */
    public interface ReportListener {

        void onSuccess();

        void onFailure(String response);
    }

}
