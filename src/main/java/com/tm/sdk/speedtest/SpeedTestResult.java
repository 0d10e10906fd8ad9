/*
 * Mutable record of one probe's outcome, serialized by toJson for the report job. The defaults
 * mean no answer: code -1, time 0, not from DNS.
 */
package com.tm.sdk.speedtest;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedTestResult {
	
	private String node;
	private int responseTime;
	private int responseCode = -1;
	private boolean fromDns = false;

	public final String getNode() {
		return node;
	}

	public final void setNode(String node) {
		this.node = node;
	}

	private int getResponseTime() {
		return responseTime;
	}

	public final void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	private int getResponseCode() {
		return responseCode;
	}
	
	public final void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	private boolean isFromDns() {
		return this.fromDns;
	}
	
	public final void setFromDns(boolean fromDns) {
		this.fromDns = true;
	}
	
	/**
	 * The keys are node, responseTime in ms, responseCode and fromDNS, with DNS upper-case only in
	 * the JSON.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("node", this.node);
		json.put("responseTime", this.responseTime);
		json.put("responseCode", this.responseCode);
		json.put("fromDNS", this.fromDns);
		return json;
	}
}
