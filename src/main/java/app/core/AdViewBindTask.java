/*
 * Carries everything needed for one ad view-binding call and performs it when run. The constructor
 * stores the adapter, the activity, the container, the three view lists and an extra object. run()
 * turns extra into a MediationViewBinder and passes it, with the stored values, to the adapter's
 * bindAd. The kind value decides which binder interface the adapter is cast to, so the caller must
 * pass an adapter that matches the kind it chose.
 */
package app.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.gdt.base.config.MediationViewBinder;
import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBridgeWrapper;

import java.util.List;

/** Binds an ad's views on one of three adapter kinds, selected by {@code kind}. */
public final class AdViewBindTask implements Runnable {
    /**
     * 0 casts the adapter to NativeAdBinder, 1 to FeedAdBinder, and any other value, negatives
     * included, to BannerAdBinder.
     */
    public final int kind;
    public final AdnAdapterBaseFunction adapter;
    public final Activity activity;
    public final ViewGroup container;
    public final List slots;
    public final List clickViews;
    public final List creativeViews;
    public final Object extra;

    /**
     * kind comes last in the parameter list but is stored first; all fields are only read later,
     * in run().
     */
    public AdViewBindTask(AdnAdapterBaseFunction adapter, Activity activity, ViewGroup container, List slots, List clickViews, List creativeViews, Object extra, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.activity = activity;
        this.container = container;
        this.slots = slots;
        this.clickViews = clickViews;
        this.creativeViews = creativeViews;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // A mismatch between kind and the adapter's real type fails with ClassCastException inside
        // run(), not at construction time.
        switch (this.kind) {
            case 0:
                // Each branch converts extra through covertToFunction and then
                // MediationBinders.createBinder on every run, rather than once in the constructor.
                MediationViewBinder nativeBinder = MediationBinders.createBinder(AdnAdapterBridgeWrapper.covertToFunction(this.extra));
                ((NativeAdBinder) this.adapter).bindAd(this.activity, this.container, this.slots, this.clickViews, this.creativeViews, nativeBinder);
                return;
            case 1:
                MediationViewBinder feedBinder = MediationBinders.createBinder(AdnAdapterBridgeWrapper.covertToFunction(this.extra));
                ((FeedAdBinder) this.adapter).bindAd(this.activity, this.container, this.slots, this.clickViews, this.creativeViews, feedBinder);
                return;
            default:
                MediationViewBinder bannerBinder = MediationBinders.createBinder(AdnAdapterBridgeWrapper.covertToFunction(this.extra));
                ((BannerAdBinder) this.adapter).bindAd(this.activity, this.container, this.slots, this.clickViews, this.creativeViews, bannerBinder);
                return;
        }
    }
}
