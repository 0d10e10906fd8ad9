/*
 * Startup runs in a fixed order. startProxy installs the instance as the ProxyFacade backend
 * before init, so facade calls made during init already reach it. init fills the report and device
 * details, restores the saved configuration, installs the crash handler and starts ProxyService,
 * then the access log report and a first authorization. A successful authorization reparses the
 * configuration, pushes new settings to the tunnel and starts a node speed test whose winning node
 * becomes every policy's cache peer. The getters hand out the objects init builds, so several are
 * null before it runs.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.WebpMode;
import com.tm.sdk.auth.AuthJob;
import com.tm.sdk.auth.CrashReportJob;
import com.tm.sdk.auth.JobExecutor;
import com.tm.sdk.auth.PhoneNumberJob.PhoneNumberListener;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.NodeConfig;
import com.tm.sdk.diagnostics.AccesslogReport;
import com.tm.sdk.diagnostics.CrashHandler;
import com.tm.sdk.diagnostics.CrashInfo;
import com.tm.sdk.diagnostics.DeviceInfo;
import com.tm.sdk.diagnostics.NetworkType;
import com.tm.sdk.diagnostics.ProxyException;
import com.tm.sdk.diagnostics.ReportConfig;
import com.tm.sdk.diagnostics.SystemInfo;
import com.tm.sdk.scheduler.TaskScheduler;
import com.tm.sdk.speedtest.CacheObjectSpeedTestor;
import com.tm.sdk.speedtest.HttpProbeSpeedTestor;
import com.tm.sdk.speedtest.SpeedTestTask;
import com.tm.sdk.utils.Config;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.ProxyUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

/**
 * The backend Proxy.start installs. It builds the SDK's state from the app's Context, starts the
 * tunnel, the access log report and the authorization, and answers every facade call from that
 * state.
 */
public final class MaaAgentImpl implements ProxyBackend {
    /** Session status the server gives an account whose traffic quota is used up. */
    private static final String STATUS_QUOTA_EXCEEDED = "2";
    private static final String ORDER_PATH = "/frontoffice/order";

    /**
     * Replaced by setContext; getDeviceId, getClientToken and getNetworkType read whichever
     * context is current.
     */
    private Context context;
    private final String imsi;
    private final boolean webviewSupported;
    private final ReportConfig reportConfig = new ReportConfig();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final MaaConfig config = new MaaConfig();
    private PreferenceStore store;
    private TaskScheduler scheduler;
    private JobExecutor executor;
    private SystemInfo systemInfo;
    private ProxyService proxyService;
    private AccesslogReport accesslogReport;
    /**
     * Set only once the tunnel has started; until then and after stopTunnel, getAddress answers
     * null and isConnected false.
     */
    private volatile boolean running = false;
    private int errorCode = 0;

    private MaaAgentImpl(Context context, String imsi, boolean webviewSupported) {
        this.context = context;
        this.imsi = imsi;
        this.webviewSupported = webviewSupported;
    }

    /**
     * Installs a new backend and starts it. A tunnel that does not start throws with its code.
     */
    public static void startProxy(Context context, String imsi, boolean webviewSupported) throws ProxyException {
        MaaAgentImpl agent = new MaaAgentImpl(context, imsi, webviewSupported);
        // Installed before init so facade calls during init, such as the network type the tunnel
        // reads, reach this instance; if init throws, it stays installed.
        ProxyFacade.setImplementation(agent);
        agent.init();
    }

    @Override
    public void init() throws ProxyException {
        reportConfig.setPackageName(context.getPackageName());
        reportConfig.setAppName(DeviceUtils.getAppLabel(context));
        reportConfig.setVersionName(DeviceUtils.getVersionName(context));
        reportConfig.setSignature(DeviceUtils.getSignatureHash(context));
        reportConfig.setLogDir(DeviceUtils.getFilesDirPath(context) + File.separator + "maa");
        deviceInfo.setAppKey("android");
        deviceInfo.setSdkVersion(Build.VERSION.RELEASE);
        deviceInfo.setCarrier(Build.MANUFACTURER);
        deviceInfo.setDeviceId(Build.MODEL);
        deviceInfo.setImei(DeviceUtils.getDeviceId(context));
        deviceInfo.setImsi(imsi);
        deviceInfo.setResolution(DeviceUtils.getScreenResolution(context));
        store = new PreferenceStore(context);
        // The configuration of the last successful authorization is used until a new one succeeds;
        // with none saved, parseJson gets "".
        config.parseJson(store.getSession().getConfiguration());
        scheduler = new TaskScheduler();
        executor = new JobExecutor();
        systemInfo = new SystemInfo(context, store);

        CrashHandler.install(context);
        CrashInfo crash = CrashHandler.loadCrashInfo();
        if (crash != null) {
            // A crash saved by an earlier process is reported ahead of the authorization submitted
            // below, since the executor runs jobs in order.
            executor.submit(new CrashReportJob(crash));
        }

        proxyService = new ProxyService();
        int result = proxyService.startService();
        if (result != 0) {
            // A nonzero result aborts init with that code; the crash handler stays installed and
            // running stays false.
            throw new ProxyException(result, "tunnel did not start: " + result);
        }
        running = true;
        // Pushes the header lines and sets via-proxy from isConnected().
        proxyService.onNetworkChanged();
        // Needs getAddress, which is null until running is set above.
        ProxyUtils.init(context, getAddress(), webviewSupported);

        accesslogReport = new AccesslogReport();
        accesslogReport.start();
        // Submits the first authorization; init returns without waiting for it.
        update();
    }

    /** Submits an authorization; its outcome reaches the app's TMEventListener. */
    @Override
    public void update() {
        // Each call submits a new job, queued behind any earlier job on the executor's single
        // thread.
        AuthJob job = new AuthJob(store.getSession());
        job.setListener(new AuthJob.AuthCallback() {
            @Override
            public void onSuccess() {
                // The new configuration is parsed before the tunnel is told its settings changed,
                // and the speed test reads the node list that parse just produced.
                config.parseJson(store.getSession().getConfiguration());
                proxyService.onSettingsChanged();
                startSpeedTest();
                // The listener is read when the answer arrives, so one set after update still
                // hears it; with none set, the answer is dropped.
                TMEventListener listener = Proxy.getTMEventListener();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String error) {
                TMEventListener listener = Proxy.getTMEventListener();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        executor.submit(job);
    }

    /**
     * Probes the configured nodes; the node the server picks becomes every policy's cache peer.
     */
    private void startSpeedTest() {
        NodeConfig nodes = config.getNodeConfig();
        // With no configured nodes there is no test, and the cache peers from the configuration
        // stay.
        if (nodes.nodes == null || nodes.nodes.isEmpty()) {
            return;
        }
        SpeedTestTask task;
        // probeType 1 probes the probe urls over HTTP; any other value probes cache objects.
        if (nodes.probeType == 1) {
            task = new HttpProbeSpeedTestor(new ArrayList<String>(nodes.nodes), nodes.probeUrls,
                    new HttpProbeSpeedTestor.MatoIdProvider() {
                        @Override
                        public String getMatoId(String url) {
                            // The url is ignored: every probe carries the hash of the subscriber
                            // id from getClientToken.
                            return CryptoUtils.hash(getClientToken());
                        }
                    });
        } else {
            task = new CacheObjectSpeedTestor(new ArrayList<String>(nodes.nodes));
        }
        task.setCallback(new PhoneNumberListener() {
            @Override
            public void onSuccess(String node) {
                // Policy types 1 to 4 are overwritten, each with the same node, before the tunnel
                // is told its settings changed.
                for (int type = 1; type <= 4; type++) {
                    config.getPolicy(type).setCachePeerHost(node);
                }
                proxyService.onSettingsChanged();
            }

            @Override
            public void onFailure(String error) {
                // the cache peers stay as configured
            }
        });
        task.start();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void reset() {
        // the state is built anew by each start
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void stopTunnel() {
        running = false;
        if (accesslogReport != null) {
            accesslogReport.stop();
        }
        if (proxyService != null) {
            proxyService.stopService();
        }
    }

    @Override
    public Socket connectSocket(String remoteAddr, int port, int timeout) {
        try {
            return ProxyUtils.createProxiedSocket(remoteAddr, port, timeout);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void closeSocket(Socket socket) throws IOException {
        // Removes the destination HttpHandler recorded for this socket's local port, so a later
        // socket bound to that port is not relayed there.
        HttpHandler.removeOriginalDestAddr(socket.getLocalPort());
        socket.close();
    }

    @Override
    public Address getAddress() {
        // The host is always Config.PROXY_HOST, not the Settings host the tunnel binds, and the
        // port is whatever ProxyService reports.
        return running ? new Address(Config.PROXY_HOST, ProxyService.getLocalPort()) : null;
    }

    @Override
    public void clearTraffic() {
        // the tunnel keeps no traffic counters
    }

    @Override
    public boolean isConnected() {
        // True only while the tunnel runs and the configuration enables the SDK; onNetworkChanged
        // sets via-proxy from this.
        return running && config.getEnableSDK();
    }

    @Override
    public NetworkType getNetworkType() {
        return NetworkType.current(context);
    }

    /** Points the app's HTTP stack at the running tunnel. */
    @Override
    public void setContext(Context context) {
        this.context = context;
        Address address = getAddress();
        if (address != null) {
            ProxySettings.apply(context, address.getHost(), address.getPort());
        }
    }

    @Override
    public String getVersionName() {
        return reportConfig.getVersionName();
    }

    @Override
    public MaaConfig getConfig() {
        return config;
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return store;
    }

    @Override
    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The WebP images this device decodes; forced answers ALL. */
    @Override
    public WebpMode getWebpSupport(boolean force) throws IOException {
        // API 18 and above, or force, gives ALL; API 14 to 17 gives NO_ALPHA; anything older gives
        // NONE.
        if (force || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return WebpMode.ALL;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? WebpMode.NO_ALPHA : WebpMode.NONE;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public JobExecutor getJobExecutor() {
        return executor;
    }

    @Override
    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.getDeviceId(context);
    }

    @Override
    public String getOrderUrl() {
        // Built from Config.dsServerUrl at each call, so a changed server url is picked up.
        return Config.dsServerUrl + ORDER_PATH;
    }

    @Override
    public String getClientToken() {
        return DeviceUtils.getSubscriberId(context);
    }

    /** The order url with the client's fields and the given params as its query. */
    @Override
    public String getClientInfo(String orderUrl, Map<String, String> params) {
        // The imsi field carries the subscriber id from getClientToken, not the imsi passed to the
        // constructor; Uri.Builder encodes every value.
        Uri.Builder builder = Uri.parse(orderUrl).buildUpon()
                .appendQueryParameter("packageName", reportConfig.getPackageName())
                .appendQueryParameter("token", store.getToken())
                .appendQueryParameter("imsi", getClientToken())
                .appendQueryParameter("imei", deviceInfo.getImei())
                .appendQueryParameter("sdkVersion", ProxyFacade.getVersion());
        // The given params follow the five fixed fields in the map's iteration order; a null map
        // adds nothing.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public boolean isTrafficQuotaExceeded() {
        // Compared as text, so a missing status, read as "", never counts as exceeded.
        return STATUS_QUOTA_EXCEEDED.equals(store.getSession().getStatus());
    }

    @Override
    public ProxyService getProxyService() {
        return proxyService;
    }

    @Override
    public String getUserToken() {
        return store.getToken();
    }
}
