/*
 * Runs as a suspend lambda that decides, once per resume, whether a splash opportunity may be
 * offered after the app returns from the background. When both the resumed and foreground flags
 * are set, it clears the resumed flag, then checks in order for a pending cold start, stale
 * startup config and a higher-priority overlay, logging one skip reason for the first that
 * applies. Only when none applies does it hand all its state to maybeShowSplash with
 * Period.BackgroundResume.
 */
package app.core

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class BackgroundResumeAdTrigger(
    val securityScreenState: SecurityScreenState,
    val isStartupConfigFresh: Boolean,
    val isHigherPriorityOverlayShown: Boolean,
    val isResumed: MutableState<Boolean>,
    val isAppForeground: MutableState<Boolean>,
    val isColdStartPending: State<Boolean>,
    val adSlot: BusinessSplashConfig,
    val viewModel: CoroutineScope,
    val adState: MutableState<SplashOpportunity?>,
    val adCallbacks: MutableState<Boolean>,
    val overlayState: AppContainer,
    val stateI: State<Boolean>,
    val stateJ: State<Boolean>,
    val stateK: State<Boolean>,
    val stateL: State<SplashOpportunity?>,
    val retryCount: MutableIntState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(value: CoroutineScope) {
        if (isResumed.value && isAppForeground.value) {
            // Clearing the flag before any check means each resume is handled at most once, even
            // when it ends in a skip; later runs do nothing until isResumed is set true again.
            isResumed.value = false
            // A pending cold start from either source wins, so COLD_START_PENDING is logged even
            // when the config is stale or an overlay is shown.
            if (!isColdStartPending.value && !securityScreenState.isColdStartPending()) {
                // Both this flag and the overlay flag are constructor values fixed for the
                // instance, not state read when invoke runs.
                if (!isStartupConfigFresh) {
                    Log.i(
                        "BusinessSplashAd",
                        "event=opportunity_skipped trigger=BackgroundResume reason=STARTUP_CONFIG_NOT_FRESH"
                    )
                } else if (isHigherPriorityOverlayShown) {
                    Log.i(
                        "BusinessSplashAd",
                        "event=opportunity_skipped trigger=BackgroundResume reason=HIGHER_PRIORITY_OVERLAY"
                    )
                } else {
                    maybeShowSplash(
                        isStartupConfigFresh,
                        isHigherPriorityOverlayShown,
                        securityScreenState,
                        adSlot,
                        viewModel,
                        adState,
                        adCallbacks,
                        overlayState,
                        stateI,
                        stateJ,
                        stateK,
                        stateL,
                        retryCount,
                        Period.BackgroundResume,
                        false
                    )
                }
            } else {
                Log.i(
                    "BusinessSplashAd",
                    "event=opportunity_skipped trigger=BackgroundResume reason=COLD_START_PENDING"
                )
            }
        }
    }
}
