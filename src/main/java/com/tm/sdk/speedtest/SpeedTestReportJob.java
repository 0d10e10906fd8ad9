/*
 * Sends speed-test results to the reporting server and routes the server's reply to a
 * PhoneNumberListener. createEntity builds a JSON body of device, app and network fields, an
 * authKey, and the results as an encrypted JSON array. getUrl and getMethod give the
 * reportNodeList target and POST. onSuccess decrypts the reply with the same fixed key and hands
 * the listener either the returned node or the error message, while onFailure forwards the
 * transport error text.
 */
package com.tm.sdk.speedtest;

import java.util.Iterator;
import java.util.List;

import com.tm.sdk.auth.BaseJob;
import com.tm.sdk.auth.PhoneNumberJob.PhoneNumberListener;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.HashUtils;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.ReportConfig;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestReportJob extends BaseJob {
	
	private static final String TAG = "SpeedTestReportJob";

	private final List<SpeedTestResult> results;
	
	private final PhoneNumberListener callback;
	
	public SpeedTestReportJob(PhoneNumberListener callback, List<SpeedTestResult> results) {
		super(SpeedTestReportJob.class.getSimpleName());
		this.callback = callback;
		this.results = results;
	}

	@Override
	protected final String getUrl() {
		return Config.dsServerUrl + "/frontoffice/reportNodeList";
	}

	@Override
	protected final HttpEntity createEntity() {
		ReportConfig info = ProxyFacade.getReportConfig();
		DeviceInfo deviceInfo = ProxyFacade.getDeviceInfo();
		String sdkVersion = ProxyFacade.getVersion();
		String packageName = info.getPackageName();
		String timestamp = DeviceUtils.getCompactTimestamp();
		String secret = "AUTH_SECRET_PLACEHOLDER";
		// authKey is the MD5 hex of timestamp, secret and package name joined in that order. The
		// timestamp and packageName sent in the body are the same values used here.
		String authData = timestamp + secret + packageName;
		String authKey = HashUtils.md5Hex(authData.getBytes());
		String netWorkType = ProxyFacade.getNetworkType().getName();
		String mno = ProxyFacade.getOperatorCode();
		
		JSONObject request= new JSONObject();
		try {
			request.put("imei", deviceInfo.getImei());
			request.put("packageName", packageName);
			request.put("timestamp", timestamp);
			request.put("authKey", authKey);
			request.put("sdkVersion", sdkVersion);
			request.put("platform", deviceInfo.toKey());
			request.put("appVersion", info.getVersionName());
			request.put("networkType", netWorkType);
			request.put("carrier", mno);
			request.put("imsi", deviceInfo.getImsi());
			// With null results the body has no nodeInfoList at all, while an empty list gives an
			// encrypted "[]".
			if(this.results != null) {
				JSONArray node = new JSONArray();
				Iterator<SpeedTestResult> iter = this.results.iterator();
				SpeedTestResult result;
				while(iter.hasNext()) {
					result = iter.next();
					node.put(result.toJson());
				}
				String nodeInfoList = node.toString();
				String secreteImei = "CRYPT_KEY_PLACEHOLDER";
				request.put("nodeInfoList", CryptoUtils.encrypt(secreteImei, nodeInfoList));
			}
			return new StringEntity(request.toString(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected final String getMethod() {
		return "POST";
	}

	@Override
	protected final void onSuccess(String raw) {
		boolean success = false;
		String answer = null;
		try {
			// If success is true and node is present, onSuccess(node) is called. If success is
			// false and errorMsg is present, onFailure(errorMsg) is called. A missing success,
			// node or errorMsg key returns without any callback.
			String reply = CryptoUtils.decrypt("CRYPT_KEY_PLACEHOLDER", raw);
			JSONObject o = new JSONObject(reply);
			if(o.has("success")) {
				success = o.getBoolean("success");
				if(success) {
					if(o.has("node")) {
						answer = o.getString("node");
					}else {
						return;
					}
				}else {
					if(o.has("errorMsg")) {
						answer = o.getString("errorMsg");
					} else {
						return;
					}
				}
			}else {
				return;
			}
		}catch(JSONException e) {
			success = false;
		} catch (Exception ex) {
			success = false;
		}
		if(callback != null) {
			if(success) {
				callback.onSuccess(answer);
			}else {
				callback.onFailure(answer);
			}
		}
	}

	@Override
	protected final void onFailure(String exdesc) {
		if(callback != null) {
			callback.onFailure(exdesc);
		}
	}
}
