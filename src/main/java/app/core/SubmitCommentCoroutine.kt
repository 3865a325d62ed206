/*
 * Posts a comment, then reloads the post and its first comment page into the view model's state,
 * and reports the outcome through the view model's event stream. A token check comes first. Then
 * state is marked as submitting and the API call runs. Each later state write is gated on a
 * session credential snapshot taken before that work. A refresh failure is caught inside the
 * success path, so it only changes the notice and the message text.
 */
package app.core

import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

class SubmitCommentCoroutine(private val viewModel: PostDetailViewModel, private val content: String, private val replyTarget: CommentDraft?) { suspend fun ActionScope.invoke() {
                val credentials = viewModel.userSession.loadCredentials()
                val token = viewModel.userTokenStore.readToken()
                // A blank token ends the call with a NotLoggedIn event before any state change, so
                // isSubmitting is never set.
                if (token.isBlank()) {
                    viewModel.events.emit(CloseEffect.NotLoggedIn)
                    return
                }
                viewModel.state.update { it.copy(isSubmitting = true, errorMessage = null) }
                try {
                    // The parentId of replyTarget goes to parentCommentId and its rootId goes to
                    // replyToCommentId. A null target passes null for both.
                    val commentId = viewModel.forumApi.postComment(
                        postId = viewModel.postId,
                        content = content,
                        parentCommentId = replyTarget?.parentId,
                        replyToCommentId = replyTarget?.rootId
                    )
                    // Returning here skips every later state write and event.
                    if (!viewModel.userSession.check(credentials)) return
                    viewModel.state.update { it.copy(isSubmitting = false, draftText = "", replyTarget = null, errorMessage = null) }
                    var detail: PostDetail? = null
                    // A second snapshot lets the refresh be checked with confirm against the
                    // session as it stands after posting.
                    val refreshCredentials = viewModel.userSession.loadCredentials()
                    // A failed refresh still reports the comment as posted.
                    val refreshError = runCatching {
                        detail = viewModel.forumApi.fetchPostDetail(viewModel.postId)
                        val firstPage = viewModel.forumApi.loadComments(viewModel.postId, page = 1)
                        // runCatching is inline, so this return exits invoke itself, which also
                        // skips refreshAfterSubmit and the message.
                        if (!viewModel.userSession.confirm(refreshCredentials)) return
                        viewModel.state.update {
                            it.copy(
                                post = detail,
                                page = 1,
                                comments = CoroutineLauncher.merge(emptyList(), firstPage.items, ReplyAuthorSource.Default),
                                hasMore = firstPage.hasMore,
                                notice = null
                            )
                        }
                    }.onFailure { error ->
                        if (error is CancellationException) return
                        // The notice is written only if the session still matches the refresh
                        // snapshot.
                        if (!viewModel.userSession.confirm(refreshCredentials)) return
                        viewModel.state.update { it.copy(notice = "评论已发布，但列表刷新失败，请稍后重试") }
                    }.exceptionOrNull()
                    // The author name comes from the freshly fetched detail first, then the post
                    // already in state, and finally an empty string.
                    PostDetailViewModel.refreshAfterSubmit(viewModel, detail?.authorName ?: viewModel.state.value.post?.authorName.orEmpty(), replyTarget)
                    viewModel.events.emit(ShowMessage(
                        text = if (refreshError == null) commentId else "评论已发布，但列表刷新失败，请稍后手动刷新"
                    ))
                } catch (error: Throwable) {
                    // On cancellation, the call exits without touching state or emitting anything.
                    if (error is CancellationException) return
                    if (!viewModel.userSession.check(credentials)) return
                    // Only isSubmitting is cleared here, so the draft and reply target stay in
                    // place and can be resent.
                    viewModel.state.update { it.copy(isSubmitting = false) }
                    viewModel.events.emit(ShowMessage(text = PostDetailViewModel.failureText(viewModel, error, "评论发布失败，请稍后重试")))
                }
            }
}
