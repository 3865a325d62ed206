package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel

/** The comment thread destination (commentDetail/{commentId}): a comment, its replies and the reply box. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentDetailScreen(
    commentId: String,
    forumApi: ForumApi,
    refreshBus: RefreshBus,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onReport: (Int, String) -> Unit,
    viewModel: CommentDetailViewModel = viewModel(key = "comment:$commentId", factory = CommentDetailViewModel.Factory(commentId, forumApi, refreshBus)),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    var draft by rememberSaveable { mutableStateOf("") }
    var sheet by remember { mutableStateOf<CommentSheetTarget?>(null) }
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbar.showSnackbar(it) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("评论详情") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                val target = state.replyTarget?.authorName ?: state.root?.authorName.orEmpty()
                OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.weight(1f), placeholder = { Text("回复 $target") })
                TextButton(onClick = { viewModel.sendReply(draft); draft = "" }) { Text("发送") }
            }
        },
    ) { padding ->
        val root = state.root
        if (root == null) {
            Column(Modifier.padding(padding).padding(16.dp)) {
                Text(if (state.loading) "加载中…" else state.error.ifBlank { "评论加载失败" })
                if (!state.loading) TextButton(onClick = viewModel::load) { Text("重试") }
            }
            return@Scaffold
        }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(root.authorName, style = MaterialTheme.typography.titleMedium, modifier = Modifier.clickable { onOpenUser(root.authorUserId) })
                    Text(root.text, style = MaterialTheme.typography.bodyLarge)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(root.addTime, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { viewModel.like(root.id) }) { Text(if (root.isLiked) "已赞 ${root.likeCount}" else "赞 ${root.likeCount}") }
                        TextButton(onClick = { sheet = CommentSheetTarget(root.id, "评论", root.canDelete, root.reportSid) }) { Text("更多") }
                    }
                }
                HorizontalDivider()
                Text("全部回复 ${state.totalCount}", Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
            }
            items(state.replies, key = { it.id }) { reply ->
                Column(Modifier.fillMaxWidth().clickable { viewModel.replyTo(reply) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(reply.authorName, style = MaterialTheme.typography.labelLarge, modifier = Modifier.clickable { onOpenUser(reply.authorUserId) })
                    Text(if (reply.replyToName.isNotBlank() && reply.replyToUserId != root.authorUserId) "回复 ${reply.replyToName}：${reply.text}" else reply.text)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(reply.addTime, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { viewModel.like(reply.id) }) { Text(if (reply.isLiked) "已赞 ${reply.likeCount}" else "赞 ${reply.likeCount}") }
                        TextButton(onClick = { sheet = CommentSheetTarget(reply.id, "回复", reply.canDelete, reply.reportSid) }) { Text("更多") }
                    }
                }
            }
            if (state.hasMore) item { TextButton(onClick = viewModel::loadMore, modifier = Modifier.padding(16.dp)) { Text("加载更多") } }
        }
    }
    sheet?.let { t ->
        CommentActionSheet(t.id, t.label, t.canDelete, onDelete = { viewModel.delete(t.id) }, onReport = { onReport(t.reportSid, t.id) }, onDismiss = { sheet = null })
    }
}

/** The comment or reply whose actions are open: its id, what it is called, whether it is the user's own, its report type. */
private data class CommentSheetTarget(val id: String, val label: String, val canDelete: Boolean, val reportSid: Int)

/** One comment's actions in a bottom sheet: an admin's manage entry, then delete (own) or report; each closes the sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentActionSheet(commentId: String, label: String, canDelete: Boolean, onDelete: () -> Unit, onReport: () -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        CommentActionSheetContent(commentId, label, canDelete, onDelete = { onDismiss(); onDelete() }, onReport = { onDismiss(); onReport() }, onDismiss = onDismiss)
    }
}
