// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the Kuaishou adapters' loader base, the same as the GDT one.
package com.bytedance.msdk.adapter.ks.base;

public abstract class MediationAdLoaderBaseFunction extends com.bytedance.msdk.adapter.gdt.base.MediationAdLoaderBaseFunction {
    protected MediationAdLoaderBaseFunction(String adnId, String adm, ResultListener resultListener) {
        super(adnId, adm, resultListener);
    }
}
