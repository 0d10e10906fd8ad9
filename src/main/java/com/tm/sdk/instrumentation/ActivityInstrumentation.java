/*
 * Before the layout is inflated, this enables WebView proxying and starts the proxy with the
 * device's subscriber id.
 */
package com.tm.sdk.instrumentation;

import android.app.Activity;

import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.DeviceUtils;

public class ActivityInstrumentation {

	public static void setContentView(Activity activity, int resId) {
		Proxy.supportWebview(activity);
        Proxy.start(activity, DeviceUtils.getSubscriberId(activity));
		activity.setContentView(resId);
	}
	
}
