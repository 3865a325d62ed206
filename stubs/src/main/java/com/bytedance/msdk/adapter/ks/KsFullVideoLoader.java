// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.ks;

import com.bytedance.msdk.adapter.ks.base.MediationAdLoaderBaseFunction;

/** The Kuaishou adapter's full-screen video loader for one slot. */
public class KsFullVideoLoader extends MediationAdLoaderBaseFunction {
    public KsFullVideoLoader(String adnId, String adm, ResultListener resultListener) {
        super(adnId, adm, resultListener);
    }
}
