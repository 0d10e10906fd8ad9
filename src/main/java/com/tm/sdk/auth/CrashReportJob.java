/*
 * Sends one crash record to the log policy's report URL as a multipart POST. The constructor keeps
 * the CrashInfo and reads the URL once; createEntity later pulls app and device details from
 * ProxyFacade, writes them as text fields and appends the crash bytes as the final file part.
 * Replies, good or bad, are not acted on.
 */
package com.tm.sdk.auth;

import com.google.a.a_2;
import com.tm.sdk.diagnostics.CrashInfo;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.proxy.ProxyFacade;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class CrashReportJob extends BaseJob {

    private static final String TAG = "CrashLogReportJob";

    private final CrashInfo report;
    private final String url;
    private a_2 callback;

    public CrashReportJob(CrashInfo report) {

        super(CrashReportJob.class.getSimpleName());

        this.report = report;
        // The URL is read once here, so a policy change after construction does not redirect this
        // job.
        this.url = ProxyFacade.getConfig().getLogPolicy().getReportUrl();
    }

    private void setCallback(a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }


    @Override
    public final HttpEntity createEntity() {
        try {

            final ReportConfig config = ProxyFacade.getReportConfig();
            final DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();

            // HashMap iteration order is unspecified, so the order of the form fields in the body
            // is not fixed.
            Map<String, String> content = new HashMap<String, String>();

            content.put("packageName", config.getPackageName());
            content.put("timestamp", String.valueOf(new Date().getTime()));
            content.put("platform", deviceInfo.toKey());
            // Carrier and device id joined by an underscore, e.g. carrier "A" and id "42" give
            // "A_42".
            content.put("model", deviceInfo.getCarrier() + '_' + deviceInfo.getDeviceId());
            content.put("type", "wspx-crash");
            // Appending "" turns the boolean into the text "true" or "false".
            content.put("fromSDK", report.isSdkCrash() + "");
            content.put("codec", "gzip");
            content.put("summary", report.getSummary());
            content.put("appVersion", config.getVersionName());
            content.put("sdkVersion", ProxyFacade.getVersion());

            MultipartEntity entity = new MultipartEntity();

            for (Map.Entry<String, String> entry : content.entrySet()) {
                entity.addField(entry.getKey(), entry.getValue());
            }

            // Passing true as last leaves this part without a trailing separator; MultipartEntity
            // writes the closing delimiter when its length is first asked for.
            entity.addBytes("filename", "crashlog.gzip", report.getContent(), true);

            return entity;
        } catch (Exception ignored) {
        }
        // Reached only when gathering details or building the body threw; the exception is
        // swallowed and no entity is returned.
        return null;
    }

    @Override
    protected final void onSuccess(String response) {
        // the outcome is not passed on
    }


    @Override
    protected final void onFailure(String response) {
        // the outcome is not passed on
    }

}
