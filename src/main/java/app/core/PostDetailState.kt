package app.core

/** A post's first page of comments; the post itself when the reply carries it. */
class PostComments(val post: PostDetail?, val comments: List<CommunityComment>, val emptyMessage: String?, val hasMore: Boolean = false)

/** The screen's name for the post detail state. */
typealias PostDetailUiState = PostDetailState

/** A comment with its replies as the post detail lists it. */
typealias CommentTree = CommunityComment

data class PostDetailState(
    val postId: String,
    val post: PostDetail? = null,
    val loadingPost: Boolean = true,
    val loadingComments: Boolean = true,
    val error: String = "",
    val commentError: String = "",
    val comments: List<CommunityComment> = emptyList(),
    val pendingCommentActions: Set<String> = emptySet(),
    val pendingContentActions: Set<String> = emptySet(),
    /** The next page of comments to load (bbs/comment), when [hasMore]. */
    val nextPage: Int = 2,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    /** The comment a reply is for; null replies to the post. */
    val replyTarget: CommunityComment? = null,
    val commentText: String = "",
) {
    val isLoading: Boolean get() = loadingPost && post == null
    val errorMessage: String? = error.ifBlank { null }
    val detail: PostDetail? = post
}

/** One-off events of the post detail screen: a screen to open, or a message. */
sealed interface PostDetailEvent {
    data class OpenComicDetail(val comicId: Long) : PostDetailEvent
    data class OpenCommentDetail(val postId: Long, val commentId: Long) : PostDetailEvent
    data class OpenUserHome(val userId: String) : PostDetailEvent
    data object NavigateLogin : PostDetailEvent
    /** A report form for [targetId]; [targetType] is its sid, 3 a post and 4 a comment. */
    data class NavigateReport(val targetType: String, val targetId: String) : PostDetailEvent
    data object PostDeleted : PostDetailEvent
    data object RequestLogin : PostDetailEvent
    data class ShowMessage(val message: String) : PostDetailEvent
}

/** A reply was chosen for the comment [commentId] at [index] of the list: the comment box takes the focus. */
data class PostCommentFocusEvent(val commentId: String, val index: Int) : PostDetailEvent

/** What a user can do to a comment (sid 4) or to a post (sid 3). */
enum class CommentAction(val key: String) { Like("zan"), Delete("del") }

enum class ContentAction(val key: String) { Like("zan"), Delete("del") }

/** The comment just sent; the server answers with a message only, so the id stays blank. */
class PostComment(val id: String, val postId: String, val text: String)

class PostChanged(val postId: String, val topicId: String, val source: String) : AppRefreshEvent
class PostCommentsChanged(val postId: String, val source: String) : AppRefreshEvent
class CommentAdded(val commentId: String, val postId: String, val source: String) : AppRefreshEvent

suspend fun ForumApi.getComments(postId: String, forceRefresh: Boolean): PostComments {
    val page = loadComments(postId, 1)
    val comments = page.list.toList()
    return PostComments(null, comments, if (comments.isEmpty()) "暂无评论" else null, page.hasMore)
}

suspend fun ForumApi.getPostDetail(postId: String, forceRefresh: Boolean): PostDetail? = fetchPostDetail(postId)

suspend fun ForumApi.sendComment(postId: String, content: String): PostComment? {
    postComment(postId, content)
    return null
}

suspend fun ForumApi.applyCommentAction(targetId: String, action: CommentAction) {
    when (action) {
        CommentAction.Like -> likeReply(targetId, ContentKind.Comment)
        CommentAction.Delete -> deletePost(targetId, CommentRef.Comment)
    }
}

suspend fun ForumApi.applyContentAction(targetId: String, action: ContentAction) {
    when (action) {
        ContentAction.Like -> likeReply(targetId, ContentKind.Post)
        ContentAction.Delete -> deletePost(targetId, CommentRef.Post)
    }
}
