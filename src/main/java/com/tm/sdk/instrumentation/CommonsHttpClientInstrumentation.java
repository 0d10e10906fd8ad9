/*
 * Wraps Commons HttpClient's executeMethod so that, before the client runs the request, the host
 * configuration in use has the proxy host and port from Proxy.getAddress.
 */
package com.tm.sdk.instrumentation;

import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.Proxy;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.http.HttpException;

public class CommonsHttpClientInstrumentation {
	private static final String TAG = "CommonsHttpClientInstrumentation";
	
	public static int executeMethod(HttpClient httpClient,
			HostConfiguration hostconfig, HttpMethod method, HttpState state)
			throws IOException, HttpException {
		// An explicit host configuration gets the proxy. Only when it is null does the client's
		// own configuration get it, and hostconfig is still passed on unchanged.
		if(hostconfig != null)
			applyProxy(hostconfig);
		else if (httpClient != null)
			applyProxy(httpClient.getHostConfiguration());
		return httpClient.executeMethod(hostconfig, method, state);
	}

	private static void applyProxy(HostConfiguration hostconfig) {
		if (hostconfig == null) {
			return;
		}
		Address address = Proxy.getAddress();
		// With no proxy address the configuration is left untouched, so the request goes direct.
		if (address != null) {
			hostconfig.setProxy(address.getHost(), address.getPort());
		}
	}
}
