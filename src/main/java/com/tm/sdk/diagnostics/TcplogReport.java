/*
 * Log report subclass whose buildPacket wraps the given content bytes, together with the payload
 * field, in a TcpLogReportJob. It ignores the append flag and hands the label to the superclass.
 */
package com.tm.sdk.diagnostics;

import com.google.a.a_2;
import com.tm.sdk.auth.BaseJob;
import com.tm.sdk.auth.TcpLogReportJob;

public final class TcplogReport extends BaseLogReport {

    private String label;
    private a_2 payload;

    private void setPayload(a_2 payload) {
        this.payload = payload;
    }

    public TcplogReport(String label) {
        super(label);
    }

    @Override
    protected final BaseJob buildPacket(byte[] content, boolean append) {
        return new TcpLogReportJob(payload, content);
    }

}
