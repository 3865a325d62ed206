package app.core

import com.sybevel.compose.ui.screens.community.PostDetailViewModel

class PostDetailCollector(
    val viewModel: PostDetailViewModel,
    val mode: Int
) : suspend (ActionScope) -> Unit {

    // Mode 0 collects the refresh events; any other mode emits the close effect.
    override suspend fun invoke(scope: ActionScope) {
        // Mode 0 suspends while it collects refresh events; every other mode, including negatives,
        // emits one close effect and returns.
        when (mode) {
            0 -> {
                // The cast throws if refreshBus is not an EventSource.
                val refreshBus = viewModel.eventHub.refreshBus as EventSource
                EffectFlow.collectEvents(refreshBus.flow, CategoryCollector(viewModel, 13))
            }
            else -> viewModel.effects.emit(CloseEffect.value)
        }
    }
}
