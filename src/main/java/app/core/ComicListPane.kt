package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.sybevel.compose.SybeVelApplication
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.Flow

/** One page-loading state of a comic list screen. */
internal data class PagedListState(
    val isInitialLoading: Boolean,
    val isNextPageLoading: Boolean,
    val hasMore: Boolean,
    val errorMessage: String?,
)

/** Follows a list's events: opens a comic or shows its message (beside the collector, so a comic tapped meanwhile opens at once). */
internal suspend fun <T> Flow<ComicListEvent<T>>.follow(snackbarHostState: SnackbarHostState, onOpen: (T) -> Unit) = coroutineScope {
    collect { event ->
        when (event) {
            is ComicListEvent.Open -> onOpen(event.comic)
            is ComicListEvent.Message -> launch { snackbarHostState.showSnackbar(event.text) }
        }
    }
}

/**
 * A comic list screen: the first load, its error with a retry, nothing found, or the comics; reaching the end of the
 * list asks for the next page, a failed next page offers a retry, the last page says so. [rows] draws the comics.
 */
@Composable
internal fun <T> ComicPagedList(
    title: String,
    items: List<T>,
    state: PagedListState,
    snackbarHostState: SnackbarHostState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadNextPage: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit = {},
    header: LazyListScope.() -> Unit = {},
    rows: LazyListScope.() -> Unit,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
                Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                actions()
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            header()
            when {
                state.isInitialLoading && items.isEmpty() -> item { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
                state.errorMessage != null && items.isEmpty() -> item {
                    RankStateCardContent("加载失败", state.errorMessage) { Button(onClick = onRetry) { Text("重试") } }
                }
                items.isEmpty() -> item { RankStateCardContent("暂无内容", "换个条件看看吧", null) }
                else -> {
                    rows()
                    item {
                        when {
                            state.errorMessage != null -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(state.errorMessage, textAlign = TextAlign.Center)
                                TextButton(onClick = onLoadNextPage) { Text("重试") }
                            }
                            state.hasMore -> {
                                LaunchedEffect(items.size) { onLoadNextPage() }
                                LoadingIndicatorItem()
                            }
                            else -> with(NoMoreFooter) { invoke() }
                        }
                    }
                }
            }
        }
    }
}

/** One comic row: name, then its author and details. */
@Composable
internal fun ComicListRow(name: String, details: List<String>, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(name.ifBlank { "未命名漫画" }, style = MaterialTheme.typography.titleMedium)
        Text(details.filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
    }
}

/** A list's ads: the runtime, its slot of the placement, the ad state it resolves to, and the ad row it draws. */
internal class PagedListAds(val runtime: AdRuntime?, val slot: AdSlotState, val state: AdLoadState, val adRow: @Composable (Any?, Any?, Any?) -> Unit)

/** The ads of the list [listId] at [placement]: each ad row of [resultSet] asks [claim] (its view model's) before its ad loads. */
@Composable
internal fun rememberPagedListAds(
    placement: AdPlacement,
    listId: String,
    resultSet: ComicResultSet,
    claim: ComicResultSetInvoker,
): PagedListAds {
    val runtime = (LocalContext.current.applicationContext as? SybeVelApplication)?.container?.adRuntime
    val slot = runtime?.let { AdSlotFactory.create(it, placement) } ?: AdSlotState.Disabled
    return PagedListAds(runtime, slot, AdLoadState.resolve(placement, slot)) { _, position, slotIndex ->
        if (runtime != null) FeedAdHost(slot, runtime, "${placement.placementId}:$listId", position as Int, onRoundClaim = { _, _ ->
            if (claim(resultSet, position, slotIndex as Int, true, false) == true) AdSlotRoundClaim.Granted else AdSlotRoundClaim.Refused
        })
    }
}

/** The rows of a list of comics and ad rows, each drawn by [content]. */
internal fun LazyListScope.listEntryRows(rows: List<ListEntry>, content: LazyItemContent) =
    items(rows.size, key = { index -> rows[index].let { if (it is ListItemEntry) "comic-${it.index}" else "ad-${(it as AdItem).ad.position}" } }) { index ->
        content(this, index)
    }

/** The cards of the paged comic lists' rows (LazyItemContent). */
@Composable
fun categoryCard(source: CategoryRef, onClick: () -> Unit) = CategoryComicCard(source, onClick)

@Suppress("UNUSED_PARAMETER")
@Composable
fun moreComicCard(type: ComicMoreType, source: CategoryRef, onClick: () -> Unit) =
    ComicListRow(source.name, listOf(source.author, source.state, source.tags.joinToString(" ")), onClick)

@Composable
fun RankComicCard(source: CategoryRef, rank: Int, onClick: () -> Unit) =
    ComicListRow("$rank. ${source.name}", listOf(source.author, source.state, source.hits), onClick)

@Composable
fun SearchResultCard(source: CategoryRef, onClick: () -> Unit) = ComicSearchResultComposables.SearchResultCard(source, onClick)
