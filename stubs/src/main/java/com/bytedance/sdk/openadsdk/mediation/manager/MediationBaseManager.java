// Stand-in for the GroMore mediation layer of the Pangle ad SDK: no network; reports the stand-in network's eCPM.
package com.bytedance.sdk.openadsdk.mediation.manager;

/** The mediation view of one loaded ad: which network filled it and at what eCPM. */
public interface MediationBaseManager {
    MediationAdEcpmInfo getShowEcpm();

    void destroy();
}
