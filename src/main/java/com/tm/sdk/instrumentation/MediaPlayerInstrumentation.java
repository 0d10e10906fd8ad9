/*
 * Holds four static setDataSource overloads that take the same arguments as MediaPlayer's
 * data-source calls and do nothing when called.
 */
package com.tm.sdk.instrumentation;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class MediaPlayerInstrumentation {

	public static void setDataSource(Context context, Uri uri, Map<String, String> heads) {
	}

	public static void setDataSource(String path, Map<String, String> headers) {
	}
	
	public static void setDataSource(Context context, Uri uri) {
	}
	
	public static void setDataSource(String path) {
	}
}
