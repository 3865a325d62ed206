package app.core

import android.content.Context
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * The app's ad layer: which placements the start-up config (init/index) turns on, whether the
 * current user sees ads at all (VIP users see none), and the loads from the ad SDK.
 */
class AdRuntime(
    private val context: Context,
    configSource: Flow<Any?>,
    audienceSource: MineProfileStore,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The ad part of the stored start-up config; null until one is stored. */
    val configFlow: StateFlow<AppInitAdConfig?> =
        configSource.map { (it as? AppConfig)?.adConfig }.stateIn(scope, SharingStarted.Eagerly, null)

    /** Whether the signed-in user is VIP; null while the profile is loading. A guest or failed load counts as not VIP. */
    val vipFlow: StateFlow<Boolean?> =
        audienceSource.profileFlow.map { (it.profile?.vip ?: 0) > 0 }.stateIn(scope, SharingStarted.WhileSubscribed(5_000L), null)

    /** The slot of [placement]: disabled for VIP users and until the audience is known. */
    fun slotFlow(placement: AdPlacement): Flow<AdSlotState> =
        combine(configFlow, vipFlow) { config, vip -> if (vip != false) AdSlotState.Disabled else AdSlotState.of(placement, config) }
            .distinctUntilChanged()

    /** The slot of [placement] once the audience is known (disabled after [AdSlotState.DEFAULT_TIMEOUT_MILLIS] without). */
    suspend fun awaitSlot(placement: AdPlacement): AdSlotState = withTimeoutOrNull(AdSlotState.DEFAULT_TIMEOUT_MILLIS) {
        combine(configFlow, vipFlow) { config, vip -> vip?.let { if (it) AdSlotState.Disabled else AdSlotState.of(placement, config) } }
            .filterNotNull().first()
    } ?: AdSlotState.Disabled

    /** Loads one full-screen video ad of [slot]; null on no fill or the slot's timeout. */
    suspend fun loadFullscreenAd(activity: Context, slot: AdSlotState): TTFullScreenVideoAd? {
        if (!slot.isValid()) return null
        val adNative = adNative(activity) ?: return null
        return withTimeoutOrNull(slot.timeoutMillis) {
            suspendCancellableCoroutine { cont ->
                adNative.loadFullScreenVideoAd(AdSlot.Builder().setCodeId(slot.codeId).build(), object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) {
                        if (cont.isActive) cont.resume(null)
                    }

                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) = Unit

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        if (cont.isActive) cont.resume(ad)
                    }
                })
            }
        }
    }

    /** The ad SDK, initialised with the config's app id the first time an ad is loaded. */
    fun adNative(activity: Context): TTAdNative? {
        val config = configFlow.value ?: return null
        if (!TTAdSdk.isSdkReady()) TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(config.appId).build())
        return if (TTAdSdk.isSdkReady()) TTAdSdk.getAdManager().createAdNative(activity) else null
    }

    /** Loads and renders one native ad of [slot]; null on no fill, a render failure or the slot's timeout. */
    suspend fun loadNativeAd(activity: Context, slot: AdSlotState): NativeAdHandle? {
        if (!slot.isValid()) return null
        val adNative = adNative(activity) ?: return null
        return withTimeoutOrNull(slot.timeoutMillis) {
            val ad = suspendCancellableCoroutine<TTFeedAd?> { cont ->
                adNative.loadFeedAd(AdSlot.Builder().setCodeId(slot.codeId).setAdCount(1).build(), object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, message: String?) {
                        if (cont.isActive) cont.resume(null)
                    }

                    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                        if (cont.isActive) cont.resume(ads?.firstOrNull())
                    }
                })
            } ?: return@withTimeoutOrNull null
            suspendCancellableCoroutine<NativeAdHandle?> { cont ->
                ad.setExpressRenderListener(object : MediationExpressRenderListener {
                    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                        if (cont.isActive) cont.resume(view?.let { NativeAdHandle(ad, it) })
                    }

                    override fun onRenderFail(view: View?, message: String?, code: Int) {
                        ad.destroy()
                        if (cont.isActive) cont.resume(null)
                    }

                    override fun onAdClick() = Unit

                    override fun onAdShow() = Unit
                })
                cont.invokeOnCancellation { ad.destroy() }
                ad.render()
            }
        }
    }
}

/** A rendered native ad and its view; [destroy] frees it when its slot leaves the screen. */
class NativeAdHandle(private val ad: TTFeedAd, val view: View) {
    fun destroy() = ad.destroy()
}
