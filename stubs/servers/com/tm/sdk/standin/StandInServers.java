/*
 * Stand-in servers: replace the SDK's own servers, which cannot be had here. Compiled with the
 * tests and the example only, never shipped in the SDK.
 * - The SDK server (Config.dsServerUrl): /frontoffice/checkAuthority is a licence check and always
 *   refuses; /frontoffice/reportNodeList answers the fastest node that answered 200;
 *   /frontoffice/order answers unpaid; /frontoffice/report takes the multipart log and crash
 *   uploads, un-gzips the file part and keeps it.
 * - The cache peer (Config.cacheServerHost): relays proxied requests to their origin, and on port
 *   80 of each node address answers the speed test probes, cache_object:// included.
 */
package com.tm.sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tm.sdk.utils.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Serves the SDK endpoints from one HttpServer, where the handlers built by respond turn any
 * exception into a 500 reply whose body is the exception text, and the report handler appends each
 * parsed multipart upload to the uploads list for callers to read. The cache peer uses raw
 * ServerSockets, one on the peer port and one on port 80 of each node address, each with its own
 * accept thread and a new thread per connection. peer reads the request line and headers and drops
 * Proxy-Connection. It answers cache_object probes, and any request line with fewer than three
 * parts, with a fixed "ok". Otherwise it rewrites the absolute URI to a path, relays the request
 * to the origin and counts it in relayed. peerPort relies on the peer port being bound first,
 * before the node loop, and stop closes every listener, which ends each accept loop.
 */
public final class StandInServers {
    /** The keys the SDK seals its exchanges with; placeholders, as in the SDK. */
    private static final String RESPONSE_KEY = "RESPONSE_KEY_PLACEHOLDER";
    private static final String NODE_KEY = "CRYPT_KEY_PLACEHOLDER";
    private static final int PROBE_PORT = 80;

    /** One multipart upload: its form fields and its un-gzipped file part. */
    public static final class Upload {
        public final Map<String, String> fields = new HashMap<String, String>();
        public String content = "";
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();
    /** Requests the cache peer relayed to an origin. */
    public final AtomicInteger relayed = new AtomicInteger();
    private final HttpServer sdkServer;
    private final List<ServerSocket> peerSockets = new ArrayList<ServerSocket>();

    /**
     * Starts the SDK server on 127.0.0.1:sdkPort, the cache peer on 127.0.0.1:peerPort and on port 80
     * of each node address. Port 0 picks a free port.
     */
    public StandInServers(int sdkPort, int peerPort, String... nodes) throws IOException {
        sdkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", sdkPort), 0);
        sdkServer.createContext("/frontoffice/checkAuthority", respond(new Answer() {
            public String answer(byte[] body) throws Exception {
                return CryptoUtils.encrypt(RESPONSE_KEY, new JSONObject().put("success", false)
                        .put("errorMsg", "licence refused: this client holds no licence").toString());
            }
        }));
        sdkServer.createContext("/frontoffice/reportNodeList", respond(new Answer() {
            public String answer(byte[] body) throws Exception {
                return CryptoUtils.encrypt(NODE_KEY, bestNode(new String(body, StandardCharsets.UTF_8)).toString());
            }
        }));
        sdkServer.createContext("/frontoffice/order", respond(new Answer() {
            public String answer(byte[] body) throws Exception {
                return new JSONObject().put("paid", false).put("status", "unpaid").toString();
            }
        }));
        sdkServer.createContext("/frontoffice/report", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                uploads.add(parseMultipart(readAll(exchange.getRequestBody()),
                        type.substring(type.indexOf("boundary=") + 9)));
                send(exchange, 200, "success");
            }
        });
        sdkServer.start();
        listen(new InetSocketAddress("127.0.0.1", peerPort));
        for (String node : nodes) {
            listen(new InetSocketAddress(node, PROBE_PORT));
        }
    }

    /** The SDK server's base url, for Config.dsServerUrl. */
    public String sdkUrl() {
        return "http://127.0.0.1:" + sdkServer.getAddress().getPort();
    }

    public int peerPort() {
        return peerSockets.get(0).getLocalPort();
    }

    public void stop() {
        sdkServer.stop(0);
        for (ServerSocket socket : peerSockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private interface Answer {
        String answer(byte[] body) throws Exception;
    }

    private static HttpHandler respond(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    send(exchange, 200, answer.answer(readAll(exchange.getRequestBody())));
                } catch (Exception e) {
                    send(exchange, 500, String.valueOf(e));
                }
            }
        };
    }

    /** The node with the least time among those that answered 200. */
    private static JSONObject bestNode(String request) throws Exception {
        JSONArray results = new JSONArray(CryptoUtils.decrypt(NODE_KEY, new JSONObject(request).getString("nodeInfoList")));
        JSONObject best = null;
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            if (result.getInt("responseCode") == 200
                    && (best == null || result.getInt("responseTime") < best.getInt("responseTime"))) {
                best = result;
            }
        }
        return best == null ? new JSONObject().put("success", false).put("errorMsg", "no node answered")
                : new JSONObject().put("success", true).put("node", best.getString("node"));
    }

    private static Upload parseMultipart(byte[] body, String boundary) throws IOException {
        Upload upload = new Upload();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            if (part.substring(0, headerEnd).contains("filename=")) {
                upload.fields.put(name, part.substring(part.indexOf("filename=\"") + 10, part.indexOf("\"\r\n")));
                byte[] gzipped = value.getBytes(StandardCharsets.ISO_8859_1);
                upload.content = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gzipped))),
                        StandardCharsets.UTF_8);
            } else {
                upload.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private void listen(InetSocketAddress address) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(address);
        peerSockets.add(server);
        new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                peer(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "stand-in peer " + address).start();
    }

    /** One proxied request: a cache_object probe is answered here, anything else relayed. */
    private void peer(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            StringBuilder headers = new StringBuilder();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                if (!line.toLowerCase().startsWith("proxy-connection:")) {
                    headers.append(line).append("\r\n");
                }
            }
            OutputStream out = client.getOutputStream();
            if (requestLine.length < 3 || requestLine[1].startsWith("cache_object://")) {
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                return;
            }
            java.net.URI target = java.net.URI.create(requestLine[1]);
            Socket origin = new Socket(target.getHost(), target.getPort() < 0 ? 80 : target.getPort());
            String path = target.getRawPath().isEmpty() ? "/" : target.getRawPath();
            origin.getOutputStream().write((requestLine[0] + " " + path + (target.getRawQuery() == null ? "" : "?"
                    + target.getRawQuery()) + " " + requestLine[2] + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
            relayed.incrementAndGet();
            pipeInBackground(in, origin, client);
            copy(origin.getInputStream(), out);
            origin.close();
        } catch (IOException e) {
            // the client or the origin went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Passes the client's bytes on to the origin, then closes both ends. */
    private static void pipeInBackground(final InputStream in, final Socket origin, final Socket client) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    copy(in, origin.getOutputStream());
                } catch (IOException e) {
                    // the request ended
                } finally {
                    try {
                        origin.close();
                        client.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }).start();
    }

    /** Copies as the bytes arrive, flushing each read, until the input ends. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
