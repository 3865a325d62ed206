// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt;

import com.bytedance.msdk.adapter.gdt.base.MediationAdLoaderBaseFunction;

/** The GDT adapter's native ad loader for one slot. */
public class GdtNativeLoader extends MediationAdLoaderBaseFunction {
    public GdtNativeLoader(String adnId, String adm, ResultListener resultListener) {
        super(adnId, adm, resultListener);
    }
}
