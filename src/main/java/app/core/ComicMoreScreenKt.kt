@file:JvmName("ComicMoreScreenKt")

package app.core

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModelFactory

/** A more list (comic/more?type=news|reco): its comics, paged. */
@Composable
fun ComicMoreScreen(
    repository: ContentRepository,
    type: ComicMoreType,
    onBack: () -> Unit,
    onComicClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    model: ComicMoreViewModel = viewModel(key = "comic-more-${type.key}", factory = ComicMoreViewModelFactory(repository, type)),
) {
    val state by model.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(model) { model.events.follow(snackbarHostState) { onComicClick(it.id) } }
    val ads = rememberPagedListAds(AdPlacement.MoreNative, state.type.label, state.adResultSet.current(), listAdClaim(model, 1))
    val rows = ComicStateParser.merge(state.items, ads.state)
    ComicPagedList(
        title = state.type.label,
        items = state.items,
        state = PagedListState(state.isInitialLoading, state.isNextPageLoading, state.hasMore, state.errorMessage),
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onRetry = model::refresh,
        onLoadNextPage = model::loadNextPage,
        modifier = modifier,
    ) {
        // A failed page is asked for again only through its retry.
        listEntryRows(rows, LazyItemContent(rows, state, { if (state.errorMessage == null) model.loadNextPage() },
            { model.onComicClick((it as ListItemEntry).item) }, ads.state, ads.slot, ads.runtime, ads.adRow))
    }
}

/** A cover that is loading (null) or failed to load (the text). */
@Composable
fun moreImageFallback(text: String?) = HomeImageFallback(text)
