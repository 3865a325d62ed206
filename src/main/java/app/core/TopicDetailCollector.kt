/*
 * Runs one view-model job picked by kind: 0 and 1 pass each flow value to enqueueTopicDetail, 3
 * picks an event from the stored user token, and other kinds emit one event.
 */
package app.core

import com.sybevel.compose.ui.screens.community.TopicDetailViewModel

// Runs one of the view model's background jobs; kind selects which one.
class TopicDetailCollector(
    val viewModel: TopicDetailViewModel,
    val kind: Int,
) {
    suspend fun ActionScope.execute() {
        when (kind) {
            // collect suspends until the flow completes, so kinds 0 and 1 keep running until then.
            0 -> viewModel.adAudienceProvider.profileFlow.collect { viewModel.enqueueTopicDetail(it) }
            1 -> viewModel.refreshBus.events.collect { viewModel.enqueueTopicDetail(it) }
            2 -> viewModel.events.emit(ComicsLoadedEvent(viewModel.topicId))
            3 -> {
                val session: String = viewModel.userTokenStore.readUserToken()
                // A token of only whitespace also counts as blank.
                if (session.isBlank()) {
                    viewModel.events.emit(EmptyContentEvent)
                } else {
                    viewModel.events.emit(ContentLoadedEvent(viewModel.topicId))
                }
            }
            else -> viewModel.events.emit(ShowMessageEvent3("该内容暂时无法在 App 内打开"))
        }
    }

}
