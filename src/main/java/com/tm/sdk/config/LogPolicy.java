package com.tm.sdk.config;

/**
 * Report limits read from the logPolicy object. Defaults are num 10, totalNum 100 and reportUrl
 * null.
 */
public final class LogPolicy {
    /** current report number */
    private int num = 10;
    /** unlimit */
    private static final int UNLIMITED = -1;
    /** total report number */
    private int totalNum = 100;
    /** report url */
    private String reportUrl = null;

    /**
     * get current report number
     *
     * @return int current report number
     */
    public final int getNum() {
        return num;
    }

    public final void setNum(int paramNum) {
        num = paramNum;
    }

    /**
     * get report url
     *
     * @return String report url
     */
    public final String getReportUrl() {
        return reportUrl;
    }

    public final void setReportUrl(String paramReportUrl) {
        reportUrl = paramReportUrl;
    }

    public final int getTotalNum() {
        return totalNum;
    }

    public final void setTotalNum(int paramTotalNum) {
        totalNum = paramTotalNum;
    }

    /**
     * check report num unlimit
     *
     * @return boolean true unlimit
     */
    private boolean isUnlimited() {
        // Only the exact value -1 counts as unlimited; other negative totals do not.
        return totalNum == UNLIMITED;
    }
}
