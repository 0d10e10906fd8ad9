/*
 * Replaces URL and Apache HttpClient calls so requests go through the proxy from ProxyUtils. The
 * getContent and openStream helpers all go through openConnection, which opens with the
 * java.net.Proxy from buildHttpProxy when one exists. Each execute overload first lets
 * ProxyUtils.applyHttpProxy configure the client. It then calls the matching HttpClient.execute
 * with the same arguments, so results and exceptions come straight from the client.
 */
package com.tm.sdk.instrumentation;

import android.net.Uri;

import com.tm.sdk.utils.ProxyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final public class HttpInstrumentation {

	/**
	 * The connection comes from openConnection, so the content is fetched through the proxy
	 * whenever one is available.
	 */
	final public static Object getContent(URL obj) throws IOException {
		URLConnection connection = HttpInstrumentation.openConnection(obj);
		return connection.getContent();
	}

	final public static Object getContent(URL obj, Class<?>[] classes) throws IOException {
		URLConnection connection = HttpInstrumentation.openConnection(obj);
		return connection.getContent(classes);
	}

	/**
	 * The stream belongs to a connection opened by openConnection, so it shares the same proxy
	 * choice.
	 */
	final public static InputStream openStream(URL obj) throws IOException {
		URLConnection connection = HttpInstrumentation.openConnection(obj);
		return connection.getInputStream();
	}

	/**
	 * A null URL gives null rather than an exception. When buildHttpProxy returns null, the
	 * connection is opened directly for every scheme.
	 */
	public static URLConnection openConnection(URL obj) throws IOException {
		if (obj == null) {
			return null;
		} else {
			Proxy proxy = ProxyUtils.buildHttpProxy();
			if (proxy != null) {
				// local schemes (file, jar, content) are opened without the proxy
				String url = obj.toString();
				url = url.toLowerCase();
				Uri uri = Uri.parse(url);
				if (uri != null) {
					String schema = uri.getScheme();
					if (schema != null) {
						if (schema.equalsIgnoreCase("file") || schema.equalsIgnoreCase("jar") || schema.equalsIgnoreCase("content")) {
							return obj.openConnection();
						}
					}
				}
				// Any other scheme, such as http or https, is opened through the proxy.
				return obj.openConnection(proxy);
			}
			return obj.openConnection();
		}
	}

	/**
	 * applyHttpProxy runs on every call, before the request is sent. The explicit target host and
	 * context are passed through unchanged.
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws IOException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpHost, httpRequest, httpContext);
	}

	/**
	 * With a ResponseHandler, the client passes the response to the handler and returns what the
	 * handler produces, typed as T.
	 */
	public static <T extends Object> T execute(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler,
			HttpContext httpContext) throws IOException, ClientProtocolException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpHost, httpRequest, responseHandler, httpContext);
	}

	public static <T extends Object> T execute(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest,
			ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpHost, httpRequest, responseHandler);
	}

	public static HttpResponse execute(HttpClient httpClient, HttpHost httpHost, HttpRequest httpRequest) throws IOException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpHost, httpRequest);
	}

	/**
	 * The HttpUriRequest overloads take the target host from the request's own URI instead of from
	 * a separate HttpHost.
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest httpUriRequest, HttpContext httpContext) throws IOException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpUriRequest, httpContext);
	}

	public static <T extends Object> T execute(HttpClient httpClient, HttpUriRequest httpUriRequest, ResponseHandler<? extends T> responseHandler,
			HttpContext httpContext) throws IOException, ClientProtocolException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpUriRequest, responseHandler, httpContext);
	}

	public static <T extends Object> T execute(HttpClient httpClient, HttpUriRequest httpUriRequest,
			ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpUriRequest, responseHandler);
	}

	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest httpUriRequest) throws IOException {
		ProxyUtils.applyHttpProxy(httpClient);
		return httpClient.execute(httpUriRequest);
	}

}
