/*
 * Builds the community feed screen in three layers: a route that obtains a feed view model,
 * collects its state and one-off events, and forwards user actions to it; a scaffold that adds the
 * top bar and snackbar host; and a lazy list that interleaves posts with ad placeholders. State
 * flows down as a FeedKeyHost snapshot, and actions flow back up as callbacks. Paging is driven
 * from the list footer, which asks for the next page when it is composed. The ad slot layout is
 * recomputed from the current post count on each recomposition.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.CommunityPost
import com.sybevel.compose.data.repository.CommunityPostOrder
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModelFactory

/**
 * Renders posts and ad slots as one lazy column, with a paging footer while more pages exist. The
 * ad layout is resolved from the ad runtime and feed type. If the state's ad slot is disabled,
 * AdSlotConfig.NONE is used instead and the list shows posts only.
 */
@Composable
fun CommunityFeedList(
    uiState: FeedKeyHost,
    ad: AdRuntime,
    onOrderSelected: (CommunityPostOrder) -> Unit,
    onLoadNextPage: () -> Unit,
    onPostClick: (CommunityPost) -> Unit,
    onUserClick: (String) -> Unit,
    onPostMoreClick: (String) -> Unit,
    onPostLikeClick: (String) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    onTryClaimAd: (CommunityPostAdResultSetSnapshot, Int, Int, Int, Boolean, Boolean) -> Boolean,
    onAdUnavailable: (CommunityPostAdResultSetSnapshot, Int) -> Unit,
    modifier: Modifier,
    showFooter: Boolean = true,
) {
    val posts = uiState.posts
    val feedState = adSlotState(
        ad = ad,
        feedType = uiState.feedType,
    )
    // Declared var because a short final page may replace this config below.
    var adSlotConfig = if (uiState.adSlot.isEnabled()) {
        resolveAdSlotConfig(
            state = feedState,
            feedType = uiState.feedType,
        )
    } else {
        AdSlotConfig.NONE
    }
    val postCount = posts.size
    // When no further page follows and the posts are fewer than one ad interval, the interval shrinks to the post count.
    if (adSlotConfig.enabled &&
        adSlotConfig.interval > 0 &&
        adSlotConfig.maxAds > 0 &&
        adSlotConfig.firstPosition in 1..10 &&
        postCount > 0 &&
        !uiState.hasMore &&
        postCount < adSlotConfig.interval
    ) {
        // For example, with 3 posts, no more pages and an interval of 5, a new config is built
        // with 3 in place of the interval and 1 as its last argument. The enabled flag and maxAds
        // carry over unchanged.
        adSlotConfig = AdSlotConfig(adSlotConfig.enabled, postCount, adSlotConfig.maxAds, 1)
    }
    // The merged list is rebuilt on every recomposition from the current posts and the config,
    // which may have been shrunk above.
    val mixedFeedItems = buildFeedItems(
        posts = posts,
        adSlotConfig = adSlotConfig,
        keyPrefix = uiState.keyPrefix,
    )
    // The list has 16dp of bottom padding and no spacing between items.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            bottom = 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Posts go to CommunityPostCard, and ad entries go to FeedAdSkeleton along with the feed
        // type and the claim and unavailable callbacks. The when has no else branch, so an item of
        // any other type draws nothing.
        items(items = mixedFeedItems) { item ->
            when (item) {
                is CommunityFeedListItem<*> -> {
                    CommunityPostCard(
                        post = item as UiModel,
                        onPostClick = onPostClick,
                        onUserClick = onUserClick,
                        onMoreClick = onPostMoreClick,
                        onLikeClick = onPostLikeClick,
                        onComicClick = onComicClick,
                        onUnsupportedContentClick = onUnsupportedContentClick,
                    )
                }
                is FeedItem<*> -> {
                    FeedAdSkeleton(
                        item = item,
                        feedType = uiState.feedType,
                        onTryClaimAd = onTryClaimAd,
                        onAdUnavailable = onAdUnavailable,
                        ad = ad,
                    )
                }
            }
        }
        // A failed next page leaves its error with a retry in the footer.
        if (showFooter && uiState.hasMore) item {
            // After a failed load, a state card shows the error message, or an empty one if it is
            // null, and its button calls onLoadNextPage again. Retrying therefore reuses the
            // normal paging path. Otherwise the effect is keyed on uiState.page, so it fires once
            // per page value. If the footer is still composed after a page arrives and more
            // remain, the changed page launches the next request.
            if (uiState.failed) CommunityStateCardContent("加载失败", uiState.errorMessage.orEmpty(), "重试", onLoadNextPage) else {
                // Composed only once the list is scrolled to its end: that asks for the next page.
                LaunchedEffect(uiState.page) { onLoadNextPage() }
                FeedLoadingItem()
            }
        }
    }
}

/**
 * Wraps the feed content in a full-size Scaffold. The top bar and the content read the same
 * uiState, and the scaffold's innerPadding is handed to the content lambda together with every
 * callback.
 */
@Composable
fun CommunityFeedScreen(
    uiState: FeedKeyHost,
    snackbarHostState: SnackbarHostState,
    ad: AdRuntime,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onOrderSelected: (CommunityPostOrder) -> Unit,
    onLoadNextPage: () -> Unit,
    onPostClick: (CommunityPost) -> Unit,
    onUserClick: (String) -> Unit,
    onPostMoreClick: (String) -> Unit,
    onPostLikeClick: (String) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    onTryClaimAd: (CommunityPostAdResultSetSnapshot, Int, Int, Int, Boolean, Boolean) -> Boolean,
    onAdUnavailable: (CommunityPostAdResultSetSnapshot, Int) -> Unit,
    modifier: Modifier,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CommunityTopBarLambda(
                uiState = uiState,
                onBackClick = onBackClick,
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
    ) { innerPadding ->
        ScaffoldContentLambda(
            uiState = uiState,
            innerPadding = innerPadding,
            onRetryClick = onRetryClick,
            ad = ad,
            onOrderSelected = onOrderSelected,
            onLoadNextPage = onLoadNextPage,
            onPostClick = onPostClick,
            onUserClick = onUserClick,
            onPostMoreClick = onPostMoreClick,
            onPostLikeClick = onPostLikeClick,
            onComicClick = onComicClick,
            onUnsupportedContentClick = onUnsupportedContentClick,
            onTryClaimAd = onTryClaimAd,
            onAdUnavailable = onAdUnavailable,
        )
    }
}

/**
 * Connects the feed UI to a CommunityFeedViewModel: its state drives the screen, its events become
 * navigation or snackbars, and each UI callback maps to a view model method. The default view
 * model is keyed by the spec's comicId. Routes with the same comicId under the same store owner
 * therefore get the same instance, and the factory is used only when no instance exists yet.
 */
@Composable
fun CommunityFeedRoute(
    spec: CommunityFeedSpec,
    repository: ForumApi,
    userRepository: ForumApi,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    ad: AdRuntime,
    onBackClick: () -> Unit,
    onNavigatePost: (CommunityPostDetailSpec) -> Unit,
    onNavigateUser: (String) -> Unit,
    onNavigateComic: (String) -> Unit,
    onNavigateReport: (ForumReportSpec?) -> Unit,
    onNavigateLogin: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CommunityFeedViewModel = viewModel(
        key = "community-feed-${spec.comicId.orEmpty()}",
        factory = CommunityFeedViewModelFactory(
            spec,
            repository,
            userRepository,
            userTokenStore,
            refreshBus,
        ),
    ),
) {
    // Each emission of the state flow recomposes both the screen and the menu below, which read
    // uiState.value.
    val uiState = viewModel.uiState.collectAsState()
    // Remembered so the event loop and the Scaffold share one snackbar host across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the view model, so collection starts once and restarts only if a different instance
    // is supplied. showSnackbar suspends until the snackbar is dismissed. Events arriving in the
    // meantime, navigation included, wait their turn in this loop.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is CommunityFeedEvent.OpenComic -> onNavigateComic(event.comicId)
                is CommunityFeedEvent.OpenPost -> onNavigatePost(
                    CommunityPostDetailSpec(
                        postId = event.postId,
                        originPostCount = event.originPostCount,
                        shouldShowReplies = event.shouldShowReplies,
                        initialLikeCount = event.initialLikeCount,
                    ),
                )
                is CommunityFeedEvent.OpenReport -> onNavigateReport(event.report)
                is CommunityFeedEvent.OpenUser -> onNavigateUser(event.userId)
                // The login, report-completed and login-hint events carry no data and are matched
                // by equality. The other branches are type checks that read their payload.
                CommunityFeedEvent.OpenLogin -> onNavigateLogin()
                CommunityFeedEvent.ReportCompleted -> snackbarHostState.showSnackbar("举报已提交")
                CommunityFeedEvent.ShowLoginHint -> snackbarHostState.showSnackbar("请先登录")
                is CommunityFeedEvent.Message -> snackbarHostState.showSnackbar(event.text)
            }
        }
    }

    // The screen receives a plain snapshot rather than the State object, so this route reads the
    // state and recomposes on every change.
    CommunityFeedScreen(
        uiState = uiState.value,
        snackbarHostState = snackbarHostState,
        ad = ad,
        onBackClick = onBackClick,
        onRetryClick = viewModel::retry,
        onOrderSelected = viewModel::selectOrder,
        onLoadNextPage = viewModel::loadNextPage,
        onPostClick = viewModel::onPostClick,
        onUserClick = viewModel::onUserClick,
        onPostMoreClick = viewModel::onPostMoreClick,
        onPostLikeClick = viewModel::onPostLikeClick,
        onComicClick = { viewModel.onComicClick(it) },
        onUnsupportedContentClick = viewModel::onUnsupportedContentClick,
        onTryClaimAd = viewModel::tryClaimAd,
        onAdUnavailable = viewModel::markAdUnavailable,
        modifier = modifier,
    )

    // Composed after the screen with the same snapshot. Its two callbacks let the menu report the
    // selected post or dismiss itself through the view model.
    PostMoreMenu(
        uiState.value,
        viewModel::onReportSelectedPost,
        viewModel::dismissMoreMenu,
    )
}
