/*
 * Holds app identity and reporting settings as plain mutable fields; only setLogDir does more than
 * store its value, creating the directory when it is absent.
 */
package com.tm.sdk.diagnostics;

import java.io.File;

/**
 * 日志相关信息
 */
public final class ReportConfig {
    private String appName;
    private String versionName;
    private String name;
    private String packageName;
    private String signature;
    private String token;
    private String channel;
    private String logDir;

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * A null path throws NullPointerException from the File constructor, outside the try. Only an
     * exception from mkdirs resets logDir to an empty string; a false return keeps the given path.
     */
    public final void setLogDir(String path) {
        logDir = path;
        File dir = new File(path);
        if(!dir.exists()) {
            try {
                dir.mkdirs();
            } catch(Exception e) {
                logDir = "";
            }
        }
    }

    /**
     * Null until setLogDir is called. AccesslogReport appends the separator and "access.log" to
     * this, so "logs" gives "logs/access.log" on Unix.
     */
    public final String getLogDir() {
        return logDir;
    }
}
