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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The state one feed screen shows (its posts, order, paging and ad snapshot). */
typealias FeedKeyHost = CommunityFeedUiState

/** A post entry of the feed list. */
typealias UiModel = CommunityFeedListItem<CommunityPost>

/** One-comic post detail request: the post and what the card already knew of it. */
data class CommunityPostDetailSpec(
    val postId: String,
    val originPostCount: Int,
    val shouldShowReplies: Boolean,
    val initialLikeCount: Int,
)

/** What a report is about: the report type (3 = post, 4 = comment) and the reported id. */
data class ForumReportSpec(val type: Int, val id: String)

/** The feed's ad switch: ads are placed only once community content is known to load. */
class FeedAdSlot(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}

val CommunityFeedUiState.adSlot: FeedAdSlot get() = FeedAdSlot(contentLoadState.isLoaded())

/** Keys of the mixed list belong to the current ad result set, so a new order gives new keys. */
val CommunityFeedUiState.keyPrefix: CommunityPostAdResultSetSnapshot get() = snapshot

/** Ads among posts: the first after [firstPosition] - 1 + [interval] posts, then every [interval], at most [maxAds]. */
data class AdSlotConfig(val enabled: Boolean, val interval: Int, val maxAds: Int, val firstPosition: Int) {
    companion object {
        val NONE = AdSlotConfig(false, 0, 0, 0)
    }
}

sealed interface FeedListEntry {
    val key: String
}

data class CommunityFeedListItem<T>(val value: T, override val key: String) : FeedListEntry

/** An ad place after [position] posts of the result set [value]. */
data class FeedItem<T>(val value: T, override val key: String, val position: Int) : FeedListEntry

/** The community native slot as the ad runtime currently resolves it. */
@Composable
fun adSlotState(ad: AdRuntime, feedType: FeedType): AdSlotState {
    return AdSlotFactory.rememberAdConfig(ad, AdPlacement.CommunityNative)
}

/** A valid slot gives ads every 8 posts, at most 2; the home feed starts after its 3rd post, a comic's after its 1st. */
fun resolveAdSlotConfig(state: AdSlotState, feedType: FeedType): AdSlotConfig =
    if (!state.isValid()) AdSlotConfig.NONE
    else AdSlotConfig(true, 8, 2, if (feedType == FeedType.Home) 3 else 1)

fun buildFeedItems(
    posts: List<CommunityPost>,
    adSlotConfig: AdSlotConfig,
    keyPrefix: CommunityPostAdResultSetSnapshot,
): List<FeedListEntry> {
    val prefix = "${keyPrefix.id.value}-${keyPrefix.generation}"
    val adAfter = if (!adSlotConfig.enabled || adSlotConfig.interval <= 0) emptySet() else
        (0 until adSlotConfig.maxAds).map { adSlotConfig.firstPosition - 1 + (it + 1) * adSlotConfig.interval }.toSet()
    val result = ArrayList<FeedListEntry>(posts.size + adAfter.size)
    posts.forEachIndexed { index, post ->
        result += CommunityFeedListItem(post, "$prefix-post-${post.id}")
        if (index + 1 in adAfter) result += FeedItem(keyPrefix, "$prefix-ad-${index + 1}", index + 1)
    }
    return result
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityTopBarLambda(uiState: FeedKeyHost, onBackClick: () -> Unit) {
    TopAppBar(
        title = { Text(uiState.title) },
        navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "返回") } },
    )
}

/** The feed's post as the first commit's feed content hands it to its callbacks: its id and whether it may be deleted. */
fun CommunityPost.toPostItem() = PostItem(id, canDelete)

/**
 * What the feed list draws besides the feed state: the ad runtime of its ad rows and the card actions the
 * content's callbacks do not carry (order switch, more menu, comic link, pictures, ad claims).
 */
class FeedListState(
    val ad: AdRuntime,
    val onOrderSelected: (SortOrder) -> Unit,
    val onPostMoreClick: (String) -> Unit,
    val onComicClick: (String) -> Unit,
    val onUnsupportedContentClick: () -> Unit,
    val onTryClaimAd: (CommunityPostAdResultSetSnapshot, Int, Int, Int, Boolean, Boolean) -> Boolean,
    val onAdUnavailable: (CommunityPostAdResultSetSnapshot, Int) -> Unit,
)

/** The feed's whole-page states: loading, and an error with a retry. */
object FeedStateComponents {
    @Composable
    fun LoadingState(modifier: Modifier = Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("加载中…") }
    }

    @Composable
    fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) = app.core.ErrorState(message, onRetry, modifier)
}

/** The feed content's list: the header, then the empty content or the posts with their ad rows; the end asks for the next page. */
@Composable
fun CommunityFeedList(
    state: FeedKeyHost,
    listState: FeedListState,
    onPostClick: (Int) -> Unit,
    onLoadMore: () -> Unit,
    onLikePost: (PostItem) -> Unit,
    onShowComments: (PostItem) -> Unit,
    onSharePost: (PostItem) -> Unit,
    onAvatarClick: (PostItem) -> Unit,
    onLongClickUser: (PostItem) -> Unit,
    onFabClick: () -> Unit,
    emptyContent: @Composable (String?, () -> Unit, Modifier) -> Unit,
    header: @Composable () -> Unit,
    modifier: Modifier,
) {
    Column(modifier.fillMaxSize()) {
        header()
        if (state.isEmpty) emptyContent(state.errorMessage, onLoadMore, Modifier) else CommunityFeedList(
            state, listState.ad, listState.onOrderSelected, onLoadMore, { post -> onPostClick(state.posts.indexOf(post)) },
            { userId -> state.posts.firstOrNull { it.authorUserId == userId }?.let { onAvatarClick(it.toPostItem()) } },
            listState.onPostMoreClick, { postId -> state.posts.firstOrNull { it.id == postId }?.let { onLikePost(it.toPostItem()) } }, listState.onComicClick,
            listState.onUnsupportedContentClick, listState.onTryClaimAd, listState.onAdUnavailable, Modifier,
        )
        if (state.posts.isEmpty() && state.hasMore && !state.loading && !state.failed) LaunchedEffect(state.page, state.posts.size) { onLoadMore() }
    }
}

/** The one-comic feed's content runs through the first commit's [CommunityFeedContent], the order switch as its header. */
@Composable
fun ScaffoldContentLambda(
    uiState: FeedKeyHost,
    innerPadding: PaddingValues,
    onRetryClick: () -> Unit,
    ad: AdRuntime,
    onOrderSelected: (SortOrder) -> Unit,
    onLoadNextPage: () -> Unit,
    onPostClick: (CommunityPost) -> Unit,
    onUserClick: (String) -> Unit,
    onPostMoreClick: (String) -> Unit,
    onPostLikeClick: (String) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    onTryClaimAd: (CommunityPostAdResultSetSnapshot, Int, Int, Int, Boolean, Boolean) -> Boolean,
    onAdUnavailable: (CommunityPostAdResultSetSnapshot, Int) -> Unit,
) {
    val post = { item: PostItem -> uiState.posts.firstOrNull { it.id == item.id } }
    CommunityFeedContent(
        state = uiState,
        listState = FeedListState(ad, onOrderSelected, onPostMoreClick, onComicClick, onUnsupportedContentClick, onTryClaimAd, onAdUnavailable),
        onRefresh = onRetryClick,
        onLoadMore = { if (uiState.failed) onRetryClick() else onLoadNextPage() },
        onPostClick = { index -> uiState.posts.getOrNull(index)?.let(onPostClick) },
        onLikePost = { onPostLikeClick(it.id) },
        onSharePost = {},
        onShowComments = { item -> post(item)?.let(onPostClick) },
        onAvatarClick = { item -> post(item)?.let { onUserClick(it.authorUserId) } },
        onLongClickUser = {},
        onFabClick = {},
        emptyContent = { _, _, modifier -> EmptyState(modifier) },
        header = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 8.dp)) {
                listOf(SortOrder.Hot to "热门", SortOrder.New to "最新").forEach { (order, label) ->
                    TextButton(onClick = { onOrderSelected(order) }) {
                        Text(label, fontWeight = if (uiState.order == order) FontWeight.Bold else FontWeight.Normal)
                    }
                }
            }
        },
        innerPadding = innerPadding,
    )
}

/** A post card; its pictures show as thumbnails, a tap on them goes to the unsupported-content action. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CommunityPostCard(
    post: UiModel,
    onPostClick: (CommunityPost) -> Unit,
    onUserClick: (String) -> Unit,
    onMoreClick: (String) -> Unit,
    onLikeClick: (String) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
) {
    val p = post.value
    Column(Modifier.fillMaxWidth().clickable { onPostClick(p) }.padding(16.dp, 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.clickable { onUserClick(p.authorUserId) }) { AuthorNameText(p.authorName, communityAuthorIdentity(p.authorUserId)) }
            Text("  ${p.addTime}", style = MaterialTheme.typography.bodySmall)
            Text("  ⋯", Modifier.clickable { onMoreClick(p.id) })
        }
        Text(p.text, Modifier.padding(vertical = 6.dp))
        if (p.pictures.isNotEmpty()) FlowRow(Modifier.clickable(onClick = onUnsupportedContentClick), Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            PostPictureGridContent(p.pictures.map { it.toString() })
        }
        p.comics.filterIsInstance<CommunityRelatedComic>().forEach { comic ->
            Text("《${comic.name}》", Modifier.clickable { onComicClick(comic.id) }, color = MaterialTheme.colorScheme.primary)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text((if (p.isLiked) "已赞 " else "赞 ") + p.likeCount, Modifier.clickable { onLikeClick(p.id) })
            Text("评论 ${p.commentCount}")
        }
    }
    HorizontalDivider()
}

/**
 * An ad place: the community native ad row (the stand-in shows its placeholder) once the view model lets its result set
 * claim the slot, else marked unavailable.
 */
@Composable
fun FeedAdSkeleton(
    item: FeedItem<*>,
    feedType: FeedType,
    onTryClaimAd: (CommunityPostAdResultSetSnapshot, Int, Int, Int, Boolean, Boolean) -> Boolean,
    onAdUnavailable: (CommunityPostAdResultSetSnapshot, Int) -> Unit,
    ad: AdRuntime,
) {
    val snapshot = item.value as? CommunityPostAdResultSetSnapshot ?: return
    BusinessListFeedAdSlot(
        placement = AdPlacement.CommunityNative,
        resultSet = BusinessListSnapshot(ListAdRequest(AdPlacement.CommunityNative, snapshot.id.value), snapshot.generation),
        feedPosition = item.position,
        slotIndex = item.position,
        normalAdConfig = adSlotState(ad, feedType),
        runtime = ad,
        onTryClaimAttempt = { _, _, _, _, _ ->
            if (onTryClaimAd(snapshot, 1, snapshot.generation.toInt(), 0, false, true)) AdSlotRoundClaim.Granted
            else AdSlotRoundClaim.Refused.also { onAdUnavailable(snapshot, item.position) }
        },
    )
}

/** A last page shorter than one ad interval gets its ad after its posts (as a comic's feed list places it). */
fun AdSlotConfig.forLastPage(postCount: Int, hasMore: Boolean): AdSlotConfig =
    if (enabled && interval > 0 && maxAds > 0 && firstPosition in 1..10 && postCount > 0 && !hasMore && postCount < interval)
        AdSlotConfig(enabled, postCount, maxAds, 1) else this

/** The more sheet of the post picked with a card's more button: report (the feed deletes nothing). */
@Composable
fun PostMoreMenu(uiState: FeedKeyHost, onReport: () -> Unit, onDismiss: () -> Unit) {
    val postId = uiState.moreMenuPostId ?: return
    CommunityMoreActionDialog("帖子", false, false, onReport, {}, onDismiss, ContentRef.parseOrNull("post", postId))
}
