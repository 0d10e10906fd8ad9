/*
 * A plain-Java local proxy thread. run binds a server socket at the current network's Settings and
 * hands each accepted client to a worker pool, where serve sorts it into a MATO relay, a CONNECT
 * tunnel or a forwarded HTTP request. Settings arrive per network type through setSettings, and
 * currentSettings picks the one for networkType, with FALLBACK_NETWORK_TYPE as backup. The direct
 * flag chooses the origin or the cache peer. The local port, status, connection count and recorded
 * destinations are static, shared across instances and read from other threads. At least one
 * usable Settings must be set before start, or run returns without listening.
 */
package com.albetor.android.matoid.service.mtunnel;

import com.google.protobuf.CodedInputStream;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.utils.Config;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local tunnel. ProxyService starts it as a thread and hands it each network type's Settings
 * and the header lines to add. It listens on the host and port of the current network's Settings
 * and serves three kinds of connection:
 * <ul>
 * <li>HTTP requests, in the "GET /host[:port]/path" form Proxy.getProxifiedUrl makes or as
 * absolute-URI proxy requests: forwarded to the origin, or through the cache peer (Settings secret
 * is its host, timeout its port) while via-proxy is on. Each request adds one line to access.log in
 * the Settings proxyUrl folder.</li>
 * <li>"CONNECT host:port": answered 200, then bytes are relayed both ways.</li>
 * <li>connections opening with "MATO": relayed to the destination recorded for the client's
 * port.</li>
 * </ul>
 * What the Settings carry for the native engine (compression, WebP, SPDY) is kept, not acted on.
 */
public final class HttpHandler extends Thread {
    /**
     * The first bytes a MATO client sends; serve compares them before parsing anything as HTTP.
     */
    private static final byte[] MAGIC = "MATO".getBytes();
    private static final int BUFFER_SIZE = 8192;
    private static final int STATUS_STOPPED = 0;
    private static final int STATUS_RUNNING = 1;
    /** Settings of an unknown network fall back to this type, as MaaConfig.getPolicy does. */
    private static final int FALLBACK_NETWORK_TYPE = 3;

    /**
     * Filled by addOriginalDestAddr and read by serve under the client's remote port, which is the
     * tunnelled socket's local port; concurrent because callers and workers use it at the same
     * time.
     */
    private static final Map<Integer, InetSocketAddress> originalDestinations =
            new ConcurrentHashMap<Integer, InetSocketAddress>();
    /**
     * Raised on accept and lowered in serve's finally, so it counts a connection from acceptance
     * until its serve ends; the limit check in run reads it.
     */
    private static final AtomicInteger connectionCount = new AtomicInteger();
    /**
     * Set after bind and reset to 0 when run ends, so resolveUrl gives port 0 before the tunnel
     * listens.
     */
    private static volatile int localPort = 0;
    private static volatile int status = STATUS_STOPPED;
    private static volatile int mode = 0;
    private static volatile int logLevel = 0;

    private final Map<Integer, MtunnelMessages.Settings> settingsByNetwork =
            new ConcurrentHashMap<Integer, MtunnelMessages.Settings>();
    /**
     * A cached pool: each connection takes one worker for serve and, while relaying, another for
     * the client-to-upstream direction, so threads grow with live connections.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Replaced whole by setHeaders, so forward always iterates one complete array.
     */
    private volatile String[] headerLines = new String[0];
    private volatile boolean direct = true;
    private volatile boolean videoViaProxy = false;
    /** 0 means no limit. */
    private volatile int connectionLimit = 0;
    private volatile int networkType = 0;
    private volatile boolean stopped = false;
    private volatile ServerSocket serverSocket;

    public HttpHandler() {
        super("HttpHandler");
    }

    /**
     * Whether the tunnel can run. This one is plain Java and needs no native library, so it always
     * can.
     */
    public static boolean isAvailable() {
        return true;
    }

    /** The bound local port, or 0 while no tunnel listens. */
    public static int getLocalPort() {
        return localPort;
    }

    /** 1 while listening, else 0. */
    public static int getStatus() {
        return status;
    }

    /** Live connections. */
    public static int getConnectionCount() {
        return connectionCount.get();
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Records where a tunnelled socket really goes, keyed by the client's local port. */
    public static void addOriginalDestAddr(String host, int port, int clientPort) {
        originalDestinations.put(clientPort, InetSocketAddress.createUnresolved(host, port));
    }

    public static void removeOriginalDestAddr(int clientPort) {
        originalDestinations.remove(clientPort);
    }

    /** Takes one network type's serialised Settings. */
    public void setSettings(byte[] settings, int type, boolean reset) {
        MtunnelMessages.Settings parsed = new MtunnelMessages.Settings();
        try {
            parsed.mergeFrom(CodedInputStream.newInstance(new ByteArrayInputStream(settings)));
        } catch (IOException e) {
            // A parse failure drops the update and keeps the previous Settings for that type.
            return;
        }
        settingsByNetwork.put(type, parsed);
    }

    /** Header lines added to every forwarded request. */
    public void setHeaders(String[] headers, int count) {
        // Only the first count entries are kept, and copying means later changes to the caller's
        // array do not reach forward.
        headerLines = Arrays.copyOf(headers, count);
    }

    /** Direct access: true sends requests straight to the origin, false through the cache peer. */
    public void setDirectAccess(boolean directAccess) {
        direct = directAccess;
    }

    public void setVideoViaProxy(boolean enabled) {
        videoViaProxy = enabled;
    }

    /** At most this many live connections; more are closed at once. 0 lifts the limit. */
    public void setConnectionLimit(int limit) {
        connectionLimit = limit;
    }

    /**
     * The settings (true) or the network (false) changed: the current network is read again and
     * its settings serve the next requests.
     */
    public void reload(boolean settingsChanged) {
        networkType = currentNetworkType();
    }

    /** Stops listening; the thread then ends. */
    public void stopListening() {
        stopped = true;
        // Closing the socket makes the blocked accept throw, which ends the loop in run; the flag
        // alone would only be checked after the next client arrives.
        closeQuietly(serverSocket);
    }

    /** The tunnel url for a url, in the form Proxy.getProxifiedUrl makes. */
    public String resolveUrl(String url, String extra, int flags) {
        int schemeEnd = url.indexOf("://");
        MtunnelMessages.Settings settings = currentSettings();
        String host = settings == null ? Config.PROXY_HOST : settings.getHost();
        return "http://" + host + ":" + localPort + "/" + (schemeEnd < 0 ? url : url.substring(schemeEnd + 3));
    }

    /** The host part of a url. */
    public String resolveHost(String url) {
        // URI.create throws IllegalArgumentException for an unparsable url, and getHost is null
        // for a url without a host part.
        return URI.create(url).getHost();
    }

    @Override
    public void run() {
        // The network is read first because currentSettings picks its entry by networkType.
        networkType = currentNetworkType();
        MtunnelMessages.Settings settings = currentSettings();
        // With no Settings for this network or the fallback type, the thread ends without binding,
        // and status and port stay 0.
        if (settings == null) {
            return;
        }
        ServerSocket server;
        try {
            server = new ServerSocket();
            // Reuse lets a restarted tunnel bind the same port while the previous one's sockets
            // are still in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(settings.getHost(), settings.getPort()));
        } catch (IOException e) {
            // A bind failure ends the thread silently; getStatus and getLocalPort keep reporting
            // 0.
            return;
        }
        serverSocket = server;
        // The port actually bound, which differs from the Settings port when that port is 0.
        localPort = server.getLocalPort();
        status = STATUS_RUNNING;
        try {
            while (!stopped) {
                final Socket client = server.accept();
                // Over the limit the client is closed before the count is raised, so refused
                // clients never touch it; with limit 2 and two live connections, the third is
                // closed.
                if (connectionLimit > 0 && connectionCount.get() >= connectionLimit) {
                    closeQuietly(client);
                    continue;
                }
                connectionCount.incrementAndGet();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            }
        } catch (IOException e) {
            // the socket was closed by stopListening()
        } finally {
            // Runs after a stop and after any accept failure: the static port and status are reset
            // so callers see no tunnel, and shutdownNow drops tasks not yet started.
            closeQuietly(server);
            localPort = 0;
            status = STATUS_STOPPED;
            workers.shutdownNow();
        }
    }

    private static int currentNetworkType() {
        NetworkType type = ProxyFacade.getNetworkType();
        // An unknown network maps to type 0.
        return type == null ? 0 : type.getTypeCode();
    }

    private MtunnelMessages.Settings currentSettings() {
        MtunnelMessages.Settings settings = settingsByNetwork.get(networkType);
        // A network type without its own entry uses the fallback type's Settings; the result is
        // null only when neither exists.
        return settings != null ? settings : settingsByNetwork.get(FALLBACK_NETWORK_TYPE);
    }

    private void serve(Socket client) {
        Socket upstream = null;
        try {
            // Buffered so the first bytes can be read and then pushed back by reset when they are
            // not MAGIC; the mark limit equals MAGIC.length, so only that much must stay buffered.
            InputStream in = new BufferedInputStream(client.getInputStream());
            in.mark(MAGIC.length);
            byte[] start = new byte[MAGIC.length];
            // On a stream shorter than MAGIC, readFully returns false; reset then rewinds, and the
            // short input goes down the HTTP path.
            if (readFully(in, start) && Arrays.equals(start, MAGIC)) {
                // The client's remote port is the key addOriginalDestAddr used; with no entry the
                // connection is simply closed.
                InetSocketAddress destination = originalDestinations.get(client.getPort());
                if (destination != null) {
                    upstream = new Socket(destination.getHostString(), destination.getPort());
                    // The MAGIC bytes were consumed above and never reach the destination; only
                    // what follows them is relayed.
                    relay(in, upstream, client.getOutputStream(), null);
                }
                return;
            }
            in.reset();
            // Parts split on single spaces: method, target, version. The headers are read before a
            // short line is dropped below.
            String[] requestLine = readLine(in).split(" ");
            List<String> requestHeaders = new ArrayList<String>();
            // Headers end at the first empty line, or at the end of the stream, since readLine
            // then also returns "".
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                requestHeaders.add(line);
            }
            if (requestLine.length < 3) {
                return;
            }
            if ("CONNECT".equalsIgnoreCase(requestLine[0])) {
                // A CONNECT target without a port gets 443, and the 200 reply is only written
                // after the upstream connects, so a failed connect closes the client with no
                // reply.
                upstream = connect(requestLine[1], 443);
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
                relay(in, upstream, client.getOutputStream(), null);
                return;
            }
            // The upstream is returned so that the finally block closes it as well.
            upstream = forward(client, in, requestLine, requestHeaders);
        } catch (IOException e) {
            // the client or the upstream went away
        } finally {
            closeQuietly(upstream);
            closeQuietly(client);
            // Each served connection decrements exactly once, matching the increment in run,
            // whichever branch or exception ends it.
            connectionCount.decrementAndGet();
        }
    }

    /**
     * Sends one request on to the origin or the cache peer with Connection: close, relays the
     * answer and logs it.
     */
    private Socket forward(Socket client, InputStream in, String[] requestLine, List<String> requestHeaders)
            throws IOException {
        String target = requestLine[1];
        int schemeEnd = target.indexOf("://");
        String rest = schemeEnd >= 0 ? target.substring(schemeEnd + 3) : target.substring(1);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        MtunnelMessages.Settings settings = currentSettings();
        // Through the peer, Settings secret is the host and timeout the port; with via-proxy on
        // but no Settings, the request goes direct.
        boolean viaPeer = !direct && settings != null;
        Socket upstream = viaPeer ? connect(settings.getSecret() + ":" + settings.getTimeout(), 80)
                : connect(authority, 80);

        StringBuilder head = new StringBuilder();
        // The peer is sent the absolute URI, as a forward proxy expects; the origin gets only the
        // path.
        head.append(requestLine[0]).append(' ').append(viaPeer ? "http://" + authority + path : path)
                .append(' ').append(requestLine[2]).append("\r\n");
        for (String header : requestHeaders) {
            // The name is the text before the first colon, and a line without one gets an empty
            // name and is kept; Host and the connection headers are dropped so the ones written
            // below are the only ones.
            String name = header.substring(0, Math.max(0, header.indexOf(':'))).trim();
            if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection")
                    && !name.equalsIgnoreCase("Proxy-Connection")) {
                head.append(header).append("\r\n");
            }
        }
        head.append("Host: ").append(authority).append("\r\n");
        for (String header : headerLines) {
            head.append(header).append("\r\n");
        }
        // Connection: close makes the upstream end its answer by closing, which is how relay's
        // copy knows the response is complete.
        head.append("Connection: close\r\n\r\n");
        OutputStream upstreamOut = upstream.getOutputStream();
        upstreamOut.write(head.toString().getBytes("UTF-8"));
        upstreamOut.flush();

        StringBuilder statusLine = new StringBuilder();
        long bytes = relay(in, upstream, client.getOutputStream(), statusLine);
        // In a status line such as HTTP/1.1 200 OK the code is characters 9 to 11; fewer than 12
        // captured characters log as -.
        String code = statusLine.length() >= 12 ? statusLine.substring(9, 12) : "-";
        // Tab-separated fields: method, url, status code, bytes returned and route;
        // appendAccessLog prefixes the time in millis.
        appendAccessLog(settings, requestLine[0] + "\thttp://" + authority + path + "\t" + code + "\t" + bytes
                + "\t" + (viaPeer ? "peer" : "direct"));
        return upstream;
    }

    /**
     * Synchronized so concurrent workers append whole lines to the shared file; with no Settings
     * or an empty proxyUrl nothing is written.
     */
    private static synchronized void appendAccessLog(MtunnelMessages.Settings settings, String entry) {
        if (settings == null || settings.getProxyUrl().length() == 0) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(settings.getProxyUrl() + File.separator + "access.log", true);
            out.write((System.currentTimeMillis() + "\t" + entry + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // the request was served; only its log line is lost
        } finally {
            closeQuietly(out);
        }
    }

    /** Connects to "host[:port]". */
    private static Socket connect(String authority, int defaultPort) throws IOException {
        int colon = authority.lastIndexOf(':');
        // Splits at the last colon unless a ] follows it, so a.com:8080 and [::1]:8080 get port
        // 8080 while [::1] and a.com get defaultPort; a non-numeric port throws
        // NumberFormatException.
        if (colon > 0 && authority.indexOf(']', colon) < 0) {
            return new Socket(authority.substring(0, colon), Integer.parseInt(authority.substring(colon + 1)));
        }
        return new Socket(authority, defaultPort);
    }

    /**
     * Copies the client's bytes upstream on a worker, passing its end on, and the upstream's bytes
     * back on this thread until the upstream ends. Returns the bytes sent back; the first of them go
     * to statusLine.
     */
    private long relay(final InputStream clientIn, final Socket upstream, OutputStream clientOut,
                       StringBuilder statusLine) throws IOException {
        // The client-to-upstream direction runs on a pool worker; when the client's stream ends,
        // shutdownOutput half-closes the upstream so the server sees the end of the request while
        // its answer can still come back.
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(clientIn, upstream.getOutputStream(), null);
                    upstream.shutdownOutput();
                } catch (IOException e) {
                    // the connection is closed when the other direction ends
                }
            }
        });
        // This thread returns only when the upstream's stream ends, and its count becomes the
        // logged byte total.
        return copy(upstream.getInputStream(), clientOut, statusLine);
    }

    private static long copy(InputStream in, OutputStream out, StringBuilder firstBytes) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            if (total == 0 && firstBytes != null) {
                // Only the first read contributes, at most 16 bytes, decoded as ISO-8859-1 so each
                // byte becomes one char.
                firstBytes.append(new String(buffer, 0, Math.min(count, 16), "ISO-8859-1"));
            }
            out.write(buffer, 0, count);
            // Flushing each chunk lets a streamed answer reach the client without waiting for more
            // data.
            out.flush();
            total += count;
        }
        return total;
    }

    /**
     * Loops because read may return fewer bytes than asked; false means the stream ended first.
     */
    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int count = in.read(buffer, read, buffer.length - read);
            if (count == -1) {
                return false;
            }
            read += count;
        }
        return true;
    }

    /** One header line without its CRLF; "" at the blank line or the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        // Reads byte by byte so no bytes past the line leave the stream for relay to forward; CR
        // bytes are dropped anywhere in the line, and the rest decodes as UTF-8.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
