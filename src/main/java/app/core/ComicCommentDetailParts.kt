/*
 * Models and draws a single comic comment thread. CommentDetailState2 holds the root comment, the
 * reply pages loaded so far, the reply draft and the ids that have a like or dislike request in
 * flight. CommentListContent renders that state as one lazy list and hands every tap back through
 * its lambdas, so the caller owns all changes to the state. ReplyInputContent draws the reply box
 * and TopBarContent the bar. The only state kept here is the list's scroll position, which jumps
 * to the top whenever scrollToTopRequests is raised.
 */
package app.core

import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/** One comic comment with its replies (comment/reply) and the reply being written. */
data class CommentDetailState2(
    val commentId: String,
    val startIndex: Int = 0,
    val rootComment: CommentItem? = null,
    val replies: List<CommentItem> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = false,
    val totalCount: Int = 0,
    val isBusy: Boolean = true,
    val error: String? = null,
    val draft: String = "",
    val replyTarget: CommentReplyTarget? = null,
    val hint: String = "写下你的回复",
    val isSending: Boolean = false,
    val pendingLikeIds: Set<String> = emptySet(),
    val pendingDislikeIds: Set<String> = emptySet(),
    val dislikedIds: Set<String> = emptySet(),
    /** Counts the screen's requests to bring the thread back to its top. */
    val scrollToTopRequests: Int = 0,
)

/** The replies load button's action in the first commit's call form ([completion] is the decompiled lambda's, unused). */
fun LoadRepliesAction(viewModel: ComicCommentDetailViewModel, commentId: String, @Suppress("UNUSED_PARAMETER") completion: Any?, variant: Int) =
    ComicCommentRepliesLoadButtonAction1(viewModel, commentId, variant)

/** The comic comment thread's events as [ComicCommentRepliesLoadButtonAction1] names them. */
object ComicCommentDetailEvent {
    /**
     * Both functions only forward the id into the view model's nested DetailEvent types, so call
     * sites can build those events under these shorter names.
     */
    fun ScrollToTop(commentId: String) = ComicCommentDetailViewModel.DetailEvent.ScrollToTop(commentId)
    fun CommentIdEvent(commentId: String) = ComicCommentDetailViewModel.DetailEvent.CommentIdEvent(commentId)
}

/** The comment whose actions are open: the root comment, or one of its replies ([reply]). */
data class ReplyPanelState(val comment: CommentItem, val commentId: String, val reply: CommentItem?)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarContent(onBackClick: () -> Unit) {
    TopAppBar(
        title = { Text("评论详情") },
        navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
    )
}

/**
 * When signed in, the row holds the text field and a reply button gated by canSubmit. When signed
 * out, the whole area is one full-width button that also calls onSubmit and ignores canSubmit, so
 * onSubmit has to handle both sending and the signed-out case.
 */
@Composable
fun ReplyInputContent(
    replyTarget: CommentReplyTarget?,
    hint: String,
    onCancel: () -> Unit,
    canSubmit: Boolean,
    loggedIn: Boolean,
    draft: String,
    onSubmit: () -> Unit,
    title: String,
    focusRequester: FocusRequester,
    onDraftChange: (String) -> Unit,
) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
            // The cancel button appears only while a specific comment is targeted; with
            // replyTarget null there is nothing to cancel.
            if (replyTarget != null) TextButton(onClick = onCancel) { Text("取消回复") }
        }
        if (loggedIn) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The focusRequester is attached to the field so the caller can move keyboard
                // focus into the box; the hint shows only while the draft is empty.
                OutlinedTextField(value = draft, onValueChange = onDraftChange, placeholder = { Text(hint) }, modifier = Modifier.weight(1f).focusRequester(focusRequester))
                TextButton(onClick = onSubmit, enabled = canSubmit) { Text("回复") }
            }
        } else {
            TextButton(onClick = onSubmit, Modifier.fillMaxWidth()) { Text("去登录") }
        }
    }
}

/** The thread: the root comment, then its replies, then the footer that loads the next page. */
@Composable
fun CommentListContent(
    onMoreClick: (ReplyPanelState) -> Unit,
    onRetryClick: () -> Unit,
    onReplyRootClick: () -> Unit,
    onUserClick: () -> Unit,
    onRootLikeClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onReplyItemClick: (CommentItem) -> Unit,
    onReplyLikeClick: (String) -> Unit,
    uiState: CommentDetailState2,
) {
    val root = uiState.rootComment
    val listState = rememberLazyListState()
    // The effect restarts each time the counter changes. The > 0 check skips the first
    // composition, where the default 0 would scroll an already-top list. A change from 2 to 3
    // scrolls once, and later recompositions at 3 do not scroll again.
    LaunchedEffect(uiState.scrollToTopRequests) { if (uiState.scrollToTopRequests > 0) listState.animateScrollToItem(0) }
    Box(Modifier.fillMaxSize()) {
        // Errors replace the page only while no root comment exists. Once the root is loaded, a
        // later error shows as the footer's retry button and the loaded thread stays visible.
        when {
            root == null && uiState.error != null ->
                Box(Modifier.align(Alignment.Center)) { CommentErrorStateContent(uiState.error, onRetryClick) }
            root == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            else -> LazyColumn(Modifier.fillMaxSize(), listState) {
                item {
                    // The root's like button is disabled while its id is in pendingLikeIds. Its
                    // actions panel gets reply = null, which marks the root rather than a reply.
                    ThreadComment(root, root.id in uiState.pendingLikeIds, onUserClick, onReplyRootClick, onRootLikeClick) { onMoreClick(ReplyPanelState(root, root.id, null)) }
                    HorizontalDivider()
                    Text("全部回复 (${uiState.totalCount})", Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
                }
                // Replies are keyed by id, so ids must be unique within the list, because
                // LazyColumn rejects duplicate keys.
                items(uiState.replies, key = { it.id }) { reply ->
                    ThreadComment(reply, reply.id in uiState.pendingLikeIds, onUserClick, { onReplyItemClick(reply) }, { onReplyLikeClick(reply.id) }) {
                        onMoreClick(ReplyPanelState(reply, reply.id, reply))
                    }
                }
                item {
                    // The footer checks its cases in order: an error wins over paging, and the
                    // empty-thread text shows only when nothing more can load.
                    when {
                        uiState.error != null -> TextButton(onClick = onRetryClick, Modifier.fillMaxWidth()) { Text("重试") }
                        // Paging is driven by composition. The effect runs when the footer item is
                        // composed and again whenever page changes, so while the footer stays
                        // composed each loaded page asks for the next one until hasMore turns
                        // false.
                        uiState.hasMore -> LaunchedEffect(uiState.page) { onLoadNextPage() }
                        uiState.replies.isEmpty() -> Text("暂无回复", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

/**
 * Tapping anywhere on the comment starts a reply to it, while the author name has its own click
 * target. onUserClick takes no argument.
 */
@Composable
private fun ThreadComment(comment: CommentItem, likePending: Boolean, onUserClick: () -> Unit, onReply: () -> Unit, onLike: () -> Unit, onMore: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onReply).padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(comment.authorName, Modifier.clickable(onClick = onUserClick), style = MaterialTheme.typography.labelLarge)
        // A comment addressed to someone gets a prefix: replyToName "A" and text "hi" show as 回复
        // @A：hi. A blank name shows the text alone.
        val prefix = if (comment.replyToName.isNotBlank()) "回复 @${comment.replyToName}：" else ""
        Text(prefix + comment.text, style = MaterialTheme.typography.bodyMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The like button takes no taps while this comment's like is pending. likeTint uses
            // only isLiked, and likeButtonContent also takes the count and the pending flag.
            TextButton(onClick = onLike, enabled = !likePending, content = likeButtonContent(likeTint(comment.isLiked), comment.likeCount, likePending, comment.isLiked))
            TextButton(onClick = onMore) { Text("更多") }
        }
    }
}

/** The action sheet of one comment in the thread: delete for one's own, report otherwise. */
@Composable
fun CommentRootCard(canDelete: Boolean, reviewId: String, onDismiss: () -> Unit, onDelete: () -> Unit, onReport: () -> Unit, id: String) =
    CommentReplyDialog(canDelete = canDelete, title = "评论", onDismiss = onDismiss, onDelete = onDelete, onReport = onReport, commentId = id)
