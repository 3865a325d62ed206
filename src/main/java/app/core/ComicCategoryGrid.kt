package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot

/** Whether a list places ad cells, from which slot, and after how many comics each. [None] places none. */
data class AdLoadState(val ready: Boolean, val slot: AdSlotState, val interval: Int) {
    companion object {
        val None = AdLoadState(false, AdSlotState.Disabled, 0)

        /** Comics between two ad cells of a grid. */
        const val GRID_INTERVAL = 6

        /** Ads for [placement] when its slot is valid and was made for that placement (key and type). */
        fun resolve(placement: AdPlacement, slot: AdSlotState): AdLoadState =
            if (slot.isValid() && slot.key == CategoryPlaceholderFactory.keyOf(placement) && slot.type == CategoryPlaceholderFactory.typeOf(placement)) {
                AdLoadState(true, slot, GRID_INTERVAL)
            } else {
                None
            }
    }

    /** The comics between two ad rows. */
    val value: Int get() = interval
}

/** A row of a comic list: the comic at [ListItemEntry.index] of the loaded comics, or the ad row after [AdPosition.position] comics. */
sealed interface ListEntry

data class ListItemEntry(val index: Int, val item: CategoryRef) : ListEntry

data class AdItem(val ad: AdPosition) : ListEntry

data class AdPosition(val position: Int)

/** Ads only once a full interval of comics has loaded. */
fun CategoryPlaceholderFactory.placeholderState(adState: AdLoadState, itemCount: Int, page: Int): AdLoadState =
    if (adState.ready && page > 0 && itemCount >= adState.interval) adState else AdLoadState.None

/** [items] with an ad cell after every interval of comics while [placeholderState] is ready. */
fun ComicStateParser.withPlaceholders(items: List<CategoryRef>, placeholderState: AdLoadState): List<ListEntry> {
    if (!placeholderState.ready) return items.mapIndexed { index, comic -> ListItemEntry(index, comic) }
    val entries = ArrayList<ListEntry>(items.size + items.size / placeholderState.interval)
    items.forEachIndexed { index, comic ->
        entries += ListItemEntry(index, comic)
        if ((index + 1) % placeholderState.interval == 0) entries += AdItem(AdPosition(index + 1))
    }
    return entries
}

/** The ad rows of the comic lists. */
object FeedAdSlots {
    /**
     * The ad row after [ad] comics of [adResultSet], where an ad row follows every [layout] comics: [rowContent] draws it
     * with the screen's claim, given the result set, the position and the slot's index; nothing while [theme] is not a
     * valid slot of [placement]. The rows are drawn only where the screen has an ad [navigator].
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun renderAd(
        placement: AdPlacement,
        adResultSet: BusinessListSnapshot,
        ad: Int,
        layout: Int,
        theme: AdSlotState,
        navigator: AdRuntime,
        rowContent: @Composable (Any?, Any?, Any?) -> Unit,
    ) {
        if (layout <= 0 || !theme.isValid() || theme.key != CategoryPlaceholderFactory.keyOf(placement)) return
        rowContent(adResultSet, ad, ad / layout - 1)
    }
}

/** The audience decides whether lists show ads; while it is unknown they show none. */
fun LoadStatus.isAdEnabled(): Boolean = this != LoadStatus.Unknown

val CategoryRef.title: String get() = name

val CategoryRef.latestChapter: Int get() = chapterNum

val CategoryRef.status: ComicState get() = ComicState.entries.firstOrNull { it.label == state } ?: ComicState.Unknown

val ComicState.statusText: String get() = label

/** The filter panel, then the first load, its error, nothing found or the comics with their ad cells and the next page. */
internal fun categoryGridItems(
    scope: LazyGridScope,
    content: List<ListEntry>,
    state: ComicCategoryUiState,
    onCategoryClick: (Int) -> Unit,
    onSourceThemeClick: (String) -> Unit,
    onStateClick: (Int) -> Unit,
    onPayClick: (Int) -> Unit,
    onSortClick: (SortMode) -> Unit,
    onRetryClick: () -> Unit,
    onRetryTypesClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (CategoryRef) -> Unit,
    onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
    placeholderState: AdLoadState,
    adConfig: AdSlotState,
    adRuntime: AdRuntime,
) = with(scope) {
    val full: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.() -> GridItemSpan) = { GridItemSpan(maxLineSpan) }
    item(key = "filters", span = full) {
        CategoryFilterPanel(state, onCategoryClick, onSourceThemeClick, onStateClick, onPayClick, onSortClick, onRetryTypesClick, Modifier)
    }
    when {
        state.isInitialLoading -> item(key = "loading", span = full) { CategoryLoadingState() }
        state.errorMessage != null && state.items.isEmpty() -> item(key = "error", span = full) { CategoryErrorContent(state.errorMessage, onRetryClick)() }
        state.items.isEmpty() -> item(key = "empty", span = full) { CategoryEmptyState() }
        else -> {
            val snapshot = BusinessListResultSetSnapshot(state.adResultSet.placement, state.adResultSet.id.keyword)
            // A failed page is asked for again only through its retry.
            val cell = LazyItemContent(content, state, { if (state.errorMessage == null) onLoadNextPage() }, { onComicClick((it as ListItemEntry).item) }, placeholderState, adConfig, adRuntime,
                rowContent = { _, position, slotIndex ->
                    FeedAdHost(placeholderState.slot, adRuntime, "${adConfig.key}:${state.adResultSet.generation}", position as Int, onRoundClaim = { _, _ ->
                        if (onTryClaimListAdAttempt(snapshot, position, slotIndex as Int, true, false)) AdSlotRoundClaim.Granted else AdSlotRoundClaim.Refused
                    })
                })
            items(content.size, key = { index -> content[index].let { if (it is ListItemEntry) "comic-${it.item.id}" else "ad-${(it as AdItem).ad.position}" } },
                span = ComicLibraryHeaderGridItem({ span, entry -> if (entry is AdItem) GridItemSpan(span.maxLineSpan) else GridItemSpan(1) }, content)) { index -> cell(this, index) }
            item(key = "footer", span = full) {
                when {
                    state.isNextPageLoading -> Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(24.dp))
                    }
                    state.errorMessage != null -> CategoryErrorContent(state.errorMessage, onLoadNextPage)()
                }
            }
        }
    }
}

/** The filter rows: 分类, 题材 (when the source has themes), 状态, 付费 and 排序. */
@Composable
internal fun categoryFilterContent(
    state: ComicCategoryUiState,
    onCategoryClick: (Int) -> Unit,
    onSourceThemeClick: (String) -> Unit,
    onStateClick: (Int) -> Unit,
    onPayClick: (Int) -> Unit,
    onSortClick: (SortMode) -> Unit,
    onRetryClick: () -> Unit,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CategoryTypeRow(
            types = listOf("全部") + state.categories.map { it.name },
            selectedTypeId = state.categories.indexOfFirst { it.id == state.selectedCategoryId } + 1,
            isLoading = state.isTypeLoading,
            errorMessage = state.typeErrorMessage.orEmpty(),
            onTypeClick = { index -> onCategoryClick(if (index == 0) 0 else state.categories[index - 1].id) },
            onRetry = onRetryClick,
        )
        if (state.sourceThemes.isNotEmpty()) {
            FilterDivider()
            OptionRow(
                "题材",
                listOf("全部") + state.sourceThemes.map { it.name },
                state.sourceThemes.indexOfFirst { it.key == state.selectedSourceThemeKey } + 1,
                { index -> onSourceThemeClick(if (index == 0) "" else state.sourceThemes[index - 1].key) },
            )
        }
        FilterDivider()
        OptionRow("状态", listOf("全部", "连载", "完结"), state.selectedState, onStateClick)
        FilterDivider()
        OptionRow("付费", listOf("全部", "免费", "付费"), state.selectedPay, onPayClick)
        FilterDivider()
        SortRow(state.selectedSortMode, onSortClick)
    }
}

/** One chip per type (index 0 is "全部"); while loading a spinner, after a failure the message and a retry chip. */
@Composable
internal fun categoryTypeChips(
    types: List<String?>,
    selectedTypeId: Int,
    isLoading: Boolean,
    errorMessage: String,
    onTypeClick: (Int) -> Unit,
    onRetry: () -> Unit,
) {
    when {
        isLoading -> CircularProgressIndicator(Modifier.size(20.dp))
        errorMessage.isNotBlank() -> {
            Text(errorMessage)
            CompactFilterChip("重试", selected = false, onClick = onRetry)
        }
        else -> types.forEachIndexed { index, label ->
            CompactFilterChip(label.orEmpty(), selected = index == selectedTypeId, onClick = { onTypeClick(index) })
        }
    }
}

/** The sort chips: 人气, 最新, 推荐. */
@Composable
internal fun categorySortChips(sortOption: SortMode, onSortClick: (SortMode) -> Unit) {
    listOf(SortMode.Hot to "人气", SortMode.Latest to "最新", SortMode.Recommended to "推荐").forEach { (mode, label) ->
        CompactFilterChip(label, selected = mode == sortOption, onClick = { onSortClick(mode) })
    }
}

/** Texts the category panels share. */
internal object ComicCategoryComposables {
    val retryButtonLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { Text("重试") }
}

/** A top bar with only the back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommunityTopBar(onBackClick: () -> Unit) {
    TopAppBar(title = {}, navigationIcon = {
        IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
    })
}
