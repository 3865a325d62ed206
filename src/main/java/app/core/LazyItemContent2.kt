/*
 * Renders one entry of a lazy feed list, showing either a post row or an ad slot for the entry at
 * the given index. Two public constructors each pair a private variant flag (0 or 1) with a feed
 * state type. invoke branches on that flag and casts the state back to the matching type. Both
 * branches share the same actions, ad runtime, scroll state and slot handle. They differ only in
 * when loading more is triggered and how selection is looked up.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

// Item content shared by two feed lists; the variant selects which feed state backs it.
class LazyItemContent2 private constructor(
    private val variant: Int,
    private val items: List<AdRequestType>,
    private val feedState: Any,
    private val loadMoreAction: () -> Unit,
    private val loadedAction: (FeedItemCard) -> Unit,
    private val showDetailAction: (FeedItemCard) -> Unit,
    private val notInterestedAction: (FeedItemCard) -> Unit,
    private val retryPostAction: (FeedItemCard) -> Unit,
    private val togglePinAction: (FeedItemCard) -> Unit,
    private val dropAction: () -> Unit,
    private val scrollState: FeedScrollState,
    private val handle: AdSlotState,
    private val adRuntime: AdRuntime?,
    private val adHeaderContent: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
    private val adPlaceholder: (Any?, Any?) -> Unit,
) {
    /**
     * Sets variant 0, so invoke treats feedState as a FeedKeyHost. In this parameter list
     * adRuntime comes before scrollState and handle, unlike the other constructor.
     */
    constructor(
        items: List<AdRequestType>,
        feedState: FeedKeyHost,
        loadMoreAction: () -> Unit,
        loadedAction: (FeedItemCard) -> Unit,
        showDetailAction: (FeedItemCard) -> Unit,
        notInterestedAction: (FeedItemCard) -> Unit,
        retryPostAction: (FeedItemCard) -> Unit,
        togglePinAction: (FeedItemCard) -> Unit,
        dropAction: () -> Unit,
        adRuntime: AdRuntime?,
        scrollState: FeedScrollState,
        handle: AdSlotState,
        adHeaderContent: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
        adPlaceholder: (Any?, Any?) -> Unit,
    ) : this(
        0, items, feedState, loadMoreAction, loadedAction, showDetailAction, notInterestedAction,
        retryPostAction, togglePinAction, dropAction, scrollState, handle, adRuntime, adHeaderContent, adPlaceholder,
    )

    /**
     * Sets variant 1, so invoke treats feedState as a PrefixedFeedState. Here scrollState and
     * handle come before adRuntime.
     */
    constructor(
        items: List<AdRequestType>,
        feedState: PrefixedFeedState,
        loadMoreAction: () -> Unit,
        loadedAction: (FeedItemCard) -> Unit,
        showDetailAction: (FeedItemCard) -> Unit,
        notInterestedAction: (FeedItemCard) -> Unit,
        retryPostAction: (FeedItemCard) -> Unit,
        togglePinAction: (FeedItemCard) -> Unit,
        dropAction: () -> Unit,
        scrollState: FeedScrollState,
        handle: AdSlotState,
        adRuntime: AdRuntime?,
        adHeaderContent: (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit,
        adPlaceholder: (Any?, Any?) -> Unit,
    ) : this(
        1, items, feedState, loadMoreAction, loadedAction, showDetailAction, notInterestedAction,
        retryPostAction, togglePinAction, dropAction, scrollState, handle, adRuntime, adHeaderContent, adPlaceholder,
    )

    /**
     * index must lie within items, or items[index] throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        if (variant == 0) {
            // The cast holds because a FeedKeyHost is stored only by the variant-0 constructor,
            // and the private constructor cannot be called from outside.
            val host = feedState as FeedKeyHost
            // Entries that are neither FeedPostEntry nor AdRequest match no branch and compose
            // nothing.
            when (val item = items[index]) {
                is FeedPostEntry -> {
                    // If post is not a FeedItemCard, this cast throws during composition.
                    val wrapped = item.post as FeedItemCard
                    // Request more items once the last few entries are composed.
                    if (item.index >= host.items.lastIndex - 2) {
                        // The check compares the entry's own index with host.items, not with the
                        // position in items. With 10 host items (lastIndex 9), entries 7, 8 and 9
                        // each launch the effect. It runs again only when the item count or the
                        // refreshing flag changes.
                        LaunchedEffect(host.items.size, host.isRefreshing) { loadMoreAction() }
                    }
                    // Each lambda captures wrapped, so every callback receives this entry's card.
                    // Selection is checked with the bare id in selectedIds.
                    ItemRow.Show(
                        item = wrapped,
                        onPress = { loadedAction(wrapped) },
                        onLongPress = { showDetailAction(wrapped) },
                        onMute = { notInterestedAction(wrapped) },
                        onRetry = { retryPostAction(wrapped) },
                        isSelected = host.selectedIds.contains(wrapped.id),
                        togglePinAction,
                        dropAction,
                        null,
                    )
                }

                is AdRequest -> {
                    // Without an ad runtime, an ad entry composes nothing. Otherwise the slot is
                    // drawn from the host's ad snapshot, the request's slot and the current scroll
                    // index.
                    adRuntime?.let { config ->
                        PlaceholderContent.Show(
                            host.adSnapshot,
                            item.slot,
                            scrollState.index,
                            handle,
                            config,
                            adHeaderContent,
                            adPlaceholder,
                            Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        } else {
            // As in variant 0, this cast holds because only the variant-1 constructor stores a
            // PrefixedFeedState.
            val host = feedState as PrefixedFeedState
            when (val item = items[index]) {
                is FeedPostEntry -> {
                    // The same cast rule applies: a post of another type throws here.
                    val wrapped = item.post as FeedItemCard
                    // Request more items when the third-to-last entry is composed.
                    if (item.index == maxOf(0, host.items.lastIndex - 2)) {
                        // Only the entry at exactly lastIndex - 2 triggers loading (entry 7 of
                        // 10). A change in isLoadingMore also restarts the effect, so the call
                        // repeats once a load finishes. With fewer than three items the first
                        // entry triggers loading.
                        LaunchedEffect(host.items.size, host.isRefreshing, host.isLoadingMore) { loadMoreAction() }
                    }
                    // The callbacks match variant 0. Only the selection lookup differs.
                    ItemRow.Show(
                        item = wrapped,
                        onPress = { loadedAction(wrapped) },
                        onLongPress = { showDetailAction(wrapped) },
                        onMute = { notInterestedAction(wrapped) },
                        onRetry = { retryPostAction(wrapped) },
                        // Selection keys in this feed carry a "2:" prefix.
                        isSelected = host.selectedKeys.contains("2:" + wrapped.id),
                        togglePinAction,
                        dropAction,
                        null,
                    )
                }

                is AdRequest -> {
                    // This ad path matches variant 0, except that adSnapshot is read from the
                    // PrefixedFeedState.
                    adRuntime?.let { config ->
                        PlaceholderContent.Show(
                            host.adSnapshot,
                            item.slot,
                            scrollState.index,
                            handle,
                            config,
                            adHeaderContent,
                            adPlaceholder,
                            Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}
