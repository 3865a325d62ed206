package app.core

import android.util.Log
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicLong

internal suspend fun coldStartAdCheck(
    appContainer: AppContainer,
    callback: SecurityScreenState,
    configFresh: Boolean,
    higherPriorityOverlay: Boolean,
    overlayState: MutableState<Boolean>,
) {
    // Only the first caller may handle the cold start opportunity
    val claimed = appContainer.gate.claimed.compareAndSet(false, true)
    // A losing caller still clears pending, so its screen does not wait.
    if (!claimed) {
        callback.setPending(false)
        return
    }
    // The claim is taken before these checks, so a skipped cold start is not retried.
    if (!configFresh) {
        callback.setPending(false)
        Log.i("BusinessSplashAd", "event=opportunity_skipped trigger=ColdStart reason=STARTUP_CONFIG_NOT_FRESH")
        return
    }
    if (higherPriorityOverlay) {
        callback.setPending(false)
        Log.i("BusinessSplashAd", "event=opportunity_skipped trigger=ColdStart reason=HIGHER_PRIORITY_OVERLAY")
        return
    }
    val opportunityCounter: AtomicLong = SplashAdHelper.opportunityCounter
    // The overlay is shown only after all three checks pass.
    overlayState.value = true
}
