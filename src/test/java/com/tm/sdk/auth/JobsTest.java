/*
 * Drives the SDK's authorization, log, TCP-record, crash and speed-test jobs end to end against
 * StandInServers bound to 127.0.0.3. setUp points Config.dsServerUrl at those servers before any
 * Sdk.start and installs a listener that queues every authorization outcome. tearDown clears that
 * listener and stops the SDK and servers, so no job carries over into the next test. Tests mostly
 * wait for effects through Sdk.await or timed polls rather than reading them at once.
 */
package com.tm.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tm.sdk.diagnostics.AuthConfig;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.ProxyFacade;
import com.tm.sdk.proxy.Sdk;
import com.tm.sdk.proxy.TMEventListener;
import com.tm.sdk.speedtest.CacheObjectSpeedTestor;
import com.tm.sdk.speedtest.HttpProbeSpeedTestor;
import com.tm.sdk.speedtest.NioSpeedTester;
import com.tm.sdk.speedtest.SpeedTestResult;
import com.tm.sdk.speedtest.SpeedTestTask;
import com.tm.sdk.standin.StandInServers;
import com.tm.sdk.standin.StandInServers.Upload;
import com.tm.sdk.tcp.TcpRecord;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each job against the stand-in servers, started as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private StandInServers servers;
    /**
     * Authorization outcomes in arrival order: "success", or the error text. Tests poll it with a
     * timeout.
     */
    private final BlockingQueue<String> licenceAnswers = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        // A fresh set per test. Its node address is the one the speed tests below expect to win.
        servers = new StandInServers(0, 0, "127.0.0.3");
        // Must be set before Sdk.start in each test. requestsThatFailReachOnFailure overrides it
        // again.
        Config.dsServerUrl = servers.sdkUrl();
        // Lets AuthConfig read and write preferences in the helpers below even before Sdk.start
        // runs.
        PreferenceUtils.setContext(RuntimeEnvironment.getApplication());
        Proxy.setTMEventListener(new TMEventListener() {
            public void onSuccess() {
                licenceAnswers.add("success");
            }

            public void onError(String error) {
                licenceAnswers.add(error);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The listener is set through a static call on Proxy, so it is cleared to keep this test's
        // queue from receiving later outcomes.
        Proxy.setTMEventListener(null);
        Sdk.stop();
        servers.stop();
    }

    /** Saves a configuration as a successful authorization would, with uploads of every line. */
    private void saveReportingConfiguration() {
        // serviceType 7 is asserted later by theAccessLogIsUploadedUnderTheSavedConfiguration. The
        // report URL points at the servers, so uploads appear in servers.uploads.
        new AuthConfig().saveConfiguration("{\"serviceType\":7,\"logPolicy\":{\"num\":1,\"reportUrl\":\""
                + servers.sdkUrl() + "/frontoffice/report\"}}");
    }

    private Upload upload(final String type) throws Exception {
        // Sdk.await re-runs this lookup. The lambda returns null while no upload with a matching
        // type field has arrived.
        return Sdk.await(() -> {
            for (Upload upload : servers.uploads) {
                if (type.equals(upload.fields.get("type"))) {
                    return upload;
                }
            }
            return null;
        });
    }

    private static int failureCount() {
        String times = new AuthConfig().getAuthFailTimes();
        // Failure times are stored as one comma-separated string. The isEmpty check matters
        // because "".split(",") has length 1; "a,b" gives 2.
        return times.isEmpty() ? 0 : times.split(",").length;
    }

    @Test
    public void theLicenceCheckRefusesAndTheRefusalIsRecorded() throws Exception {
        // The count is compared as a difference, so the assertions hold whatever count is already
        // stored.
        int failures = failureCount();
        Sdk.start();
        assertEquals("licence refused: this client holds no licence", licenceAnswers.poll(15, TimeUnit.SECONDS));
        assertEquals(failures + 1, failureCount());

        // A second authorization is refused again and must add exactly one more recorded failure.
        Proxy.update();
        assertTrue(licenceAnswers.poll(15, TimeUnit.SECONDS).startsWith("licence refused"));
        assertEquals(failures + 2, failureCount());
    }

    @Test
    public void requestsThatFailReachOnFailure() throws Exception {
        // Binding and then closing a socket yields a local port with nothing listening. The
        // authorization request therefore fails to connect instead of getting an HTTP answer.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Config.dsServerUrl = "http://127.0.0.1:" + closed.getLocalPort();
        int failures = failureCount();
        Sdk.start();
        String error = licenceAnswers.poll(15, TimeUnit.SECONDS);
        // A connection failure still reaches onError, prefixed with the job name, and still counts
        // as a recorded failure.
        assertTrue(error, error.startsWith("AuthJob: "));
        assertEquals(failures + 1, failureCount());

        // A path the servers do not serve makes the report get a 404, which the job reports
        // through onFailure.
        ProxyFacade.getConfig().getLogPolicy().setReportUrl(servers.sdkUrl() + "/no/such/page");
        LogReportJob job = new LogReportJob(new byte[0], true);
        final BlockingQueue<String> outcome = new LinkedBlockingQueue<String>();
        job.setListener(new LogReportJob.ReportListener() {
            public void onSuccess() {
                outcome.add("success");
            }

            public void onFailure(String response) {
                outcome.add(response);
            }
        });
        // run is called directly on the test thread, so the outcome is already queued when the
        // untimed poll below reads it.
        job.run();
        assertEquals("LogReportJob: HTTP 404", outcome.poll());
    }

    @Test
    public void theAccessLogIsUploadedUnderTheSavedConfiguration() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        assertEquals(7, ProxyFacade.getConfig().getServiceType());
        ProxyFacade.getProxyService().setViaProxy(false);
        String page = "http://localhost:" + servers.sdkUrl().split(":")[2] + "/frontoffice/order";
        // getProxifiedUrl already rewrites the address to the local tunnel, and NO_PROXY keeps the
        // system proxy properties from routing it a second time.
        HttpURLConnection connection = (HttpURLConnection) new URL(Proxy.getProxifiedUrl(page))
                .openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());

        Upload upload = upload("tm-sdk");
        assertEquals("gzip", upload.fields.get("codec"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), upload.fields.get("packageName"));
        assertEquals("accesslog.gzip", upload.fields.get("filename"));
        // The access log line holds method, original URL and status, tab-separated. The trailing
        // tab means more fields follow.
        assertTrue(upload.content, upload.content.contains("GET\t" + page + "\t200\t"));
    }

    /** A line still being written when the report reads the log is uploaded whole, in its own bytes. */
    @Test
    public void aLogLineIsUploadedWholeOnceWritten() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        File log = new File(ProxyFacade.getReportConfig().getLogDir(), "access.log");
        // Writes half a line, without its newline, straight into the SDK's access log. The
        // multi-byte characters check that the bytes are not split or re-encoded.
        Files.write(log.toPath(), "GET\t访问".getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
        // Gives the report job a chance to read the log while the line is still incomplete.
        Thread.sleep(2500);
        Files.write(log.toPath(), "\t200\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The whole line must arrive as one upload, with nothing sent from the partial read.
        assertEquals("GET\t访问\t200\n", upload("tm-sdk").content);
    }

    @Test
    public void tcpRecordsAreUploaded() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        TcpRecord.add(new TcpRecord.Mark("first.sample.example", 443, true, "connect"));
        TcpRecord.add(new TcpRecord.Mark("second.sample.example", 443, true, "connect"));

        Upload upload = upload("wspx-tcp");
        // Only the second record is checked, so the upload must carry more than the first mark.
        assertTrue(upload.content, upload.content.contains("second.sample.example:443\tconnect\t0\tY\tT\t"));
    }

    @Test
    public void aCrashIsUploadedAtTheNextStart() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        // Calling the default handler directly feeds it an uncaught exception without ending this
        // thread. The handler in place here is whatever Sdk.start installed.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("tunnel worker died"));
        // The crash upload is awaited only after a stop and a fresh start.
        Sdk.stop();
        Sdk.start();

        Upload upload = upload("wspx-crash");
        assertTrue(upload.content, upload.content.contains("IllegalStateException: tunnel worker died"));
        // The summary field is the exception's toString: class name, a colon, then the message.
        assertEquals("java.lang.IllegalStateException: tunnel worker died", upload.fields.get("summary"));
    }

    /**
     * Starts a speed test and returns the node its callback reports, or "failed: " plus the error,
     * waiting through Sdk.await until the queue yields a value.
     */
    private static String bestNode(SpeedTestTask task) throws Exception {
        final BlockingQueue<String> best = new LinkedBlockingQueue<String>();
        task.setCallback(new PhoneNumberJob.PhoneNumberListener() {
            public void onSuccess(String node) {
                best.add(node);
            }

            public void onFailure(String error) {
                best.add("failed: " + error);
            }
        });
        task.start();
        return Sdk.await(best::poll);
    }

    @Test
    public void theSpeedTestReportPicksTheFastestAnsweringNode() throws Exception {
        Sdk.start();
        assertEquals("127.0.0.3", bestNode(new CacheObjectSpeedTestor(
                new ArrayList<String>(Arrays.asList("127.0.0.4", "127.0.0.3")))));
    }

    /** A status line with no number gives code -1, and every probe's connection ends closed. */
    @Test
    public void everyProbeEndsClosedAndAStatusWithNoNumberGivesNoCode() throws Exception {
        final BlockingQueue<String> afterAnswer = new LinkedBlockingQueue<String>();
        for (final String node : Arrays.asList("127.0.0.5", "127.0.0.6")) {
            // Each node listens on port 80 of its own loopback address, which is where the tester
            // sends its request.
            final ServerSocket server = new ServerSocket(80, 0, InetAddress.getByName(node));
            new Thread(() -> {
                try (ServerSocket listening = server; Socket socket = listening.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and discards header lines up to the blank line that ends the request.
                    while (!request.readLine().isEmpty()) {
                        // the request's header lines
                    }
                    boolean first = node.endsWith("5");
                    Thread.sleep(first ? 0 : 1500); // so that the answers come in separate selects
                    // The second status line has no number after the protocol, which must give
                    // response code -1.
                    String status = first ? "200 OK" : "OK fine";
                    socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\n\r\n").getBytes());
                    socket.setSoTimeout(5000);
                    // After answering, a read returning -1 means the tester closed its side. If
                    // the 5-second timeout passes first, the exception text is queued instead and
                    // fails the assertion.
                    afterAnswer.add(socket.getInputStream().read() == -1 ? "closed" : "open");
                } catch (Exception e) {
                    afterAnswer.add(e.toString());
                }
            }).start();
        }
        List<SpeedTestResult> results = new NioSpeedTester(Arrays.asList("127.0.0.5", "127.0.0.6"),
                "GET / HTTP/1.1\r\n\r\n").runTests();
        assertEquals(200, results.get(0).toJson().getInt("responseCode"));
        assertEquals(-1, results.get(1).toJson().getInt("responseCode"));
        // Both probes must leave their connections closed, whatever status they received.
        assertEquals("closed", afterAnswer.poll(10, TimeUnit.SECONDS));
        assertEquals("closed", afterAnswer.poll(10, TimeUnit.SECONDS));
    }

    /** The probe is relayed by the node to an origin that keeps its connection open. */
    @Test
    public void anHttpProbeIsAnsweredBeforeTheOriginCloses() throws Exception {
        // The origin answers with an empty body and then blocks on a read, keeping its connection
        // open. The probe must therefore finish on the response headers alone.
        final ServerSocket origin = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket socket = origin.accept()) {
                new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                socket.getInputStream().read();
            } catch (IOException e) {
                // the probe ended
            }
        }).start();
        Sdk.start();
        String url = "http://127.0.0.1:" + origin.getLocalPort() + "/probe.gif";
        assertEquals("127.0.0.3", bestNode(new HttpProbeSpeedTestor(new ArrayList<String>(Arrays.asList("127.0.0.4",
                "127.0.0.3")), Collections.singletonList(url), probeUrl -> null)));
        // Closing the listening socket after the assertion leaves no origin open for later tests.
        origin.close();
    }
}
