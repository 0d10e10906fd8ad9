/*
 * Replaces socket creation, connection and closing so TCP traffic goes to the proxy address from
 * Proxy.getAddress instead of the requested destination. When a socket is redirected, HttpHandler
 * records the requested host and port keyed by the socket's local port, and
 * ProxyUtils.sendMagicBytes writes on it. closeSocket and close(SocketChannel) remove that record
 * by the same local port, which is why several creators bind an unbound socket before reading its
 * port. When no proxy address is set, or the factory returns no socket, most creators fall back to
 * the plain call with the original destination.
 */
package com.tm.sdk.instrumentation;

import com.tm.sdk.utils.ReflectionUtils;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.utils.ProxyUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public final class TcpInstrumentation {
	
	private static final String TAG = TcpInstrumentation.class.getSimpleName();
	
	/**
	 * Proxy.connect is tried first with a timeout argument of 0. A null result means no proxied
	 * socket, so a direct socket to the host is opened.
	 */
	public static Socket newSocket(String host, int port)
			throws IOException, UnknownHostException {
		Socket socket = Proxy.connect(host, port, 0);
		if (socket == null) {
			socket = new Socket(host, port);
		}
		
		return socket;
	}

	public static void closeSocket(Socket socket) throws IOException {
		// The local port identifies the record added when the socket was created, so the record is
		// removed before the socket is closed.
		int localPort = socket.getLocalPort();
		HttpHandler.removeOriginalDestAddr(localPort);
		socket.close();
	}

	public static Socket newSocket(InetAddress addr, int port)
			throws IOException {
		Socket socket = null;
		// A null address skips Proxy.connect. Otherwise the address's host name is what
		// Proxy.connect receives.
		if (addr == null) {
			socket = new Socket(addr, port);
		} else {
			socket = Proxy.connect(addr.getHostName(), port, 0);
			if (socket == null) {
				socket = new Socket(addr, port);
			}
		}
		return socket;
	}

	public static void connect(Socket socket, SocketAddress socketAddress)
			throws IOException {
		// For Socket.connect, a timeout of 0 means wait with no limit.
		socket.connect(socketAddress, 0);
	}

	/**
	 * A socket that reports it is already using SOCKS connects as asked. Any other socket is
	 * connected through ProxyUtils.
	 */
	public static void connect(Socket socket, SocketAddress socketAddress, int timeout)
			throws IOException {
		String methodName = "usingSocks";
		// The check calls a method named usingSocks on the socket by reflection through
		// ReflectionUtils and unboxes the Boolean it returns.
		Boolean usingSocks = (Boolean) ReflectionUtils.invokeMethod(socket, methodName,
				new Class[] {}, new Object[] {});
		if (usingSocks) {
			socket.connect(socketAddress, timeout);
		} else {
			ProxyUtils.connectThroughProxy(socket, socketAddress, timeout);
		}
	}

	/**
	 * Builds an instance of the class named by sslClass through its public (String, int)
	 * constructor. If the class or that constructor cannot be found, the method returns null.
	 */
	public static Object createSocket(String host, int port, String sslClass)
			throws IOException, UnknownHostException {
		Constructor<?> constructor;
		try {
			Class<?> clazz = Class.forName(sslClass);
			constructor = clazz.getConstructor(new Class[] { String.class,
					Integer.TYPE });
		} catch (Exception e) {
			return null;
		}

		Object created = null;
		Address pa = Proxy.getAddress();
		// With no proxy address, the instance is built for the requested host. A constructor
		// failure is rethrown as an IOException carrying its cause.
		if (pa == null) {
			try {
				created = constructor.newInstance(host, port);
			} catch (Exception e) {
				throw new IOException(e.getCause() != null ? e.getCause() : e);
			}
			return created;
		}

		try {
			created = constructor.newInstance(pa.getHost(),
					pa.getPort());
		} catch (Exception e) {
			// If building toward the proxy fails, the requested host is tried instead, and that
			// instance is returned with no record and no magic bytes.
			try {
				created = constructor.newInstance(host, port);
			} catch (Exception e2) {
				throw new IOException(e2.getCause() != null ? e2.getCause() : e2);
			}
			return created;
		}

		Socket socket = (Socket) created;
		int local = socket.getLocalPort();
		// A port of -1 means the socket is unbound. Binding to null picks an ephemeral local
		// address and port, so the record gets a real key.
		if (local == -1) {
			socket.bind(null);
			local = socket.getLocalPort();
		}

		// For example, a socket sent to the proxy in place of example.com:443 that is bound to
		// local port 40000 is stored as example.com, 443, 40000.
		HttpHandler.addOriginalDestAddr(host, port, local);
		ProxyUtils.sendMagicBytes(socket);
		return socket;
	}
	
	public static Socket createSocket(SocketFactory sf, String host, int port)
			throws IOException, UnknownHostException {
		Address pa = Proxy.getAddress();
		if (pa == null) {
			return sf.createSocket(host, port);
		} else {
			// The factory connects to the proxy host and port. The requested host survives only in
			// the HttpHandler record.
			Socket socket = sf.createSocket(pa.getHost(), pa.getPort());
			if (socket == null) {
				return sf.createSocket(host, port);
			} else {
				int local = socket.getLocalPort();
				if (local == -1) {
					socket.bind(null);
					local = socket.getLocalPort();
				}
				
				HttpHandler.addOriginalDestAddr(host, port, local);
				ProxyUtils.sendMagicBytes(socket);
				
				return socket;
			}
		}
	}

	public static Socket createSocket(SocketFactory sf, String host, int port,
			InetAddress localHost, int localPort) throws IOException,
			UnknownHostException {
		Address pa = Proxy.getAddress();
		if (pa == null) {
			return sf.createSocket(host, port, localHost, localPort);
		} else {
			// The caller's local address and port are kept, and only the remote end is swapped for
			// the proxy.
			Socket socket = sf.createSocket(pa.getHost(),
					pa.getPort(), localHost, localPort);
			if (socket == null) {
				return sf.createSocket(host, port, localHost, localPort);
			} else {
				// The record is keyed by the port the socket got, since the requested localPort may
				// be 0.
				HttpHandler.addOriginalDestAddr(host, port, socket.getLocalPort());
				ProxyUtils.sendMagicBytes(socket);

				return socket;
			}
		}
	}
	
	public static Socket createSocket(SocketFactory sf, InetAddress host, int port)
			throws IOException {
		Address pa = Proxy.getAddress();
		if (pa == null) {
			return sf.createSocket(host, port);
		} else {
			Socket sock = sf.createSocket(pa.getHost(),
					pa.getPort());
			
			if (sock == null) {
				return sf.createSocket(host, port);
			} else {
				int local = sock.getLocalPort();
				if (local == -1) {
					sock.bind(null);
					local = sock.getLocalPort();
				}
				
				// For an InetAddress destination, the host name is recorded. getHostName may do a
				// reverse lookup to obtain it.
				HttpHandler.addOriginalDestAddr(host.getHostName(), port, local);
                ProxyUtils.sendMagicBytes(sock);

				return sock;
			}
		}
	}

	public static Socket createSocket(SocketFactory sf, InetAddress addr,
			int port, InetAddress localHost, int localPort) throws IOException {
		Address pa = Proxy.getAddress();
		if (pa == null) {
			return sf.createSocket(addr, port, localHost, localPort);
		} else {
			// The proxy host string is resolved with InetAddress.getByName to fit this factory
			// overload.
			Socket sock = sf.createSocket(
					InetAddress.getByName(pa.getHost()), pa.getPort(), localHost, localPort);
			if (sock == null) {
				return sf.createSocket(addr, port, localHost, localPort);
			} else {
				HttpHandler.addOriginalDestAddr(addr.getHostName(), port,
						sock.getLocalPort());
				ProxyUtils.sendMagicBytes(sock);

				
				return sock;
			}
		}
	}

	/**
	 * Layers the SSL socket over the given socket but names the proxy host and port instead of the
	 * requested ones. The requested host and port go into the record.
	 */
	public static Socket createSocket(SSLSocketFactory factory, Socket socket,
			String host, int port, boolean autoClose) throws IOException {
		Socket socket2 = null;
		Address pa = Proxy.getAddress();
		if (pa == null) {
			return factory.createSocket(socket, host, port, autoClose);
		} else {
			socket2 = factory.createSocket(socket, pa.getHost(),
					pa.getPort(), autoClose);
			if (socket2 == null) {
				return factory.createSocket(socket, host, port,
						autoClose);
			} else {
				int local = socket2.getLocalPort();
				if (local == -1) {
					socket.bind(null);
					local = socket2.getLocalPort();
				}
				HttpHandler.addOriginalDestAddr(host, port, local);
				ProxyUtils.sendMagicBytes(socket2);
				return socket2;
			}
		}
	}
	
	/**
	 * The channel is opened unconnected and then connected through ProxyUtils before it is
	 * returned. The boolean result of connect is not used here.
	 */
	public static SocketChannel open(SocketAddress remote) throws IOException {
		SocketChannel channel = SocketChannel.open();
		if (channel != null) {
			connect(channel, remote);
		}
		return channel;
	}
	
	/**
	 * Returns whatever ProxyUtils.connectChannelThroughProxy reports for the connection attempt.
	 */
	public static boolean connect(SocketChannel channel, SocketAddress remote) throws IOException {
		return ProxyUtils.connectChannelThroughProxy(channel, remote);
	}

	public static void close(SocketChannel channel) throws IOException {
		// channel.socket() gives the channel's Socket, whose local port keys the record removed
		// here before closing.
		int localPort = channel.socket().getLocalPort();
		HttpHandler.removeOriginalDestAddr(localPort);
		channel.close();
	}
}
