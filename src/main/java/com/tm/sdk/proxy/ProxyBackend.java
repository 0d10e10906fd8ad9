/*
 * Contract that ProxyFacade forwards all of its backend calls to. It covers lifecycle (init,
 * reset, update, stopTunnel), an error code, socket creation and the proxy address, and accessors
 * for configuration, device, scheduling and token data.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.WebpMode;
import com.tm.sdk.auth.JobExecutor;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.diagnostics.ProxyException;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.diagnostics.SystemInfo;
import com.tm.sdk.scheduler.TaskScheduler;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public interface ProxyBackend {
	
	// -------------------- Service -----------------------//

	public boolean isRunning();

	public void init() throws ProxyException;
	
	public void reset();
	
	public int getErrorCode();
	
	/**
	 * Proxy.start reads getErrorCode, ORs a lock-file bit into it and writes the result back here,
	 * so the value is used as a set of bits.
	 */
	public void setErrorCode(int errorCode);

    public void stopTunnel();
    
	/**
	 * Proxy.connect calls this only after start has succeeded.
	 */
	public Socket connectSocket(String remoteAddr, int port, int timeout);

	public void closeSocket(Socket socket) throws IOException;

    /**
     * May return null; Proxy then uses its own default address.
     */
    public Address getAddress();
    
    public void clearTraffic();

    public boolean isConnected();
    
    public NetworkType getNetworkType();
    
    public void setContext(Context context);

	public String getVersionName();
	
	public MaaConfig getConfig();
	
	public PreferenceStore getPreferenceStore();

	public ReportConfig getReportConfig();
	
	public DeviceInfo getDeviceInfo();

	public WebpMode getWebpSupport(boolean force) throws IOException;
	   
	public TaskScheduler getScheduler();
	
	public JobExecutor getJobExecutor();
	
	public SystemInfo getSystemInfo();

	public void update();
	
	public String getDeviceId();
	
	public String getOrderUrl();
	
	public String getClientToken();

	public String getClientInfo(String consumer_key, Map<String, String> params);
	
    public boolean isTrafficQuotaExceeded();
    
	public ProxyService getProxyService();
	
	public String getUserToken();
}
