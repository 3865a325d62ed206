package app.core

/** One-off events of the community comment thread screen. */
sealed interface CommentDetailEvent {
    data object ShowLoginRequired : CommentDetailEvent
    data class ShowError(val message: String) : CommentDetailEvent
    data object RootCommentDeleted : CommentDetailEvent
}

/** A user's home is to open. */
data class OpenUserHome(val userId: String) : CommentDetailEvent

/** Told on the refresh bus when a thread changed: a reply under [commentId], likes and comments of post [contentId]. */
class ReplyNotice(val commentId: String, val sid: Int, val contentId: String) : AppRefreshEvent
class LikeNotice(val sid: Int, val contentId: String) : AppRefreshEvent
class CommentNotice(val sid: Int, val text: String, val contentId: String) : AppRefreshEvent

/** A comment as the thread's header card draws it. */
typealias CommentEntry = CommunityThreadComment

/** The thread as its header and reply bar draw it: the comment, the reply being written, which ids are liked or being deleted. */
data class CommentDetailState(
    @JvmField val comment: CommentEntry,
    @JvmField val draft: String,
    @JvmField val author: CommentAuthor?,
    @JvmField val hint: String,
    @JvmField val isSending: Boolean,
    val likedIds: Set<String>,
    val deletedIds: Set<String>,
)
