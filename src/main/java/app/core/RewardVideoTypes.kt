package app.core

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** One reward video request: the SDK slot to load ([codeId]) and the reward's name shown by the ad ([rewardName]). */
data class RewardRequest(val adUnitId: String, val userId: String) {
    val codeId: String get() = adUnitId
    val rewardName: String get() = userId
}

/** The reward video gateway the reader's coordinator drives: one load, one show, then release. */
typealias GromoreRewardGateway = RewardVideoHolder

/** What a reward video reports to its owner; [loaderID] names the holder's slot. */
interface RewardListener {
    fun onAdReady(loaderID: String)
    fun onAdShow(loaderID: String)
    fun onAdClick(loaderID: String)
    fun onAdClose(loaderID: String)
    fun onRewardArrived(loaderID: String, rewardType: Int, payload: RewardPayload)
    fun onVideoComplete(loaderID: String)
    fun onError(loaderID: String, code: String)
}

typealias RewardVideoLoadListener = RewardListener

/** The network that filled the shown ad ([codeId]) and its eCPM in ten-thousandths ([currency] only when positive). */
data class RewardPayload(val codeId: String = "", val ecpmMicros: Long = 0L, val currency: String = "")

/** The SDK's reward report: whether it says the video earned its reward, and its error code and type. */
data class RewardResult(
    val valid: Boolean,
    val errorCode: Int,
    val serverSideVerify: Boolean,
    val rewardType: Int,
    val serverReason: String,
) {
    val serverErrorCode: Int get() = errorCode
}

/** The network's record of the watched video: its transaction id and any extra it sent. */
data class RewardEvidenceInput(val transactionId: String, val extra: String) {
    override fun toString(): String = "RewardEvidenceInput(REDACTED)"
}

/** Load callbacks: the ad is offered to the holder when loaded; the owner hears of it once it is cached. */
class RewardLoadCallback(private val holder: RewardVideoHolder) : TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, message: String?) {
        holder.listenerIfActive()?.onError(holder.loaderId, "AD_LOAD_FAILED")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        holder.offerAd(ad)
    }

    override fun onRewardVideoCached(ad: TTRewardVideoAd) {
        if (holder.offerAd(ad)) holder.listenerIfActive()?.onAdReady(holder.loaderId)
    }
}

/** Show callbacks: forwarded to the owner; the reward report is kept in the holder for the owner to consume. */
class RewardInteractionListener(private val holder: RewardVideoHolder) : TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() {
        holder.listenerIfActive()?.onAdShow(holder.loaderId)
    }

    override fun onAdVideoBarClick() {
        holder.listenerIfActive()?.onAdClick(holder.loaderId)
    }

    override fun onAdClose() {
        holder.restoreActivityOrientation()
        holder.listenerIfActive()?.onAdClose(holder.loaderId)
    }

    override fun onVideoComplete() = Unit

    override fun onVideoError() {
        holder.listenerIfActive()?.onError(holder.loaderId, "AD_VIDEO_ERROR")
    }

    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        val errorCode = extraInfo?.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_CODE, 0) ?: 0
        val reason = extraInfo?.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_MSG).orEmpty()
        val transactionId = extraInfo?.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_TRANS_ID).orEmpty()
        holder.recordReward(
            RewardResult(isRewardValid, errorCode, serverSideVerify = false, rewardType = rewardType, serverReason = reason),
            RewardEvidenceInput(transactionId, ""),
        )
        holder.listenerIfActive()?.onRewardArrived(holder.loaderId, rewardType, holder.getMediationManager())
    }

    override fun onSkippedVideo() {
        holder.listenerIfActive()?.onError(holder.loaderId, "AD_SKIPPED")
    }
}

/** Puts the activity back to the orientation it had before the ad, unless the ad left it there already. */
class OrientationRestorer(
    private val activity: Activity,
    private val sourceOrientation: Int,
    private val targetOrientation: Int,
) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        if (activity.requestedOrientation != targetOrientation ||
            activity.resources.configuration.orientation != sourceOrientation
        ) {
            activity.requestedOrientation = targetOrientation
        }
    }
}

/** The app's own confirmation of a watched video: the network's transaction id and what the app attests. */
data class RewardConfirmation(val transactionId: String, val attestationJson: String) {
    override fun toString(): String = "RewardConfirmation(REDACTED)"
}

data class AttestationAccepted(val confirmation: RewardConfirmation)
data class AttestationRejected(val reason: String)

/** Ad events the reward flows report. */
enum class AdEvent {
    Request, Show, Click, Close, Reward, RewardProgress, EntitlementGranted, IdempotencyBlocked,
    PendingConfirmation, Timeout, Failure, EarlyExit, Destroy,
}

/** How an ad is shown, as ad events name it. */
enum class AdFormat { Rewarded }

/**
 * One ad event of a reward flow: its placement, the unit (code id) it ran under, the network that filled it and its
 * eCPM, an error code, and the reward's progress ([taskStep] of [taskTarget]).
 */
data class AnalyticsEvent(
    val type: AdEvent,
    val placementKey: String,
    val adFormat: AdFormat,
    val codeId: String,
    val adnName: String,
    val ecpmMicros: Long,
    val currency: String,
    val errorCode: String,
    val taskStep: Int,
    val taskTarget: Int,
)

/** Logs ad events, leaving out identities and evidence. */
object Analytics {
    fun track(event: AnalyticsEvent) {
        val line = buildJsonObject {
            put("event", event.type.name)
            if (event.placementKey.isNotEmpty()) put("placement_key", event.placementKey)
            put("placement", event.codeId)
            if (event.type == AdEvent.RewardProgress || event.type == AdEvent.EntitlementGranted) {
                put("current", event.taskStep)
                put("goal", event.taskTarget)
            }
            if (event.errorCode.isNotEmpty()) put("message", event.errorCode)
            if (event.adnName.isNotEmpty()) { put("source", event.adnName); put("ecpm", event.ecpmMicros) }
        }
        runCatching { android.util.Log.i("RewardAd", line.toString()) }
    }
}

/** Logs a reward flow's ad events under its placement through [Analytics]. */
class AdEventRelay(private val placementId: () -> String) {
    fun logRewardEvent(
        type: AdEvent,
        current: Long = 0L,
        goal: Long = 0L,
        message: String? = null,
        extra: RewardPayload? = null,
    ) {
        val payload = extra ?: RewardPayload()
        Analytics.track(
            AnalyticsEvent(
                type, "", AdFormat.Rewarded, placementId(), payload.codeId, payload.ecpmMicros, payload.currency,
                message.orEmpty(), current.toInt(), goal.toInt()
            )
        )
    }
}

/** Reason codes as events and logs carry them. */
object JsonBuilderExt {
    /** " bad-code " becomes "BAD_CODE"; cut to 96 characters; blank becomes REWARD_AD_FAILED. */
    fun sanitize(reason: String?): String =
        reason.orEmpty().trim().uppercase().replace(Regex("[^A-Z0-9_]"), "_").take(96).ifBlank { "REWARD_AD_FAILED" }
}

/** The single process-wide reward requester slot: one reward video flow at a time. */
object RewardRequester {
    @JvmField val lock = Any()
    @JvmField var pendingToken: String? = null
}

/** Reader reward opportunity ids: 8 to 128 characters of [A-Za-z0-9._:-]. */
object ReaderRewardIds {
    private val pattern = Regex("^[A-Za-z0-9._:-]{8,128}$")
    fun isValid(id: String): Boolean = pattern.matches(id)
}
