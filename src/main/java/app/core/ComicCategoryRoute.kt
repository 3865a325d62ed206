package app.core

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModel
import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModelFactory

/**
 * The category screen (ComicCategoryScreenKt's grid stays out of the build: its ad cells need list ad pieces nobody
 * has yet): the filter rows (分类, 题材, 状态, 付费, 排序) and the comics they select, paged.
 */
@Composable
internal fun ComicCategoryRoute(
    repository: ForumApi,
    userRepository: ForumApi,
    userTokenStore: SessionStore,
    onBackClick: () -> Unit,
    onNavigateComicDetail: (CategoryRef) -> Unit,
    adRuntime: AdRuntime,
    modifier: Modifier = Modifier,
    model: ComicCategoryViewModel = viewModel(key = "comic-category", factory = ComicCategoryViewModelFactory(repository, userRepository, userTokenStore)),
) {
    val state by model.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(model) { model.events.follow(snackbarHostState, onNavigateComicDetail) }
    ComicPagedList(
        title = "分类",
        items = state.items,
        state = PagedListState(state.isInitialLoading, state.isNextPageLoading, state.hasMore, state.errorMessage),
        snackbarHostState = snackbarHostState,
        onBack = onBackClick,
        onRetry = model::retry,
        onLoadNextPage = model::loadNextPage,
        key = { it.id },
        modifier = modifier,
        header = { categoryFilters(state, model) },
    ) { comic ->
        ComicListRow(comic.name, listOf(comic.author, comic.state, comic.tags.joinToString(" ")), onClick = { model.onComicClick(comic) })
    }
}

private fun LazyListScope.categoryFilters(state: ComicCategoryUiState, model: ComicCategoryViewModel) {
    item {
        if (state.typeErrorMessage != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(state.typeErrorMessage)
                TextButton(onClick = model::retryTypes) { Text("重试") }
            }
        } else {
            ChipRow(listOf(0 to "全部") + state.categories.map { it.id to it.name }, state.selectedCategoryId, model::selectCategory)
        }
    }
    if (state.sourceThemes.isNotEmpty()) item {
        ChipRow(listOf("" to "全部题材") + state.sourceThemes.map { it.key to it.name }, state.selectedSourceThemeKey, model::selectSourceTheme)
    }
    item { ChipRow(listOf(0 to "全部状态", 1 to "连载", 2 to "完结"), state.selectedState, model::selectState) }
    item { ChipRow(listOf(0 to "全部", 1 to "免费", 2 to "付费"), state.selectedPay, model::selectPay) }
    item { ChipRow(listOf(SortMode.Hot to "人气", SortMode.Latest to "最新", SortMode.Recommended to "推荐"), state.selectedSortMode, model::selectSort) }
}

@Composable
private fun <T> ChipRow(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}
