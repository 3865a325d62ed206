package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModelFactory
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModelFactory

/** The search screen: a blank query does not search; a search saves the keyword and opens its results. */
@Composable
fun ComicSearchRoute(repository: ComicRepository, settingsStore: SettingsStore, onBack: () -> Unit, onOpenResult: (String) -> Unit) {
    val viewModel: ComicSearchViewModel = viewModel(factory = ComicSearchViewModelFactory(repository, settingsStore))
    val state by viewModel.uiStateWrapper.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    val onSearch = {
        val keyword = query.trim()
        if (keyword.isNotBlank()) {
            viewModel.submitSearch(keyword)
            onOpenResult(keyword)
        }
    }
    Scaffold { padding -> ComicSearchContent(state.copy(query = query), { query = it }, onBack, onSearch)(padding) }
}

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
        for ((title, words) in listOf("搜索历史" to state.history, "热门搜索" to state.suggestions)) {
            if (words.isEmpty()) continue
            Text(title, style = MaterialTheme.typography.titleSmall)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                words.forEach { word -> SuggestionChip(onClick = { onQueryChange(word); onSearch() }, label = { Text(word) }) }
            }
        }
    }
}

/** The results of one keyword: loading, the error with a retry, nothing found, or the comics. */
@Composable
fun ComicSearchResultRoute(
    keyword: String,
    appContainer: AppContainer,
    onBack: () -> Unit,
    onNavigateComicDetail: (String) -> Unit,
) {
    val viewModel: ComicSearchResultViewModel = viewModel(
        key = "comic-search-result-$keyword",
        factory = ComicSearchResultViewModelFactory(
            appContainer.comicRepository, appContainer.settings, keyword, appContainer.forumApi, appContainer.userTokenStore,
        ),
    )
    val state by viewModel.uiStateWrapper.collectAsState()
    Scaffold(topBar = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            Text(state.keyword, style = MaterialTheme.typography.titleMedium)
        }
    }) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        when {
            state.loading -> Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            state.errorMessage != null && state.comics.isEmpty() -> Column(
                modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.errorMessage.orEmpty())
                Button(onClick = { viewModel.startSearch(1, state.keyword, false) }) { Text("重试") }
            }
            state.comics.isEmpty() -> Box(modifier, contentAlignment = Alignment.Center) { Text("没有找到相关漫画") }
            else -> LazyColumn(modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                val resultSet = BusinessListSnapshot(ListAdRequest(state.snapshot.placement, state.snapshot.keyword), 0)
                state.comics.forEachIndexed { index, comic ->
                    item(key = comic.id + comic.name) {
                        Column(Modifier.fillMaxWidth().clickable { onNavigateComicDetail(comic.id) }) {
                            Text(comic.name, style = MaterialTheme.typography.titleMedium)
                            Text(listOf(comic.author, comic.tags.joinToString(" ")).filter { it.isNotBlank() }.joinToString(" · "))
                        }
                    }
                    // An ad row after every SEARCH_AD_INTERVAL comics; a shorter list has its one ad at the end.
                    if ((index + 1) % SEARCH_AD_INTERVAL == 0 || (index == state.comics.lastIndex && state.comics.size < SEARCH_AD_INTERVAL)) {
                        val slotIndex = index / SEARCH_AD_INTERVAL
                        item(key = "ad-$slotIndex") {
                            BusinessListFeedAdSlot(AdPlacement.SearchNative, resultSet, index + 1, slotIndex,
                                AdSlotFactory.rememberAdConfig(appContainer.adRuntime, AdPlacement.SearchNative), appContainer.adRuntime,
                                onTryClaimAttempt = { _, position, slot, _, _ ->
                                    if (viewModel.tryClaimListAdAttempt(state.snapshot, position, slot, true, false)) AdSlotRoundClaim.Granted else AdSlotRoundClaim.Refused
                                })
                        }
                    }
                }
            }
        }
    }
}

private const val SEARCH_AD_INTERVAL = 5
