/*
 * Building blocks of the all-comments screen: top bar, snackbar host, list content, one comment
 * row, footers, the action and delete dialogs and the like colour. CommentListContent picks one of
 * four views in a fixed order and, inside the list, asks for the next page once its footer item is
 * composed. Each row shows at most two replies inline and offers like, reply and more buttons; the
 * like button is off while that comment's like is pending. The action dialog offers either delete
 * or report, and the delete dialog asks for confirmation.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentTopBar(onBackClick: () -> Unit) {
    TopAppBar(
        title = { Text("全部评论") },
        navigationIcon = {
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
        },
    )
}

@Composable
fun CommentSnackbarHost(hostState: SnackbarHostState) = SnackbarHost(hostState)

/** The comment list: first-load spinner or error, the comments, then the footer that loads the next page. */
@Composable
fun CommentListContent(
    uiState: CommentListState,
    contentPadding: PaddingValues,
    onRetryClick: () -> Unit,
    onCommentClick: (CommentItem) -> Unit,
    onUserClick: () -> Unit,
    onReplyClick: (CommentItem) -> Unit,
    onLikeClick: (String) -> Unit,
    onMoreClick: (CommentItem) -> Unit,
    onLoadNextPage: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(contentPadding)) {
        when {
            // Spinner and error replace the list only while it is empty; once comments exist,
            // loading and errors show in the footer instead. With 0 comments and an error the
            // error card shows; with 15 comments and an error the list stays.
            uiState.isLoading && uiState.comments.isEmpty() ->
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            uiState.hasError && uiState.comments.isEmpty() ->
                Box(Modifier.align(Alignment.Center)) { CommentErrorStateContent(uiState.errorMessage ?: "评论加载失败", onRetryClick) }
            uiState.comments.isEmpty() ->
                Text("还没有评论，快来抢沙发", Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // The count shown is totalCount from the state, not the number of loaded comments.
                item { Text("共 ${uiState.totalCount} 条评论", Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall) }
                items(uiState.comments, key = { it.id }) { comment ->
                    CommentRow(comment, comment.id in uiState.pendingLikeIds, onCommentClick, onUserClick, onReplyClick, onLikeClick, onMoreClick)
                    HorizontalDivider()
                }
                item {
                    // Since the effect sits in the footer item, it runs only when the footer is
                    // composed, that is near the end of the list. Keyed on page, it fires once per
                    // page value and again only if the footer leaves and re-enters composition; an
                    // error or a running load stops it.
                    if (uiState.hasMore && !uiState.isLoadingMore && !uiState.hasError) LaunchedEffect(uiState.page) { onLoadNextPage() }
                    CommentListFooterItem(uiState, onRetryClick)
                }
            }
        }
    }
}

@Composable
internal fun CommentLoadingRow(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun CommentRetryLabel() = Text("重试")

@Composable
internal fun CommentNoMoreFooter() {
    Text("没有更多评论了", Modifier.fillMaxWidth().padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun CommentRow(
    comment: CommentItem,
    likePending: Boolean,
    onCommentClick: (CommentItem) -> Unit,
    onUserClick: () -> Unit,
    onReplyClick: (CommentItem) -> Unit,
    onLikeClick: (String) -> Unit,
    onMoreClick: (CommentItem) -> Unit,
) {
    Column(Modifier.fillMaxWidth().clickable { onCommentClick(comment) }.padding(horizontal = 16.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The author name has its own click, separate from the row's click that opens the comment.
        Text(comment.authorName, Modifier.clickable(onClick = onUserClick), style = MaterialTheme.typography.labelLarge)
        Text(comment.text, style = MaterialTheme.typography.bodyMedium)
        // At most two replies show inline; the rest open with the comment.
        comment.replies.take(2).forEach { reply ->
            Text("${reply.authorName}：${reply.text}", Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(6.dp), style = MaterialTheme.typography.bodySmall)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Disabling the button while the like is pending keeps a second tap from sending
            // another request.
            TextButton(onClick = { onLikeClick(comment.id) }, enabled = !likePending,
                content = likeButtonContent(likeTint(comment.isLiked), comment.likeCount, likePending, comment.isLiked))
            TextButton(onClick = { onReplyClick(comment) }) { Text("回复 ${comment.replyCount}") }
            TextButton(onClick = { onMoreClick(comment) }) { Text("更多") }
        }
    }
}

/** The action menu of one comment: delete for one's own comment, report otherwise. */
@Composable
fun CommentReplyDialog(
    canDelete: Boolean,
    title: String,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onReport: () -> Unit,
    commentId: String,
) {
    // The single confirm button is delete when the comment can be deleted, otherwise report; the
    // title appends "操作" to the given title.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title + "操作") },
        text = null,
        confirmButton = {
            if (canDelete) TextButton(onClick = onDelete) { Text("删除") } else TextButton(onClick = onReport) { Text("举报") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

@Composable
fun CommentDeleteDialog(title: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The title is "删除" followed by the given title; only the confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("删除$title") },
        text = { Text("删除后不可恢复，确定删除吗？") },
        confirmButton = { TextButton(onClick = onConfirm) { Text("确定删除") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** The like button's colour: the theme's primary once liked. */
@Composable
internal fun likeTint(liked: Boolean): Color = if (liked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
