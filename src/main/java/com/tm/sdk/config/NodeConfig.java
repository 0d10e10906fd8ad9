/*
 * Holds the cache node list, probe type and probe URLs, which the parser writes in place; reset
 * clears all three.
 */
package com.tm.sdk.config;

import java.util.List;

public final class NodeConfig {
    private static int PROBE_TYPE_NONE = 0;
    private static int PROBE_TYPE_URL = 1;
    public List<String> nodes = null;
    public int probeType = 0;
    public List<String> probeUrls = null;

    public final void reset() {
        this.nodes = null;
        this.probeType = PROBE_TYPE_NONE;
        this.probeUrls = null;
    }
}
