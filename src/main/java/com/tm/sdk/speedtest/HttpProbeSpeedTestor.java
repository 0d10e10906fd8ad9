/*
 * Builds one HTTP/1.1 GET per URL, each with a MATO-ID header from the resolver and a no-cache
 * directive, and the superclass sends each request to every host.
 */
package com.tm.sdk.speedtest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class HttpProbeSpeedTestor extends SpeedTestTask {

	private static final String TAG2 = "GlobalSpeedTestor";
	
	
	private final List<String> urls;
	
	private final MatoIdProvider resolver;

	public interface MatoIdProvider {
		String getMatoId(String url);
	}
	
	public HttpProbeSpeedTestor(List<String> ips, List<String> urls, MatoIdProvider resolver) {
		super(ips);
		this.urls = urls;
		this.resolver = resolver;
	}
	
	@Override
	protected final List<String> buildRequests() {
		final List<String> requests = new ArrayList<String>();
		for (int i = 0; i < this.urls.size(); i++) {
			String destHost = this.urls.get(i);
			// A null id becomes an empty header value. The resolver must be non-null whenever urls
			// is non-empty.
			String mato = this.resolver.getMatoId(destHost);
			StringBuffer sb = new StringBuffer();
			sb.append(MessageFormat.format("GET {0} HTTP/1.1\r\n", destHost));
			sb.append(MessageFormat.format("MATO-ID: {0}\r\n", (mato == null) ? "" : mato));
			sb.append("Cache-Control: no-cache\r\n");
			sb.append("Accept: */*\r\n");
			sb.append("\r\n");
			requests.add(sb.toString());
		}
		return requests;
	}

	@Override
	protected final boolean hasTargets() {
		// Null or empty urls make start report failure instead of running.
		if(this.urls == null || this.urls.isEmpty()) {
			return false;
		}
		return true;
	}

}
