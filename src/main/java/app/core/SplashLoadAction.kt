/*
 * Gates a single splash ad load attempt on shared Compose state. It returns silently when there is
 * no session, no loader, no enablement or no activity, and otherwise acts by UI state. In the
 * loading state it waits for window focus, maps the session kind to a placement, and checks that
 * the placement resolves to Authorized with the same id as the session's configuration. Failed
 * checks and terminal SDK states pass the shared session, loader and error state to
 * SplashAdHelper.completeOpportunity with a reason string. A check that passes launches load
 * observation in the given scope.
 */
package app.core

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.core.AdPlacement.SPLASH_COLD_START
import app.core.AdPlacement.SPLASH_RESUME
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the splash ad load for the current session once the window has focus
 *  and the placement is authorized for the session's configuration. */
internal class SplashLoadAction(
    private val activity: Activity?,
    private val repository: BusinessSplashConfig,
    private val dependencies: AppContainer,
    private val scope: CoroutineScope,
    private val sessionState: MutableState<SplashSessionWindow?>,
    private val loaderState: MutableState<ArmedLoader?>,
    private val enabledState: State<Boolean>,
    private val uiState: State<SplashUiState>,
    private val eventLogger: AppCrashLoggerState,
    private val errorState: MutableState<String?>
) {
    suspend operator fun invoke() {
    val session = sessionState.value ?: return
    val loader = loaderState.value ?: return
    if (!enabledState.value || activity == null) return
    // Success, Blocked and SdkNotRequired close the opportunity with a reason built from the
    // state's class name, for example SDK_Success; Fallback and Failure do nothing here.
    when (uiState.value) {
        is SplashUiState.Loading -> {
            val hasFocus = SplashAdHelper.awaitWindowFocus(activity)
            if (!hasFocus) {
                SplashAdHelper.completeOpportunity(
                    eventLogger,
                    sessionState,
                    loaderState,
                    errorState,
                    "WINDOW_NOT_FOCUSED"
                )
                return
            }
            // ColdStart maps to the cold-start placement; every other session kind uses the resume
            // placement.
            val entryPoint = if (session.kind == SplashSessionKind.ColdStart) {
                SPLASH_COLD_START
            } else {
                SPLASH_RESUME
            }
            val configuration = repository.configFor(session.kind)
            val eligibility = dependencies.placements.resolve(entryPoint)
            if (
                eligibility !is PlacementEligibility.Authorized ||
                eligibility.id != configuration.id
            ) {
                SplashAdHelper.completeOpportunity(
                    eventLogger,
                    sessionState,
                    loaderState,
                    errorState,
                    "LOAD_NOT_AUTHORIZED"
                )
                return
            }
            // The loader only starts when it is idle and its unit id and timeout are valid.
            if (loader.markLoading(activity)) {
                // Observation runs in its own coroutine, so invoke returns without waiting for the
                // load to finish.
                scope.launch { SplashAdHelper.observeLoad(configuration, loader, session) }
            }
        }

        is SplashUiState.Success,
        is SplashUiState.Blocked,
        is SplashUiState.SdkNotRequired -> SplashAdHelper.completeOpportunity(
            eventLogger,
            sessionState,
            loaderState,
            errorState,
            "SDK_${uiState.value::class.java.simpleName}"
        )

        is SplashUiState.Fallback,
        is SplashUiState.Failure -> Unit
    }
}
}
