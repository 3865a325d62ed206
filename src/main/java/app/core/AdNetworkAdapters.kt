package app.core

import com.bytedance.msdk.adapter.ks.base.config.MediationAdSlotValueSet
import com.kwad.sdk.api.BaseKSAd
import com.kwad.sdk.api.KsFullScreenVideoAd
import com.kwad.sdk.api.KsLoadManager
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import java.lang.ref.WeakReference

/** A GDT banner taking part in bidding: its view and the eCPM it bid (the view's, -1 when it has none). */
class BiddingAdHolder(@JvmField var bannerView: UnifiedBannerView?) {
    fun getCpm(): Double = (bannerView?.ecpm ?: -1).toDouble()
}

/** A loaded Kuaishou ad, read for its media extra info. */
class KsAdHolder(@JvmField var ad: BaseKSAd?)

/** Reports [GdtNativeAdLoader]'s express load back through its adapter loader. */
class ExpressAdListener(private val owner: GdtNativeAdLoader) : NativeExpressAD.NativeExpressADListener {
    override fun onADLoaded(ads: List<NativeExpressADView>) {
        owner.loading = false
        owner.adViewRef = WeakReference(ads.firstOrNull())
        owner.loader.notifyAdSuccess(ads)
    }

    override fun onNoAD(error: AdError) {
        owner.loading = false
        owner.loader.notifyAdFailed(error.errorCode, error.errorMsg)
    }
}

/** Reports [GdtNativeAdLoader]'s unified (self-rendered) load back through its adapter loader. */
class NativeAdListener(private val owner: GdtNativeAdLoader) : NativeUnifiedAD.NativeADUnifiedListener {
    override fun onADLoaded(ads: List<NativeUnifiedADData>) {
        owner.loading = false
        owner.loader.notifyAdSuccess(ads)
    }

    override fun onNoAD(error: AdError) {
        owner.loading = false
        owner.loader.notifyAdFailed(error.errorCode, error.errorMsg)
    }
}

/** Hears [KsFullVideoAdLoadTask]'s load for one slot and reports it through the task's loader. */
class FullVideoAdListener(
    private val task: KsFullVideoAdLoadTask,
    val slotValueSet: MediationAdSlotValueSet,
    val bridge: Any?,
) {
    @JvmField val adListener = object : KsLoadManager.FullScreenVideoAdListener {
        override fun onError(code: Int, msg: String?) = task.loader.notifyAdFailed(code, msg)

        override fun onFullScreenVideoAdLoad(ads: List<KsFullScreenVideoAd>?) {
            if (ads.isNullOrEmpty()) {
                task.loader.notifyAdFailed(40003, "没有广告")
                return
            }
            task.loaded = true
            task.loader.notifyAdSuccess(ads)
        }
    }
}
