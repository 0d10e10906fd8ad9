package com.tm.sdk.speedtest;

import java.util.ArrayList;
import java.util.List;

public final class CacheObjectSpeedTestor extends SpeedTestTask {

	public CacheObjectSpeedTestor(List<String> ips) {
		super(ips);
	}

	/**
	 * Always one fixed request, so each host is probed once.
	 */
	@Override
	protected final List<String> buildRequests() {
		StringBuffer sb = new StringBuffer();
		sb.append("GET cache_object://localhost/test HTTP/1.0\r\n");
		sb.append("Accept: */*\r\n");
		sb.append("\r\n");
		List<String> requests = new ArrayList<String>();
		requests.add(sb.toString());
		return requests;
	}

	@Override
	protected final boolean hasTargets() {
		// Nothing to configure, so the fixed request can always be sent.
		return true;
	}
	
	
}
