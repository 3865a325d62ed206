// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.ks.base.config;

/** The values of one Kuaishou slot request. */
public class MediationAdSlotValueSet {
    private final String adnId;

    public MediationAdSlotValueSet(String adnId) {
        this.adnId = adnId;
    }

    public String getADNId() {
        return adnId;
    }
}
