/*
 * Composables and event collectors for the community home: a tab row, a topic list and a post
 * feed, each drawn from state passed in and reporting taps through callbacks instead of holding
 * state itself. Both lists page the same way. While more pages remain, a trailing item launches a
 * load request keyed on the page, or shows a retry footer once a page has failed. The topic list
 * swaps in a full-screen error, and the feed a loading text, only when nothing has loaded yet. The
 * suspend functions collect a view model's one-off events and turn each into a navigation callback
 * or a snackbar message.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel

val TopBarActionHeight = 48.dp

@Composable
fun ScreenContainer(content: @Composable () -> Unit) {
    // Children go in a full-size Box, so several children stack over one another instead of
    // flowing.
    Box(Modifier.fillMaxSize()) { content() }
}

@Composable
fun CommunityTabRow(selectedTab: CommunityTab, onSelectTab: (CommunityTab) -> Unit) {
    // The selected index is the enum ordinal, and the loop below walks the same entries in the
    // same order, so index and highlighted tab agree.
    TabRow(selectedTabIndex = selectedTab.ordinal) {
        CommunityTab.entries.forEach { tab ->
            Tab(selected = tab == selectedTab, onClick = { onSelectTab(tab) }, text = { Text(tab.label) })
        }
    }
}

@Composable
fun EmptyState(modifier: Modifier = Modifier) {
    // The card gets no button label and no handler, unlike the error state below.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CommunityStateCardContent("暂无帖子", "", null, null) }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's message sits under a fixed failure title, and onRetry becomes the card's
    // action.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CommunityStateCardContent("加载失败", message, "重试", onRetry) }
}

/** A list's footer after a failed next page: tapping it asks for the page again. */
@Composable
fun PageRetryFooter(onRetry: () -> Unit) = TextButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("加载失败，点击重试") }

/** Topic list; "全部" clears the topic filter; reaching the end asks for the next page (a failed one offers a retry). */
@Composable
fun TopicListContent(state: CommunityState, onRefresh: () -> Unit, onLoadMore: () -> Unit, onSelectTopic: (TopicId?) -> Unit) {
    // The full-screen error appears only while no topics are loaded; once some exist, a later
    // error shows in the list's footer instead.
    if (state.error != null && state.topics.isEmpty()) return ErrorState(state.error, onRefresh)
    LazyColumn(Modifier.fillMaxSize()) {
        // This row sits outside state.topics, so it always comes first and never pages.
        item { TopicRow("全部", "查看所有话题的帖子") { onSelectTopic(null) } }
        // Keys are topic ids so rows keep their identity as pages append; a LazyColumn rejects
        // duplicate keys, so the same id on two pages would fail here.
        items(state.topics, key = { it.id }) { topic ->
            TopicRow(topic.name, "帖子 ${topic.postNum} · 漫画 ${topic.comicNum}") { onSelectTopic(topic.id) }
        }
        // The footer needs both flags: hasMore true and endReached false.
        if (state.hasMore && !state.endReached) item {
            // A failed next page keeps its place with a retry.
            if (state.error != null) PageRetryFooter(onLoadMore) else {
                // The effect runs again only when the page or the list size changes, so
                // recomposing with the same data sends no second request. Example: the first page
                // brings 20 topics and the footer fires once; when the next page makes it 40, the
                // key changes and it fires again if the footer is still shown.
                LaunchedEffect(state.page, state.topics.size) { onLoadMore() }
                Text("加载中…", Modifier.fillMaxWidth().padding(16.dp))
            }
        }
    }
}

@Composable
private fun TopicRow(title: String, detail: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area also takes taps.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp, 12.dp)) {
        Text(title, fontWeight = FontWeight.Bold)
        Text(detail, style = MaterialTheme.typography.bodySmall)
    }
    // The divider follows the Column in the caller's layout, so in a lazy item both belong to the
    // same row.
    HorizontalDivider()
}

/** The community feed list: one card per post, the next page requested when the end shows. */
@Composable
fun CommunityFeedScreen(
    state: CommunityFeedUiState,
    adRuntime: AdRuntime?,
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
    showHeader: Boolean = true,
) {
    // Only the first load replaces the list; a reload with posts already shown keeps them on
    // screen.
    if (state.loading && state.posts.isEmpty()) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("加载中…") }
        return
    }
    // Ad rows among the posts where the community native placement is on, as in a comic's feed.
    val adConfig = if (adRuntime != null && state.adSlot.isEnabled()) resolveAdSlotConfig(adSlotState(adRuntime, state.feedType), state.feedType)
        .forLastPage(state.posts.size, state.hasMore) else AdSlotConfig.NONE
    // Feed entries come from buildFeedItems, which mixes posts with ad slots from adConfig; when
    // there is no ad runtime or the slot is off, adConfig is NONE.
    LazyColumn(modifier.fillMaxSize()) {
        // The title row is optional so the feed can be embedded under another header.
        if (showHeader) item { Text(state.title, Modifier.padding(16.dp), fontWeight = FontWeight.Bold) }
        // A post entry's value is cast to CommunityPost. An ad entry shows only if the key slot
        // id, colon, position is absent from failedAdMediaKeys; for example a slot s at position 5
        // is checked as "s:5".
        items(buildFeedItems(state.posts, adConfig, state.keyPrefix), key = { it.key }) { entry ->
            when (entry) {
                is CommunityFeedListItem<*> -> FeedPostCard(entry.value as CommunityPost, onOpenPost, onOpenUser, onOpenComic, onReportPost, onLikePost)
                // A slot whose ad media the view model marked failed stays empty.
                is FeedItem<*> -> FeedAdSkeleton(entry, state.feedType, { s, _, _, _, _, _ -> "${s.id.value}:${entry.position}" !in state.failedAdMediaKeys },
                    { _, _ -> }, adRuntime!!)
            }
        }
        // The trailing item exists only while hasMore is true.
        if (state.hasMore) item {
            // Keyed on the page, so each page value asks once. While failed, the effect leaves
            // composition; when the failure clears it enters again and asks again even if the page
            // is unchanged.
            if (!state.failed) LaunchedEffect(state.page) { onLoadMoreFeed() }
            // The retry footer calls onRefreshFeed, not onLoadMoreFeed.
            if (state.failed) PageRetryFooter(onRefreshFeed) else FeedLoadingItem()
        }
    }
}

@Composable
private fun FeedPostCard(
    post: CommunityPost,
    onOpenPost: (PostId) -> Unit,
    onOpenUser: (UserId) -> Unit,
    onOpenComic: (ComicId) -> Unit,
    onReportPost: (PostId) -> Unit,
    onLikePost: (PostId) -> Unit,
) {
    // The whole card opens the post; the inner clickables for the author, comics, like and report
    // handle their own taps first.
    Column(Modifier.fillMaxWidth().clickable { onOpenPost(post.id) }.padding(16.dp, 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.clickable { onOpenUser(post.authorUserId) }) { AuthorNameText(post.authorName, communityAuthorIdentity(post.authorUserId)) }
            Text("  ${post.addTime}", style = MaterialTheme.typography.bodySmall)
            // The topic tag is left out when the name is blank.
            if (post.topicName.isNotBlank()) Text("  #${post.topicName}", style = MaterialTheme.typography.bodySmall)
        }
        Text(post.text, Modifier.padding(vertical = 6.dp))
        // Only CommunityRelatedComic elements become links; other element types in comics are
        // skipped.
        post.comics.filterIsInstance<CommunityRelatedComic>().forEach { comic ->
            Text("《${comic.name}》", Modifier.clickable { onOpenComic(comic.id) }, color = MaterialTheme.colorScheme.primary)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The prefix shows the liked state, then the count. The same callback runs whether or
            // not the post is already liked.
            Text((if (post.isLiked) "已赞 " else "赞 ") + post.likeCount, Modifier.clickable { onLikePost(post.id) })
            Text("评论 ${post.commentCount}")
            Box(Modifier.clickable { onReportPost(post.id) }) { ReportIconBubbleContent(Icons.Outlined.Flag) }
        }
    }
    HorizontalDivider()
}

/** One-off events of the topic list: its messages go to the snackbar. */
suspend fun AdStateEffect(
    viewModel: CommunityViewModel,
    onNavigateTopicPicker: () -> Unit,
    onNavigateTopicDetail: (TopicId) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // showSnackbar suspends until the message is dismissed, so messages show one at a time and
    // later events wait. collect returns only when the flow completes or the caller is cancelled.
    viewModel.events.collect { snackbarHostState.showSnackbar(it) }
}

/** One-off events of the feed: navigation, or a message shown in the snackbar. */
suspend fun CommunityFeedEffect(
    repository: CommunityFeedViewModel,
    onNavigatePost: (PostId) -> Unit,
    onNavigateUser: (UserId) -> Unit,
    onNavigateComic: (ComicId) -> Unit,
    onNavigateReport: (ComicId) -> Unit,
    onNavigateLogin: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // Navigation cases return at once. Snackbar cases hold up the next event until dismissed, as
    // in the topic effect above.
    repository.events.collect { event ->
        when (event) {
            is CommunityFeedEvent.OpenPost -> onNavigatePost(event.postId)
            is CommunityFeedEvent.OpenUser -> onNavigateUser(event.userId)
            is CommunityFeedEvent.OpenComic -> onNavigateComic(event.comicId)
            is CommunityFeedEvent.OpenReport -> onNavigateReport(event.postId)
            // Objects match by equality and need no is check.
            CommunityFeedEvent.OpenLogin -> onNavigateLogin()
            is CommunityFeedEvent.Message -> snackbarHostState.showSnackbar(event.text)
            // Both of these show a fixed text instead of one carried by the event.
            CommunityFeedEvent.ReportCompleted -> snackbarHostState.showSnackbar("举报已提交")
            CommunityFeedEvent.ShowLoginHint -> snackbarHostState.showSnackbar("请先登录")
        }
    }
}

/** A topic id handed back (e.g. after publishing) reloads the topics and the feed. */
suspend fun ComicRefreshEffect(topicId: Long, topicViewModel: CommunityViewModel, feedViewModel: CommunityFeedViewModel) =
    ViewModelTask(1, topicId, topicViewModel, feedViewModel)()
