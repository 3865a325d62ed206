/*
 * Composables of the comic search flow: the search screen's route and body, the result list's
 * rows, the result screen's bar and one result card. ComicSearchRoute holds the typed query in
 * saveable local state, reloads the stored history, and overrides both fields of the view model's
 * SearchState before handing it to ComicSearchContent. A search trims the query, gives the keyword
 * to the view model and then to onOpenResult. searchResultRows wraps the rows in a LazyItemContent
 * and turns each ad slot's claim into Granted or Refused using the result list's own snapshot.
 * SearchResultBar keeps its own editable copy of the keyword and reports edits, clears and submits
 * through callbacks.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModelFactory

/** The search screen: a blank query does not search; a search saves the keyword and opens its results. */
@Composable
fun ComicSearchRoute(repository: ComicRepository, settingsStore: SettingsStore, onBack: () -> Unit, onOpenResult: (String) -> Unit) {
    // viewModel() returns the instance already held by the current owner, so this factory and its
    // repository and store only matter the first time the screen is created.
    val viewModel: ComicSearchViewModel = viewModel(factory = ComicSearchViewModelFactory(repository, settingsStore))
    val state by viewModel.uiStateWrapper.collectAsState()
    // The view model's own query is not shown: the copy below replaces it with this value, which
    // rememberSaveable keeps across configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // Trimming first means "  海贼  " searches "海贼" and a query of only spaces does nothing; the
    // view model is told before navigation runs.
    val onSearch = {
        val keyword = query.trim()
        if (keyword.isNotBlank()) {
            viewModel.submitSearch(keyword)
            onOpenResult(keyword)
        }
    }
    // The stored history is read again when the page shows again (a result page may have searched another keyword).
    val history by produceState(state.history, state.history) { value = viewModel.loadSearchHistory() }
    // ComicSearchContent returns a function of the padding, which is called here with the
    // Scaffold's inner padding.
    Scaffold { padding -> ComicSearchContent(state.copy(query = query, history = history), { query = it }, onBack, onSearch)(padding) }
}

/**
 * FlowRow needs the experimental layout opt-in. The keyboard's search action and the search button
 * both call the same onSearch, so they behave alike.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SearchBody(state: SearchState, onQueryChange: (String) -> Unit, onBack: () -> Unit, onSearch: () -> Unit, modifier: Modifier) {
    Column(modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            OutlinedTextField(
                value = state.query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("搜索漫画名或作者") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
            TextButton(onClick = onSearch) { Text("搜索") }
        }
        // History comes before hot keywords; a section whose list is empty is skipped with its
        // title, so with both lists empty only the input row shows.
        for ((title, words) in listOf("搜索历史" to state.history, "热门搜索" to state.suggestions)) {
            if (words.isEmpty()) continue
            Text(title, style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The word is written into the query before onSearch runs, so a caller that reads
                // its query state at search time searches the chip's word; swapping the two calls
                // would search the old text.
                words.forEach { word -> SuggestionChip(onClick = { onQueryChange(word); onSearch() }, label = { Text(word) }) }
            }
        }
    }
}

/** The result rows (LazyItemContent): comic cards and ad rows, then a spinner while the next page loads. */
fun LazyListScope.searchResultRows(
    rows: List<ListEntry>,
    uiState: ComicSearchResultUiState,
    onLoadMore: () -> Unit,
    onItemClick: (CategoryRef) -> Unit,
    adLoadState: AdLoadState,
    adSlot: AdSlotState,
    adRuntime: AdRuntime,
    onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
) {
    // A failed page is not asked for again until the list changes.
    val content = LazyItemContent(rows, uiState, { if (uiState.errorMessage == null) onLoadMore() }, { onItemClick((it as ListItemEntry).item) },
        adLoadState, adSlot, adRuntime, rowContent = { resultSet, position, slotIndex ->
            BusinessListFeedAdSlot(AdPlacement.SearchNative, resultSet as BusinessListSnapshot, position as Int, slotIndex as Int, adSlot, adRuntime,
                onTryClaimAttempt = { _, _, _, _, _ ->
                    if (onTryClaimListAdAttempt(uiState.snapshot, position, slotIndex, true, false)) AdSlotRoundClaim.Granted else AdSlotRoundClaim.Refused
                })
        })
    // Comic and ad rows come first, so the spinner, when present, is always the last item.
    listEntryRows(rows, content)
    if (uiState.isLoadingMore) {
        // The fixed key keeps the spinner a single stable item across pages; it exists only while
        // loadingMore is true.
        item(key = "loading-more") { LoadingIndicatorItem() }
    }
}

/** The result screen's bar: back, the editable keyword with its clear button, and the search button. */
object SearchResultBar {
    /**
     * Typing updates both the local text and onQueryChange; the clear icon empties both.
     * onSubmitSearch gets no text, so a caller must track the keyword through onQueryChange.
     */
    @Composable
    fun Render(query: String, onBackClick: () -> Unit, onQueryChange: (String) -> Unit, onClearInput: () -> Unit, onSubmitSearch: () -> Unit) {
        // The bar is handed the searched keyword; what is typed stays here until the next search.
        var text by remember(query) { mutableStateOf(query) }
        Row(Modifier.padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            // The clear icon shows only while the field holds text.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it; onQueryChange(it) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                trailingIcon = { if (text.isNotEmpty()) IconButton(onClick = { text = ""; onClearInput() }) { Icon(Icons.Outlined.Clear, contentDescription = null) } },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSubmitSearch() }),
            )
            TextButton(onClick = onSubmitSearch) { Text("搜索") }
        }
    }
}

/** A result card's content: the comic's name, its author and tags, and its introduction. */
object SearchResultCardContent {
    /**
     * The whole card is one click target. The second line joins the author and the tags, dropping
     * blank parts: author "A" with tags ["x","y"] gives "A · x y"; no author gives "x y"; with
     * neither it is an empty line. The introduction shows only when not blank, cut to two lines.
     */
    @Composable
    fun render(item: CategoryRef, onClick: () -> Unit) {
        Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.name, style = MaterialTheme.typography.titleMedium)
            Text(listOf(item.author, item.tags.joinToString(" ")).filter { it.isNotBlank() }.joinToString(" · "))
            if (item.text.isNotBlank()) Text(item.text, maxLines = 2, style = MaterialTheme.typography.bodySmall)
        }
    }
}
