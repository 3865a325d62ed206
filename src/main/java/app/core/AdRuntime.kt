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
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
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
class AdRuntime private constructor(
    private val context: Context,
    configSource: Flow<Any?>,
    vipSource: Flow<Boolean?>,
) : SdkStateHolder {
    constructor(context: Context, configSource: Flow<Any?>, audienceSource: MineProfileStore) :
        this(context, configSource, audienceSource.profileFlow.map { (it.profile?.vip ?: 0) > 0 })

    /** A web-view ad's runtime (RewardConfigSource's web-view loader): no placements, the audience unknown, so no slot. */
    constructor(viewHolder: WebViewAdViewHolder, webView: AdWebView, tracker: WebViewTracker, dimensions: AdDimensions) :
        this(viewHolder.context, emptyFlow(), emptyFlow())

    /** The ad session this runtime runs (RewardConfigSource's config roles read it); none unless one is handed to it. */
    var session: AdSession? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** The ad part of the stored start-up config; null until one is stored. */
    val initConfigFlow: StateFlow<AppInitAdConfig?> =
        configSource.map { (it as? AppConfig)?.adConfig }.stateIn(scope, SharingStarted.Eagerly, null)

    /** Whether the signed-in user is VIP; null while the profile is loading. A guest or failed load counts as not VIP. */
    val vipFlow: StateFlow<Boolean?> =
        vipSource.stateIn(scope, SharingStarted.WhileSubscribed(5_000L), null)

    /** The slot of [placement]: disabled for VIP users and until the audience is known. */
    fun slotFlow(placement: AdPlacement): Flow<AdSlotState> =
        combine(initConfigFlow, vipFlow) { config, vip -> if (vip != false) AdSlotState.Disabled else AdSlotState.of(placement, config) }
            .distinctUntilChanged()

    /** The slot of [placement] once the audience is known (disabled after [AdSlotState.DEFAULT_TIMEOUT_MILLIS] without). */
    suspend fun awaitSlot(placement: AdPlacement): AdSlotState = withTimeoutOrNull(AdSlotState.DEFAULT_TIMEOUT_MILLIS) {
        combine(initConfigFlow, vipFlow) { config, vip -> vip?.let { if (it) AdSlotState.Disabled else AdSlotState.of(placement, config) } }
            .filterNotNull().first()
    } ?: AdSlotState.Disabled

    /**
     * The reading-reward gate's inputs once the audience is known: whether the user is VIP, and the reading reward's
     * config, switched off while its placement is off.
     */
    val readingGateFlow: Flow<Pair<Boolean, RewardConfig>> = combine(initConfigFlow, vipFlow, ::readingGateOf).filterNotNull()

    /** The reading-reward gate's inputs as known now ([readingGateFlow]'s latest); null while the audience is unknown. */
    val readingGate: Pair<Boolean, RewardConfig>? get() = readingGateOf(initConfigFlow.value, vipFlow.value)

    private fun readingGateOf(config: AppInitAdConfig?, vip: Boolean?): Pair<Boolean, RewardConfig>? =
        vip?.let { it to (config?.readingReward?.takeIf { AdSlotState.of(AdPlacement.ReadingReward, config).isValid() } ?: RewardConfig("")) }

    private val sdkStateFlow = MutableStateFlow<SdkState>(UninitializedState)
    override val sdkState: StateFlow<SdkState> get() = sdkStateFlow

    /** The SDK state this runtime holds. */
    val state: SdkStateHolder get() = this

    /** Starts the SDK and authorises placements ([loadConfig], [authorize]). */
    val requestHandler: AdRequestHandler get() = this

    /**
     * The download-reward placement once the start-up config and the audience are known (disabled for VIP users):
     * [AdPlacementConfig.adConfig] is the SDK set-up to start with while this runtime holds no started SDK, null once
     * it does.
     */
    val configFlow: Flow<AdPlacementConfig> = combine(initConfigFlow, vipFlow, sdkStateFlow) { config, vip, sdk ->
        if (config == null || vip == null) return@combine null
        val slot = if (vip) AdSlotState.Disabled else AdSlotState.of(AdPlacement.DownloadReward, config)
        AdPlacementConfig(slot.codeId, slot.timeoutMillis, AdPlacement.DownloadReward.placementId, slot.isValid(), AdConfig.of(config).takeIf { sdk !is InitializedState })
    }.filterNotNull()

    /**
     * Starts the ad SDK with [config] unless this runtime started it already; the SDK keeps the placement table it
     * was started with. Returns the SDK state now held.
     */
    fun loadConfig(context: Context, config: AdConfig): SdkState = synchronized(sdkStateFlow) {
        if (sdkStateFlow.value !is InitializedState && config.appId.isNotBlank()) {
            if (!TTAdSdk.isSdkReady()) TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(config.appId).build())
            if (TTAdSdk.isSdkReady()) sdkStateFlow.value = InitializedState(config)
        }
        sdkStateFlow.value
    }

    /** Waits until the SDK is started. */
    suspend fun waitReady(): InitializedState = sdkStateFlow.filterIsInstance<InitializedState>().first()

    /** The code id the started SDK holds for placement [adUnitId]. */
    fun authorize(adUnitId: String): AuthorizationResult = when (val sdk = sdkStateFlow.value) {
        is InitializedState -> sdk.config.placements[adUnitId]?.takeIf { it.isNotBlank() }?.let(::CodeIdResult)
            ?: ErrorResult("PLACEMENT_NOT_IN_SDK_CONFIG")
        else -> ErrorResult("SDK_NOT_READY")
    }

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

    /** The ad SDK, started with the stored config the first time an ad is loaded. */
    fun adNative(activity: Context): TTAdNative? {
        val config = initConfigFlow.value ?: return null
        if (loadConfig(context, AdConfig.of(config)) !is InitializedState) return null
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
    companion object {
        /**
         * Claims the pending reward [rewardId] through [runtime]. A reward is granted by the server only (the reading
         * reward's ReadingRewardClient), never by the ad runtime, so the claim is ignored.
         */
        @JvmStatic
        fun claimReward(runtime: AdRuntime, rewardId: String): ClaimResponse = ClaimIgnored
    }
}

/** A rendered native ad and its view; [destroy] frees it when its slot leaves the screen. */
class NativeAdHandle(private val ad: TTFeedAd, val view: View) {
    fun destroy() = ad.destroy()
}

/**
 * The first commit's download coordinator starts the SDK and authorises its placement through
 * `runtime.requestHandler as AdRequestHandler`. The first commit's AdRequestHandler.kt (the ad service's union of
 * some twenty handlers) stays out of the build; its SDK set-up and placement authorisation are this runtime's.
 */
typealias AdRequestHandler = AdRuntime

/** Holds the ad SDK's state. */
interface SdkStateHolder {
    val sdkState: StateFlow<SdkState>
}

sealed interface SdkState
data object UninitializedState : SdkState
/** The SDK started with [config]. */
data class InitializedState(val config: AdConfig) : SdkState

/** The ad SDK's set-up: its app id, how long its start may take, and the code id of each active placement. */
data class AdConfig(val appId: String, val delayMillis: Long, val placements: Map<String, String>) {
    companion object {
        fun of(config: AppInitAdConfig) = AdConfig(
            config.appId, AdSlotState.DEFAULT_TIMEOUT_MILLIS,
            config.placements.filterValues { it.active }.mapValues { it.value.slotId },
        )
    }
}

/** A placement's authorisation by the started SDK: the code id it holds for the placement, or why not. */
sealed interface AuthorizationResult
data class CodeIdResult(val codeId: String) : AuthorizationResult
data class ErrorResult(val reason: String) : AuthorizationResult
