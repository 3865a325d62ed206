/*
 * Renders one row of a lazy list, casting the untyped items, state, extra and callbacks to the
 * types its kind expects. invoke picks a branch by kind and, near the end of the list, starts a
 * LaunchedEffect that calls onEnd to load more. It then wires the row's callbacks into a card. The
 * caller must pass items, state and callbacks that match the kind, or the casts fail at runtime.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Item content for the paged lists; [kind] selects which list it renders.
 */
class ItemsIndexedContent private constructor(
    private val kind: Int,
    private val items: List<*>,
    private val state: Any,
    private val extra: Any,
    private val onEnd: () -> Unit,
    private val onAction: (Nothing) -> Unit,
) {
    /**
     * Argument order differs from the private constructor: onSecondaryAction is stored as extra
     * and onEndReached as onEnd.
     */
    constructor(
        items: List<*>,
        state: Any,
        onEndReached: () -> Unit,
        onItemAction: (Nothing) -> Unit,
        onSecondaryAction: (Nothing) -> Unit,
        kind: Int,
    ) : this(kind, items, state, onSecondaryAction, onEndReached, onItemAction)

    /**
     * Fixes kind 2 and stores type as extra, where it serves only as a LaunchedEffect key, so a
     * change of type restarts the load request.
     */
    constructor(
        items: List<*>,
        state: ThreadState,
        type: HistoryType,
        onEndReached: () -> Unit,
        onItemAction: (Nothing) -> Unit,
    ) : this(2, items, state, type, onEndReached, onItemAction)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Casts to function types are unchecked on their parameter types, so a mismatched callback
        // fails only when it is called; the other casts fail at once with ClassCastException.
        when (kind) {
            0 -> {
                val onSecondaryAction = extra as (ComicSummary) -> Unit
                val list = state as ComicPostsUiState
                val item = items[index] as ComicSummary
                // Load the next page once one of the last items is shown.
                if (index >= list.comics.lastIndex - 2 && list.hasMore) {
                    // The keys restart the effect only when size, hasMore or loading state
                    // changes. With 21 comics (lastIndex 20), rows 18, 19 and 20 each start their
                    // own effect, so onEnd may run once per such row.
                    LaunchedEffect(list.comics.size, list.hasMore, list.isNextPageLoading) {
                        onEnd()
                    }
                }
                val onItemAction = onAction as (ComicSummary) -> Unit
                ComicItemCard(
                    item = item,
                    isFavoriteLoading = list.favoriteLoadingIds.contains(item.id),
                    onImageClick = { onItemAction(item) },
                    onFavoriteClick = { onSecondaryAction(item) },
                )
            }

            1 -> {
                val onSecondaryAction = extra as (RecordItem) -> Unit
                val list = state as PagerState
                val item = items[index] as RecordItem
                // Unlike kind 0, hasMore is not part of this condition; it is only an effect key,
                // so onEnd still runs when hasMore is false.
                if (index >= list.items.lastIndex - 2) {
                    LaunchedEffect(list.items.size, list.hasMore, list.isNextPageLoading) {
                        onEnd()
                    }
                }
                val onItemAction = onAction as (RecordItem) -> Unit
                HistoryItemCard(
                    item = item,
                    isSelected = list.selectedIds.contains(item.id),
                    onClick = { onItemAction(item) },
                    onLongClick = { onSecondaryAction(item) },
                )
            }

            2 -> {
                val list = state as ThreadState
                val item = items[index] as ActivityItem
                if (index >= list.items.lastIndex - 2) {
                    LaunchedEffect(extra as HistoryType, list.items.size, list.hasMore, list.isLoading) {
                        onEnd()
                    }
                }
                val onItemAction = onAction as (ActivityItem) -> Unit
                // onMessageClick is null for every type, so only the image or comic tap reaches
                // onItemAction.
                when (item.type) {
                    ActivityType.SYSTEM -> showSystemMessageCard(
                        item = item,
                        onImageClick = { onItemAction(item) },
                        onMessageClick = null,
                    )

                    ActivityType.COMMENT,
                    ActivityType.REPLY,
                    -> showSocialMessageCard(
                        item = item,
                        onImageClick = { onItemAction(item) },
                        onMessageClick = null,
                    )

                    ActivityType.FAVORITE -> showPlainMessageCard(
                        item = item,
                        onComicClick = { onItemAction(item) },
                        onMessageClick = null,
                    )
                }
            }

            else -> {
                // Any kind other than 0, 1 or 2 renders a shelf grid. The end-of-list check is
                // delegated to ShelfLoadMoreEffect, which is given the index and lastIndex.
                val onSecondaryAction = extra as (GridItemModel) -> Unit
                val list = state as ShelfUiState
                val item = items[index] as GridItemModel
                ShelfLoadMoreEffect(
                    index,
                    list.items.lastIndex,
                    list,
                    onEnd,
                )
                val onItemAction = onAction as (GridItemModel) -> Unit
                // Positional arguments are the edit mode, the selection flag, the tap callback and
                // the secondary callback.
                listComicCard(
                    item,
                    list.isEditing,
                    list.selectedIds.contains(item.id),
                    { onItemAction(item) },
                    { onSecondaryAction(item) },
                )
            }
        }
    }
}
