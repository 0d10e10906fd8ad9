/*
 * Checks how configuration JSON becomes per-network policies and tunnel Settings, how
 * MtunnelMessages values compare and parse, how MaaConfig maps network types to policies, and
 * which URLs Proxy rewrites. The first test reads the tunnel's private settingsByNetwork map by
 * reflection to see exactly what ProxyService handed over for each network type. That test starts
 * the SDK itself and stops it in a finally block, so a failed assertion does not leave the SDK
 * running.
 */
package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.CompressionLevel;
import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.Settings;
import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.TunnelMode;
import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.UserInfo;
import com.google.protobuf.CodedInputStream;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.NetworkPolicy;
import com.tm.sdk.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Robolectric supplies the Android runtime that Sdk.start and the preference-backed configuration
 * need.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @SuppressWarnings("unchecked")
    private static Map<Integer, Settings> tunnelSettings() throws Exception {
        // The field is looked up on the runtime class of Sdk.tunnel(). The returned map is the
        // tunnel's own, so clearing it changes the tunnel's state.
        Field field = Sdk.tunnel().getClass().getDeclaredField("settingsByNetwork");
        field.setAccessible(true);
        return (Map<Integer, Settings>) field.get(Sdk.tunnel());
    }

    @Test
    public void configurationTextReachesTheTunnelAsSettings() throws Exception {
        Sdk.start();
        try {
            assertTrue(ProxyFacade.getConfig().parseJson("{\"serviceType\":5,\"optimizationPolicy\":{"
                    + "\"_3g\":{\"compressionPolicy\":3,\"compressionType\":2,\"protocol\":2,"
                    + "\"cachePeerHost\":\"peer3.sample.example\",\"cachePeerPort\":4000},"
                    + "\"_2g\":{\"compressionPolicy\":2,\"compressionType\":1}}}"));
            ProxyService service = ProxyFacade.getProxyService();
            // Cleared so that only entries written by the loop below are checked, not any already
            // present.
            tunnelSettings().clear();
            // Types 0 to 4 are all applied. Type 0 leaves no entry, because getNetworkPolicy(0) is
            // null, as a later test shows.
            for (int type = 0; type <= 4; type++) {
                service.applySettingsForNetwork(type, true);
            }

            Map<Integer, Settings> settings = tunnelSettings();
            assertFalse(settings.containsKey(0));
            Settings mobile = settings.get(3);
            assertTrue(mobile.isInitialized());
            // The getters do not match the JSON keys: cachePeerHost comes back through getSecret
            // and cachePeerPort through getTimeout, as these assertions fix.
            assertEquals("peer3.sample.example", mobile.getSecret());
            assertEquals(4000, mobile.getTimeout());
            // _3g's compression values end in NONE, while _2g's give LOW with both enabled and
            // reconnect false.
            assertSame(CompressionLevel.NONE, mobile.getCompression());
            assertTrue(mobile.getReconnect());
            assertEquals(3, mobile.getWorkers());
            assertEquals(8123, mobile.getPort());
            assertEquals(ProxyFacade.getReportConfig().getLogDir(), mobile.getProxyUrl());
            // String value 1 carries a version header, with serviceType 5 appended after a comma.
            assertEquals("MATO-VERSION: " + ProxyFacade.getVersion() + ",5", mobile.getStringValue(1));
            Settings slow = settings.get(2);
            assertSame(CompressionLevel.LOW, slow.getCompression());
            assertFalse(slow.getEnabled());
            assertFalse(slow.getReconnect());
        } finally {
            Sdk.stop();
        }
    }

    @Test
    public void tunnelMessagesAreEqualOnlyWhenAlikeAndSkipUnknownEnumNumbers() throws Exception {
        Settings eight = new Settings();
        eight.setMaxConnections(8);
        Settings nine = new Settings();
        nine.setMaxConnections(9);
        // Messages that differ only in one field's value must not be equal.
        assertNotEquals(eight, nine);
        UserInfo medium = new UserInfo();
        // A message merged from non-empty encoded bytes must differ from a fresh, empty one.
        medium.mergeFrom(CodedInputStream.newInstance(new ByteArrayInputStream(new byte[] {16, 2})));
        assertNotEquals(new UserInfo(), medium);

        Settings parsed = new Settings();
        parsed.mergeFrom(CodedInputStream.newInstance(new ByteArrayInputStream(new byte[] {8, 7, 24, 5})));
        // The parse goes on past the value the test name calls unknown and still sets mode and
        // port.
        assertSame(TunnelMode.SDK, parsed.getMode());
        assertEquals(5, parsed.getPort());
    }

    @Test
    public void nodesWithoutProbeUrlsAndUnknownCompressionTypesDoNotStopTheParse() {
        MaaConfig config = new MaaConfig();
        // An out-of-range compressionType and a nodeList without probeUrls must not stop the
        // fields after them, such as authInterval, from being parsed.
        assertTrue(config.parseJson("{\"optimizationPolicy\":{\"wifi\":{\"compressionType\":9}},"
                + "\"nodeList\":[\"127.0.0.3\"],\"probeType\":1,\"authInterval\":77}"));
        // The unknown compressionType leaves the wifi policy, type 1, at LOW.
        assertSame(CompressionLevel.LOW, config.getPolicy(1).getCompressionType());
        assertEquals(Collections.singletonList("127.0.0.3"), config.getNodeConfig().nodes);
        assertNull(config.getNodeConfig().probeUrls);
        assertEquals(77, config.getAuthInterval());
    }

    @Test
    public void cachePeerHostsGoRoundRobinAndFallBackToTheDefault() {
        NetworkPolicy policy = new NetworkPolicy(1);
        policy.setCachePeerHosts(Arrays.asList("a.sample.example", "b.sample.example"));
        // Hosts rotate in list order and wrap around: a, b, then a again.
        assertEquals("a.sample.example", policy.getCachePeerHost());
        policy.advanceCachePeerHost();
        assertEquals("b.sample.example", policy.getCachePeerHost());
        policy.advanceCachePeerHost();
        assertEquals("a.sample.example", policy.getCachePeerHost());
        policy.setCachePeerHosts(Collections.<String>emptyList());
        // An empty list falls back to Config.cacheServerHost.
        assertEquals(Config.cacheServerHost, policy.getCachePeerHost());
    }

    @Test
    public void unknownNetworksUseTheMobilePolicyButSendNoSettingsOfTheirOwn() {
        MaaConfig config = new MaaConfig();
        // getPolicy falls back to the mobile policy, type 3, for types 0 and 5. getNetworkPolicy
        // gives no policy for type 0, which is why type 0 sends no settings.
        assertSame(config.getPolicy(3), config.getPolicy(0));
        assertSame(config.getPolicy(3), config.getPolicy(5));
        assertNull(config.getNetworkPolicy(0));
        assertSame(config.getPolicy(1), config.getNetworkPolicy(1));
    }

    @Test
    public void onlyRemoteUrlsAreProxified() {
        // http URLs are rewritten to the tunnel address with the scheme dropped and the host, path
        // and query kept. Other schemes and bare paths pass through unchanged, and a URL already
        // aimed at the tunnel is not wrapped again.
        assertEquals("http://127.0.0.1:8123/example.com/a?b=1", Proxy.getProxifiedUrl("http://example.com/a?b=1"));
        assertEquals("file:///sdcard/a.html", Proxy.getProxifiedUrl("file:///sdcard/a.html"));
        assertEquals("content://media/1", Proxy.getProxifiedUrl("content://media/1"));
        assertEquals("/data/local/a", Proxy.getProxifiedUrl("/data/local/a"));
        assertEquals("http://127.0.0.1:8123/x.example/", Proxy.getProxifiedUrl("http://127.0.0.1:8123/x.example/"));
    }
}
