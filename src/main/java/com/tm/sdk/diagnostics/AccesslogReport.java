/*
 * Reports the access.log file in the configured log directory: each batch that BaseLogReport reads
 * becomes a LogReportJob carrying the listener given through setSettings.
 */
package com.tm.sdk.diagnostics;

import com.tm.sdk.auth.BaseJob;
import com.tm.sdk.auth.LogReportJob;
import com.tm.sdk.proxy.ProxyFacade;

import java.io.File;

/**
 * 访问日志上报
 */
public final class AccesslogReport extends BaseLogReport {
    private String tag;
    private LogReportJob.ReportListener sink;

    public final void setSettings(LogReportJob.ReportListener sink) {
        this.sink = sink;
    }

    public AccesslogReport() {
        super(ProxyFacade.getReportConfig().getLogDir() + File.separator + "access.log");
    }

    @Override
    protected final BaseJob buildPacket(byte[] bs, boolean isFirst) {
        LogReportJob job = new LogReportJob(bs, isFirst);
        // The listener is null until setSettings has been called.
        job.setListener(this.sink);
        return job;
    }
}
