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
    sessionStore: SessionStore,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onOpenLogin: () -> Unit,
    viewModel: CommentDetailViewModel = viewModel(key = "comment:$commentId", factory = CommentDetailViewModel.Factory(commentId, forumApi, refreshBus, sessionStore)),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    var draft by rememberSaveable { mutableStateOf("") }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is CommentDetailEvent.ShowError -> snackbar.showSnackbar(event.message)
                CommentDetailEvent.ShowLoginRequired -> onOpenLogin()
                CommentDetailEvent.RootCommentDeleted -> onBack()
                is ShowMessage -> snackbar.showSnackbar(event.message)
                is OpenUserHome -> onOpenUser(event.userId)
            }
        }
    }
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
                val target = state.replyTarget?.authorName ?: state.rootComment?.authorName.orEmpty()
                OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.weight(1f), placeholder = { Text("回复 $target") })
                TextButton(onClick = { viewModel.sendReply(draft); draft = "" }) { Text("发送") }
            }
        },
    ) { padding ->
        val root = state.rootComment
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
                    Text(root.authorName, style = MaterialTheme.typography.titleMedium, modifier = Modifier.clickable { viewModel.openUser(root.authorUserId) })
                    Text(root.text, style = MaterialTheme.typography.bodyLarge)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(root.addTime, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { viewModel.act(root.id, like = true) }) { Text(if (root.isLiked) "已赞 ${root.likeCount}" else "赞 ${root.likeCount}") }
                        if (root.canDelete) TextButton(onClick = { viewModel.act(root.id, like = false) }, enabled = root.id !in state.pendingDeletes) { Text("删除") }
                    }
                }
                HorizontalDivider()
                Text("全部回复 ${state.replyCount}", Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
            }
            items(state.replies, key = { it.id }) { reply ->
                Column(Modifier.fillMaxWidth().clickable { viewModel.replyTo(reply) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(reply.authorName, style = MaterialTheme.typography.labelLarge, modifier = Modifier.clickable { viewModel.openUser(reply.authorUserId) })
                    Text(if (reply.replyToName.isNotBlank() && reply.replyToUserId != root.authorUserId) "回复 ${reply.replyToName}：${reply.text}" else reply.text)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(reply.addTime, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { viewModel.act(reply.id, like = true) }) { Text(if (reply.isLiked) "已赞 ${reply.likeCount}" else "赞 ${reply.likeCount}") }
                        if (reply.canDelete) TextButton(onClick = { viewModel.act(reply.id, like = false) }, enabled = reply.id !in state.pendingDeletes) { Text("删除") }
                    }
                }
            }
            if (state.hasMore) item { TextButton(onClick = viewModel::loadMore, modifier = Modifier.padding(16.dp)) { Text("加载更多") } }
        }
    }
}
