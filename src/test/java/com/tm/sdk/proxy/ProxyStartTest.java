package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tm.sdk.diagnostics.AuthConfig;
import com.tm.sdk.utils.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProxyStartTest {

    @After
    public void tearDown() throws Exception {
        // Without this reset, the static started flag and the facade implementation would carry
        // over, and the next test's start would find the SDK already running.
        Sdk.stop();
    }

    @Test
    public void startServesTheBackendAndListensOnTheBoundPort() throws Exception {
        Activity activity = Sdk.start();

        assertTrue(ProxyFacade.isRunning());
        assertEquals(activity.getPackageName(), ProxyFacade.getReportConfig().getPackageName());
        Address address = Proxy.getAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(8123, address.getPort());
        // Opening a real socket proves that something listens on the port, not only that the
        // address was recorded.
        new Socket(address.getHost(), address.getPort()).close();
        assertEquals(0, Proxy.start(activity, "app"));
        assertEquals(8123, Proxy.getAddress().getPort());
    }

    @Test
    public void startRunsWithoutPhoneStatePermission() throws Exception {
        // The TelephonyManager shadow is told the permission is missing, so its phone-state calls
        // fail even though Sdk.start grants the permission on the application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        Sdk.start();
        assertTrue(ProxyFacade.isRunning());
    }

    @Test
    public void aTunnelThatCannotListenGivesItsCode() throws Exception {
        ServerSocket taken = new ServerSocket();
        // Binding 8123 first means the tunnel's own listen fails during Sdk.start.
        taken.bind(new InetSocketAddress("127.0.0.1", 8123));
        try {
            Activity activity = Sdk.start();
            assertFalse(ProxyFacade.isRunning());
            assertEquals(2, Proxy.start(activity, "app"));
            // The address still reports 8123 even though the tunnel could not bind it.
            assertEquals(8123, Proxy.getAddress().getPort());
        } finally {
            // The port is released in finally so that later tests can bind the tunnel there.
            taken.close();
        }
    }

    @Test
    public void theAccountAnswersFromTheStoredSession() throws Exception {
        Sdk.start();
        AuthConfig session = ProxyFacade.getPreferenceStore().getSession();
        session.setToken("user-token");
        // The test expects status "2" to read as quota exceeded, and "1" (set below) as not
        // exceeded.
        session.setStatus("2");

        assertEquals("user-token", Proxy.getUserToken());
        assertTrue(Proxy.isTrafficQuotaExceeded());
        String orderUrl = Proxy.getOrderUrl();
        assertEquals(Config.dsServerUrl + "/frontoffice/order", orderUrl);
        // getClientInfo is expected to add the session token and each map entry to the URL as
        // query parameters.
        Uri info = Uri.parse(Proxy.getClientInfo(orderUrl, Collections.singletonMap("plan", "monthly")));
        assertEquals("user-token", info.getQueryParameter("token"));
        assertEquals("monthly", info.getQueryParameter("plan"));

        session.setStatus("1");
        assertFalse(Proxy.isTrafficQuotaExceeded());
    }
}
