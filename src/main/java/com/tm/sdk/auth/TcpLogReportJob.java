/*
 * Uploads TCP log bytes as a multipart POST to the log policy's report URL, with a small set of
 * app and device fields and an MD5 auth key. The callback and log bytes are fixed in the
 * constructor, createEntity builds the body on demand, and replies are read but never acted on.
 */
package com.tm.sdk.auth;

import com.google.a.a_2;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.HashUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class TcpLogReportJob extends BaseJob {

        private static final String TAG = "TcpLogReportJob";

        private final byte[] logData;
        private final a_2 callback;
        private final String url;

        public TcpLogReportJob(a_2 callback, byte[] logData) {

                super(TcpLogReportJob.class.getSimpleName());

                this.callback = callback;
                this.logData = logData;
                // The URL is read once, when the job is created.
                this.url = ProxyFacade.getConfig().getLogPolicy().getReportUrl();
        }

        @Override
        protected final String getUrl() {
                return url;
        }

        @Override
        protected final HttpEntity createEntity() {

                // These lookups and the hash below run before the try block, so an exception from
                // them propagates out of createEntity instead of producing null.
                final ReportConfig config = ProxyFacade.getReportConfig();
                final DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();

                final String packageName = config.getPackageName();
                // Milliseconds since the epoch, unlike the compact timestamp LogReportJob sends.
                final String timestamp = String.valueOf(new Date().getTime());
                // Same construction as in LogReportJob: MD5 hex of timestamp, fixed salt and
                // package name in that order.
                final String authKey = HashUtils.md5Hex((timestamp + "YOUR_AUTH_SALT" + packageName).getBytes());

                try {
                        final Map<String, String> content = new HashMap<String, String>();

                        content.put("packageName", packageName);
                        content.put("timestamp", timestamp);
                        content.put("authKey", authKey);
                        content.put("codec", "gzip");
                        // The IMEI is sent as getImei returns it, without the CryptoUtils.encode
                        // step LogReportJob applies.
                        content.put("imei", deviceInfo.getImei());
                        content.put("appVersion", config.getVersionName());
                        content.put("sdkVersion", ProxyFacade.getVersion());
                        content.put("type", "wspx-tcp");

                        MultipartEntity entity = new MultipartEntity();

                        // Field order follows HashMap iteration and is not fixed.
                        for (Map.Entry<String, String> entry : content.entrySet()) {
                                entity.addField(entry.getKey(), entry.getValue());
                        }
                        // The log is the last part; MultipartEntity adds the closing delimiter
                        // when its length is requested.
                        entity.addBytes("filename", "tcplog.gzip", logData, true);

                        return entity;
                } catch (Exception ignored) {
                }

                return null;
        }

        @Override
        protected final String getMethod() {
                return "POST";
        }

        @Override
        protected final void onSuccess(String response) {
                try {

                        // A null response throws here and is caught below; whether or not the
                        // reply is "success", no state changes.
                        boolean isSuccess = response.equals("success");

                        if (!isSuccess) {
                                return;
                        }
                } catch (Throwable e) {
                }
        }


        @Override
        protected final void onFailure(String response) {
                // the outcome is not passed on
        }

}
