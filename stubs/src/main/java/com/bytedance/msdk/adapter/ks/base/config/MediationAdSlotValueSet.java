// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.ks.base.config;

/** The values of one Kuaishou slot request; the full-video load needs none of them beyond the loader's ADN id. */
public class MediationAdSlotValueSet {
}
