/*
 * Requests native ads from the GDT SDK for one mediation slot, choosing between express template
 * ads and unified native ads by the slot's express flag. Both paths apply the slot's positive
 * video duration limits and ask for the slot's ad count. Results arrive at the two listener
 * objects, each built with this loader. When the wrapped loader is in server bidding mode, its adm
 * value is also passed to the ad constructor.
 */
package app.core;

import android.content.Context;

import com.bytedance.msdk.adapter.gdt.GdtNativeLoader;
import com.bytedance.msdk.adapter.gdt.base.MediationAdLoaderBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.config.MediationAdSlotValueSet;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class GdtNativeAdLoader {
    public static final HashMap adCache = new HashMap();
    public WeakReference adViewRef;
    public final ExpressAdListener expressListener = new ExpressAdListener(this);
    public final NativeAdListener unifiedListener = new NativeAdListener(this);
    public MediationAdSlotValueSet slotValueSet;
    public boolean loading = false;
    public final GdtNativeLoader loader;

    public GdtNativeAdLoader(GdtNativeLoader gdtNativeLoader) {
        this.loader = gdtNativeLoader;
    }

    /**
     * The slot is stored before either request starts, and the context is used only for its
     * application context.
     */
    public final void load(final Context context, final MediationAdSlotValueSet mediationAdSlotValueSet) {
        this.slotValueSet = mediationAdSlotValueSet;
        MediationAdLoaderBaseFunction mediationAdLoaderBaseFunction = this.loader;
        if (mediationAdSlotValueSet.isExpress()) {
            // Width defaults to -1 and height is always -2. A positive express width replaces only
            // the width, truncated, so 320.8 gives ADSize(320, -2); a width of 0 or less keeps -1.
            ADSize adSize = new ADSize(-1, -2);
            if (mediationAdSlotValueSet.getExpressWidth() > 0.0f) {
                adSize = new ADSize((int) mediationAdSlotValueSet.getExpressWidth(), -2);
            }
            // The express path takes its ad id from the slot, not from the wrapped loader.
            final NativeExpressAD nativeExpressAD = mediationAdLoaderBaseFunction.isServerBidding() ? new NativeExpressAD(context.getApplicationContext(), adSize, mediationAdSlotValueSet.getADNId(), this.expressListener, mediationAdLoaderBaseFunction.getAdm()) : new NativeExpressAD(context.getApplicationContext(), adSize, mediationAdSlotValueSet.getADNId(), this.expressListener);
            int gdtMaxVideoDuration = mediationAdSlotValueSet.getGdtMaxVideoDuration();
            int gdtMinVideoDuration = mediationAdSlotValueSet.getGdtMinVideoDuration();
            // Only positive durations are set, so a value of 0 leaves that limit unset.
            if (gdtMinVideoDuration > 0) {
                nativeExpressAD.setMinVideoDuration(gdtMinVideoDuration);
            }
            if (gdtMaxVideoDuration > 0) {
                nativeExpressAD.setMaxVideoDuration(gdtMaxVideoDuration);
            }
            // A slot option that is not a VideoOption, null included, is replaced by a freshly
            // built default one.
            nativeExpressAD.setVideoOption(mediationAdSlotValueSet.getGdtVideoOption() instanceof VideoOption ? (VideoOption) mediationAdSlotValueSet.getGdtVideoOption() : new VideoOption.Builder().build());
            nativeExpressAD.loadAD(mediationAdSlotValueSet.getAdCount());
            return;
        }
        // The unified path takes its ad id from the wrapped loader and sets no size or video
        // option.
        final NativeUnifiedAD nativeUnifiedAD = mediationAdLoaderBaseFunction.isServerBidding() ? new NativeUnifiedAD(context.getApplicationContext(), mediationAdLoaderBaseFunction.getAdnId(), this.unifiedListener, mediationAdLoaderBaseFunction.getAdm()) : new NativeUnifiedAD(context.getApplicationContext(), mediationAdLoaderBaseFunction.getAdnId(), this.unifiedListener);
        int unifiedMaxVideoDuration = mediationAdSlotValueSet.getGdtMaxVideoDuration();
        int unifiedMinVideoDuration = mediationAdSlotValueSet.getGdtMinVideoDuration();
        if (unifiedMinVideoDuration > 0) {
            nativeUnifiedAD.setMinVideoDuration(unifiedMinVideoDuration);
        }
        if (unifiedMaxVideoDuration > 0) {
            nativeUnifiedAD.setMaxVideoDuration(unifiedMaxVideoDuration);
        }
        nativeUnifiedAD.loadData(mediationAdSlotValueSet.getAdCount());
    }
}
