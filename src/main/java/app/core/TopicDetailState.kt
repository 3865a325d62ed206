package app.core

import com.sybevel.compose.ui.screens.community.TopicDetailEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The topic detail screen's state (J34): the topic (bbs/details), its posts (bbs/post) page by page and the reactions in flight. */
data class SlotState(
    val topicId: String,
    val topic: Topic?,
    val posts: List<CommunityPost>,
    val sort: SortOrder,
    val page: Int,
    val hasMore: Boolean,
    val isLoadingDetail: Boolean,
    val isRefreshing: Boolean,
    val isLoadingMore: Boolean,
    val expandedIds: Set<String>,
    val pendingIds: Set<String>,
    val errorMessage: String?,
    val refreshError: String?,
    val adStatus: LoadStatus,
    val postSnapshot: CommunityPostAdResultSetSnapshot,
    val postReactionKeys: Set<String>,
    val commentReactionKeys: Set<String> = emptySet(),
    val comments: List<CommunityComment> = emptyList(),
    val isLoggedIn: Boolean = false,
    val hasLoadedOnce: Boolean = false,
)

/** A cache key and its version; [changes] gives the pair as it stands. */
class FlowHolder(initial: CacheKey) {
    val lock = Any()
    val value: CacheKey = initial
    val version: Long = 0L
    val changes: StateFlow<CommunityPostAdResultSetSnapshot> = MutableStateFlow(CommunityPostAdResultSetSnapshot(initial, version))
}

object StringBuilderHelper {
    /** The parts joined in order, then [hash]: a log key such as "TopicDetail:7:12345". */
    fun build(hash: Int, vararg parts: String): String = parts.joinToString("") + hash
}

/** Counts of a post or comment after a reaction; [myReaction] is the viewer's reaction code, 0 for none. */
class ReactionSnapshot(val likeCount: Int, val dislikeCount: Int, val myReaction: Int)

/** The topic's comics page is to open. */
data class ComicsLoadedEvent(val topicId: String) : TopicDetailEvent
/** Posting needs a signed-in user: the login is to open. */
data object EmptyContentEvent : TopicDetailEvent
/** The create-post screen for the topic is to open. */
data class ContentLoadedEvent(val topicId: String) : TopicDetailEvent

/** The topic (bbs/details); every load asks the server, so a refresh reads what it has now. */
suspend fun ForumApi.loadTopic(topicId: String, refreshing: Boolean): Topic = fetchTopicDetail(topicId)

/** Likes a post (bbs/zan) and reads its new count back (bbs/post_details), since the like reply carries none. */
suspend fun ForumApi.reactToPost(postId: String, reaction: ContentKind): ReactionSnapshot? {
    likeReply(postId, reaction)
    return fetchPostDetail(postId).let { ReactionSnapshot(it.likeCount, 0, if (it.liked) reaction.id else 0) }
}

/** Likes a comment (bbs/zan, sid of [reaction]); the reply carries no counts, so none are returned. */
suspend fun ForumApi.reactToComment(commentId: String, reaction: CommentRef): ReactionSnapshot? {
    likeReply(commentId, ContentKind.entries.first { it.id == reaction.sid })
    return null
}
