/*
 * Shows the comics of one titled custom query as a paged list. comicCustomContent only passes its
 * arguments on to comicCustomRoute. That function obtains a ComicCustomViewModel whose key joins
 * the title and the query map's text, so each query gets its own model, and then feeds that
 * model's state into ComicPagedList. The list's retry calls model.refresh, while the onRetry
 * callback is bound to the home icon in the bar.
 */
@file:JvmName("ComicCustomScreenKt")

package app.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.comic.ComicCustomViewModel
import com.sybevel.compose.ui.screens.comic.ComicCustomViewModelFactory

/** A custom list (a title and its comic/data query): its comics, paged; the top bar leads back or home ([onRetry]). */
@Composable
fun comicCustomContent(
    title: String,
    query: Map<String, String>,
    comicRepository: ComicRepository,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onOpenComic: (String) -> Unit,
) {
    // The route lists onRetry before onBack, so this positional order keeps each callback in its
    // own slot.
    comicCustomRoute(title, query, comicRepository, onRetry, onBack, onOpenComic)
}

@Composable
fun comicCustomRoute(
    title: String,
    query: Map<String, String>,
    comicRepository: ComicRepository,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onOpenComic: (String) -> Unit,
    modifier: Modifier = Modifier,
    model: ComicCustomViewModel = viewModel(key = "comic-custom-$title-$query", factory = ComicCustomViewModelFactory(comicRepository, title, query)),
) {
    val state by model.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Events are followed for as long as this model stays the same. follow is given the snackbar
    // host, and the lambda opens a comic by its id.
    LaunchedEffect(model) { model.events.follow(snackbarHostState) { onOpenComic(it.id) } }
    ComicPagedList(
        title = state.title,
        items = state.items,
        state = PagedListState(state.isInitialLoading, state.isNextPageLoading, state.hasMore, state.errorMessage),
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onRetry = model::refresh,
        onLoadNextPage = model::loadNextPage,
        modifier = modifier,
        actions = { IconButton(onClick = onRetry) { Icon(Icons.Outlined.Home, contentDescription = "首页") } },
    ) {
        state.items.forEach { comic ->
            item(key = comic.id) {
                // The third detail falls back to the tags when zname is blank: tags [A, B] give "A
                // B".
                ComicListRow(comic.name, listOf(comic.author, comic.state, comic.zname.ifBlank { comic.tags.joinToString(" ") }), onClick = { model.onComicClick(comic) })
            }
        }
    }
}

/** A cover that is loading (null) or failed to load (the text). */
@Composable
fun imageFallback(text: String?) = HomeImageFallback(text)
