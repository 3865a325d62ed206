package app.core

import com.sybevel.compose.ui.screens.notice.StartupNoticeViewModel
import kotlinx.coroutines.flow.update

internal class StartupNoticePoller(
    private val viewModel: StartupNoticeViewModel,
    private val target: NoticeItem,
) {
    suspend operator fun invoke() {
        // Counts the notice down once per second while it is still the one shown.
        repeat(10) {
            DelayHelper.delay(1_000)
            viewModel.state.update { state ->
                val current = state.notice
                // Both id and revision must match, so another revision of the same notice is left
                // untouched.
                if (current?.id == target.id && current.revision == target.revision) {
                    state.copy(remaining = (state.remaining - 1).coerceAtLeast(0))
                } else {
                    state
                }
            }
        }
        if (viewModel.state.value.notice?.id == target.id &&
            viewModel.state.value.notice?.revision == target.revision
        ) {
            // Failures are swallowed, so the notice may stay unread and show again.
            runCatching { viewModel.repository.markNoticeRead(target) }
        }
    }
}
