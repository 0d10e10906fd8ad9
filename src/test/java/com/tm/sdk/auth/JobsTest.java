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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each job against the stand-in servers, started as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private StandInServers servers;
    private final BlockingQueue<String> licenceAnswers = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers(0, 0, "127.0.0.3");
        Config.dsServerUrl = servers.sdkUrl();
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
        Proxy.setTMEventListener(null);
        Sdk.stop();
        servers.stop();
    }

    /** Saves a configuration as a successful authorization would, with uploads of every line. */
    private void saveReportingConfiguration() {
        new AuthConfig().saveConfiguration("{\"serviceType\":7,\"logPolicy\":{\"num\":1,\"reportUrl\":\""
                + servers.sdkUrl() + "/frontoffice/report\"}}");
    }

    private Upload upload(final String type) throws Exception {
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
        return times.isEmpty() ? 0 : times.split(",").length;
    }

    @Test
    public void theLicenceCheckRefusesAndTheRefusalIsRecorded() throws Exception {
        int failures = failureCount();
        Sdk.start();
        assertEquals("licence refused: this client holds no licence", licenceAnswers.poll(15, TimeUnit.SECONDS));
        assertEquals(failures + 1, failureCount());

        Proxy.update();
        assertTrue(licenceAnswers.poll(15, TimeUnit.SECONDS).startsWith("licence refused"));
        assertEquals(failures + 2, failureCount());
    }

    @Test
    public void requestsThatFailReachOnFailure() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Config.dsServerUrl = "http://127.0.0.1:" + closed.getLocalPort();
        int failures = failureCount();
        Sdk.start();
        String error = licenceAnswers.poll(15, TimeUnit.SECONDS);
        assertTrue(error, error.startsWith("AuthJob: "));
        assertEquals(failures + 1, failureCount());

        ProxyFacade.getNetworkInfo().getLogPolicy().setReportUrl(servers.sdkUrl() + "/no/such/page");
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
        job.run();
        assertEquals("LogReportJob: HTTP 404", outcome.poll());
    }

    @Test
    public void theAccessLogIsUploadedUnderTheSavedConfiguration() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        assertEquals(7, ProxyFacade.getNetworkInfo().getServiceType());
        ProxyFacade.getProxyInfo().setViaProxy(false);
        String page = "http://localhost:" + servers.sdkUrl().split(":")[2] + "/frontoffice/order";
        HttpURLConnection connection = (HttpURLConnection) new URL(Proxy.getProxifiedUrl(page))
                .openConnection(java.net.Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());

        Upload upload = upload("tm-sdk");
        assertEquals("gzip", upload.fields.get("codec"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), upload.fields.get("packageName"));
        assertEquals("accesslog.gzip", upload.fields.get("filename"));
        assertTrue(upload.content, upload.content.contains("GET\t" + page + "\t200\t"));
    }

    @Test
    public void tcpRecordsAreUploaded() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        TcpRecord.add(new TcpRecord.Mark("first.sample.example", 443, true, "connect"));
        TcpRecord.add(new TcpRecord.Mark("second.sample.example", 443, true, "connect"));

        Upload upload = upload("wspx-tcp");
        assertTrue(upload.content, upload.content.contains("second.sample.example:443\tconnect\t0\tY\tT\t"));
    }

    @Test
    public void aCrashIsUploadedAtTheNextStart() throws Exception {
        saveReportingConfiguration();
        Sdk.start();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("tunnel worker died"));
        Sdk.stop();
        Sdk.start();

        Upload upload = upload("wspx-crash");
        assertTrue(upload.content, upload.content.contains("IllegalStateException: tunnel worker died"));
        assertEquals("java.lang.IllegalStateException: tunnel worker died", upload.fields.get("summary"));
    }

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

    /** The probe is relayed by the node to an origin that keeps its connection open. */
    @Test
    public void anHttpProbeIsAnsweredBeforeTheOriginCloses() throws Exception {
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
        origin.close();
    }
}
