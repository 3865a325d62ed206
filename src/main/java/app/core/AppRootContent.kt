/*
 * Hosts a business splash ad over the app's content in Compose. It decides when a cold-start or
 * return-from-background opportunity may open, then drives that opportunity's ad session until it
 * ends. BusinessSplashAdHost keeps the shared state (current opportunity, loading flag, session,
 * stage tracker, retry key) and connects it through effects. maybeShowSplash checks eligibility
 * and the daily limiter before it creates an opportunity; a wait for window focus then loads a
 * session, and the session's stages flow back into the tracker. A terminal stage or disposal calls
 * completeOpportunity, which resets that state, clears the presentation flags and releases the
 * request gate if this opportunity still holds it.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val BusinessSplashTag = "BusinessSplashAd"
/**
 * Process-wide counter for opportunity ids; incrementAndGet makes the first id business_splash_1,
 * and no id repeats while the process lives.
 */
val sequence = AtomicLong(0L)

@Composable
fun BusinessSplashAdHost(
    appContainer: AppContainer,
    appInitAdConfig: AppInitAdConfig,
    presentationState: SplashPresentationState,
    splashAllowed: Boolean,
    forceRefreshSplash: Boolean,
) {
    val context = LocalContext.current
    val activity = context.findActivity()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Rebuilt only when the ad config object changes; with no active placement, every trigger uses
    // the disabled config.
    val config = remember(appInitAdConfig) {
        if (!appInitAdConfig.hasActivePlacement) {
            BusinessSplashConfig.Disabled
        } else {
            val placements = appInitAdConfig.placements
            val coldStart = placementConfigOf(placements[SplashPlacement.SplashColdStart])
            val resumeAssignment = placements[SplashPlacement.SplashResume]
            val resume = placementConfigOf(resumeAssignment)
            // Fall back to the default zone when the remote id is missing or invalid.
            val timezoneId = appInitAdConfig.readingReward?.businessTimezoneId
                ?.takeIf { isValidTimezone(it) }
                ?: "Asia/Shanghai"
            // A missing or non-positive interval becomes 30 seconds, e.g. intervalSeconds 0 gives
            // 30.
            val resumeIntervalSeconds = resumeAssignment?.intervalSeconds?.takeIf { it > 0L } ?: 30L
            BusinessSplashConfig(coldStart, resume, resumeIntervalSeconds, timezoneId)
        }
    }
    val adState = appContainer.splashAds.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Cleared on dispose; the AndroidView factory checks it, so a container created after the host
    // is gone completes the opportunity instead of binding an ad.
    val started = remember { AtomicBoolean(true) }
    val forceRefreshSplashState = rememberUpdatedState(forceRefreshSplash)
    val forceRetryState = rememberUpdatedState(true)
    val current = remember { mutableStateOf<SplashOpportunity?>(null) }
    // These latest-value holders let the coroutine in maybeShowSplash and the background callback
    // read current values, not the ones captured when they started.
    val currentState = rememberUpdatedState(current.value)
    val loading = remember { mutableStateOf(false) }
    val stopped = remember { mutableStateOf(false) }
    // True until the cold-start effect has run and set stopped, so the resume trigger can tell
    // that a cold start is still pending.
    val coldStartPending = remember { derivedStateOf { !stopped.value } }
    val resumed = remember { mutableStateOf(false) }
    // Seeded from the lifecycle's present state, so the first composition already knows whether
    // the screen is resumed.
    val foregrounded = remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    val foregroundedState = rememberUpdatedState(foregrounded.value)
    val clipView = remember { mutableStateOf<SplashAdSession?>(null) }
    val events = remember { mutableStateOf(SplashStageTracker()) }
    // Bumped for each new opportunity; it keys the AndroidView, so a fresh container is created
    // and bound.
    val retryKey = remember { mutableIntStateOf(0) }

    LaunchedEffect(appInitAdConfig, splashAllowed) {
        if (splashAllowed) {
            appContainer.splashAds.preload(context, appInitAdConfig)
        }
    }

    // Setting stopped here keeps the cold-start effect from trying at all when splash is not
    // allowed or a forced refresh is requested.
    LaunchedEffect(true, splashAllowed, appInitAdConfig) {
        if (!splashAllowed || forceRefreshSplash) {
            presentationState.setPresenting(false)
            stopped.value = true
        }
    }

    // Cold start opportunity: once per app start (the container's gate), not again when the activity is recreated.
    LaunchedEffect(stopped.value, foregrounded.value, forceRefreshSplash, true) {
        if (stopped.value) return@LaunchedEffect
        // compareAndSet always runs here, so the first pass in the process claims the container's
        // gate even if the splash then turns out not eligible; later passes and forced refreshes
        // count as blocked.
        maybeShowSplash(
            splashAllowed && foregrounded.value,
            !appContainer.gate.claimed.compareAndSet(false, true) || forceRefreshSplash,
            presentationState,
            config,
            scope,
            current,
            loading,
            appContainer,
            forceRetryState,
            foregroundedState,
            forceRefreshSplashState,
            currentState,
            retryKey,
            Period.ColdStart,
            true,
        )
        // Set right after the request is launched, not when it finishes; the key change reruns
        // this effect, which then returns at once, and it also lets the resume callback below
        // fire.
        stopped.value = true
    }

    DisposableEffect(lifecycleOwner) {
        // Recomputes from the lifecycle's current state on every event rather than from the event
        // itself.
        val observer = LifecycleEventObserver { _, _ ->
            foregrounded.value = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    DisposableEffect(appContainer, config.backgroundThresholdSeconds) {
        val registration = appContainer.splashAds.onReturnFromBackground(config.backgroundThresholdSeconds) {
            // Flags a resume only after the cold-start pass has finished, with no forced refresh
            // and nothing showing; the reads go through updated states because this callback
            // outlives the composition that built it.
            if (!forceRefreshSplashState.value && currentState.value == null && stopped.value) {
                resumed.value = true
            }
        }
        onDispose {
            registration.dispose()
            // Leaving composition ends any open opportunity with reason host_disposed.
            completeOpportunity(presentationState, current, clipView, events, "host_disposed")
        }
    }

    // Resume opportunity.
    LaunchedEffect(resumed.value, foregrounded.value, forceRefreshSplash, true, splashAllowed) {
        // Builds the resume trigger from the shared state and runs it in this effect's coroutine
        // scope, so any key change cancels it.
        BackgroundResumeAdTrigger(
            presentationState,
            splashAllowed,
            forceRefreshSplash,
            resumed,
            foregrounded,
            coldStartPending,
            config,
            scope,
            current,
            loading,
            appContainer,
            forceRetryState,
            foregroundedState,
            forceRefreshSplashState,
            currentState,
            retryKey,
        )(this)
    }

    LaunchedEffect(current.value) {
        if (current.value == null) return@LaunchedEffect
        // A new opportunity starts with no session and an empty tracker before it is presented.
        clipView.value = null
        events.value = SplashStageTracker()
        presentationState.setPresenting(true)
    }

    LaunchedEffect(current.value, adState.value, clipView.value, foregrounded.value, activity) {
        val opportunity = current.value ?: return@LaunchedEffect
        // Loading needs an activity, no session yet and a resumed screen; a change in any of these
        // reruns the effect.
        if (activity == null || clipView.value != null || !foregrounded.value) return@LaunchedEffect
        // If the window gains no focus within the wait, the opportunity is dropped instead of
        // loaded.
        if (!awaitContainerCycle(activity)) {
            completeOpportunity(presentationState, current, clipView, events, "no_window_focus")
            return@LaunchedEffect
        }
        clipView.value = appContainer.splashAds.load(activity, opportunity, config.limitFor(opportunity.trigger), scope)
    }

    LaunchedEffect(clipView.value) {
        // Each stage replaces the tracker, which re-keys the two effects below.
        clipView.value?.stages?.collect { stage ->
            events.value = SplashStageTracker(stage)
        }
    }

    LaunchedEffect(events.value.stage, clipView.value, current.value) {
        // Echoes the latest stage back to the session.
        clipView.value?.onStage(events.value.stage)
    }

    LaunchedEffect(events.value.stage, current.value) {
        val stage = events.value.stage
        // Any terminal stage closes the opportunity; the reason is the stage name in lower case.
        if (current.value != null && stage in terminalSplashStages) {
            completeOpportunity(presentationState, current, clipView, events, stage.name.lowercase())
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            started.set(false)
            // Presenting is cleared only if an opportunity was open; completion itself is done by
            // the earlier DisposableEffect.
            if (currentState.value != null) {
                presentationState.setPresenting(false)
            }
            clipView.value = null
        }
    }

    val opportunity = current.value
    if (opportunity != null) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A new retryKey value drops the old view and reruns the factory, so each opportunity
            // gets its own FrameLayout.
            key(retryKey.intValue) {
                AndroidView(
                    factory = { ctx ->
                        FrameLayout(ctx).also { container ->
                            if (!started.get()) {
                                completeOpportunity(presentationState, current, clipView, events, "host_inactive")
                            } else {
                                appContainer.splashAds.bindContainer(container, opportunity, config)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Walks ContextWrapper base contexts until it reaches an Activity, and returns null if the chain
 * ends without one.
 */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Checks window focus up to ten times, 50 ms apart, then once more, so it gives up after about 500
 * ms of waiting; true means focus was seen.
 */
suspend fun awaitContainerCycle(activity: Activity): Boolean {
    repeat(10) {
        if (activity.hasWindowFocus()) return true
        delay(50)
    }
    return activity.hasWindowFocus()
}

/**
 * Returns early when no opportunity is open, so only the first of the several completion paths
 * does any work.
 */
fun completeOpportunity(
    presentationState: SplashPresentationState,
    current: MutableState<SplashOpportunity?>,
    clipView: MutableState<SplashAdSession?>,
    events: MutableState<SplashStageTracker>,
    reason: String,
) {
    val opportunity = current.value ?: return
    // Finishes the session with the DISPOSED stage and passes every stage that is not terminal.
    clipView.value?.finish(
        SplashStage.entries.toSet() - terminalSplashStages,
        SplashStage.DISPOSED,
        "disposed",
        null,
        null,
    )
    clipView.value = null
    events.value = SplashStageTracker()
    current.value = null
    presentationState.setPresenting(false)
    presentationState.overlayVisible.value = false
    val requester = opportunity.requester
    // Release the request slot only if this opportunity still holds it.
    synchronized(SplashRequestGate.lock) {
        if (SplashRequestGate.holder == requester) {
            SplashRequestGate.holder = null
        }
    }
    Log.i(BusinessSplashTag, "event=opportunity_complete trigger=${opportunity.trigger.name} reason=$reason")
}

/**
 * When displayedSplash is true, every skip also clears the presenting flag. The synchronous checks
 * refuse a second request while one is open or loading.
 */
fun maybeShowSplash(
    eligible: Boolean,
    blocked: Boolean,
    presentationState: SplashPresentationState,
    config: BusinessSplashConfig,
    scope: CoroutineScope,
    current: MutableState<SplashOpportunity?>,
    loading: MutableState<Boolean>,
    appContainer: AppContainer,
    forceRetryState: State<Boolean>,
    foregroundedState: State<Boolean>,
    forceRefreshSplashState: State<Boolean>,
    currentState: State<SplashOpportunity?>,
    retryKey: MutableIntState,
    trigger: Period,
    displayedSplash: Boolean,
) {
    if (current.value != null || loading.value || !eligible || blocked) {
        if (displayedSplash) {
            presentationState.setPresenting(false)
        }
        return
    }
    if (!config.limitFor(trigger).enabled) {
        if (displayedSplash) presentationState.setPresenting(false)
        Log.i(BusinessSplashTag, "event=opportunity_skipped trigger=${trigger.name} reason=CONFIG_DISABLED")
        return
    }
    loading.value = true
    scope.launch {
        try {
            // Checked again inside the coroutine, because foreground state, forced refresh or the
            // current opportunity may have changed since launch.
            if (!forceRetryState.value || !foregroundedState.value || forceRefreshSplashState.value ||
                currentState.value != null
            ) {
                if (displayedSplash) presentationState.setPresenting(false)
                return@launch
            }
            // The trigger's daily limit: an opportunity counts once it opens.
            val limiter = appContainer.splashLimiter
            // An Allowed check followed by a failed consume becomes PersistenceUnavailable; e.g.
            // Allowed with tryConsume returning false is skipped with that reason, while any other
            // decision is logged as it is.
            val decision = limiter.checkLimit(trigger, config).let {
                if (it == Decision.Allowed && !limiter.tryConsume(trigger, config.businessTimezoneId)) Decision.PersistenceUnavailable else it
            }
            if (decision != Decision.Allowed) {
                if (displayedSplash) presentationState.setPresenting(false)
                Log.i(BusinessSplashTag, "event=opportunity_skipped trigger=${trigger.name} reason=${decision.name}")
                return@launch
            }
            current.value = appContainer.splashAds.newOpportunity(
                trigger,
                "business_splash_${sequence.incrementAndGet()}",
                config.limitFor(trigger),
            )
            // Bumping the key recreates the AndroidView, so its factory binds the new opportunity.
            retryKey.intValue += 1
        } finally {
            // Cleared on every path, including skips and exceptions, so later triggers are not
            // held off.
            loading.value = false
        }
    }
}

/**
 * Sets the given flag back to false.
 */
fun clearFlag(state: MutableState<Boolean>) {
    state.value = false
}
