package com.tm.sdk.diagnostics;

import java.io.File;

/**
 * 日志相关信息
 */
public final class ReportConfig {
    private String host;
    private String path;
    private String name;
    private String version;
    private String region;
    private String token;
    private String channel;
    private String logDir;

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getRegion() {
        return region;
    }

    public final void setRegion(String region) {
        this.region = region;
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
     * logDir keeps the given path whether or not the directory already existed.
     */
    public final void setLogDir(String path) {
        logDir = path;
        // path must not be null, since the File is built outside the try.
        File dir = new File(path);
        if(!dir.exists()) {
            try {
                // mkdirs also creates missing parent directories. Only an exception clears logDir
                // to empty; a false return leaves the given path in place.
                dir.mkdirs();
            } catch(Exception e) {
                logDir = "";
            }
        }
    }

    public final String getLogDir() {
        return logDir;
    }
}
