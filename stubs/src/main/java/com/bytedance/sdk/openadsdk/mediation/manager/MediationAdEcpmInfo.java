// Stand-in for the GroMore mediation layer of the Pangle ad SDK: no network; reports the stand-in network's eCPM.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** The network that filled a shown ad and its eCPM (yuan per thousand, as text). */
public final class MediationAdEcpmInfo {
    private final String sdkName;
    private final String ecpm;

    public MediationAdEcpmInfo(String sdkName, String ecpm) {
        this.sdkName = sdkName;
        this.ecpm = ecpm;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getEcpm() {
        return ecpm;
    }
}
