/*
 * Renders one row of a mixed list that holds comic entries and ad entries, looked up by position
 * in items. Each public constructor pins kind to the type of screen state it accepts, and invoke
 * uses kind to cast source back to that type. A comic row may also call onLoadMore when it is near
 * the end of the loaded data. An ad row passes the state's ad results, the ad position, layout and
 * theme to FeedAdSlots.renderAd.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Row content shared by the paged comic lists; [kind] selects which screen state the rows come from.
 */
class LazyItemContent private constructor(
    private val kind: Int,
    private val items: List<ListEntry>,
    private val source: Any,
    private val onLoadMore: () -> Unit,
    private val onSelect: (ListEntry) -> Unit,
    private val layout: AdLoadState,
    private val theme: AdSlotState,
    private val navigator: AdRuntime?,
    private val rowContent: @Composable (Any?, Any?, Any?) -> Unit,
) : @Composable (Any, Int) -> Unit {

    /**
     * Category screen: kind 0, so the cast in invoke always matches the state passed here.
     */
    constructor(
        items: List<ListEntry>,
        source: ComicCategoryUiState,
        onLoadMore: () -> Unit,
        onSelect: (ListEntry) -> Unit,
        layout: AdLoadState,
        theme: AdSlotState,
        navigator: AdRuntime?,
        rowContent: @Composable (Any?, Any?, Any?) -> Unit,
    ) : this(0, items, source, onLoadMore, onSelect, layout, theme, navigator, rowContent)

    /**
     * More-comics screen: kind 1.
     */
    constructor(
        items: List<ListEntry>,
        source: ComicMoreUiState,
        onLoadMore: () -> Unit,
        onSelect: (ListEntry) -> Unit,
        layout: AdLoadState,
        theme: AdSlotState,
        navigator: AdRuntime?,
        rowContent: @Composable (Any?, Any?, Any?) -> Unit,
    ) : this(1, items, source, onLoadMore, onSelect, layout, theme, navigator, rowContent)

    /**
     * Rank screen: kind 2.
     */
    constructor(
        items: List<ListEntry>,
        source: ComicRankUiState,
        onLoadMore: () -> Unit,
        onSelect: (ListEntry) -> Unit,
        layout: AdLoadState,
        theme: AdSlotState,
        navigator: AdRuntime?,
        rowContent: @Composable (Any?, Any?, Any?) -> Unit,
    ) : this(2, items, source, onLoadMore, onSelect, layout, theme, navigator, rowContent)

    /**
     * Search results: kind 3, which invoke handles in its else branch.
     */
    constructor(
        items: List<ListEntry>,
        source: ComicSearchResultUiState,
        onLoadMore: () -> Unit,
        onSelect: (ListEntry) -> Unit,
        layout: AdLoadState,
        theme: AdSlotState,
        navigator: AdRuntime?,
        rowContent: @Composable (Any?, Any?, Any?) -> Unit,
    ) : this(3, items, source, onLoadMore, onSelect, layout, theme, navigator, rowContent)

    /**
     * scope is never read. index must be a valid position in items, or items[index] throws.
     */
    @Composable
    override fun invoke(scope: Any, index: Int) {
        when (kind) {
            0 -> {
                val source = source as ComicCategoryUiState
                // items can mix ad rows with comic rows, so index is the list position.
                // entry.index is compared with source.items.size, the count of comic data rather
                // than list rows.
                when (val entry = items[index]) {
                    is ListItemEntry -> {
                        // Request the next page once the row nears the end of the loaded list.
                        if (entry.index >= source.items.size - 4) {
                            // The keys make the effect run again whenever the loaded size or
                            // either paging flag changes while this row is on screen. The check
                            // itself does not look at hasMore or isNextPageLoading.
                            LaunchedEffect(source.items.size, source.hasMore, source.isNextPageLoading) {
                                onLoadMore()
                            }
                        }
                        categoryCard(source = entry.item) { onSelect(entry) }
                    }
                    is AdItem -> {
                        // The navigator ?: return exits the whole invoke when navigator is null,
                        // so no ad is drawn. The other kinds get the same result with
                        // navigator?.let.
                        FeedAdSlots.renderAd(
                            placement = AdPlacement.CategoryNative,
                            adResultSet = source.adResultSet,
                            ad = entry.ad.position,
                            layout = layout.value,
                            theme = theme,
                            navigator = navigator ?: return,
                            rowContent = rowContent,
                        )
                    }
                }
            }

            1 -> {
                val source2 = source as ComicMoreUiState
                when (val entry = items[index]) {
                    is ListItemEntry -> {
                        // Kinds 1 to 3 use a window of 3, against 4 for categories. With 20 loaded
                        // items, rows whose entry.index is 17 to 19 trigger loading here, and rows
                        // 16 to 19 do for categories.
                        if (entry.index >= source2.items.size - 3) {
                            LaunchedEffect(source2.items.size, source2.hasMore, source2.isNextPageLoading) {
                                onLoadMore()
                            }
                        }
                        // Only this card also takes the screen's type.
                        moreComicCard(type = source2.type, source = entry.item) { onSelect(entry) }
                    }
                    is AdItem -> {
                        // Skips the ad row entirely, drawing nothing, when no navigator was
                        // supplied.
                        navigator?.let {
                            FeedAdSlots.renderAd(
                                placement = AdPlacement.MoreNative,
                                adResultSet = source2.adResultSet,
                                ad = entry.ad.position,
                                layout = layout.value,
                                theme = theme,
                                navigator = it,
                                rowContent = rowContent,
                            )
                        }
                    }
                }
            }

            2 -> {
                val source3 = source as ComicRankUiState
                when (val entry = items[index]) {
                    is ListItemEntry -> {
                        if (entry.index >= source3.items.size - 3) {
                            LaunchedEffect(source3.items.size, source3.hasMore, source3.isNextPageLoading) {
                                onLoadMore()
                            }
                        }
                        // The rank comes from the position in the data, not the list row:
                        // entry.index 0 shows rank 1. Ad rows between comics do not shift the
                        // numbering.
                        RankComicCard(source = entry.item, rank = entry.index + 1) { onSelect(entry) }
                    }
                    is AdItem -> {
                        navigator?.let {
                            // The rank state supplies its ad results through adAudience rather
                            // than adResultSet.
                            FeedAdSlots.renderAd(
                                placement = AdPlacement.RankNative,
                                adResultSet = source3.adAudience,
                                ad = entry.ad.position,
                                layout = layout.value,
                                theme = theme,
                                navigator = it,
                                rowContent = rowContent,
                            )
                        }
                    }
                }
            }

            else -> {
                // This branch runs for any kind other than 0 to 2. Only the search constructor
                // produces such a value.
                val source4 = source as ComicSearchResultUiState
                when (val entry = items[index]) {
                    is ListItemEntry -> {
                        if (entry.index >= source4.items.size - 3) {
                            // The key order differs from the other branches. Changing any of the
                            // three keys still restarts the effect.
                            LaunchedEffect(source4.items.size, source4.isNextPageLoading, source4.hasMore) {
                                onLoadMore()
                            }
                        }
                        SearchResultCard(source = entry.item) { onSelect(entry) }
                    }
                    is AdItem -> {
                        navigator?.let {
                            FeedAdSlots.renderAd(
                                placement = AdPlacement.SearchNative,
                                adResultSet = source4.adResultSet,
                                ad = entry.ad.position,
                                layout = layout.value,
                                theme = theme,
                                navigator = it,
                                rowContent = rowContent,
                            )
                        }
                    }
                }
            }
        }
    }
}
