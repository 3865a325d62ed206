package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModelFactory

/**
 * The post detail destination (postDetail/{postId}): the post, its comments, likes and the comment
 * box. [refreshToken] is the entry's "post_refresh_token"; a new value reloads the post.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(
    postId: String,
    forumApi: ForumApi,
    sessionStore: SessionStore,
    refreshBus: RefreshBus,
    refreshToken: Long,
    onBack: () -> Unit,
    onOpenRelated: (String) -> Unit,
    onOpenComic: (String) -> Unit,
    onOpenUser: (String) -> Unit,
    onOpenComment: (String) -> Unit,
    onReport: (String) -> Unit,
    onReportComment: (String) -> Unit,
    viewModel: PostDetailViewModel = viewModel(key = "post:$postId", factory = PostDetailViewModelFactory(postId, forumApi, sessionStore, refreshBus)),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    var draft by rememberSaveable { mutableStateOf("") }
    var order by rememberSaveable { mutableStateOf(CommentOrder.HOT) }
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbar.showSnackbar(it) } }
    LaunchedEffect(refreshToken) { if (refreshToken != 0L) viewModel.load(true) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帖子详情") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.weight(1f), placeholder = { Text("说点什么…") })
                TextButton(onClick = { viewModel.sendComment(draft); draft = "" }) { Text("发送") }
            }
        },
    ) { padding ->
        val post = state.post
        when {
            post == null && state.loadingPost -> Text("加载中…", Modifier.padding(padding).padding(16.dp))
            post == null -> Column(Modifier.padding(padding).padding(16.dp)) {
                Text(state.error.ifBlank { "帖子加载失败" })
                TextButton(onClick = { viewModel.load(true) }) { Text("重试") }
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                item { PostDetailHeader(post, viewModel, onOpenRelated, onOpenComic, onOpenUser, onReport) }
                item { PostCommentToolbar(post.commentCount, order) { order = it } }
                if (state.comments.isEmpty() && state.commentError.isNotBlank()) {
                    item { Text(state.commentError, Modifier.padding(16.dp)) }
                }
                val comments = if (order == CommentOrder.HOT) state.comments.sortedByDescending { it.likeCount } else state.comments
                items(comments, key = { it.id }) { comment ->
                    PostCommentCard(
                        comment,
                        onCommentClick = { onOpenComment(comment.id) },
                        onUserClick = { onOpenUser(comment.authorUserId) },
                        onReplyClick = { onOpenComment(comment.id) },
                        onViewAllRepliesClick = { onOpenComment(comment.id) },
                        onLikeClick = { viewModel.applyCommentAction(comment.id, CommentAction.Like) },
                        canLike = "zan:${comment.id}" !in state.pendingCommentActions,
                        onMoreClick = {
                            if (comment.canDelete) viewModel.applyCommentAction(comment.id, CommentAction.Delete) else onReportComment(comment.id)
                        },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

@Composable
private fun PostDetailHeader(
    post: PostView,
    viewModel: PostDetailViewModel,
    onOpenRelated: (String) -> Unit,
    onOpenComic: (String) -> Unit,
    onOpenUser: (String) -> Unit,
    onReport: (String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.clickable { onOpenUser(post.authorId) }) { AuthorNameText(post.authorName, communityAuthorIdentity(post.authorId)) }
        Text(post.time, style = MaterialTheme.typography.bodySmall)
        Text(post.text, style = MaterialTheme.typography.bodyLarge)
        post.comics.forEach { comic -> Text("《${comic.name}》", Modifier.clickable { onOpenComic(comic.id) }, color = MaterialTheme.colorScheme.primary) }
        if (post.topicName.isNotBlank()) {
            Text("#${post.topicName}", Modifier.clickable { onOpenRelated(post.topicId) }, color = MaterialTheme.colorScheme.primary)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { viewModel.applyContentAction(post.id, ContentAction.Like) }) {
                Text(if (post.liked) "已点赞 ${post.likeCount}" else "点赞 ${post.likeCount}")
            }
            TextButton(onClick = { onReport(post.id) }) { Text("举报") }
        }
    }
}
