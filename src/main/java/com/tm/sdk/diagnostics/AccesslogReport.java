package com.tm.sdk.diagnostics;

import com.tm.sdk.auth.BaseJob;
import com.tm.sdk.auth.LogReportJob;
import com.tm.sdk.proxy.ProxyFacade;

import java.io.File;
import java.text.MessageFormat;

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
        // super() runs first, so BaseLogReport has already loaded settings by the time they are
        // read on the next line.
        super(ProxyFacade.getReportConfig().getLogDir() + File.separator + "access.log");

        String debugMsg = MessageFormat.format("eachNum={0} totalNum={1}", new Object[]{ this.settings.getNum(), this.settings.getTotalNum()});
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("start accesslog report, ").append(debugMsg);
    }

    @Override
    protected final BaseJob buildPacket(byte[] bs, boolean isFirst) {
        LogReportJob job = new LogReportJob(bs, isFirst);
        // The listener is attached per job, so a later setSettings call only affects batches built
        // after it.
        job.setListener(this.sink);
        return job;
    }
}
