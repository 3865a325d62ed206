// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt.base.config;

/** The view ids of a self-rendered ad's layout that the adapter binds the ad into. */
public class MediationViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int descriptionTextId;
    public final int iconImageId;
    public final int mainImageId;
    public final int callToActionId;

    public MediationViewBinder(int layoutId, int titleId, int descriptionTextId, int iconImageId, int mainImageId, int callToActionId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.descriptionTextId = descriptionTextId;
        this.iconImageId = iconImageId;
        this.mainImageId = mainImageId;
        this.callToActionId = callToActionId;
    }
}
