/*
 * Drives an HttpHandler thread. startService sends per-network settings, starts the thread and
 * polls until a local port appears. stopService stops listening, waits, interrupts if needed and
 * drops the handler. Settings come from ProxyFacade: for each network type whose MaaConfig has a
 * NetworkPolicy, applySettingsForNetwork fills an MtunnelMessages.Settings with config-wide
 * values, policy values and header lines, serialises it and passes the bytes to
 * httpHandler.setSettings. onSettingsChanged and onNetworkChanged resend settings or headers and
 * reload the handler. The instance methods other than stopService dereference httpHandler, which
 * stopService sets to null, so they must not be called after it.
 */
package com.tm.sdk.proxy;

import android.text.TextUtils;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.android.matoid.service.mtunnel.MtunnelMessages;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.NetworkPolicy;
import com.tm.sdk.diagnostics.CarrierInfo;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.CryptoUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class ProxyService {
	/**
	 * Length of the first join right after start, before polling for the port begins.
	 */
	private static final int STARTUP_WAIT_MS = 10;
	private static final int START_TIMEOUT_MS = 2 * 1000;
	private static final int POLL_INTERVAL_MS = 50;
	/**
	 * Upper bound stopService waits for the thread to finish before it interrupts it.
	 */
	private static final int TERMINATE_TIMEOUT_MS = 5 * 1000;
	private static final String TAG = "CoreService";
    private HttpHandler httpHandler;
    /**
     * Network type codes passed to applySettingsForNetwork and on to httpHandler.setSettings.
     * applySettings also sends the literal codes 0 and 4.
     */
    private static int NETWORK_TYPE_WIFI = 1;
    private static int NETWORK_TYPE_MOBILE = 2;
    private static int NETWORK_TYPE_OTHER = 3;
    private static int DEFAULT_MODE = 0;

    /**
     * The handler is created here but not started. startService starts it, and stopService is the
     * only place that clears it.
     */
    public ProxyService() {
        httpHandler = new HttpHandler();
    }

    protected final HttpHandler getHttpHandler() {
        return httpHandler;
    }

    /**
     * Start core service
     *
     * @return 0 for success, others failure
     */
    public final int startService() {
        // Return codes: 1 when HttpHandler.isAvailable() is false. Otherwise waitForPort decides:
        // 0 means a port was bound, 2 means the thread died or the first wait was interrupted, 3
        // means no port appeared in time.
        if (!HttpHandler.isAvailable()) {
            return 1;
        }
        // Settings for every network type are sent with shouldReset false before start(), so they
        // are already set on the handler when its thread runs.
        applySettings(false);
        httpHandler.start();
        return waitForPort();
    }

    /**
     * Get local port
     *
     * @return integer port number
     */
    public static int getLocalPort() {
        // Static, so it reads the port through HttpHandler without an instance. waitForPort treats
        // any value above 0 as bound.
        return HttpHandler.getLocalPort();
    }

    /**
     * Stop core service; the handler is released afterwards
     */
    public final void stopService() {
        // Makes a second stopService call a no-op.
        if (null == httpHandler) {
            return;
        }
        httpHandler.stopListening();
        try {
            // Gives the thread up to 5 s to end after httpHandler.stopListening(). An interrupt
            // during this wait is swallowed and falls through to the isAlive check.
            httpHandler.join(TERMINATE_TIMEOUT_MS);
        } catch (InterruptedException e) {
        }
        // The interrupt is only sent after the join timed out or was interrupted. There is no
        // further wait, so the thread may still be running when the field is cleared.
        if (httpHandler.isAlive()) {
            httpHandler.interrupt();
        }
        // Nothing in this class assigns a non-null handler again, so starting the service again
        // needs a new ProxyService.
        httpHandler = null;

    }

    /**
     * Set mode
     *
     * @param mode
     *            the mode integer asked to be set
     */
    public static void setMode(int mode) {
        HttpHandler.setMode(mode);
    }

    /**
     * Set log level
     *
     * @param level
     *            log level
     */
    public static void setLogLevel(int level) {
        HttpHandler.setLogLevel(level);
    }

    private static int getStatus() {
        return HttpHandler.getStatus();
    }

    public static int getConnectionCount() {
        return HttpHandler.getConnectionCount();
    }

    /**
     * Get resolved access url
     *
     * @param url
     *            original access url
     * @return The resolved url
     */
    public final String resolveProxyUrl(final String url) {
        // Resolves with an empty string and 0 as the extra arguments.
        return httpHandler.resolveUrl(url, "", 0);
    }

    private String resolveHost(final String url) {
        return httpHandler.resolveHost(url);
    }

    /**
     * Do all necessary steps when some settings changed
     */
    public final void onSettingsChanged() {
        // Resends settings for every network type with shouldReset true before calling
        // httpHandler.reload(true).
        applySettings(true);
        httpHandler.reload(true);
    }

    /**
     * Set whether video goes through the proxy
     */
    private void applyVideoViaProxy(final boolean enabled) {
        httpHandler.setVideoViaProxy(enabled);

    }

    /**
     * Set or clear direct access for regular accesses
     */
    public final void setViaProxy(final boolean enabled) {
        // The flag is inverted: enabled true turns direct access off, so regular traffic goes
        // through the proxy.
        httpHandler.setDirectAccess(!enabled);
    }

    /**
     * Set connection limit of the proxy service
     */
    public final void setConnectionLimit(final int limit) {
        httpHandler.setConnectionLimit(limit);
    }

    /**
     * Do all necessary steps when network changes
     */
    public final void onNetworkChanged() {
        // Only the handler's headers and via-proxy flag are refreshed here; per-network settings
        // are not resent. The via-proxy flag follows ProxyFacade.isConnected().
        httpHandler.reload(false);
        final String networkName = ProxyFacade.getNetworkType()
                .getName();
        final MaaConfig config = ProxyFacade.getConfig();
        final String[] headers = buildHeaders(config, networkName);
        // The count passed is the full array length, so every built header is sent.
        httpHandler.setHeaders(headers, headers.length);
        setViaProxy(ProxyFacade.isConnected());

    }

    /**
     * Same header rebuild as in onNetworkChanged, without the reload or the via-proxy update.
     */
    private void updateHeaders() {
        final String networkName = ProxyFacade.getNetworkType().getName();
        final MaaConfig config = ProxyFacade.getConfig();
        final String[] headers = buildHeaders(config, networkName);
        httpHandler.setHeaders(headers, headers.length);
    }

    /**
     * Sends five network types in the order 0, mobile, other, 4, wifi. Types with no policy in the
     * current config are skipped inside applySettingsForNetwork.
     */
    private void applySettings(boolean shouldReset) {
        applySettingsForNetwork(0, shouldReset);

        applySettingsForNetwork(NETWORK_TYPE_MOBILE, shouldReset);

        applySettingsForNetwork(NETWORK_TYPE_OTHER, shouldReset);

        applySettingsForNetwork(4, shouldReset);
        applySettingsForNetwork(NETWORK_TYPE_WIFI, shouldReset);

    }

    public final void applySettingsForNetwork(int netType, boolean shouldReset) {
        final MaaConfig config = ProxyFacade.getConfig();
        // Without a policy for this type nothing is built or sent, and the handler keeps whatever
        // it last received for it.
        final NetworkPolicy networkPolicy = config.getNetworkPolicy(netType);
        if (networkPolicy == null) {
            return;
        }
        MtunnelMessages.Settings settingBuilder = new MtunnelMessages.Settings();
        fillBuilderBase(settingBuilder, config);
        settingBuilder.setSecret(networkPolicy.getCachePeerHost());
        settingBuilder.setTimeout(networkPolicy.getCachePeerPort());
        // Compression policy 3 forces NONE. Any other policy uses the policy's own compression
        // type, which the smart branch below may still override.
        settingBuilder
                .setCompression(networkPolicy.getCompressionPolicy() == 3 ? MtunnelMessages.CompressionLevel.NONE
                        : networkPolicy.getCompressionType());
        settingBuilder.setVerbose(networkPolicy.getAlwaysBackSource());
        settingBuilder.setTcpNoDelay(networkPolicy.getForceGzip());
        settingBuilder.setAutoStart(networkPolicy.getUseWmp());
        settingBuilder.setBufferSize(networkPolicy.getWspInitWindow());
        boolean protocolValid = networkPolicy.isProtocolValid();
        // The SPDY version and worker count are only set when the protocol is valid. Otherwise
        // only reconnect false is set.
        if (!protocolValid) {
            settingBuilder.setReconnect(false);
        } else {
            settingBuilder.setReconnect(true);
            settingBuilder.setSpdyVersion(MtunnelMessages.SpdyVersion.SPDY3);
            settingBuilder.setWorkers(networkPolicy.getProtocolLevel());
        }
        settingBuilder.setLogFile(networkPolicy.getCacheUDPPeerHost());
        settingBuilder.setListenPort(networkPolicy.getCacheUDPPeerPort());

        if (networkPolicy.getCompressionPolicy() == 0) { // "Smart"
            try {
                MtunnelMessages.WebpMode webpStatus = ProxyFacade
                        .getWebpSupport(networkPolicy.getForceWsgDecode());
                // Under the smart policy, a WebpMode of ALL always enables. Any other mode enables
                // only when the policy id is 2. Otherwise the feature is disabled and compression
                // is reset to NONE, overriding the value set earlier.
                if (webpStatus == MtunnelMessages.WebpMode.ALL) {
                    settingBuilder.setEnabled(true);
                    settingBuilder.setWebpMode(webpStatus);
                } else {
                    if (networkPolicy.getPolicyId() == 2) {
                        settingBuilder.setEnabled(true);
                        settingBuilder.setWebpMode(webpStatus);
                    } else {
                        settingBuilder.setEnabled(false);
                        settingBuilder
                                .setCompression(MtunnelMessages.CompressionLevel.NONE);
                    }
                }
            } catch (IOException e) {
            }
        } else if (networkPolicy.getCompressionPolicy() == 1) {
            try {
                MtunnelMessages.WebpMode webpStatus = ProxyFacade
                        .getWebpSupport(networkPolicy.getForceWsgDecode());
                settingBuilder.setEnabled(true);
                settingBuilder.setWebpMode(webpStatus);
            } catch (Exception e) {
            }
        } else {
            // Any other compression policy, including 3, disables the feature.
            settingBuilder.setEnabled(false);
        }
        byte[] setting;
        try {
            setting = settingBuilder.toByteArray();
        } catch (Throwable e) {
            return;
        }
        // shouldReset is passed through unchanged: false from startService, true from
        // onSettingsChanged.
        httpHandler.setSettings(setting, netType, shouldReset);
    }

    /**
     * Same serialise-then-send step as the end of applySettingsForNetwork, with the same silent
     * return on a serialisation error.
     */
    private void sendSettings(MtunnelMessages.Settings settingsBuilder,
                              int netType, boolean shouldReset) {
        byte[] settings = null;
        try {
            settings = settingsBuilder.toByteArray();
        } catch (Throwable e) {
            return;
        }
        httpHandler.setSettings(settings, netType, shouldReset);
    }

    private static void applyNoop(NetworkPolicy networkPolicy,
                                  MtunnelMessages.Settings settingsBuilder) {
        // NOOP
    }

    /**
     * Fills the fields shared by every network type: fixed mode, host and port, values from
     * ReportConfig, device info and the given config, then each header line added one by one.
     * ProxyFacade.getReportConfig() and getDeviceInfo() must return non-null here, because their
     * results are dereferenced directly.
     */
    private void fillBuilderBase(
            MtunnelMessages.Settings settingsBuilder, MaaConfig config) {
        final ReportConfig reportConfig = ProxyFacade.getReportConfig();
        settingsBuilder.setMode(MtunnelMessages.TunnelMode.SDK);
        settingsBuilder.setDomain(reportConfig.getPackageName());
        settingsBuilder.setRoute(ProxyFacade.getDeviceInfo().getImei());
        settingsBuilder.setHost(Config.PROXY_HOST);
        settingsBuilder.setPort(8123);
        settingsBuilder.setProxyUrl(reportConfig.getLogDir());
        settingsBuilder.setDnsPort(config.getHttpReadTimeout());
        settingsBuilder.setMaxConnections(config.getRecvTimeOut());
        settingsBuilder.setThreadPriority(config.getBypassGzip());
        settingsBuilder.setServerName(config.getFilteredUrlRegex());
        settingsBuilder.setAuthToken(config.getAllowedUrlRegex());
        settingsBuilder.setSdkEnabled(config.getEnableSDK());
        settingsBuilder.setBypassLocal(config.getCompressBody());
        settingsBuilder.setProxyAuth(config.getAuthKey());
        settingsBuilder.setIdleTimeout(config.getUseTmHost());
        settingsBuilder.setRetryCount(config.getJsActionUpdate());
        // The headers use the network type current at build time, not the netType being
        // configured.
        final String networkName = ProxyFacade.getNetworkType().getName();
        final String[] headers = buildHeaders(config, networkName);
        for (String header : headers) {
            settingsBuilder.addStringValue(header);
        }
    }

    /**
     * Header order: MATO-NET, MATO-VERSION, optional resolution, X-Maa-Alias, X-Maa-Reserve-Exif,
     * optional prefetch, optional X-TOKEN, X-UUID, MATO-APP-ID, X-UEID, optional custom header.
     * Optional entries are skipped when null or empty.
     */
    private static String[] buildHeaders(MaaConfig config, String networkName) {
        final List<String> headerList = new ArrayList<String>();
        final String carrierHeader = MessageFormat.format("MATO-NET: {0},{1}",
                CarrierInfo.currentCarrier().toCode(), networkName);
        final String versionHeader = MessageFormat.format(
                "MATO-VERSION: {0},{1}", ProxyFacade.getVersion(),
                config.getServiceType());

        headerList.add(carrierHeader);
        headerList.add(versionHeader);
        String resolution = ProxyFacade.getDeviceInfo().getResolution();
        if (!TextUtils.isEmpty(resolution)) {
            headerList.add("X-Maa-Terminal-Resolution: " + resolution);
        }
        // The alias is the CRC32 of the package name's bytes in the platform default charset,
        // printed in hex with no leading zeros. For example, a checksum of 255 gives "X-Maa-Alias:
        // ff".
        final CRC32 crc = new CRC32();
        crc.update(ProxyFacade.getReportConfig().getPackageName().getBytes());
        headerList.add("X-Maa-Alias: "
                + Long.toHexString(crc.getValue()));
        // Inverted: deleteExif true sends "no".
        headerList.add("X-Maa-Reserve-Exif: "
                + (config.getDeleteExif() ? "no" : "yes"));
        if (config.getPrefetchControl()) {
            // This header always has an empty value; only its presence carries meaning.
            headerList.add("X-Maa-Prefetching: ");
        }
        final String token = ProxyFacade.getPreferenceStore().getToken();
        if (!TextUtils.isEmpty(token)) {
            headerList.add("X-TOKEN: " + token);
        }
        // The client token and the IMEI are hashed with CryptoUtils.hash before being sent, rather
        // than sent as they are.
        headerList.add("X-UUID: "
                + CryptoUtils.hash(ProxyFacade.getClientToken()));
        headerList.add("MATO-APP-ID: "
                + ProxyFacade.getReportConfig().getPackageName());
        headerList
                .add("X-UEID: "
                        + CryptoUtils.hash(ProxyFacade
                        .getDeviceInfo().getImei()));
        // This reads the config again through ProxyFacade.getConfig() instead of the config
        // parameter, so the custom header comes from the current facade config.
        if (!TextUtils.isEmpty(ProxyFacade.getConfig().getCustomHeader())) {
            // The custom header is added as a complete header line with no name prefix.
            headerList.add(ProxyFacade.getConfig().getCustomHeader());
        }
        // The array always holds between 7 and 11 entries: seven fixed headers plus up to four
        // optional ones (resolution, prefetch, token, custom).
        return headerList.toArray(new String[headerList.size()]);
    }

    /**
     * Same compression rule as in applySettingsForNetwork: policy 3 forces NONE.
     */
    private static MtunnelMessages.CompressionLevel resolveProxyType(
            NetworkPolicy networkPolicy) {
        return networkPolicy.getCompressionPolicy() == 3 ? MtunnelMessages.CompressionLevel.NONE
                : networkPolicy.getCompressionType();
    }

    /**
     * Applies the same policy-driven steps as the middle of applySettingsForNetwork, including the
     * smart-policy override of compression and the differing exception handling in the two webp
     * branches.
     */
    private void fillSettingsFromNetwork(
            MtunnelMessages.Settings builder,
            NetworkPolicy networkPolicy) {
        builder.setSecret(networkPolicy.getCachePeerHost());
        builder.setTimeout(networkPolicy.getCachePeerPort());
        builder.setCompression(resolveProxyType(networkPolicy));
        builder.setVerbose(networkPolicy.getAlwaysBackSource());
        builder.setTcpNoDelay(networkPolicy.getForceGzip());
        builder.setAutoStart(networkPolicy.getUseWmp());
        builder.setBufferSize(networkPolicy.getWspInitWindow());
        boolean protocolValid = networkPolicy.isProtocolValid();
        if (!protocolValid) {
            builder.setReconnect(false);
        } else {
            builder.setReconnect(true);
            builder.setSpdyVersion(MtunnelMessages.SpdyVersion.SPDY3);
            builder.setWorkers(networkPolicy.getProtocolLevel());
        }
        builder.setLogFile(networkPolicy.getCacheUDPPeerHost());
        builder.setListenPort(networkPolicy.getCacheUDPPeerPort());

        if (networkPolicy.getCompressionPolicy() == 0) { // "Smart"
            try {
                MtunnelMessages.WebpMode webpStatus = ProxyFacade
                        .getWebpSupport(networkPolicy.getForceWsgDecode());
                if (webpStatus == MtunnelMessages.WebpMode.ALL) {
                    builder.setEnabled(true);
                    builder.setWebpMode(webpStatus);
                } else {
                    if (networkPolicy.getPolicyId() == 2) {
                        builder.setEnabled(true);
                        builder.setWebpMode(webpStatus);
                    } else {
                        builder.setEnabled(false);
                        builder.setCompression(MtunnelMessages.CompressionLevel.NONE);
                    }
                }
            } catch (IOException e) {
            }
        } else if (networkPolicy.getCompressionPolicy() == 1) {
            try {
                MtunnelMessages.WebpMode webpStatus = ProxyFacade
                        .getWebpSupport(networkPolicy.getForceWsgDecode());
                builder.setEnabled(true);
                builder.setWebpMode(webpStatus);
            } catch (Exception e) {
            }
        } else {
            builder.setEnabled(false);
        }
    }

    private static void ignoreNetworkType(int networkType) {
    }

    /**
     * Wait until Core service start listening.
     *
     * @return status code
     */
    private int waitForPort() {
        // Short wait right after the handler thread was started
        try {
            httpHandler.join(STARTUP_WAIT_MS);
        } catch (InterruptedException e1) {
            return 2;
        }

        // 2000 / 50 = 40 polls. Each poll checks liveness before the port, so a thread that died
        // returns 2 even late. An interrupt during a poll wait returns 2, as in the first wait.
        for (int retryCount = 0; retryCount < START_TIMEOUT_MS / POLL_INTERVAL_MS; retryCount++) {
            if (!httpHandler.isAlive()) {
                return 2;
            }
            if (ProxyService.getLocalPort() > 0) {
                return 0;
            }
            try {
                // join returns early if the thread ends, so a death during this wait is caught by
                // the isAlive check on the next pass.
                httpHandler.join(POLL_INTERVAL_MS);
            } catch (InterruptedException ex) {
                return 2;
            }
        }

        // Reached when the thread stayed alive but no port appeared: about 10 ms plus 40 polls of
        // 50 ms, roughly 2010 ms of join time in all.
        return 3;
    }
}
