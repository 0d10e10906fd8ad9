/*
 * Runs probes off the main thread and reports them. start runs the AsyncTask only when the
 * subclass says it has targets. doInBackground may add the resolved address of destHost to the
 * host list, then runs one NioSpeedTester per request from buildRequests and concatenates the
 * results. onPostExecute marks results for the resolved address and submits a SpeedTestReportJob
 * carrying the callback.
 */
package com.tm.sdk.speedtest;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.tm.sdk.auth.PhoneNumberJob.PhoneNumberListener;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.DeviceUtils;

public abstract class SpeedTestTask extends AsyncTask<Void, Integer, List<SpeedTestResult>>{
	private final static String TAG = "SpeedTestor";

	/**
	 * The target to be tested.
	 */
	private final List<String> hosts;

	private String destHost;

	private String resolvedIp;
	
	private PhoneNumberListener callback;

	protected abstract List<String> buildRequests();

	protected abstract boolean hasTargets();

	public SpeedTestTask(List<String> hosts) {
		this.hosts = hosts;
	}

	public final void setCallback(PhoneNumberListener callback) {
		this.callback = callback;
	}

	public final void setDestHost(String destHost) {
		this.destHost = destHost;
	}

	public final void start() {
		if (hasTargets()) {
			execute();
		} else {
			// The callback must be set before start whenever targets may be missing, since a null
			// callback here throws NullPointerException.
			callback.onFailure("condition is not met");
		}
	}

	@Override
	protected List<SpeedTestResult> doInBackground(Void... params) {
		return doSpeedTest();
	}

	private List<SpeedTestResult> doSpeedTest() {
		if (destHost != null) {
			resolvedIp = DeviceUtils.resolveHostAddress(destHost);
			// The contains check keeps the same address from being probed twice. The add changes
			// the list passed to the constructor, so that list must accept additions.
			if (resolvedIp != null && !hosts.contains(resolvedIp)) {
				hosts.add(resolvedIp);
			}
		}
		List<SpeedTestResult> finalResults = new ArrayList<SpeedTestResult>();
		List<String> requests = buildRequests();
		// Each request gets fresh connections to all hosts, so 3 hosts and 2 requests give up to 6
		// results. A tester whose selector cannot open is skipped.
		for (String request : requests) {
			try {
				NioSpeedTester tester = new NioSpeedTester(hosts, request);
				List<SpeedTestResult> results = tester.runTests();
				finalResults.addAll(results);
			} catch (IOException e) {
			}
		}
		return finalResults;
	}

	@Override
	protected void onPostExecute(List<SpeedTestResult> results) {
		// With no results there is no report, and the callback is never called.
		if (!results.isEmpty()) {
			markDnsResult(results);
			SpeedTestReportJob job = new SpeedTestReportJob(callback, results);
			ProxyFacade.getJobExecutor().submit(job);
		}
	}

	private void markDnsResult(List<SpeedTestResult> results) {
		// Only results whose node equals the resolved address are marked.
		if (!TextUtils.isEmpty(resolvedIp)) {
			for (SpeedTestResult result : results) {
				if (result.getNode().equals(resolvedIp)) {
					result.setFromDns(true);
				}
			}
		}
	}

}
