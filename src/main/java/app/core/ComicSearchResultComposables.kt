/*
 * Renders the comic search result screen in Compose and connects it to its ViewModel.
 * ComicSearchResultRoute gets a ViewModel for the keyword, collects its UI state and one-off
 * events, and passes that state plus ViewModel method references to ComicSearchResultScreen. The
 * screen lays out a Scaffold with the search bar, a snackbar host and ResultContent, which picks a
 * loading, error, empty or list view from the state. The list view decides whether native ad rows
 * may be mixed in, merges them with the comics and hands everything to searchResultRows. User
 * actions such as retry, load more, item clicks and ad-claim attempts travel back up as callbacks
 * into the ViewModel.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sybevel.compose.data.repository.ComicSearchComic
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModelFactory

import kotlin.text.isBlank

/**
 * Only the route holds the ViewModel; every other composable here takes plain state and callbacks
 * as arguments.
 */
object ComicSearchResultComposables {
    @Composable
    fun ResultErrorState(
        message: String,
        onRetry: () -> Unit,
        modifier: Modifier
    ) {
        // Fills the area it is given and centres the message and button, so the error shows alone
        // in place of the list.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(modifier = Modifier.height(16.dp))
            // In the route this callback is viewModel::retry, so pressing the button asks the
            // ViewModel to reload the search.
            Button(onClick = onRetry) {
                Text("重试")
            }
        }
    }

    @Composable
    fun ResultList(
        uiState: ComicSearchResultUiState,
        onLoadMore: () -> Unit,
        onItemClick: (ComicSearchComic) -> Unit,
        onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
        adRuntime: AdRuntime,
        modifier: Modifier
    ) {
        // The slot and its subscribed load state come from the shared AdRuntime for the
        // SearchNative placement, and are looked up again each time ResultList recomposes.
        val searchAdSlot = AdSlotFactory.create(adRuntime, AdPlacement.SearchNative)
        val subscribedSearchAdLoadState = AdLoadState.resolve(AdPlacement.SearchNative, searchAdSlot)
        // Native ad rows are only mixed into the list when the result set allows it
        val searchAdLoadState = if (uiState.hasMore && uiState.pagination.canLoadMore()) {
            // Receives the current comic count and the loading-more flag. For example, with 20
            // comics loaded and a next page in flight it gets 20 and true.
            EventChannelFactory.mark(subscribedSearchAdLoadState, uiState.comics.size, uiState.isLoadingMore)
        } else {
            AdLoadState.None
        }
        // The rows shown are built from the comics and the chosen ad state together, so when that
        // state is AdLoadState.None the rows are built with no ad state to merge.
        val rows = ComicStateParser.merge(uiState.comics, searchAdLoadState)
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Gets the merged rows and also the raw state, ad state, slot and runtime, so it can
            // place ad rows and trigger paging. The five-argument claim callback is passed through
            // unchanged to the ViewModel.
            searchResultRows(
                rows,
                uiState,
                onLoadMore,
                onItemClick,
                searchAdLoadState,
                searchAdSlot,
                adRuntime,
                onTryClaimListAdAttempt
            )
        }
    }

    @Composable
    fun ResultLoadingState(modifier: Modifier) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Centres a single spinner in the full area, so nothing else is drawn during the first
            // load.
            CircularProgressIndicator()
        }
    }

    @Composable
    fun ResultTopBar(
        title: String,
        onBackClick: () -> Unit,
        onQueryChange: (String) -> Unit,
        onClearQuery: () -> Unit,
        onSubmitSearch: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // The 2.dp tonal elevation sets the bar apart from the background colour the Scaffold uses
        // for the content below.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            // The field shows the keyword held in the UI state, so each edit reported through
            // onQueryChange comes back as a new title on the next state update.
            SearchResultBar.Render(
                query = title,
                onBackClick = onBackClick,
                onQueryChange = onQueryChange,
                onClearInput = onClearQuery,
                onSubmitSearch = onSubmitSearch
            )
        }
    }

    @Composable
    fun SearchResultCard(
        item: CategoryRef,
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // The whole card is clickable, and the same onClick is also handed to the card content.
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            SearchResultCardContent.render(item, onClick)
        }
    }

    @Composable
    fun ResultContent(
        uiState: ComicSearchResultUiState,
        onRetryClick: () -> Unit,
        onLoadNextPage: () -> Unit,
        onComicClick: (ComicSearchComic) -> Unit,
        onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
        adRuntime: AdRuntime,
        modifier: Modifier
    ) {
        // The branches are checked in order. If an error arrives while comics are already shown,
        // the second branch fails because comics is not empty and the list stays visible. The
        // empty state appears only when there is no error and no comics. Any state with at least
        // one comic and no load in progress reaches the list.
        when {
            uiState.isLoading -> ResultLoadingState(modifier = modifier)
            uiState.errorMessage != null && uiState.comics.isEmpty() -> ResultErrorState(uiState.errorMessage, onRetryClick, modifier = modifier)
            !uiState.isLoading && uiState.errorMessage == null && uiState.comics.isEmpty() -> ResultEmptyState(modifier = modifier, keyword = uiState.keyword)
            else -> ResultList(uiState, onLoadNextPage, onComicClick, onTryClaimListAdAttempt, adRuntime, modifier = modifier)
        }
    }

    @Composable
    fun ResultEmptyState(
        keyword: String,
        modifier: Modifier
    ) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(42.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A blank keyword, including one of only spaces, shows a prompt to type a search.
            // Otherwise the text says nothing matched.
            Text(
                text = if (keyword.isBlank()) "请输入关键词搜索漫画" else "没有找到相关漫画",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The secondary line follows the same blank-keyword test, suggesting what to search
            // for or suggesting a different keyword.
            Text(
                text = if (keyword.isBlank()) "可以搜索漫画名称或作者" else "换个关键词试试",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * Keying the ViewModel by keyword gives each search its own instance. For keyword "abc" the
     * key is "comic-search-result-abc", and the factory runs only when no ViewModel with that key
     * exists in the current store.
     */
    @Composable
    fun ComicSearchResultRoute(
        keyword: String,
        repository: ComicRepository,
        settingsStore: SettingsStore,
        userRepository: UserRepository,
        userTokenStore: UserTokenStore,
        onBackClick: () -> Unit,
        onNavigateComicDetail: (String) -> Unit,
        adRuntime: AdRuntime,
        modifier: Modifier = Modifier,
        viewModel: ComicSearchResultViewModel = androidx.lifecycle.viewmodel.compose.viewModel(
            key = "comic-search-result-$keyword",
            factory = ComicSearchResultViewModelFactory(
                repository,
                settingsStore,
                keyword,
                userRepository,
                userTokenStore
            )
        )
    ) {
        // Each new value emitted by uiStateWrapper recomposes the screen with the latest state.
        val uiState by viewModel.uiStateWrapper.collectAsState()
        // Remembered so the same host survives recomposition; the event collector and the
        // SnackbarHost in the screen share this one instance.
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on the ViewModel, so event collection is cancelled and relaunched only when a
        // different ViewModel instance is supplied, for example for another keyword.
        LaunchedEffect(viewModel) {
            viewModel.collectEvents(
                onNavigateDetail = onNavigateComicDetail,
                snackbarHostState = snackbarHostState
            )
        }

        ComicSearchResultScreen(
            uiState = uiState,
            snackbarHostState = snackbarHostState,
            onBackClick = onBackClick,
            onQueryChange = viewModel::updateQuery,
            onClearQuery = viewModel::clearQuery,
            onSubmitSearch = viewModel::submitSearch,
            onRetryClick = viewModel::retry,
            onLoadNextPage = viewModel::loadNextPage,
            onComicClick = viewModel::onComicClick,
            onTryClaimListAdAttempt = viewModel::tryClaimListAdAttempt,
            modifier = modifier,
            adRuntime = adRuntime
        )
    }

    @Composable
    fun ComicSearchResultScreen(
        uiState: ComicSearchResultUiState,
        snackbarHostState: androidx.compose.material3.SnackbarHostState,
        onBackClick: () -> Unit,
        onQueryChange: (String) -> Unit,
        onClearQuery: () -> Unit,
        onSubmitSearch: () -> Unit,
        onRetryClick: () -> Unit,
        onLoadNextPage: () -> Unit,
        onComicClick: (ComicSearchComic) -> Unit,
        onTryClaimListAdAttempt: (BusinessListResultSetSnapshot, Int, Int, Boolean, Boolean) -> Boolean,
        modifier: Modifier,
        adRuntime: AdRuntime
    ) {
        // The Scaffold's padding values go to the content as a modifier, which keeps the result
        // list clear of the top bar.
        Scaffold(
            modifier = modifier.fillMaxSize(),
            topBar = {
                ComicSearchResultComposables.ResultTopBar(
                    title = uiState.keyword,
                    onBackClick = onBackClick,
                    onQueryChange = onQueryChange,
                    onClearQuery = onClearQuery,
                    onSubmitSearch = onSubmitSearch
                )
            },
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            ComicSearchResultComposables.ResultContent(
                uiState = uiState,
                onRetryClick = onRetryClick,
                onLoadNextPage = onLoadNextPage,
                onComicClick = onComicClick,
                onTryClaimListAdAttempt = onTryClaimListAdAttempt,
                adRuntime = adRuntime,
                modifier = Modifier.padding(paddingValues)
            )
        }
    }
}
