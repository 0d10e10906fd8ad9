/*
 * Routes outgoing connections through a local proxy whose address comes from
 * com.tm.sdk.proxy.Proxy.getAddress(), and connects directly when that is null. For sockets and
 * channels it binds first to learn the local port, records the real destination under that port
 * with HttpHandler, connects to the proxy and writes the ASCII bytes "MATO" as a prefix. The
 * HttpClient and java.net.Proxy helpers only point traffic at the proxy address. init stores the
 * Context and flag that enableWebviewProxy reads.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.proxy.Address;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

public class ProxyUtils {
    private static String TAG = ProxyUtils.class.getSimpleName();
    private static Address address;
    private static Context context;
    private static boolean proxyEnabled = false;
    private static boolean webviewProxySet = false;

    public static void init(Context context, Address address, boolean enabled) {
        ProxyUtils.address = address;
        ProxyUtils.context = context;
        proxyEnabled = enabled;
    }

    private static Address getAddress() {
        return address;
    }

    /**
     * Returns null when no proxy address is set; InetSocketAddress resolves the host when it is
     * built.
     */
    public static Proxy buildHttpProxy() {
        Address address = com.tm.sdk.proxy.Proxy.getAddress();
        if (address != null) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address.getHost(), address.getPort()));
        }
        return null;
    }

    /**
     * Sets the client's default-proxy route so its requests go to the proxy; a null client or no
     * address leaves the client unchanged.
     */
    public static void applyHttpProxy(HttpClient httpClient) {
        if (httpClient != null) {
            httpClient.getParams().getParameter("http.route.default-proxy");
            Address address = com.tm.sdk.proxy.Proxy.getAddress();
            if (address != null) {
                Log.d(TAG, "set proxy");
                httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(address.getHost(), address.getPort()));
            }
        }
    }

    /**
     * Order matters: an unbound socket reports -1, so it is bound to get a real local port, the
     * destination is registered under that port before connecting, and the marker follows the
     * connect. A socketAddress that is not an InetSocketAddress throws ClassCastException.
     */
    public static void connectThroughProxy(Socket socket, SocketAddress socketAddress, int timeout) throws IOException {
        Address address = com.tm.sdk.proxy.Proxy.getAddress();
        if (address == null) {
            socket.connect(socketAddress, timeout);
            return;
        }
        int localPort = socket.getLocalPort();
        if (localPort == -1) {
            socket.bind(null);
            localPort = socket.getLocalPort();
        }
        // Register the real destination under the local port so the proxy can forward it
        HttpHandler.addOriginalDestAddr(((InetSocketAddress) socketAddress).getHostName(), ((InetSocketAddress) socketAddress).getPort(), localPort);
        socket.connect(address.toSocketAddress(), timeout);
        sendMagicBytes(socket);
    }

    /**
     * On any connect failure the socket is closed before the exception is rethrown, so the caller
     * gets either a connected socket or an exception.
     */
    public static Socket createProxiedSocket(String host, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        try {
            connectThroughProxy(socket, new InetSocketAddress(host, port), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    public static boolean connectChannelThroughProxy(SocketChannel socketChannel, SocketAddress socketAddress) throws IOException {
        Address address = com.tm.sdk.proxy.Proxy.getAddress();
        if (address == null) {
            return socketChannel.connect(socketAddress);
        }
        int localPort = socketChannel.socket().getLocalPort();
        // As in connectThroughProxy: an unbound channel reports -1, so bind it to key the
        // destination on a real local port.
        if (localPort == -1) {
            socketChannel.socket().bind(null);
            localPort = socketChannel.socket().getLocalPort();
        }
        HttpHandler.addOriginalDestAddr(((InetSocketAddress) socketAddress).getHostName(), ((InetSocketAddress) socketAddress).getPort(), localPort);
        // In non-blocking mode connect can return false while still pending; the marker is written
        // only when the connection completes at once, and false is returned otherwise.
        if (socketChannel.connect(address.toSocketAddress())) {
            socketChannel.write(ByteBuffer.wrap("MATO".getBytes()));
            return true;
        }
        return false;
    }

    // Writes the marker the local proxy expects at the start of a tunnelled connection
    public static void sendMagicBytes(Socket socket) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        outputStream.write("MATO".getBytes());
        outputStream.flush();
    }

    /**
     * Acts only when init enabled the proxy or Proxy.webviewSupported is set, and calls
     * supportWebview at most once; with a null context the flag stays false, so a call after init
     * can still set it up.
     */
    public static void enableWebviewProxy() {
        if (proxyEnabled || com.tm.sdk.proxy.Proxy.webviewSupported) {
            proxyEnabled = true;
            if (!webviewProxySet && context != null) {
                webviewProxySet = true;
                com.tm.sdk.proxy.Proxy.supportWebview(context);
            }
        }
    }
}
