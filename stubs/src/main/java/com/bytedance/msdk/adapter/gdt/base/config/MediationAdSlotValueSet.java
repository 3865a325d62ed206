// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt.base.config;

/** The values of one GDT slot request. */
public class MediationAdSlotValueSet {
    private final String adnId;
    private final boolean express;
    private final float expressWidth;
    private final int adCount;
    private final int gdtMinVideoDuration;
    private final int gdtMaxVideoDuration;
    private final Object gdtVideoOption;

    public MediationAdSlotValueSet(String adnId, boolean express, float expressWidth, int adCount,
                                   int gdtMinVideoDuration, int gdtMaxVideoDuration, Object gdtVideoOption) {
        this.adnId = adnId;
        this.express = express;
        this.expressWidth = expressWidth;
        this.adCount = adCount;
        this.gdtMinVideoDuration = gdtMinVideoDuration;
        this.gdtMaxVideoDuration = gdtMaxVideoDuration;
        this.gdtVideoOption = gdtVideoOption;
    }

    public String getADNId() {
        return adnId;
    }

    public boolean isExpress() {
        return express;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getGdtMinVideoDuration() {
        return gdtMinVideoDuration;
    }

    public int getGdtMaxVideoDuration() {
        return gdtMaxVideoDuration;
    }

    public Object getGdtVideoOption() {
        return gdtVideoOption;
    }
}
