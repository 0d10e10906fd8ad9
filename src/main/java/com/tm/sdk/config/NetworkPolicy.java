package com.tm.sdk.config;

import java.util.ArrayList;
import java.util.List;

import com.albetor.android.matoid.service.mtunnel.MtunnelMessages.CompressionLevel;
import com.tm.sdk.utils.Config;

/**
 * Class for net optimization policy
 */
public final class NetworkPolicy {
    // 压缩策略
    private static int TYPE_0 = 0;
    /**
     * TYPE_1 to TYPE_3 also serve as the valid protocol values in isProtocolValid.
     */
    private static int TYPE_1 = 1;
    private static int TYPE_2 = 2;
    private static int TYPE_3 = 3;

    // 网络优化策略, level 0~3
    private static int POLICY_0 = 0;
    private static int POLICY_1 = 1;
    private static int POLICY_2 = 2;
    private static int POLICY_3 = 3;

    /** policy id */
    private final int policyId;

    /** protocol */
    private int protocol = POLICY_0;

    /** the level of compression type */
    private CompressionLevel compressionType = CompressionLevel.LOW;

    /** default cache peer host */
    private String cachePeerHost = Config.cacheServerHost;

    /**
     * Index of the host advanceCachePeerHost will pick next, not of the current one.
     */
    private int cachePeerHostIndex = 0;

    private List<String> cachePeerHosts = new ArrayList<String>();

    /** default cache peer port */
    private int cachePeerPort = 39900;

    /** default udp cache peer host */
    private String cacheUDPPeerHost = Config.cacheServerHost;

    /**
     * Same meaning, for the UDP host list.
     */
    private int cacheUDPPeerHostIndex = 0;

    private List<String> cacheUDPPeerHosts = new ArrayList<String>();

    /** default udp cache peer port */
    private int cacheUDPPeerPort = 39900;

    /** default compression policy */
    private int compressionPolicy = TYPE_2;

    /** whether force gzip compression */
    private boolean forceGzip = false;

    /** whether force set X-Spd-Decoder */
    private boolean forceWsgDecode = false;

    /** wsg 是否使用域名后缀加速*/
    private boolean useHostSuffix = false;

    /** 是否总是回源 */
    private boolean alwaysBackSource = false;

    /** 选择使用wsg还是wmp代理上传 */
    private boolean useWmp = false;

    /**
     * Default initial window. The parser overwrites it only when wspInitWindow is present.
     */
    private int wspInitWindow = 16;

    /**
     * policyId is the key this policy is stored under in MaaConfig.
     */
    public NetworkPolicy(int policyId) {
        this.policyId = policyId;
    }

    public final boolean getAlwaysBackSource() {
        return alwaysBackSource;
    }

    public final void setAlwaysBackSource(boolean alwaysBackSource) {
        this.alwaysBackSource = alwaysBackSource;
    }

    /**
     * get force set X-Spd-Decoder
     */
    public final boolean getForceWsgDecode() {
        return forceWsgDecode;
    }

    /**
     * set force set X-Spd-Decoder
     *
     * @param force force set the decoder header
     */
    public final void setForceWsgDecode(boolean force) {
        this.forceWsgDecode = force;
    }

    /**
     * get protocol type
     */
    public final int getProtocol() {
        return protocol;
    }

    /**
     * set protocol type
     *
     * @param protocolType protocol type
     */
    public final void setProtocol(int protocolType) {
        // Any int is stored. isProtocolValid and getProtocolLevel decide how it is used.
        protocol = protocolType;
    }

    /**
     * Get the level by protocol type
     *
     * @return level
     */
    public final int getProtocolLevel() {
        // Maps protocol to a level: 1 gives 1, 2 gives 3, 3 gives 5, and 0 or any other value
        // gives 0.
        switch (this.protocol) {
        case 1:
            return 1;
        case 2:
            return 3;
        case 3:
            return 5;
        default:
            return 0;
        }
    }

    public final boolean isProtocolValid() {
        // Only protocols 1, 2 and 3 pass; the default 0 does not.
        if (protocol != TYPE_1 && protocol != TYPE_2 && protocol != TYPE_3) {
            return false;
        }

        return true;
    }

    /**
     * get compression type
     */
    public final CompressionLevel getCompressionType() {
        return compressionType;
    }

    /**
     * set compression type
     *
     * @param compressType the type of compression; an unknown number keeps the current type
     */
    public final void setCompressionType(int compressType) {
        CompressionLevel level = CompressionLevel.forNumber(compressType);
        if (level != null) {
            this.compressionType = level;
        }
    }

    public final void setCompressionType(CompressionLevel compressionType) {
        this.compressionType = compressionType;
    }

    /**
     * get peer host
     */
    public final String getCachePeerHost() {
        return cachePeerHost;
    }

    public final void setCachePeerHost(String peerHost) {
        this.cachePeerHost = peerHost;
    }

    /**
     * Description: set cache peer hosts
     *
     * @param peerHosts List<String> cache peer hosts
     */
    public final void setCachePeerHosts(List<String> peerHosts) {
        // Keeps the given list itself and makes its first entry current at once.
        this.cachePeerHosts = peerHosts;
        this.cachePeerHostIndex = 0;
        advanceCachePeerHost();
    }

    // advance current peer to next
    public final void advanceCachePeerHost() {
        // Round robin over cachePeerHosts. Example with [a, b]: after setCachePeerHosts the host
        // is a and the index 1; the next calls give b, then a again. A null or empty list falls
        // back to Config.cacheServerHost.
        if (cachePeerHosts == null || cachePeerHosts.size() <= 0) {
            cachePeerHost = Config.cacheServerHost;
            return;
        }

        // Also recovers when the list has shrunk below the index or the index has gone negative.
        if (cachePeerHostIndex >= cachePeerHosts.size() || cachePeerHostIndex < 0) {
            cachePeerHostIndex = 0;
        }

        cachePeerHost = cachePeerHosts.get(cachePeerHostIndex);
        cachePeerHostIndex++;
    }

    /**
     * get peer port
     */
    public final int getCachePeerPort() {
        return cachePeerPort;
    }

    /**
     * set peer port
     *
     * @param peerPort peer port
     */
    public final void setCachePeerPort(int peerPort) {
        this.cachePeerPort = peerPort;
    }

    /**
     * get udp peer host
     */
    public final String getCacheUDPPeerHost() {
        return cacheUDPPeerHost;
    }

    private void setCacheUDPPeerHost(String peerHost) {
        this.cacheUDPPeerHost = peerHost;
    }

    public final void setCacheUDPPeerHosts(List<String> peerHosts) {
        // Same contract as setCachePeerHosts, for the UDP host.
        this.cacheUDPPeerHosts = peerHosts;
        this.cacheUDPPeerHostIndex = 0;
        advanceCacheUDPPeerHost();
    }

    // advance peer host for udp cache
    public final void advanceCacheUDPPeerHost() {
        // 默认使用内置的
        if (cacheUDPPeerHosts == null || cacheUDPPeerHosts.size() <= 0) {
            cacheUDPPeerHost = Config.cacheServerHost;
            return;
        }

        // Wraps to the first host once the index passes the end.
        if (cacheUDPPeerHostIndex >= cacheUDPPeerHosts.size() || cacheUDPPeerHostIndex < 0) {
            cacheUDPPeerHostIndex = 0;
        }

        cacheUDPPeerHost = cacheUDPPeerHosts.get(cacheUDPPeerHostIndex);
        cacheUDPPeerHostIndex++;
    }

    /**
     * get udp peer port
     */
    public final int getCacheUDPPeerPort() {
        return cacheUDPPeerPort;
    }

    /**
     * set udp peer port
     *
     * @param peerPort udp peer port
     */
    public final void setCacheUDPPeerPort(int peerPort) {
        this.cacheUDPPeerPort = peerPort;
    }

    /**
     * get force gzip
     */
    public final boolean getForceGzip() {
        return forceGzip;
    }

    /**
     * set force gzip compression
     *
     * @param force need compression
     */
    public final void setForceGzip(final boolean force) {
        this.forceGzip = force;
    }

    /**
     * get mobile compression policy
     */
    public final int getCompressionPolicy() {
        return compressionPolicy;
    }

    /**
     * set mobile compression policy
     *
     * @param compressionPolicy compressionPolicy
     */
    public final void setCompressionPolicy(final int compressionPolicy) {
        this.compressionPolicy = compressionPolicy;
    }

    /**
     * set use host suffix
     */
    public final void setUseHostSuffix(final boolean use) {
        this.useHostSuffix = use;
    }

    /**
     * get use host suffix flag
     */
    public final boolean getUseHostSuffix() {
        return useHostSuffix;
    }

    /***
     * 获取是否使用wsp还是wmp代理
     */
    public final boolean getUseWmp() {
        return useWmp;
    }

    /***
     * 设置是否使用wsp还是wmp代理
     * 
     * @param useWmp true 使用wmp方式
     */
    public final void setUseWmp(boolean useWmp) {
        this.useWmp = useWmp;
    }

    /***
     * 获取wsp的初始化窗口大小MaxFrame
     */
    public final int getWspInitWindow() {
        return wspInitWindow;
    }

    /**
     * 设置wsp的初始化窗口大小MaxFrame
     * 
     * @param InitWindow initial window size
     */
    public final void setWspInitWindow(int InitWindow) {
        this.wspInitWindow = InitWindow;
    }

    /**
     * 获取policyId
     * 
     * @return policyId
     */
    public final int getPolicyId() {
        return policyId;
    }
}
