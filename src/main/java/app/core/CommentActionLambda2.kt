/*
 * Performs the delete and like actions of a comment detail screen, working only through the given
 * view model's session store, forum API, state flow, event flow and ad request handler. Each
 * action first reads the user token and stops with a login-required event when it is blank. It
 * then adds pendingId to a pending set in state, calls the API and applies the result to local
 * state. If anything inside runCatching throws, pendingId is removed again and an error from
 * toUiError is emitted. After a successful call, notices about the root comment are forwarded.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import kotlinx.coroutines.flow.update

/**
 * 评论详情页的删除评论与点赞评论逻辑。
 */
internal class CommentActionLambda2(
    private val viewModel: CommentDetailViewModel,
    private val commentId: String,
    private val pendingId: String,
    private val isReply: Boolean,
) {

    /**
     * A false isReply removes commentId from replies and lowers replyCount, which is floored at
     * zero so 0 stays 0. A true isReply tells the page the root comment is gone.
     */
    suspend fun delete(scope: ActionScope) {
        val token = viewModel.sessionStore.readUserToken()
        if (token.isBlank()) {
            viewModel.events.emit(CommentDetailEvent.ShowLoginRequired)
            return
        }
        // pendingId is set before the network call. It is removed on failure, or in the non-reply
        // branch once the list is updated.
        viewModel.state.update { it.copy(pendingDeletes = it.pendingDeletes + pendingId) }
        runCatching {
            val message = viewModel.forumApi.deletePost(commentId, CommentRef.Comment)
            // The root comment is read before any state update in this block, so the notices use
            // the root as it stood when the call returned.
            val liked = viewModel.state.value.rootComment
            if (!isReply) {
                viewModel.state.update { current ->
                    current.copy(
                        replies = current.replies.filterNot { it.id == commentId },
                        replyCount = (current.replyCount - 1).coerceAtLeast(0),
                        pendingDeletes = current.pendingDeletes - pendingId,
                    )
                }
                // The server's pages moved up by one: the pages shown are read again, else the next page would skip a reply.
                if (viewModel.state.value.hasMore) viewModel.load()
                // When there is no root comment, no notices are sent. Otherwise each notice
                // carries the root's reportSid and the view model's contentId.
                liked?.let {
                    viewModel.adRequestHandler.forwardEvent(ReplyNotice(it.id, it.reportSid, viewModel.contentId))
                    viewModel.adRequestHandler.forwardEvent(LikeNotice(it.reportSid, viewModel.contentId))
                    viewModel.adRequestHandler.forwardEvent(CommentNotice(it.reportSid, "", viewModel.contentId))
                }
                // On success, the server's returned message is shown through the ShowError event.
                viewModel.events.emit(CommentDetailEvent.ShowError(message))
            } else {
                liked?.let {
                    viewModel.adRequestHandler.forwardEvent(ReplyNotice(it.id, it.reportSid, viewModel.contentId))
                    viewModel.adRequestHandler.forwardEvent(LikeNotice(it.reportSid, viewModel.contentId))
                    viewModel.adRequestHandler.forwardEvent(CommentNotice(it.reportSid, "", viewModel.contentId))
                }
                viewModel.events.emit(CommentDetailEvent.ShowError(message))
                // 根评论已删除，通知页面
                viewModel.events.emit(CommentDetailEvent.RootCommentDeleted)
            }
        }.onFailure { throwable ->
            viewModel.state.update { it.copy(pendingDeletes = it.pendingDeletes - pendingId) }
            // toUiError receives the throwable along with a fallback text meaning "delete failed,
            // please try again later".
            viewModel.events.emit(
                CommentDetailEvent.ShowError(
                    viewModel.toUiError(throwable, "删除失败，请稍后重试"),
                ),
            )
        }
    }

    /**
     * Toggles the liked state of one item and moves likeCount by one. For example, liked with 3
     * becomes unliked with 2, unliked with 0 becomes liked with 1, and liked with 0 stays at 0.
     */
    suspend fun like(scope: ActionScope) {
        val token = viewModel.sessionStore.readUserToken()
        if (token.isBlank()) {
            viewModel.events.emit(CommentDetailEvent.ShowLoginRequired)
            return
        }
        viewModel.state.update { it.copy(pendingLikes = it.pendingLikes + pendingId) }
        runCatching {
            val message = viewModel.forumApi.likeReply(commentId, ContentKind.Comment)
            // A false isReply edits the reply with a matching id in replies. A true isReply edits
            // rootComment instead.
            if (!isReply) {
                viewModel.state.update { current ->
                    val replies = current.replies.map { reply ->
                        if (reply.id == commentId) {
                            reply.copy(
                                likeCount = if (reply.isLiked) {
                                    (reply.likeCount - 1).coerceAtLeast(0)
                                } else {
                                    reply.likeCount + 1
                                },
                                isLiked = !reply.isLiked,
                            )
                        } else {
                            // Replies whose id differs from commentId pass through unchanged.
                            reply
                        }
                    }
                    current.copy(
                        replies = replies,
                        pendingLikes = current.pendingLikes - pendingId,
                    )
                }
            } else {
                // The root is changed only when its id equals commentId. A null root stays null,
                // but pendingId is still cleared.
                viewModel.state.update { current ->
                    val root = current.rootComment?.let { comment ->
                        if (comment.id == commentId) {
                            comment.copy(
                                likeCount = if (comment.isLiked) {
                                    (comment.likeCount - 1).coerceAtLeast(0)
                                } else {
                                    comment.likeCount + 1
                                },
                                isLiked = !comment.isLiked,
                            )
                        } else {
                            comment
                        }
                    }
                    current.copy(
                        rootComment = root,
                        pendingLikes = current.pendingLikes - pendingId,
                    )
                }
            }
            // The post's page below shows the like counts too: it reloads.
            viewModel.state.value.rootComment?.let {
                // The root is read after the update, so a LikeNotice reflects the new like state.
                // Only this one notice is sent for a like.
                viewModel.adRequestHandler.forwardEvent(LikeNotice(it.reportSid, viewModel.contentId))
            }
            viewModel.events.emit(CommentDetailEvent.ShowError(message))
        }.onFailure { throwable ->
            viewModel.state.update { it.copy(pendingLikes = it.pendingLikes - pendingId) }
            // The fallback text here means "like failed, please try again later".
            viewModel.events.emit(
                CommentDetailEvent.ShowError(
                    viewModel.toUiError(throwable, "点赞失败，请稍后重试"),
                ),
            )
        }
    }
}
