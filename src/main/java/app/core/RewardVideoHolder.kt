/*
 * Runs one rewarded-video attempt through TTAdSdk. loadAd starts the SDK load with a
 * RewardLoadCallback. The loaded ad comes back through offerAd, and show plays it once in an
 * activity. recordReward keeps a reward report until the owner calls consumeReward and then
 * consumeRewardEvidence. All fields are guarded by one lock, while the load, show, listener
 * install and destroy calls run outside it. The activity orientation saved at show goes to
 * OrientationRestorer after a failed show or on release.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import java.lang.ref.WeakReference
import kotlin.Triple

class RewardVideoHolder(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val lock = Any()
    private var adNative: TTAdNative? = null
    private var pendingAd: TTRewardVideoAd? = null
    private var shownAd: TTRewardVideoAd? = null
    private var listener: RewardListener? = null
    /**
     * Held weakly so the holder does not keep a closed activity alive.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var restoreOrientation: Int? = null
    private var activityOrientation: Int? = null
    /**
     * These three flags are only ever set to true, so each step happens at most once per holder.
     */
    private var loadRequested = false
    private var showRequested = false
    private var released = false
    private var arrivedReward: RewardResult? = null
    private var arrivedEvidence: RewardEvidenceInput? = null

    /** The slot this holder loads; callbacks name it as their loader id. */
    var loaderId = ""
        private set

    fun loadAd(request: RewardRequest, nextListener: RewardListener) {
        val ttAdNative = synchronized(lock) {
            if (released) throw IllegalStateException("聚合激励Gateway已经释放")
            // A holder serves one attempt; loading again throws even if the first load failed.
            if (loadRequested) throw IllegalStateException("聚合激励一次尝试只允许加载一次")
            loadRequested = true
            listener = nextListener
            loaderId = request.codeId
            TTAdSdk.getAdManager().createAdNative(appContext).also { adNative = it }
        }
        // Ad slot orientation: 2 for landscape, 1 otherwise
        val orientation = if (appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            2
        } else {
            1
        }
        ttAdNative.loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(request.codeId)
                .setOrientation(orientation)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setRewardAmount(1)
                .setRewardName(request.rewardName)
                .build(),
            RewardLoadCallback(this),
        )
    }

    /**
     * Returns false once released or once show has begun. Offering the same instance again returns
     * true but does not install a second interaction listener.
     */
    fun offerAd(ad: TTRewardVideoAd): Boolean {
        val install = synchronized(lock) {
            if (released || showRequested) return false
            val changed = pendingAd !== ad
            pendingAd = ad
            changed
        }
        if (install) ad.setRewardAdInteractionListener(RewardInteractionListener(this))
        return true
    }

    /**
     * After release this gives null, so late SDK callbacks reach no listener.
     */
    fun listenerIfActive(): RewardListener? = synchronized(lock) { if (released) null else listener }

    fun show(activity: Activity): Boolean {
        val ad = synchronized(lock) {
            if (released || showRequested) return false
            val pending = pendingAd ?: return false
            // Set before the SDK call, so any later offerAd or show is refused even if showing
            // fails.
            showRequested = true
            pendingAd = null
            shownAd = pending
            activityRef = WeakReference(activity)
            // Both orientations are captured before the ad can change them, for
            // restoreActivityOrientation.
            restoreOrientation = activity.requestedOrientation
            activityOrientation = activity.resources.configuration.orientation
            pending
        }
        val result = runCatching {
            ad.showRewardVideoAd(activity)
            true
        }
        // A throwing SDK show gives false and puts the orientation back at once; no retry is
        // possible.
        if (result.exceptionOrNull() != null) restoreActivityOrientation()
        return result.getOrDefault(false)
    }

    fun restoreActivityOrientation() {
        // The saved state is taken and cleared under the lock, so only the first caller restores.
        // Nothing happens if show never ran or the activity is gone.
        val restore = synchronized(lock) {
            val activity = activityRef?.get()
            val targetOrientation = restoreOrientation
            val sourceOrientation = activityOrientation
            activityRef = null
            restoreOrientation = null
            activityOrientation = null
            if (activity != null && targetOrientation != null && sourceOrientation != null) {
                Triple(activity, targetOrientation, sourceOrientation)
            } else {
                null
            }
        } ?: return
        val (activity, targetOrientation, sourceOrientation) = restore
        // Posted to the activity's UI thread, so this can be called from any thread.
        activity.runOnUiThread(OrientationRestorer(activity, sourceOrientation, targetOrientation))
    }

    fun release() {
        // Runs before the released check, so a repeat release is harmless: the state is already
        // cleared.
        restoreActivityOrientation()
        val ad = synchronized(lock) {
            if (released) return
            released = true
            val shown = shownAd ?: pendingAd
            shownAd = null
            pendingAd = null
            listener = null
            shown
        }
        // Destroys the shown ad, or else the pending one; errors from destroy are swallowed. A
        // reward recorded before release stays consumable.
        runCatching { ad?.getMediationManager()?.destroy() }
    }

    fun getMediationManager(): RewardPayload = synchronized(lock) {
        ErrorFormatter.buildEcpmInfo(
            if (released) {
                // After release, or with no ad held, the payload is built from null.
                null
            } else {
                (shownAd ?: pendingAd)?.getMediationManager()
            },
        )
    }

    /** Keeps the SDK's reward report of the shown ad until the owner consumes it; ignored once released. */
    fun recordReward(result: RewardResult, evidence: RewardEvidenceInput) = synchronized(lock) {
        if (!released) {
            arrivedReward = result
            arrivedEvidence = evidence
        }
    }

    /** The reward report, once: a second call gives null. */
    fun consumeReward(loaderID: String): RewardResult? = synchronized(lock) {
        // The slot is cleared even when the id does not match. For example, with loaderId "A",
        // consumeReward("B") gives null and a later consumeReward("A") also gives null.
        arrivedReward.takeIf { loaderID == loaderId }.also { arrivedReward = null }
    }

    /** The evidence that came with [result], once; null without a consumed result. */
    fun consumeRewardEvidence(loaderID: String, result: RewardResult?): RewardEvidenceInput? = synchronized(lock) {
        // Pass the result from consumeReward. A null result discards the evidence and returns
        // null.
        arrivedEvidence.takeIf { result != null && loaderID == loaderId }.also { arrivedEvidence = null }
    }
}
