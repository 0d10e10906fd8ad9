/*
 * Holds the SDK's fixed loopback tunnel host and two mutable static server addresses. The
 * non-final fields are read at each use, so an assignment affects only later reads.
 */
package com.tm.sdk.utils;

/**
 * Addresses the SDK talks to. The server settings are public and assignable, so a host app, the
 * example or a test can point them at another machine before Proxy.start.
 */
public final class Config {
    /** Host the local tunnel listens on. */
    public static final String PROXY_HOST = "127.0.0.1";

    /** Base url of the SDK server: authorization, node report and order page. */
    public static String dsServerUrl = "http://ds.server.sample.example";

    /** Default cache peer host of every network policy. */
    public static String cacheServerHost = "ias.server.sample.example";

    private Config() {
    }
}
