/*
 * Static entry point that starts the proxy once per process and then passes socket, token and URL
 * calls on to ProxyFacade. start holds an exclusive lock on lock.tmp in the app's files directory
 * while it checks the started flag and calls MaaAgentImpl.startProxy. On failure it stops the
 * tunnel and returns an error code. Until start succeeds, the socket and token calls return null,
 * an empty string or nothing. getProxifiedUrl rewrites a URL so the request goes through the proxy
 * host and port, and the header helpers build an 8-byte UDP header and an HTTP CONNECT line for
 * TCP.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tm.sdk.diagnostics.ProxyException;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.Map;

public class Proxy {
	private static String TAG = "MAA";
	/**
	 * 是否已启动
	 * */
	private static boolean started = false;
	/**
	 * 默认的代理地址，不可用的时候采用
	 * */
	private static Address defaultAddress = new Address(Config.PROXY_HOST, 8123);
	/**
	 * 代理回调函数
	 * */
	private static TMEventListener eventListener;
	/**
	 * Set to true by supportWebview and passed to MaaAgentImpl.startProxy during start.
	 */
	public static boolean webviewSupported = true;
	private static WebView webView;

	/**
	 * 设置代理回调函数
	 *
	 * @param listener
	 */
	public static void setTMEventListener(TMEventListener listener) {
		Proxy.eventListener = listener;
	}

	/**
	 * 获取代理回调函数
	 *
	 * @return
	 */
	public static TMEventListener getTMEventListener() {
		return Proxy.eventListener;
	}

	/**
	 * 设置是否支持WebView
	 *
	 * @param context
	 */
	public static void supportWebview(Context context) {
		webviewSupported = true;
		ProxyFacade.setContext(context);
		Log.i(TAG, "no honorWebivew for uone");
	}

	/**
	 * 设置应用程序上下文，初始化代理服务器
	 *
	 * @param context
	 */
	public static synchronized int start(Context context, String appId) {
		// Hands the context to the current facade implementation before the lock is taken, so the
		// backend has it when startProxy runs.
		supportWebview(context);
		int ret = -1;

		FileOutputStream out = null;
		FileChannel fileChannel = null;
		FileLock lock = null;
		try {
			// TextUtils.isEmpty is true for both null and empty, so startProxy always gets a
			// non-null string.
			String imsi = DeviceUtils.getSubscriberId(context);

			if (TextUtils.isEmpty(imsi)) {
				imsi = "";
			}

			String lockFileName = context.getFilesDir().getAbsolutePath()
					+ File.separator + "lock.tmp";
			File lockFile = new File(lockFileName);
			// Opening the stream creates or truncates the file; if the files directory cannot be
			// written, FileNotFoundException goes to the handler below and ret stays -1.
			out = new FileOutputStream(lockFile);
			fileChannel = out.getChannel();
			// Blocks until this process holds the file lock. The synchronized method already
			// orders threads within one process, so the file lock orders start-up across processes
			// that share the files directory.
			lock = fileChannel.lock();

			try {
				// A second call after a successful start returns 0 without starting the proxy
				// again.
				if (started) {
					Log.d(TAG, "Maa proxy is already running.");
					ret = 0;
				} else {
					MaaAgentImpl.startProxy(context, imsi, webviewSupported);
					started = true;
					ret = 0;
				}
			} catch (ProxyException e) {
				Log.e(TAG, "Fialed to initialize the proxy: " + e.getMessage());

				ProxyFacade.stopTunnel();
				// A ProxyException supplies its own code, while any other Throwable becomes -6; in
				// both cases started stays false, so a later call tries again.
				ret = e.getErrorCode();
			} catch (Throwable t) {
				Log.e(TAG, "Error occurred while starting the Maa proxy:"
						+ t.getMessage());
				ProxyFacade.stopTunnel();
				ret = -6;
			}
		} catch (FileNotFoundException e) {
			// ORs the lock-file bit into the existing code rather than replacing it; for example
			// an existing 0x2 becomes 0x102.
			ProxyFacade.setErrorCode(ProxyFacade.getErrorCode()
					| PROXY_LOCK_FILE_ERROR);

			ProxyFacade.stopTunnel();
		} catch (IOException e) {
			ProxyFacade.setErrorCode(ProxyFacade.getErrorCode()
					| PROXY_LOCK_FILE_ERROR);

			ProxyFacade.stopTunnel();
		} finally {
			// Releases the lock, then the channel, then the stream, ignoring close errors. The
			// lock therefore covers only start-up and not the proxy's lifetime.
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e) {
				}
			}
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}

	public static synchronized void update() {
		ProxyFacade.update();
	}

	/**
	 * 获取代理地址
	 *
	 * @return
	 */
	public static synchronized Address getAddress() {
		return getActiveAddress();
	}

	/**
     * 内部使用：获取代理地址
     *
     * @return
     */
    private static synchronized Address getActiveAddress() {
        Address ret = ProxyFacade.getAddress();
        // Falls back to defaultAddress when the facade returns null.
        return ret == null ? defaultAddress : ret;
    }
    
    private static synchronized Address getCurrentAddress() {
        return ProxyFacade.getAddress();
    }

    /**
     * 停止代理（当前为空操作）
     */
    public static synchronized void stop() {

    }

    /**
     * 创建TCP socket
     *
     * @param ipAddress
     * @param port
     * @param timeout
     * @return
     */
    public static synchronized Socket connect(String ipAddress, int port, int timeout) {
        Socket ret = null;
        if (started) {
            // Returns null until start has succeeded.
            ret = ProxyFacade.connectSocket(ipAddress, port, timeout);
        }
        return ret;
    }

    /**
     * 关闭TCP socket
     *
     * @param socket
     * @throws IOException
     */
    public static synchronized void close(Socket socket) throws IOException {
        if (started) {
            ProxyFacade.closeSocket(socket);
        }
    }
 
    public static synchronized String getOrderUrl() {
        if (started) {
            return ProxyFacade.getOrderUrl();
        } else {
            return null;
        }
    }
        
    public static synchronized String getClientInfo(String consumer_key, Map<String, String> params) {
        if (started) {
            return ProxyFacade.getClientInfo(consumer_key, params);
        } else {
            return null;
        }
    }
    
    /**
     * Unlike getOrderUrl and getClientInfo, this returns an empty string rather than null before
     * start.
     */
    public static synchronized String getUserToken() {
        if (started) {
            return ProxyFacade.getUserToken();
        } else {
            return "";
        }
    }

    /**
     * 将原始url替换为带代理的地址
     *
     * @param url
     * @return
     */
    public static String getProxifiedUrl(String url) {
        // A null or empty URL is returned as it is.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Address address = getAddress();
        if (address == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            // URLs whose scheme is file, jar or content point to local resources.
            if (scheme != null
                    && (scheme.equalsIgnoreCase("file")
                                || scheme.equalsIgnoreCase("jar") || scheme
                                    .equalsIgnoreCase("content"))) {
                // local resources are returned unchanged
                return url;
            }

            // A URL with no scheme that begins with "/", such as "/index.html", is treated as a
            // local path and returned as it is.
            if (TextUtils.isEmpty(scheme) && url.indexOf("/") == 0) {
                return url;
            }
        }

        try {
            // toASCIIString percent-encodes non-ASCII characters; if URI.create rejects the
            // string, the original url is kept and used below.
            url = URI.create(url).toASCIIString();
        } catch (Exception e) {
            Log.e(TAG, "Create uri exception : " + e.getMessage() + ".revert url :" + url);
        }

        int hostStartIndex = 0;
        String headerStr = "";
        String orgUrlStr = url;
        // Splits off everything up to and including "://"; a URL without it keeps an empty
        // headerStr and is used whole as orgUrlStr.
        hostStartIndex = url.indexOf("://");
        if (hostStartIndex != -1) {
            headerStr = url.substring(0, hostStartIndex + 3);
            orgUrlStr = url.substring(hostStartIndex + 3);
        }

        // Any occurrence of the proxy host in the URL counts as already proxied, so calling this
        // again on its own output returns it unchanged.
        int proxyedIndex = url.indexOf(address.getHost());
        if (proxyedIndex == -1) {
            return MessageFormat.format("{0}{1}:{2}/{3}", headerStr, address.getHost(),
                String.valueOf(address.getPort()), orgUrlStr);
        } else {
            return url;
        }
    }
    
    /**
     * 流量是否用尽
     *
     * @return
     */
    public static boolean isTrafficQuotaExceeded() {
        // True only when the facade reports the quota used up and start has succeeded.
        if (ProxyFacade.isTrafficQuotaExceeded() && started) {
            return true;
        } else {
            return false;
        }
    }

    private static byte[] ipToBytes(String ipAddress) {
        try {
            // getByName accepts literal addresses and host names, so a name may trigger a DNS
            // lookup; any failure becomes IllegalArgumentException.
            return InetAddress.getByName(ipAddress).getAddress();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ipAddress + " is invalid IP");
        }
    }

    private static int bytesToInt(byte[] bytes) {
        // Packs the first four bytes big-endian. Each byte is masked after the shift because
        // casting a byte to int sign-extends it. For example {10,0,0,1} gives 0x0A000001.
        return ((((int) bytes[3]) & 0xFF)) | ((((int) bytes[2]) << 8) & 0xFF00)
                | ((((int) bytes[1]) << 16) & 0xFF0000)
                | ((((int) bytes[0]) << 24) & 0xFF000000);
    }

    private static int ipToInt(String ipAddress) {
        try {
            return bytesToInt(ipToBytes(ipAddress));
        } catch (Exception ex) {
            throw new IllegalArgumentException(ipAddress + " is invalid IP");
        }
    }

    /**
     * Inverse of bytesToInt, most significant byte first; 0x0A000001 gives {10,0,0,1}.
     */
    private static byte[] intToBytes(int ip) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ip;
        bytes[2] = (byte) (ip >> 8);
        bytes[1] = (byte) (ip >> 16);
        bytes[0] = (byte) (ip >>> 24);
        return bytes;
    }

    /**
     * char is an unsigned 16-bit value split big-endian; 8123 (0x1FBB) gives {0x1F, 0xBB}.
     */
    private static byte[] portToBytes(char port) {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) port;
        bytes[0] = (byte) (port >> 8);
        return bytes;
    }

    private static void writeHeader(byte[] header, String destIp, char port) {
        header[0] = 0;
        header[1] = 1;

        byte[] bytes = intToBytes(ipToInt(destIp));
        for (int i = 0; i < bytes.length; i++) {
            header[i + 2] = bytes[i];
        }
        bytes = portToBytes(port);
        for (int i = 0; i < bytes.length; i++) {
            header[i + 6] = bytes[i];
        }
    }

    /**
     * 创建UDP Header
     *
     * @param destIp
     * @param destPort
     * @return
     */
    public static byte[] buildUDPHeader(String destIp, char destPort) {
        byte[] udpHeaderArray = new byte[8];
        writeHeader(udpHeaderArray, destIp, destPort);
        return udpHeaderArray;
    }

    /**
     * 创建TCP Header
     *
     * @param destIp
     * @param destPort
     * @return
     */
    public static String buildTCPHeader(String destIp, int destPort) {
        return "CONNECT " + destIp + ":" + String.valueOf(destPort)
                + " HTTP/1.1\r\n\r\n";
    }

    public static int getProxyPort() {
        return getAddress().getPort();

    }
    
    public static void doWebHtmlAction(WebView webView) {
    	return;
    }

    /**
     * 初始化错误-锁定文件异常
     */
    private static final int PROXY_LOCK_FILE_ERROR = 0x100;
}
