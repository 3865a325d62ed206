/*
 * Feed helpers: one forwards the paged store's effects to a collector forever, the other emits a
 * toast event.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel

suspend fun CommunityFeedViewModel.collectPagedStoreEffects(): Nothing {
    (pageStore.store as PagedListStore).effects.collect(FeedEffectCollector(this, 1))
}

suspend fun CommunityFeedViewModel.notifyTopicUnavailable() {
    _events.emit(AppEvent.Toast("该内容暂时无法在 App 内打开"))
}
