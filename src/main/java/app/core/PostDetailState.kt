package app.core

/** The post as the detail screen shows it (bbs/post_details). */
data class PostView(
    val id: String,
    val topicId: String,
    val topicName: String,
    val authorId: String,
    val authorName: String,
    val avatarUrl: String,
    val text: String,
    val time: String,
    val likeCount: Int,
    val liked: Boolean,
    val canDelete: Boolean,
    val commentCount: Int,
    val images: List<String>,
    val comics: List<CommunityRelatedComic>,
) {
    val hasContent: Boolean get() = id.isNotBlank()
}

fun PostDetail.toView() = PostView(
    postId, sectionId, bookTitle, userId, userName, userAvatarUrl, body, timeText,
    likeCount, liked, deleted, commentCount, imageUrls, relatedComics,
)

/** A post's first page of comments; the post itself when the reply carries it. */
class PostComments(val post: PostView?, val comments: List<CommunityComment>, val emptyMessage: String?)

data class PostDetailState(
    val postId: String,
    val post: PostView? = null,
    val loadingPost: Boolean = true,
    val loadingComments: Boolean = true,
    val error: String = "",
    val commentError: String = "",
    val comments: List<CommunityComment> = emptyList(),
    val pendingCommentActions: Set<String> = emptySet(),
    val pendingContentActions: Set<String> = emptySet(),
)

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
    return PostComments(null, comments, if (comments.isEmpty()) "暂无评论" else null)
}

suspend fun ForumApi.getPostDetail(postId: String, forceRefresh: Boolean): PostView? = fetchPostDetail(postId).toView()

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
