/*
 * Static front that passes each call on to one replaceable ProxyBackend. The current backend is
 * read and written under a shared lock object, so a replacement made through setImplementation is
 * seen by later calls on other threads. Until an implementation is set, or after null is set,
 * calls go to a NullProxyService instance. The class also returns fixed version strings and works
 * out operator values from the device IMSI.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.WebpMode;
import com.tm.sdk.auth.JobExecutor;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.diagnostics.CarrierInfo;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.diagnostics.ProxyException;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.diagnostics.SystemInfo;
import com.tm.sdk.scheduler.TaskScheduler;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * 说明 ：门面，将调用转发给当前实现
 */
public final class ProxyFacade {
	/**
	 * 版本号
	 */
	private static final String VERSION = "3.4.24.024";
	private static final String SHORT_VERSION = "3.4.24";
	
	/**
	 * Shared fallback backend, used at class load and restored whenever setImplementation receives
	 * null.
	 */
	private static NullProxyService instance = new NullProxyService();
	
	private static ProxyBackend implementation = instance;
	
	/**
	 * Guards every read and write of implementation.
	 */
	private static Object lock = new Object();
	
	public static void setImplementation(ProxyBackend impl) {
		synchronized (lock) {
			// Mapping null to the fallback means getImplementation never returns null, so the
			// forwarding methods need no null checks.
			if (impl == null) {
				implementation = instance;
			} else {
				implementation = impl;
			}
		}
	}
	
	private static ProxyBackend getImplementation() {
		// Only the lookup is locked; the forwarded call runs outside the lock. A slow backend call
		// therefore does not block setImplementation, and a call already running keeps using the
		// backend it started with.
		synchronized (lock) {
			return implementation;
		}
	}
	
	// ---------------------Service-------------------------------//
	public static void init() throws ProxyException {
        getImplementation().init();
    }
	
	public static void setContext(Context context) {
		getImplementation().setContext(context);
	}
	

	public static void stopTunnel() {
		getImplementation().stopTunnel();
	}
	
	private static void clearTraffic(boolean isTunnelAlive) {
	    getImplementation().clearTraffic();
	}
	// ---------------------ERROR CODE-------------------------------//
	public static int getErrorCode() {
		return getImplementation().getErrorCode();
	}

	public static void setErrorCode(int errorCode) {
		getImplementation().setErrorCode(errorCode);
	}

	// ---------------------Socket-------------------------------//
	public static Address getAddress() {
		return getImplementation().getAddress();
	}
	
	public static boolean isConnected() {
		return getImplementation().isConnected();
	}
	
	public static Socket connectSocket(String remoteAddr, int port, int timeout) {
		return getImplementation().connectSocket(remoteAddr, port, timeout);
	}

	public static void closeSocket(Socket socket) throws IOException {
		getImplementation().closeSocket(socket);
	}
	
	private static void reset() { 
	    getImplementation().reset();
	}
	
	// ---------------------OpenChannel-------------------------------//	
	public static WebpMode getWebpSupport(boolean force) throws IOException {
		return getImplementation().getWebpSupport(force);
	}
	
	public static String getOperatorCode() {
	    // Passes the device IMSI to CarrierInfo.carrierFromImsi.
	    return CarrierInfo.carrierFromImsi(getDeviceInfo().getImsi());
	}
	
	public static String getOperatorType() {
	    // Matches on the first five IMSI digits, the mobile country and network code.
	    String imsi = getDeviceInfo().getImsi();
        // 46000 and 46002 both map to "00"; for example "460021234567890" gives "00", and any
        // prefix not listed gives "Unknown".
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            return "00";
        } else if(imsi.startsWith("46001")) {
            return "01";
        }  else if(imsi.startsWith("46003")) {
            return "03";
        } else {
            return "Unknown";
        }
	}
	
	public static String getVersion() {
        return VERSION;
    }
	
	/**
	 * Same as VERSION without its final build segment.
	 */
	public static String getShortVersion() {
        return SHORT_VERSION;
    }
	
	// ---------------------Configer-------------------------------//
	public static MaaConfig getConfig() {
		return getImplementation().getConfig();
	}

	public static ReportConfig getReportConfig() {
		return getImplementation().getReportConfig();
	}
	
	public static DeviceInfo getDeviceInfo() {
		return getImplementation().getDeviceInfo();
	}

	public static SystemInfo getSystemInfo() {
		return getImplementation().getSystemInfo();
	}

	public static TaskScheduler getScheduler() {
		return getImplementation().getScheduler();
	}

	public static JobExecutor getJobExecutor() {
		return getImplementation().getJobExecutor();
	}

	public static PreferenceStore getPreferenceStore() {
		return getImplementation().getPreferenceStore();
	}
	
    /**
     * Reports the backend's state, which is separate from the started flag that Proxy keeps.
     */
    public static boolean isRunning() {
        return getImplementation().isRunning();
    }
	
	public static void update() {
	    getImplementation().update();
	}
	
	public static String getDeviceId() {
        return getImplementation().getDeviceId();
    }
	
	public static String getOrderUrl() {
	    return getImplementation().getOrderUrl();
	}
	
	public static String getClientToken() {
        return getImplementation().getClientToken();
    }
	
	   
    public static boolean isTrafficQuotaExceeded() {
        return getImplementation().isTrafficQuotaExceeded();
    }
	
	public static ProxyService getProxyService() {
	    return getImplementation().getProxyService();
	}
	
	public static String getUserToken() {
	    return getImplementation().getUserToken();
	}
	
	public static String getClientInfo(String consumer_key, Map<String, String> params) {
        return getImplementation().getClientInfo(consumer_key, params);
    }
	
	public static NetworkType getNetworkType() {
	    return getImplementation().getNetworkType();
	}
}
