/*
 * Wraps the WebView load calls so ProxyUtils.enableWebviewProxy runs before a page or data is
 * loaded. Each wrapper then makes the same WebView call with its original arguments.
 */
package com.tm.sdk.instrumentation;

import android.webkit.WebView;

import com.tm.sdk.utils.ProxyUtils;

import java.util.Map;

public class WebviewInstrumentation {

	public static void loadUrl(WebView view, String url, Map<String, String> additionalHttpHeaders) {
		// Enabling the proxy is skipped when the view is null.
		if (view != null)
			ProxyUtils.enableWebviewProxy();
		view.loadUrl(url, additionalHttpHeaders);
	}

	/**
	 * The base URL and history URL are passed to WebView as given. Only the proxy step is added
	 * before the load.
	 */
	public static void loadDataWithBaseURL(WebView view, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (view != null)
			ProxyUtils.enableWebviewProxy();
		view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public static void loadData(WebView view, String data, String mimeType, String encoding) {
		if (view != null)
			ProxyUtils.enableWebviewProxy();
		view.loadData(data, mimeType, encoding);
	}

	public static void loadUrl(WebView view, String url) {
		if (view != null)
			ProxyUtils.enableWebviewProxy();
		view.loadUrl(url);
	}
}
