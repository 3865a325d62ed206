package app.core

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The splash's life: the SDK's states, which the host also follows as stages. */
object SplashAdAbi {
    enum class State { IDLE, LOADING, LOADED, DISPLAYING, CLOSED, FAILED, DISPOSED }

    enum class Event(val target: State) { LoadSuccess(State.LOADED), RenderSuccess(State.DISPLAYING) }

    class Container(val view: ViewGroup)
}

typealias SplashStage = SplashAdAbi.State

val terminalSplashStages: Set<SplashStage> = setOf(SplashStage.CLOSED, SplashStage.FAILED, SplashStage.DISPOSED)

fun splashActiveStates(): Set<SplashAdAbi.State> = setOf(SplashAdAbi.State.LOADING, SplashAdAbi.State.LOADED)

data class SplashStageTracker(val stage: SplashStage = SplashStage.IDLE)

data class SplashOpportunity(val trigger: Period, val requester: String, val placement: LimitState)

/** Only one splash opportunity may hold the request slot at a time. */
object SplashRequestGate {
    val lock = Any()
    var holder: String? = null
}

/**
 * Whether the splash covers the app: the first commit's splash triggers hand this state on as their
 * [SecurityScreenState] (`BackgroundResumeAdTrigger` passes it to `maybeShowSplash` as the presentation state).
 */
typealias SplashPresentationState = SecurityScreenState

/** The splash opportunities' counter (the host numbers each requester with it). */
object SplashAdHelper {
    val opportunityCounter: java.util.concurrent.atomic.AtomicLong get() = sequence
}

/** Feeds SDK events into a session's stage, ignoring those its current state does not allow. */
class SplashAdHandler(private val session: SplashAdSession) {
    fun notifyLoadFailed(code: Int, message: String? = null) =
        session.finish(splashActiveStates(), SplashStage.FAILED, "load_failed", code, message)

    fun notifyRenderFailed(errorCode: Int, errorMsg: String? = null) =
        session.finish(splashActiveStates() + SplashStage.DISPLAYING, SplashStage.FAILED, "render_failed", errorCode, errorMsg)

    fun reportEvent(allowedStates: Set<SplashAdAbi.State>, eventName: String, event: SplashAdAbi.Event? = null) {
        session.logger("event=$eventName")
        if (event != null) session.moveTo(allowedStates, event.target)
    }
}

/** One splash ad load and show, for one opportunity. */
class SplashAdSession(val opportunity: SplashOpportunity, private val tag: String) {
    val lock = Any()
    val stages = MutableStateFlow(SplashStage.LOADING)
    val handler: SplashAdHandler? = SplashAdHandler(this)
    var isShown = false
    val isFinished: Boolean get() = stages.value in terminalSplashStages
    private var currentAd: CSJSplashAd? = null
    val logger: (String) -> Unit = { Log.i(tag, "$it requester=${opportunity.requester}") }

    val splashListener = object : CSJSplashAd.SplashAdListener {
        override fun onSplashAdShow(ad: CSJSplashAd?) = moveTo(splashActiveStates(), SplashStage.DISPLAYING)
        override fun onSplashAdClick(ad: CSJSplashAd?) = logger("event=click")
        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) =
            finish(splashActiveStates() + SplashStage.DISPLAYING, SplashStage.CLOSED, "closed_$closeType", null, null)
    }

    /** The first ad a load delivers becomes the session's ad; any other is stale. */
    fun isCurrentAd(ad: CSJSplashAd?): Boolean = synchronized(lock) {
        if (isFinished) return false
        if (ad != null && currentAd == null) currentAd = ad
        ad == null || ad === currentAd
    }

    fun isCurrentRenderAd(ad: CSJSplashAd?): Boolean = synchronized(lock) { !isFinished && (ad == null || ad === currentAd) }

    fun releaseStaleAd(ad: CSJSplashAd?) = logger("event=stale_ad_released present=${ad != null}")

    fun onStage(stage: SplashStage) = logger("event=stage stage=${stage.name}")

    fun moveTo(allowedStates: Set<SplashStage>, stage: SplashStage) {
        synchronized(lock) { if (stages.value in allowedStates) stages.value = stage }
    }

    fun finish(allowedStates: Set<SplashStage>, stage: SplashStage, reason: String, code: Int?, message: String?) {
        logger("event=finish reason=$reason code=$code message=$message")
        moveTo(allowedStates, stage)
    }
}

/** Loads and shows the business splash ad through the ad SDK, on a cold start and on return from background. */
class SplashAds(private val context: Context) {
    private val ready = MutableStateFlow(false)
    val state: StateFlow<Boolean> = ready
    private val containers = mutableMapOf<String, ViewGroup>()

    fun preload(context: Context, adConfig: AppInitAdConfig) {
        if (ready.value || !adConfig.hasActivePlacement) return
        TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(adConfig.appId).build())
        ready.value = TTAdSdk.isSdkReady()
    }

    /** Calls [onReturn] when the app comes back after at least [intervalSeconds] in the background. */
    fun onReturnFromBackground(intervalSeconds: Long, onReturn: () -> Unit): DisposableHandle {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = object : DefaultLifecycleObserver {
            private var stoppedAt = 0L
            override fun onStop(owner: LifecycleOwner) {
                stoppedAt = SystemClock.elapsedRealtime()
            }
            // On resume, not start: the activity is in the foreground by then, so the host can show the ad at once.
            // A resume after a pause alone (no stop) is no return from the background: each stop counts once.
            override fun onResume(owner: LifecycleOwner) {
                val away = stoppedAt.also { stoppedAt = 0L }
                if (away > 0L && SystemClock.elapsedRealtime() - away >= intervalSeconds * 1000L) onReturn()
            }
        }
        lifecycle.addObserver(observer)
        return DisposableHandle { lifecycle.removeObserver(observer) }
    }

    /** A new opportunity, or null while another one holds the request slot. */
    fun newOpportunity(trigger: Period, requester: String, placement: LimitState): SplashOpportunity? =
        synchronized(SplashRequestGate.lock) {
            if (SplashRequestGate.holder != null) return null
            SplashRequestGate.holder = requester
            SplashOpportunity(trigger, requester, placement)
        }

    fun bindContainer(container: ViewGroup, opportunity: SplashOpportunity, config: BusinessSplashConfig) {
        containers[opportunity.requester] = container
    }

    fun load(activity: Activity, opportunity: SplashOpportunity, placement: LimitState, scope: CoroutineScope): SplashAdSession {
        val session = SplashAdSession(opportunity, "BusinessSplashAd")
        val container = containers.remove(opportunity.requester)
        if (!ready.value || container == null || !placement.enabled) {
            session.handler?.notifyLoadFailed(-1, "splash not ready")
            return session
        }
        val slot = AdSlot.Builder().setCodeId(placement.slotId).setAdLoadType(TTAdLoadType.LOAD).build()
        TTAdSdk.getAdManager().createAdNative(activity)
            .loadSplashAd(slot, SplashAdCallback(session, SplashAdAbi.Container(container)), SPLASH_TIMEOUT_MS)
        // The SDK's own timeout may never fire; the session gives up on its own after it.
        scope.launch {
            delay(SPLASH_TIMEOUT_MS + 500L)
            session.handler?.notifyLoadFailed(-2, "timeout")
        }
        return session
    }

    private companion object {
        const val SPLASH_TIMEOUT_MS = 3_500
    }
}
