/*
 * Implements ProxyBackend without doing any real work. Most methods are empty or return null,
 * false, 0 or "Unknown", and getConfig builds a new MaaConfig on every call. setContext is the one
 * method with behaviour: it posts a task to the main looper that reads Proxy.getAddress() and,
 * when that is non-null, passes its host and port to ProxySettings.apply with the given context.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.WebpMode;
import com.tm.sdk.auth.JobExecutor;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.diagnostics.ProxyException;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.diagnostics.SystemInfo;
import com.tm.sdk.scheduler.TaskScheduler;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * Inert ProxyBackend. Queries return null, false, 0, "Unknown" or an empty MaaConfig, so callers
 * must handle null from most getters, getWebpSupport included.
 */
public final class NullProxyService implements ProxyBackend {

    private Address address;

    @Override
    public void init() throws ProxyException {
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public Socket connectSocket(String location, int port, int authType) {
        return null;
    }

    @Override
    public void closeSocket(Socket socket) throws IOException {
    }

    @Override
    public Address getAddress() {
        return null;
    }

    @Override
    public void clearTraffic() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * The work is posted instead of run inline, so setContext returns before anything is applied.
     * The task then runs on the main thread, even when setContext is called from a background
     * thread.
     */
    @Override
    public void setContext(final Context context) {
        // Read the proxy address and apply it on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This local shadows the field. The address comes from the static
                // Proxy.getAddress(), not from this class's getAddress, which always returns null.
                Address address = Proxy.getAddress();
                // With no address, nothing is applied and nothing is scheduled again.
                if (address != null) {
                    ProxySettings.apply(context, address.getHost(), address.getPort());
                }
            }
        });
    }

    @Override
    public NetworkType getNetworkType() {
        return null;
    }

    @Override
    public String getVersionName() {
        return "Unknown";
    }

    @Override
    public MaaConfig getConfig() {
        // Each call returns a distinct object, so changes a caller makes to one returned MaaConfig
        // are not seen by later calls.
        return new MaaConfig();
    }

    @Override
    public ReportConfig getReportConfig() {
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return null;
    }

    @Override
    public void stopTunnel() {
    }

    @Override
    public TaskScheduler getScheduler() {
        return null;
    }

    @Override
    public JobExecutor getJobExecutor() {
        return null;
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return null;
    }

    @Override
    public SystemInfo getSystemInfo() {
        return null;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void update() {
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getClientToken() {
        return null;
    }

    @Override
    public String getOrderUrl() {
        return null;
    }

    @Override
    public String getClientInfo(String orderUrl, Map<String, String> extra) {
        return null;
    }

    @Override
    public boolean isTrafficQuotaExceeded() {
        return false;
    }

    @Override
    public void setErrorCode(int errorCode) {
    }

    @Override
    public WebpMode getWebpSupport(boolean force) throws IOException {
        // Returns null without throwing, although IOException is declared. An equality test of the
        // result against any WebpMode constant is false.
        return null;
    }

    @Override
    public ProxyService getProxyService() {
        return null;
    }

    @Override
    public String getUserToken() {
        return null;
    }
}
