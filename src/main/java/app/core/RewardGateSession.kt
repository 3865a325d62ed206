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

/** The gate's session as the gate screen reads it: its state, the blocking code, and the loaded ad's title and source. */
data class AdSession(
    val state: AdSessionState = AdSessionState.Disabled,
    val errorCode: String? = null,
    val canRetry: Boolean = false,
    val adTitle: String? = null,
    val adSource: String? = null,
    val opportunityId: String = "",
    val requestId: Int = 0,
)

/** The loaded ad's title and the network it comes from. */
@Composable
fun RewardAdCard(session: AdSession) {
    Column(Modifier.padding(16.dp)) {
        Text(session.adTitle.orEmpty(), style = MaterialTheme.typography.titleSmall)
        Text(session.adSource.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
