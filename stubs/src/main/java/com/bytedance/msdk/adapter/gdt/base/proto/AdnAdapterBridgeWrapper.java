// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt.base.proto;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

/** Reads the values the mediation layer passes across its bridge, by integer key. */
public final class AdnAdapterBridgeWrapper {
    private AdnAdapterBridgeWrapper() {}

    /** The bridge's values as a lookup: a map by key, an existing lookup as is, anything else holds no values. */
    @SuppressWarnings("unchecked")
    public static Function<Integer, Object> covertToFunction(Object bridge) {
        if (bridge instanceof Function) return (Function<Integer, Object>) bridge;
        Map<Integer, Object> values = bridge instanceof Map ? (Map<Integer, Object>) bridge : Collections.emptyMap();
        return values::get;
    }
}
