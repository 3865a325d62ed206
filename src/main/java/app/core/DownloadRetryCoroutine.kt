/*
 * Counts down a retry delay into the view model's state, one tick per second, then asks the
 * coordinator to download the chapter and either stores the claimed entitlement or shows a mapped
 * error.
 */
package app.core

import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * DownloadSelectViewModel 中倒计时协程块的提取
 */
class DownloadRetryCoroutine(
    private val totalSeconds: Int,
    private val viewModel: DownloadSelectViewModel
) {
    suspend fun execute() {
        val state = viewModel.state
        // Starting one below the total and stopping after 0 means 3 publishes 2, 1 and 0 over
        // three seconds.
        var countdownSeconds = totalSeconds - 1
        while (countdownSeconds > -1) {
            delay(1_000L)
            state.update { it.copy(countdownSeconds = countdownSeconds) }
            countdownSeconds -= 1
        }
        viewModel.pendingAction = null
        // A chapter id that does not parse as a Long is sent as 0.
        when (val result = viewModel.coordinator.download(viewModel.chapterId.toLongOrNull() ?: 0L)) {
            is ClaimedResult -> {
                state.update {
                    it.copy(
                        entitlement = result.entitlement,
                        download = if (result.entitlement.isUnlocked) DownloadAvailability.Unlocked
                        else DownloadAvailability.Available,
                    )
                }
                if (result.entitlement.comic > 0) {
                    viewModel.applyEntitlement(result.entitlement)
                }
            }
            else -> viewModel.showError(DownloadErrors.toUiError(result))
        }
    }
}
