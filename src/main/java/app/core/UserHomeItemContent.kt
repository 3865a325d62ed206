package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// kind 0 shows the error footer, any other kind the loading-more footer
class UserHomeItemContent(
    private val state: UserHomeUiState,
    private val onRetry: () -> Unit,
    private val kind: Int,
) {
    @Composable
    fun LazyItemScope.content() {
        if (kind == 0) {
            inlineState(textOrDefault(state.loadState.errorMessage, "加载失败"), state.retrying, false, onRetry)
        } else {
            // Runs again whenever the load state, item count or page changes
            LaunchedEffect(state.loadState, state.items.size, state.nextPage) {
                // onRetry doubles as the load-more trigger, so composing this footer or changing a
                // key requests the next page.
                onRetry()
            }
            loadingState(state.state, "正在加载更多")
        }
    }
}
