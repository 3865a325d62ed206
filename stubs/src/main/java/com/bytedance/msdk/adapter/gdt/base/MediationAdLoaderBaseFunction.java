// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt.base;

import java.util.List;

/** One network slot's loader: its ADN slot id, the bid payload when server bidding, and where results go. */
public abstract class MediationAdLoaderBaseFunction {
    /** Hears a load's result, as the mediation layer does. */
    public interface ResultListener {
        void onAdLoaded(List<?> ads);

        void onAdFailed(int code, String message);
    }

    private final String adnId;
    private final String adm;
    private final ResultListener resultListener;

    protected MediationAdLoaderBaseFunction(String adnId, String adm, ResultListener resultListener) {
        this.adnId = adnId;
        this.adm = adm;
        this.resultListener = resultListener;
    }

    public String getAdnId() {
        return adnId;
    }

    /** Server bidding is on when the slot came with a bid payload. */
    public boolean isServerBidding() {
        return adm != null && !adm.isEmpty();
    }

    public String getAdm() {
        return adm;
    }

    /** The mediation bridge the adapter reports through: the result listener. */
    public Object getGMBridge() {
        return resultListener;
    }

    public void notifyAdSuccess(List<?> ads) {
        resultListener.onAdLoaded(ads);
    }

    public void notifyAdFailed(int code, String message) {
        resultListener.onAdFailed(code, message);
    }
}
