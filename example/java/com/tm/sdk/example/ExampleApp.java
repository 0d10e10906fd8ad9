package com.tm.sdk.example;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tm.sdk.instrumentation.CommonsHttpClientInstrumentation;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.sdk.instrumentation.OkHttpInstrumentation;
import com.tm.sdk.instrumentation.TcpInstrumentation;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.TMEventListener;
import com.tm.sdk.standin.StandInServers;
import com.tm.sdk.utils.Config;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The example host app, run by Robolectric: starts the stand-in servers, starts the SDK from an
 * Activity, then fetches each url of -Dexample.urls four ways and opens a TCP connection to each
 * host:port of -Dexample.tcp (both comma-separated), printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        StandInServers servers = new StandInServers(39800, 39900);
        Config.dsServerUrl = servers.sdkUrl();
        Config.cacheServerHost = "127.0.0.1";
        // The answer is passed through a blocking queue so the end of run can wait for it with a
        // time limit.
        final BlockingQueue<String> licence = new LinkedBlockingQueue<String>();
        Proxy.setTMEventListener(new TMEventListener() {
            public void onSuccess() {
                licence.add("authorized");
            }

            public void onError(String error) {
                licence.add("refused: " + error);
            }
        });
        // Must come before the Activity is built: MaaAgentImpl.init reads the version, the
        // signature hash and the device id while starting.
        installAsAnApp(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(ExampleActivity.class).create();
        System.out.println("proxy address: " + Proxy.getAddress().getHost() + ":" + Proxy.getAddress().getPort());

        // The limit -1 keeps empty entries, so an unset property still yields one empty url; fetch
        // prints it as (empty), and new URL("") fails, so it is reported as not a valid url.
        for (String url : System.getProperty("example.urls", "").split(",", -1)) {
            fetch(url.trim());
        }
        // Without a limit, split of "" gives one empty string; the blank check skips it, so an
        // unset property opens no connection.
        for (String target : System.getProperty("example.tcp", "").split(",")) {
            if (!target.trim().isEmpty()) {
                connect(target.trim());
            }
        }
        // Waits up to 15 seconds after all the traffic for the authorization answer; poll returns
        // null on timeout, which prints as none.
        String answer = licence.poll(15, TimeUnit.SECONDS);
        System.out.println("licence answer: " + (answer == null ? "none within 15 s" : answer));
        System.out.println("files the stand-in received: " + servers.uploads.size());
        for (StandInServers.Upload upload : servers.uploads) {
            System.out.println("  " + upload.fields.get("type") + " " + upload.fields.get("filename")
                    + ": " + upload.content.length() + " characters");
        }
        servers.stop();
    }

    /** What a device gives an installed app: a phone-state grant, a signature and a version. */
    private static void installAsAnApp(Application app) {
        // The grant and the signature and version are written into the shadow package manager's
        // mutable entry, which is what the SDK's startup queries then see.
        Shadows.shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        PackageInfo installed = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature("0123456789abcdef")};
        installed.versionName = "1.0";
    }

    private static void fetch(String url) {
        System.out.println("url: " + (url.isEmpty() ? "(empty)" : url));
        URL parsed;
        try {
            parsed = new URL(url);
            // toURI rejects some strings that URL accepts, such as ones with spaces, so every
            // later attempt only gets a url that both classes parse.
            parsed.toURI();
        } catch (Exception e) {
            System.out.println("  not a valid url: " + e.getMessage());
            return;
        }
        try {
            String proxified = Proxy.getProxifiedUrl(url);
            System.out.println("  getProxifiedUrl " + proxified + " -> " + read((HttpURLConnection) new URL(proxified).openConnection()));
        } catch (Exception e) {
            System.out.println("  getProxifiedUrl failed: " + e);
        }
        try {
            System.out.println("  HttpInstrumentation -> " + read((HttpURLConnection) HttpInstrumentation.openConnection(parsed)));
        } catch (Exception e) {
            System.out.println("  HttpInstrumentation failed: " + e);
        }
        try {
            Response response = OkHttpInstrumentation.newOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            System.out.println("  OkHttpInstrumentation -> " + response.code() + " " + first(response.body().byteStream()));
        } catch (Exception e) {
            System.out.println("  OkHttpInstrumentation failed: " + e);
        }
        try {
            GetMethod get = new GetMethod(url);
            int status = CommonsHttpClientInstrumentation.executeMethod(new HttpClient(), null, get, null);
            System.out.println("  CommonsHttpClientInstrumentation -> " + status + " " + first(get.getResponseBodyAsStream()));
            // Releasing returns the connection to the client; it is skipped when reading the body
            // throws.
            get.releaseConnection();
        } catch (Exception e) {
            System.out.println("  CommonsHttpClientInstrumentation failed: " + e);
        }
    }

    /** Opens host:port through the tunnel and shows the first answer to an HTTP HEAD. */
    private static void connect(String target) {
        try {
            // The target splits at its last colon, so host:8080 gives port 8080; with no colon,
            // substring(0, -1) throws and the catch prints a failure.
            int colon = target.lastIndexOf(':');
            Socket socket = TcpInstrumentation.newSocket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
            System.out.println("tcp " + target + ": connected via " + socket.getRemoteSocketAddress());
            // Without a read timeout, a server that never answers the HEAD would block the run at
            // the read below.
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(("HEAD / HTTP/1.0\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            System.out.println("  answered: " + first(socket.getInputStream()));
            // Proxy.close is used rather than socket.close; MaaAgentImpl.closeSocket, for one,
            // also drops the destination HttpHandler keeps for this socket's local port.
            Proxy.close(socket);
        } catch (Exception e) {
            System.out.println("tcp " + target + " failed: " + e);
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        int status = connection.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream, since getInputStream
        // throws for them.
        return status + " " + first(status < 400 ? connection.getInputStream() : connection.getErrorStream());
    }

    /** The first bytes of a body, on one line. */
    private static String first(InputStream in) throws Exception {
        byte[] buffer = new byte[80];
        // One read of at most 80 bytes, so a long body is cut; a null stream or an immediate end
        // of stream gives (no body), and runs of whitespace collapse to one space to keep the
        // output on one line.
        int count = in == null ? -1 : in.read(buffer);
        return count <= 0 ? "(no body)" : new String(buffer, 0, count, StandardCharsets.UTF_8).replaceAll("\\s+", " ");
    }
}
