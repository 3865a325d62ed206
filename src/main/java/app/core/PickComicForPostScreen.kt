/*
 * Lets the user search for comics and tick the ones a community post should relate to. The route
 * renders the ComicListState its view model holds: a search row, an error line, an empty-result
 * card, one checkable row per result and a load-more button. Every input goes back to the view
 * model (onQueryChange, search, toggle, loadMore), which owns all the state, so this file only
 * draws what it is given. One-off messages come in on the view model's events flow and appear as
 * snackbars. The bottom bar shows how many comics are picked and hands them to the caller as text
 * on confirm.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.PickComicForPostViewModel
import com.sybevel.compose.ui.screens.community.PickComicForPostViewModelFactory

/** The comic search for a post: the typed and the searched keyword, a page of results, the picks (at most 10). */
data class ComicListState(
    val query: String,
    val keyword: String,
    val hasMore: Boolean,
    val comics: List<CommunityRelatedComic>,
    val selectedComics: List<CommunityRelatedComic>,
    val page: Int,
    val loading: Boolean,
    val loadingMore: Boolean,
    val searched: Boolean,
    val error: String?,
)

/** Picks the comics a post relates to (comic/data search); [onConfirm] gets the picks as text (see [comicListText]). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PickComicForPostRoute(
    initialSelected: List<CommunityRelatedComic>,
    forumApi: ForumApi,
    sessionStore: SessionStore,
    onBack: () -> Unit,
    onConfirm: (String) -> Unit,
    viewModel: PickComicForPostViewModel = viewModel(factory = PickComicForPostViewModelFactory(initialSelected, forumApi, sessionStore)),
) {
    /**
     * Recomposes whenever the view model publishes a new state; the lines below read this snapshot
     * only and never change it themselves.
     */
    val state by viewModel.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    /**
     * Keyed on the view model, so the collector restarts only if a different view model is passed
     * in. showSnackbar suspends until the bar is dismissed, so messages that arrive close together
     * are shown one after another, not dropped.
     */
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbarHostState.showSnackbar(it) } }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("关联漫画") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } })
        },
        bottomBar = { PickComicBottomBarContent("${state.selectedComics.size}/10") { onConfirm(comicListText(state.selectedComics)) } },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The search row is always the first item, so it scrolls away with the results instead
            // of staying pinned.
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Positional arguments are value, onValueChange and modifier; the weight lets
                    // the field take all the width the search button leaves.
                    OutlinedTextField(state.query, viewModel::onQueryChange, Modifier.weight(1f), singleLine = true,
                        placeholder = { Text("搜索漫画名或作者") })
                    // Searches with whatever query the view model holds at the moment of the tap.
                    TextButton(onClick = viewModel::search) { Text("搜索") }
                }
            }
            // The error is its own item above the results, so it stays visible even when earlier
            // results are still listed.
            state.error?.let { item { Text(it, Modifier.padding(horizontal = 16.dp)) } }
            // The empty card appears only after a search has finished with no results, not before
            // the first search and not while a load is running.
            if (state.searched && !state.loading && state.comics.isEmpty()) {
                // Passes whether the searched keyword (not the text being typed) is blank, so
                // editing the field does not change the card until the next search.
                item { ElevatedCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp), content = pickComicEmptyCardContent(state.keyword.isNotBlank())) }
            }
            // The comic id is the item key, and Compose requires keys to be unique, so a page with
            // two results of the same id would throw here.
            items(state.comics, key = { it.id }) { comic ->
                val checked = state.selectedComics.any { it.id == comic.id }
                // Both the row tap and the checkbox call toggle, and the checkbox ignores the
                // value it is handed, so the view model alone decides whether a comic ends up
                // picked.
                Row(Modifier.fillMaxWidth().clickable { viewModel.toggle(comic) }.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Checked is derived from the picks by id, so a pick made in an earlier search
                    // still shows as ticked when the same comic turns up again.
                    Checkbox(checked, onCheckedChange = { viewModel.toggle(comic) })
                    // The name takes the free width, which pushes the summary to the row's end.
                    Text(comic.name, Modifier.weight(1f))
                    Text(comic.getSummary())
                }
            }
            // The button stays listed while more pages exist but is disabled during a page load,
            // so repeated taps cannot ask for the same page twice.
            if (state.hasMore) item { TextButton(onClick = viewModel::loadMore, enabled = !state.loadingMore) { Text("加载更多") } }
        }
    }
}

/** A load error in the comic list, with a retry. */
@Composable
fun pickComicInlineError(message: String, onRetry: () -> Unit) = reportInlineError(message, onRetry)

/** A load error in place of the comic list, with a retry. */
@Composable
fun pickComicErrorCard(message: String, onRetry: () -> Unit) = cardErrorState(message, onRetry)
