package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel

/** Hands the reward coordinator's steps to the reader's gate state. */
suspend fun ReaderActionRouter(viewModel: ComicReaderViewModel, coordinator: NormalReaderRewardAdCoordinator) {
    coordinator.eventFlow.collect(viewModel::onSessionEvent)
}

/**
 * Acts on the gate's step: an asked-for watch starts the coordinator's attempt (in its own scope, so the next status
 * does not cancel it), an asked-for show plays the loaded ad.
 */
fun ChapterStartRouter(coordinator: NormalReaderRewardAdCoordinator, state: ReaderUiState) {
    when (state.adSession.state) {
        AdSessionState.PreparingTicket -> if (synchronized(coordinator.lock) { coordinator.state == SessionState.IDLE }) {
            CoroutineLauncher.launch(coordinator.scope) { coordinator.runtimeStartVideoTask() }
        }
        AdSessionState.ReadyToShow -> coordinator.show()
        else -> Unit
    }
}

/** The reading-reward gate over the reader while a paid chapter waits for the server's confirmation, with the VIP link. */
@Composable
fun ReaderRewardOverlay(
    reward: AdSession,
    onWatchClick: () -> Unit,
    onShowClick: () -> Unit,
    onRetryClick: () -> Unit,
    onVipClick: () -> Unit,
    onBackClick: () -> Unit,
    onReadingPageClick: () -> Unit,
) {
    if (reward.generation == 0L || reward.state == AdSessionState.Confirmed) return
    // The gate screen's names for the session's states: a new session is being checked, an error blocks, a
    // confirmation left pending is to be recovered.
    val shown = reward.copy(state = when (reward.state) {
        AdSessionState.Disabled -> AdSessionState.Checking
        AdSessionState.Required -> AdSessionState.NeedWatchAd
        AdSessionState.ReadyToShow -> AdSessionState.ShowingAd
        AdSessionState.Error -> AdSessionState.Blocked
        AdSessionState.PendingRecovery -> AdSessionState.RecoverNeeded
        AdSessionState.SessionReplaced -> AdSessionState.AlreadyOnOtherDevice
        else -> reward.state
    })
    Surface(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize()) {
            // Back to the reading page, the gated chapter not opened; at the first entry nothing was read yet: the reader is left.
            val backToReading = if (reward.entryBoundary == EntryBoundary.INITIAL_ENTRY) onBackClick else onReadingPageClick
            RewardGateContent(shown, onWatchClick, onShowClick, onRetryClick, backToReading, backToReading)
            TextButton(onClick = onVipClick, modifier = Modifier.align(Alignment.TopEnd).windowInsetsPadding(WindowInsets.statusBars)) {
                Text("VIP会员")
            }
        }
    }
}
