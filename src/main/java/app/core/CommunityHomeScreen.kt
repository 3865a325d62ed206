/*
 * Builds the community home screen in Compose, where a route collects state from a topic view
 * model and a feed view model and hands it to a stateless scaffold. The route derives the selected
 * tab from two sources: a saveable topic-picker flag it owns, and the feed's sort order, so the
 * Latest and Hot tabs are driven by the feed view model rather than local state. The scaffold
 * draws a publish action as its top bar, a tab row, and then either the topic list or the feed
 * content. The feed content chooses between an empty view, an error view and the post list.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModelFactory
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModelFactory

/**
 * Chooses one of three displays for the feed tab. For example, with isEmpty false, error non-null
 * and three loaded items, the list is shown with its header hidden, so an error never hides posts
 * already on screen.
 */
@Composable
private fun CommunityFeedContent(
    feedState: CommunityFeedUiState,
    adRuntime: AdRuntime?,
    onRetry: () -> Unit,
    onOpenPost: (PostId) -> Unit,
    onRefreshFeed: () -> Unit,
    onOpenUser: (UserId) -> Unit,
    onOpenComic: (ComicId) -> Unit,
    onReportPost: (PostId) -> Unit,
    onLikePost: (PostId) -> Unit,
    onFavoritePost: (PostId) -> Unit,
    onLoadMoreFeed: () -> Unit,
    onAdLoadFailed: (String, String, Int, String, Long, Boolean) -> Unit,
    onConsumeAd: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isEmpty = feedState.isEmpty
    val error = feedState.error
    // The empty check runs first, so a state flagged empty shows EmptyState even when it also
    // carries an error.
    when {
        isEmpty -> EmptyState(modifier = modifier)
        // The error screen only replaces the feed when there is nothing loaded to show
        error != null && feedState.items.isEmpty() -> ErrorState(error, onRetry, modifier)
        else -> CommunityFeedScreen(
            state = feedState,
            adRuntime = adRuntime,
            onOpenPost = onOpenPost,
            onRefreshFeed = onRefreshFeed,
            onOpenUser = onOpenUser,
            onOpenComic = onOpenComic,
            onReportPost = onReportPost,
            onLikePost = onLikePost,
            onFavoritePost = onFavoritePost,
            onLoadMoreFeed = onLoadMoreFeed,
            onAdLoadFailed = onAdLoadFailed,
            onConsumeAd = onConsumeAd,
            modifier = modifier,
            showHeader = false,
        )
    }
}

/**
 * Holds no state of its own, so every tab switch, refresh or action goes back out through the
 * callbacks. The caller's modifier goes only to the Scaffold, where fillMaxSize is added to it.
 */
@Composable
fun CommunityHomeScreen(
    selectedTab: CommunityTab,
    communityState: CommunityState,
    feedState: CommunityFeedUiState,
    snackbarHostState: SnackbarHostState,
    adRuntime: AdRuntime?,
    onSelectTab: (CommunityTab) -> Unit,
    onPublishPost: () -> Unit,
    onRefreshTopics: () -> Unit,
    onLoadMoreTopics: () -> Unit,
    onSelectTopic: (TopicId?) -> Unit,
    onRetry: () -> Unit,
    onOpenPost: (PostId) -> Unit,
    onRefreshFeed: () -> Unit,
    onOpenUser: (UserId) -> Unit,
    onOpenComic: (ComicId) -> Unit,
    onReportPost: (PostId) -> Unit,
    onLikePost: (PostId) -> Unit,
    onFavoritePost: (PostId) -> Unit,
    onLoadMoreFeed: () -> Unit,
    onAdLoadFailed: (String, String, Int, String, Long, Boolean) -> Unit,
    onConsumeAd: (String, Boolean) -> Unit,
    modifier: Modifier,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { CommunityPublishAction(onPublishPost) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // The tab row only reports the tapped tab; which tab looks selected depends on what
            // the caller passes back as selectedTab.
            CommunityTabRow(selectedTab = selectedTab, onSelectTab = onSelectTab)
            // Only Topics shows the topic list. Latest and Hot both render the same feed content,
            // and they differ only in the sort order already held in feedState.
            if (selectedTab == CommunityTab.Topics) {
                TopicListContent(
                    state = communityState,
                    onRefresh = onRefreshTopics,
                    onLoadMore = onLoadMoreTopics,
                    onSelectTopic = onSelectTopic,
                )
            } else {
                // No modifier is passed here, so the feed content uses its default Modifier inside
                // the padded Column.
                CommunityFeedContent(
                    feedState = feedState,
                    adRuntime = adRuntime,
                    onRetry = onRetry,
                    onOpenPost = onOpenPost,
                    onRefreshFeed = onRefreshFeed,
                    onOpenUser = onOpenUser,
                    onOpenComic = onOpenComic,
                    onReportPost = onReportPost,
                    onLikePost = onLikePost,
                    onFavoritePost = onFavoritePost,
                    onLoadMoreFeed = onLoadMoreFeed,
                    onAdLoadFailed = onAdLoadFailed,
                    onConsumeAd = onConsumeAd,
                )
            }
        }
    }
}

@Composable
private fun CommunityPublishAction(onPublishPost: () -> Unit) {
    // The whole Box is clickable with the Button role, so the touch target spans
    // TopBarActionHeight and the end padding area rather than just the pill.
    Box(
        modifier = Modifier
            .padding(end = 16.dp)
            .height(TopBarActionHeight)
            .clickable(
                role = Role.Button,
                onClick = onPublishPost,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // RoundedCornerShape(50) rounds each corner by 50 percent of the size, which gives the
        // label fully rounded ends.
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    "发帖",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}

/**
 * Creates both view models with distinct fixed keys, so they can live in the same
 * ViewModelStoreOwner without one returning the other's instance. The same repository instance is
 * passed to both factories.
 */
@Composable
fun CommunityHomeRoute(
    repository: ForumApi,
    userRepository: ForumApi,
    refreshBus: RefreshBus,
    userTokenStore: SessionStore,
    adRuntime: AdRuntime?,
    onNavigateTopicPicker: () -> Unit,
    onNavigatePost: (PostId) -> Unit,
    onNavigateUser: (UserId) -> Unit,
    onNavigateComic: (ComicId) -> Unit,
    onNavigateReport: (ComicId) -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateTopicDetail: (TopicId) -> Unit,
    modifier: Modifier = Modifier,
    topicId: Long,
    topicViewModel: CommunityViewModel = viewModel(
        key = "community-home-topics",
        factory = CommunityViewModelFactory(repository, refreshBus, userTokenStore),
    ),
    feedViewModel: CommunityFeedViewModel = viewModel(
        key = "community-home-feed",
        factory = CommunityFeedViewModelFactory(
            spec = CommunityFeedSpec(),
            repository = repository,
            userRepository = userRepository,
            userTokenStore = userTokenStore,
            refreshBus = refreshBus,
        ),
    ),
) {
    // collectAsState recomposes this route on each new emission from either view model's state
    // flow.
    val communityState by topicViewModel.state.collectAsState()
    val feedState by feedViewModel.uiState.collectAsState()
    // One snackbar host is shared by the scaffold and by both effect collectors, so messages from
    // the topic and feed view models appear in the same place.
    val snackbarHostState = remember { SnackbarHostState() }
    // rememberSaveable keeps picker mode across configuration changes. Latest and Hot need no
    // saved flag here because they are read back from the feed's order.
    var isTopicPickerMode by rememberSaveable { mutableStateOf(false) }
    // With picker mode false and order New the tab is Latest. With picker mode false and any other
    // order it is Hot. Picker mode true always gives Topics, whatever the order.
    val selectedTab = if (isTopicPickerMode) CommunityTab.Topics else if (feedState.order == SortOrder.New) CommunityTab.Latest else CommunityTab.Hot
    // Keyed on the view model instance, so the collector starts once and restarts only if a
    // different topic view model is supplied, not on every recomposition.
    LaunchedEffect(topicViewModel) {
        AdStateEffect(
            viewModel = topicViewModel,
            onNavigateTopicPicker = onNavigateTopicPicker,
            onNavigateTopicDetail = onNavigateTopicDetail,
            snackbarHostState = snackbarHostState,
        )
    }
    // Runs the feed's effect handling in its own coroutine, with the navigation callbacks and the
    // shared snackbar host, for as long as this feedViewModel instance stays the same.
    LaunchedEffect(feedViewModel) {
        CommunityFeedEffect(
            repository = feedViewModel,
            onNavigatePost = onNavigatePost,
            onNavigateUser = onNavigateUser,
            onNavigateComic = onNavigateComic,
            onNavigateReport = onNavigateReport,
            onNavigateLogin = onNavigateLogin,
            snackbarHostState = snackbarHostState,
        )
    }
    // Keyed on topicId, so this is cancelled and restarted with both view models whenever the
    // route receives a different topic id.
    LaunchedEffect(topicId) {
        ComicRefreshEffect(
            topicId = topicId,
            topicViewModel = topicViewModel,
            feedViewModel = feedViewModel,
        )
    }
    ScreenContainer {
        // Callbacks mostly forward straight to feedViewModel methods. Retry chooses its target
        // from selectedTab as captured at this composition: topicViewModel.loadMore for Topics,
        // otherwise a feed refresh. Selecting a topic leaves picker mode before the SelectTopic
        // intent is sent, and a null id is allowed by the callback's type.
        CommunityHomeScreen(
            selectedTab = selectedTab,
            communityState = communityState,
            feedState = feedState,
            snackbarHostState = snackbarHostState,
            adRuntime = adRuntime,
            onSelectTab = { tab ->
                isTopicPickerMode = tab == CommunityTab.Topics
                if (tab != CommunityTab.Topics) {
                    // Choosing Topics only sets the flag. Choosing Latest or Hot clears the flag
                    // and asks the feed for a new order. For example, tapping Hot calls
                    // setOrder(Hot), and the Hot tab shows as selected only once feedState.order
                    // updates, through the derivation of selectedTab above.
                    feedViewModel.setOrder(if (tab == CommunityTab.Latest) SortOrder.New else SortOrder.Hot)
                }
            },
            onPublishPost = onNavigateTopicPicker,
            onRefreshTopics = { topicViewModel.load(true) },
            onLoadMoreTopics = topicViewModel::loadMore,
            onSelectTopic = { id ->
                isTopicPickerMode = false
                feedViewModel.onIntent(CommunityFeedIntent.SelectTopic(id))
            },
            onRetry = {
                if (selectedTab == CommunityTab.Topics) topicViewModel.loadMore() else feedViewModel.refresh()
            },
            onOpenPost = feedViewModel::openPost,
            onRefreshFeed = feedViewModel::refresh,
            onOpenUser = feedViewModel::loadUserInfo,
            onOpenComic = feedViewModel::openComic,
            onReportPost = feedViewModel::reportPost,
            onLikePost = feedViewModel::likePost,
            onFavoritePost = feedViewModel::favoritePost,
            onLoadMoreFeed = feedViewModel::loadNextPage,
            onAdLoadFailed = feedViewModel::onAdLoadFailed,
            onConsumeAd = feedViewModel::onAdConsumed,
            modifier = modifier,
        )
    }
}
