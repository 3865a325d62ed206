package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Where the reader's reward gate stands, as the gate screen and the reader show it. */
enum class AdSessionState {
    Disabled, Required, Checking, NeedWatchAd, PreparingTicket, LoadingAd, AdReady, ReadyToShow, ShowingAd,
    Confirming, Confirmed, PendingRecovery, RecoverNeeded, AlreadyOnOtherDevice, Blocked, Error, SessionReplaced,
}

/** The gate covers the reader in every state but [AdSessionState.Disabled]. */
fun AdSessionState.isActive(): Boolean = this != AdSessionState.Disabled

/**
 * The reader's ad session ([AdSessionManager]): its [generation] (0 before any), [sessionId] (the pending reward
 * opportunity the coordinator claims under), state, the entry it stands before, the attempts of its steps, and the
 * status or error code of its last step; the gate screen also reads the loaded ad's title and source.
 */
data class AdSession(
    val generation: Long = 0L,
    val sessionId: String = "",
    val state: AdSessionState = AdSessionState.Disabled,
    val entryBoundary: EntryBoundary? = null,
    val requiredAttempts: Int = 0,
    val prepareAttempts: Int = 0,
    val showAttempts: Int = 0,
    val confirmAttempts: Int = 0,
    val statusMessage: String? = null,
    val confirmation: EligibilityDetail? = null,
    val canRetry: Boolean = false,
    val adTitle: String? = null,
    val adSource: String? = null,
    val requestId: Int = 0,
) {
    /** A started session that is neither confirmed nor replaced. */
    val isActive: Boolean get() = generation > 0L && state != AdSessionState.Confirmed && state != AdSessionState.SessionReplaced

    val opportunityId: String get() = sessionId

    val errorCode: String? get() = statusMessage
}

/** The loaded ad's title and the network it comes from. */
@Composable
fun RewardAdCard(session: AdSession) {
    Column(Modifier.padding(16.dp)) {
        Text(session.adTitle.orEmpty(), style = MaterialTheme.typography.titleSmall)
        Text(session.adSource.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
