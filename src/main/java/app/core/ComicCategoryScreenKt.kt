/*
 * Builds the comic category screen in Compose: ComicCategoryRoute gets a ComicCategoryViewModel,
 * collects its uiState and passes the model's methods down as callbacks through
 * ComicCategoryScreen into CategoryGridContent. CategoryGridContent works out an ad placeholder
 * state, merges placeholders into the loaded items and fills a two-column LazyVerticalGrid through
 * categoryGridItems. State flows down as ComicCategoryUiState and user actions flow back up only
 * as callbacks. The remaining composables are shared pieces: titled chip sections for filters and
 * sorting, and skeleton, empty, error and card cells for the grid. The only state created here is
 * the view model and a remembered SnackbarHostState.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.data.repository.ComicCategorySortMode
import com.sybevel.compose.data.repository.ComicSearchComic
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot
import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModel
import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModelFactory

/**
 * Shared by the filter panel, the empty state and the error state so these surfaces have matching
 * corners.
 */
private val panelShape = RoundedCornerShape(8.dp)

/**
 * Same radius as panelShape but kept separate, so chip corners can change without touching the
 * panels.
 */
private val chipShape = RoundedCornerShape(8.dp)

/**
 * Wraps categoryFilterContent in a lightly elevated full-width surface and passes every callback
 * through unchanged; the type retry callback is not part of this panel.
 */
@Composable
internal fun CategoryFilterPanel(
    state: ComicCategoryUiState,
    onCategoryClick: (Int) -> Unit,
    onSourceThemeClick: (String) -> Unit,
    onStateClick: (Int) -> Unit,
    onPayClick: (Int) -> Unit,
    onSortClick: (ComicCategorySortMode) -> Unit,
    onRetryClick: () -> Unit,
    modifier: Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = panelShape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        border = null
    ) {
        Column {
            categoryFilterContent(
                state = state,
                onCategoryClick = onCategoryClick,
                onSourceThemeClick = onSourceThemeClick,
                onStateClick = onStateClick,
                onPayClick = onPayClick,
                onSortClick = onSortClick,
                onRetryClick = onRetryClick
            )
        }
    }
}

@Composable
private fun CategoryGridContent(
    state: ComicCategoryUiState,
    onCategoryClick: (Int) -> Unit,
    onSourceThemeClick: (String) -> Unit,
    onStateClick: (Int) -> Unit,
    onPayClick: (Int) -> Unit,
    onSortClick: (ComicCategorySortMode) -> Unit,
    onRetryClick: () -> Unit,
    onRetryTypesClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (ComicSearchComic) -> Unit,
    onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
    adRuntime: AdRuntime,
    modifier: Modifier,
) {
    // The ad config is remembered per runtime and placement, while adState is derived from it
    // again on each recomposition.
    val config = AdSlotFactory.rememberAdConfig(adRuntime, AdPlacement.CategoryNative)
    val adState = AdLoadState.resolve(AdPlacement.CategoryNative, config)
    val content = state.items
    // Ad placeholders are only mixed in once real items are shown and ads are enabled.
    val placeholderState = if (state.isInitialLoading || state.errorMessage != null || content.isEmpty() || !state.adAudience.isAdEnabled()) {
        AdLoadState.None
    } else {
        // Where placeholders go is decided by CategoryPlaceholderFactory from the ad state, the
        // number of loaded items and the current page.
        CategoryPlaceholderFactory.placeholderState(
            adState = adState,
            itemCount = content.size,
            page = state.page
        )
    }
    // The grid renders this merged list, not state.items directly.
    val gridItems = ComicStateParser.withPlaceholders(
        items = content,
        placeholderState = placeholderState
    )
    // Two fixed columns, so each row holds at most two cells, 12dp apart horizontally and 18dp
    // apart vertically.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The grid scope is passed explicitly along with every callback, so filters, retries,
        // paging, comic clicks and ad claims are all wired from inside the grid. The same
        // placeholderState and ad config used to build gridItems are passed too, so the cells
        // agree with the merged list.
        categoryGridItems(
            scope = this,
            content = gridItems,
            state = state,
            onCategoryClick = onCategoryClick,
            onSourceThemeClick = onSourceThemeClick,
            onStateClick = onStateClick,
            onPayClick = onPayClick,
            onSortClick = onSortClick,
            onRetryClick = onRetryClick,
            onRetryTypesClick = onRetryTypesClick,
            onLoadNextPage = onLoadNextPage,
            onComicClick = onComicClick,
            onTryClaimListAdAttempt = onTryClaimListAdAttempt,
            placeholderState = placeholderState,
            adConfig = config,
            adRuntime = adRuntime
        )
    }
}

/**
 * Shows two rows of two skeleton cards, four in all. weight(1f) splits each row evenly after the
 * 12dp gap, matching the two-column grid.
 */
@Composable
internal fun CategoryLoadingState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        repeat(2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(2) {
                    CategoryCardSkeleton(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A titled section whose chips are produced by categoryTypeChips. The types list may hold null
 * entries, and loading, error and retry handling are left to that helper.
 */
@Composable
internal fun CategoryTypeRow(
    types: List<String?>,
    selectedTypeId: Int,
    isLoading: Boolean,
    errorMessage: String,
    onTypeClick: (Int) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    FilterSection("分类", modifier) {
        categoryTypeChips(
            types = types,
            selectedTypeId = selectedTypeId,
            isLoading = isLoading,
            errorMessage = errorMessage,
            onTypeClick = onTypeClick,
            onRetry = onRetry
        )
    }
}

/**
 * When no model is passed in, viewModel() returns the instance stored under the fixed key for the
 * current owner. The factory, given both ForumApi instances and the session store, is used only
 * when no instance exists yet.
 */
@Composable
internal fun ComicCategoryRoute(
    repository: ForumApi,
    userRepository: ForumApi,
    userTokenStore: SessionStore,
    onBackClick: () -> Unit,
    onNavigateComicDetail: (ComicSearchComic) -> Unit,
    adRuntime: AdRuntime,
    modifier: Modifier = Modifier,
    model: ComicCategoryViewModel = viewModel(
        key = "comic-category",
        factory = ComicCategoryViewModelFactory(
            repository,
            userRepository,
            userTokenStore
        )
    )
) {
    // Each new emission of uiState triggers a recomposition with the new value.
    val uiState by model.uiState.collectAsState()
    // remember keeps one host across recompositions, which the long-running effect below relies
    // on.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the model, so the coroutine starts once per model instance and is cancelled when
    // the route leaves composition.
    LaunchedEffect(model) {
        model.showMessages(snackbarHostState = snackbarHostState, onNavigateComicDetail = onNavigateComicDetail)
    }
    // Method references send each user action straight to the model.
    ComicCategoryScreen(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onCategoryClick = model::selectCategory,
        onSourceThemeClick = model::selectSourceTheme,
        onStateClick = model::selectState,
        onPayClick = model::selectPay,
        onSortClick = model::selectSort,
        onRetryClick = model::retry,
        onRetryTypesClick = model::retryTypes,
        onLoadNextPage = model::loadNextPage,
        onComicClick = model::onComicClick,
        onTryClaimListAdAttempt = model::tryClaimListAdAttempt,
        modifier = modifier,
        adRuntime = adRuntime
    )
}

/**
 * A Scaffold with a back-button top bar and the snackbar host. innerPadding is applied to the grid
 * so content is not drawn under the bar.
 */
@Composable
private fun ComicCategoryScreen(
    uiState: ComicCategoryUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onCategoryClick: (Int) -> Unit,
    onSourceThemeClick: (String) -> Unit,
    onStateClick: (Int) -> Unit,
    onPayClick: (Int) -> Unit,
    onSortClick: (ComicCategorySortMode) -> Unit,
    onRetryClick: () -> Unit,
    onRetryTypesClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (ComicSearchComic) -> Unit,
    onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
    modifier: Modifier,
    adRuntime: AdRuntime
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CommunityTopBar(
                onBackClick = onBackClick
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        CategoryGridContent(
            state = uiState,
            onCategoryClick = onCategoryClick,
            onSourceThemeClick = onSourceThemeClick,
            onStateClick = onStateClick,
            onPayClick = onPayClick,
            onSortClick = onSortClick,
            onRetryClick = onRetryClick,
            onRetryTypesClick = onRetryTypesClick,
            onLoadNextPage = onLoadNextPage,
            onComicClick = onComicClick,
            onTryClaimListAdAttempt = onTryClaimListAdAttempt,
            adRuntime = adRuntime,
            modifier = Modifier.padding(innerPadding)
        )
    }
}

/**
 * Swaps between the primary and surfaceVariant color pairs depending on whether the chip is
 * selected. The caller's modifier comes first, then a 32dp minimum height, then the click handler.
 */
@Composable
internal fun CompactFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = 32.dp)
            .clickable(onClick = onClick),
        shape = chipShape,
        color = if (selected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        },
        contentColor = if (selected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    ) {
        Text(
            text = label
        )
    }
}

/**
 * A horizontal rule in outlineVariant at 55% alpha.
 */
@Composable
fun FilterDivider() {
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f)
    )
}

/**
 * Places a title above a FlowRow, so chips wrap onto new lines with 8dp gaps both ways. FlowRow
 * needs the ExperimentalLayoutApi opt-in. modifier has no default, so every caller must supply
 * one.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FilterSection(
    title: String,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        FilterTitle(title)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            content()
        }
    }
}

@Composable
fun FilterTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * Highlights by position: with three options and selectedIndex 1, only the second chip is
 * selected. An index outside the list, such as -1, highlights none. onSelect receives the index,
 * not the label, so the caller maps it back to a value.
 */
@Composable
internal fun OptionRow(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    FilterSection(title, modifier) {
        options.forEachIndexed { index, label ->
            CompactFilterChip(
                label = label,
                selected = index == selectedIndex,
                onClick = { onSelect(index) }
            )
        }
    }
}

/**
 * A titled section whose chips come from categorySortChips, which gets the current mode and the
 * click callback.
 */
@Composable
fun SortRow(
    sortOption: ComicCategorySortMode,
    onSortClick: (ComicCategorySortMode) -> Unit,
    modifier: Modifier = Modifier
) {
    FilterSection(title = "排序", modifier = modifier) {
        categorySortChips(
            sortOption = sortOption,
            onSortClick = onSortClick
        )
    }
}

/**
 * Keeps the card's cover proportions and 7dp spacing: a 0.82 aspect-ratio block, then a full-width
 * 13dp bar, then a 72dp by 11dp bar at 72% alpha.
 */
@Composable
private fun CategoryCardSkeleton(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.82f),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {}
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(13.dp),
            shape = RoundedCornerShape(4.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {}
        Surface(
            modifier = Modifier
                .width(72.dp)
                .height(11.dp),
            shape = RoundedCornerShape(4.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f)
        ) {}
    }
}

/**
 * Shows a fixed message in the same panel style as the filter panel, with 18dp top padding.
 */
@Composable
internal fun CategoryEmptyState(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
        shape = panelShape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        border = null
    ) {
        Text(
            text = "暂无内容"
        )
    }
}

/**
 * Shows the given message in the same panel style and padding as the empty state.
 */
@Composable
fun CategoryErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
        shape = panelShape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        border = null
    ) {
        Text(
            text = message
        )
    }
}

/**
 * The whole column is clickable. The cover is an empty tinted surface at a 0.82 aspect ratio, the
 * same as the skeleton.
 */
@Composable
fun CategoryComicCard(
    item: CategoryRef,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.82f),
            shape = cardShape,
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 1.dp
        ) {}
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            val title = item.title
            // A blank title falls back to fixed text. minLines and maxLines of 2 give every card a
            // title block of the same height, so cells in a row line up, and longer titles end in
            // an ellipsis.
            Text(
                text = title.ifBlank { "未命名漫画" },
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 2,
                style = MaterialTheme.typography.labelLarge
            )
            val latestChapter = item.latestChapter
            // A positive chapter number is put into the update text, for example 12 gives a line
            // containing 12. Zero or a negative value shows item.status.statusText instead.
            Text(
                text = if (latestChapter > 0) {
                    "更新至第${latestChapter}章"
                } else {
                    item.status.statusText
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
