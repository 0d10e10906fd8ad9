/*
 * Sets the proxy from ProxyUtils.buildHttpProxy on OkHttp clients at three points: when a client
 * is created, when a call is made and when a URL connection is opened. Each point builds the proxy
 * again. A null result leaves the client's existing proxy setting as it was.
 */
package com.tm.sdk.instrumentation;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.tm.sdk.utils.ProxyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Routes OkHttp clients, calls and URL connections through the proxy from
 * ProxyUtils.buildHttpProxy.
 */
public class OkHttpInstrumentation {

    private static final String TAG = "OkHttpInstrumentation";

    /**
     * The client is configured before it is returned, so its calls use the proxy without further
     * wrapping.
     */
    public static OkHttpClient newOkHttpClient() throws IOException, UnknownHostException {
        OkHttpClient client = new OkHttpClient();
        Proxy proxy = ProxyUtils.buildHttpProxy();
        if (proxy != null) {
            client.setProxy(proxy);
        }

        return client;
    }

    /**
     * The proxy is set on the client before the call is created, so the new call runs with it.
     */
    public static Call newCall(OkHttpClient okHttpClient, Request request) {
        applyProxy(okHttpClient);
        return okHttpClient.newCall(request);
    }

    /**
     * Connections opened by OkUrlFactory use its client, so setting the proxy on that client
     * routes the returned HttpURLConnection.
     */
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        if (okUrlFactory != null) {
            applyProxy(okUrlFactory.client());
        }
        return okUrlFactory.open(url);
    }

    private static void applyProxy(OkHttpClient okhttpclient) {
        if (okhttpclient == null) {
            return;
        }

        Proxy p = ProxyUtils.buildHttpProxy();

        if (p != null) {
            okhttpclient.setProxy(p);
        }
    }
}
