package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tm.sdk.standin.StandInServers;
import com.tm.sdk.instrumentation.TcpInstrumentation;
import com.tm.sdk.utils.ProxyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import javax.net.SocketFactory;

/** The tunnel as ProxyService starts it, with a local origin and echo server on 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    private HttpServer origin;
    private ServerSocket echo;
    /**
     * This is volatile because the origin's handler thread writes it while the test thread reads
     * it.
     */
    private volatile String originSawHeaders = "";

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, and a backlog of 0 leaves the queue length to the system.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        origin.createContext("/hello", (HttpExchange exchange) -> {
            // The headers are copied into a HashMap and kept as its toString text, for example
            // "{X-uuid=[...], ...}", which the tests search as plain text.
            originSawHeaders = new java.util.HashMap<>(exchange.getRequestHeaders()).toString();
            byte[] body = "hello from origin".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        origin.start();
        echo = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.2"));
        // Serves one client at a time and echoes each byte until that client closes. Any exception
        // moves on to the next accept, and the loop ends once tearDown closes the socket.
        new Thread(() -> {
            while (!echo.isClosed()) {
                try (Socket client = echo.accept()) {
                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        out.write(b);
                    }
                } catch (Exception e) {
                    // next client
                }
            }
        }).start();
        Sdk.start();
    }

    @After
    public void tearDown() throws Exception {
        Sdk.stop();
        origin.stop(0);
        echo.close();
    }

    private String originUrl() {
        return "http://127.0.0.2:" + origin.getAddress().getPort() + "/hello";
    }

    private static String fetch(String url) throws Exception {
        // NO_PROXY keeps any system proxy out of the way, so only the tunnel's own routing of the
        // URL is exercised.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\A" delimiter reads the whole body as one token, so a 200 with body "hello from
            // origin" gives "200 hello from origin".
            return connection.getResponseCode() + " " + body.useDelimiter("\\A").next();
        }
    }

    private static String echoThrough(Socket socket) throws Exception {
        socket.getOutputStream().write("ping".getBytes());
        byte[] answer = new byte[4];
        // The 5 s timeout turns a silent tunnel into a failure instead of a hang, and readFully
        // waits for all four echoed bytes.
        socket.setSoTimeout(5000);
        new java.io.DataInputStream(socket.getInputStream()).readFully(answer);
        return new String(answer);
    }

    /** The tunnel's answer to a CONNECT, up to its blank line. */
    private static String answerHead(Socket socket) throws Exception {
        StringBuilder head = new StringBuilder();
        // Reads one byte at a time so that no echoed byte after the blank line is consumed along
        // with the head.
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) socket.getInputStream().read());
        }
        return head.toString();
    }

    @Test
    public void aProxifiedUrlReachesTheOriginWithTheHeadersAndIsLogged() throws Exception {
        // Sets the direct route, without the cache peer.
        ProxyFacade.getProxyService().setViaProxy(false);
        String proxified = Proxy.getProxifiedUrl(originUrl());
        assertTrue(proxified, proxified.startsWith("http://127.0.0.1:8123/127.0.0.2:"));

        assertEquals("200 hello from origin", fetch(proxified));
        assertTrue(originSawHeaders, originSawHeaders.contains("X-uuid"));
        // Map.toString prints each header value as a list, so "Mato-app-id=[" followed by the
        // package name matches the start of that header's value.
        assertTrue(originSawHeaders, originSawHeaders.contains("Mato-app-id=[" + ProxyFacade.getReportConfig().getPackageName()));
        // The tunnel appends the line once the answer is relayed, so it may come after the body.
        File log = new File(ProxyFacade.getReportConfig().getLogDir(), "access.log");
        // Expects tab-separated fields, in the order method, full URL and status; only this prefix
        // of the logged line is matched.
        String line = "GET\t" + originUrl() + "\t200\t";
        assertEquals(line, Sdk.await(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains(line)
                ? line : null));
    }

    @Test
    public void viaProxyGoesThroughTheCachePeer() throws Exception {
        StandInServers peer = new StandInServers(0, 0);
        try {
            for (int type = 1; type <= 4; type++) {
                // Every policy from 1 to 4 gets the peer's address; onSettingsChanged is then
                // called before the route is switched to go via the proxy.
                ProxyFacade.getConfig().getPolicy(type).setCachePeerHost("127.0.0.1");
                ProxyFacade.getConfig().getPolicy(type).setCachePeerPort(peer.peerPort());
            }
            ProxyFacade.getProxyService().onSettingsChanged();
            ProxyFacade.getProxyService().setViaProxy(true);

            assertEquals("200 hello from origin", fetch(Proxy.getProxifiedUrl(originUrl())));
            // The peer counts the requests it forwarded to an origin, so exactly 1 shows the fetch
            // went through it.
            assertEquals(1, peer.relayed.get());
        } finally {
            peer.stop();
        }
    }

    @Test
    public void connectAndMatoSocketsReachTheirDestinations() throws Exception {
        int port = echo.getLocalPort();
        try (Socket connect = new Socket("127.0.0.1", Proxy.getProxyPort())) {
            // The header from buildTCPHeader opens a tunnel to the echo server; after a 200 head,
            // the same socket carries the raw bytes.
            connect.getOutputStream().write(Proxy.buildTCPHeader("127.0.0.2", port).getBytes());
            String answer = answerHead(connect);
            assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
            assertEquals("ping", echoThrough(connect));
        }
        Socket mato = new Socket();
        // Connects through the tunnel with a 2000 ms timeout, so bytes written to the socket reach
        // the echo server.
        ProxyUtils.connectThroughProxy(mato, new InetSocketAddress("127.0.0.2", port), 2000);
        assertEquals("ping", echoThrough(mato));
        Proxy.close(mato);
        Socket viaFacade = Proxy.connect("127.0.0.2", port, 2000);
        // The socket from Proxy.connect is connected to the tunnel's port, not the echo port, yet
        // its bytes still reach the echo server.
        assertEquals(Proxy.getProxyPort(), viaFacade.getPort());
        assertEquals("ping", echoThrough(viaFacade));
        Proxy.close(viaFacade);
        java.nio.channels.SocketChannel channel = TcpInstrumentation.open(new InetSocketAddress("127.0.0.2", port));
        assertEquals("ping", echoThrough(channel.socket()));
        TcpInstrumentation.close(channel);
        // A null local address and local port 0 leave the choice of the local end to the system.
        Socket anyLocalPort = TcpInstrumentation.createSocket(SocketFactory.getDefault(), "127.0.0.2", port, null, 0);
        assertEquals("ping", echoThrough(anyLocalPort));
        TcpInstrumentation.closeSocket(anyLocalPort);
        anyLocalPort = TcpInstrumentation.createSocket(SocketFactory.getDefault(), InetAddress.getByName("127.0.0.2"),
                port, null, 0);
        assertEquals("ping", echoThrough(anyLocalPort));
        TcpInstrumentation.closeSocket(anyLocalPort);
    }

    @Test
    public void aSocketThatCannotConnectThrows() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The tunnel is stopped first and the target port is already closed, so no route can
        // connect and an IOException is expected.
        ProxyFacade.stopTunnel();
        assertThrows(IOException.class,
                () -> TcpInstrumentation.createSocket("127.0.0.2", closed.getLocalPort(), "java.net.Socket"));
    }

    @Test
    public void aConnectionOverTheLimitIsRefused() throws Exception {
        // With a limit of 1, the tunnel is expected to close the second connection, so its read
        // gives -1 within 5 s while the first still opens a tunnel.
        ProxyFacade.getProxyService().setConnectionLimit(1);
        try (Socket first = new Socket("127.0.0.1", Proxy.getProxyPort());
             Socket second = new Socket("127.0.0.1", Proxy.getProxyPort())) {
            second.setSoTimeout(5000);
            assertEquals(-1, second.getInputStream().read());
            first.getOutputStream().write(Proxy.buildTCPHeader("127.0.0.2", echo.getLocalPort()).getBytes());
            assertTrue(answerHead(first).startsWith("HTTP/1.1 200"));
        }
    }
}
