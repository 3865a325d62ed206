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
