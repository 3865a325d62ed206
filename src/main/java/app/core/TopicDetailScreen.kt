package app.core

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The topic detail destination (topicDetail/{topicId}): the topic (bbs/details) and its posts
 * (bbs/post) newest or hottest first, page by page. A new [refreshToken] ("topic_refresh_token")
 * reloads both.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicDetailScreen(
    topicId: String,
    forumApi: ForumApi,
    refreshToken: Long,
    onBack: () -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenComics: () -> Unit,
) {
    var order by rememberSaveable { mutableStateOf(SortOrder.New) }
    var topic by remember { mutableStateOf<Topic?>(null) }
    val posts = remember { mutableStateListOf<CommunityPost>() }
    var page by remember(topicId, order, refreshToken) { mutableIntStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(topicId, refreshToken) {
        runCatching { forumApi.fetchTopicDetail(topicId) }.onSuccess { topic = it }.onFailure { error = it.message ?: "话题加载失败" }
    }
    LaunchedEffect(topicId, order, refreshToken, page) {
        runCatching { forumApi.fetchPostList(page, topicId, order) }.onSuccess { result ->
            if (page == 1) posts.clear()
            posts.addAll(result.list.filterIsInstance<CommunityPost>().filter { new -> posts.none { it.id == new.id } })
            hasMore = result.hasMore
        }.onFailure { error = it.message ?: "帖子列表加载失败" }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(topic?.name.orEmpty()) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        )
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            topic?.let { t ->
                item {
                    Column(Modifier.padding(16.dp)) {
                        Text(t.text, style = MaterialTheme.typography.bodyLarge)
                        Text("${t.nickname} · ${t.postNum}个帖子", style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = onOpenComics) { Text("作品相关") }
                    }
                }
            }
            item {
                Row(Modifier.padding(horizontal = 16.dp)) {
                    FilterChip(selected = order == SortOrder.New, onClick = { order = SortOrder.New }, label = { Text("最新") })
                    FilterChip(selected = order == SortOrder.Hot, onClick = { order = SortOrder.Hot }, label = { Text("最热") }, modifier = Modifier.padding(start = 8.dp))
                }
            }
            if (error.isNotBlank()) item { Text(error, Modifier.padding(16.dp)) }
            items(posts, key = { it.id }) { post ->
                Column(Modifier.fillMaxWidth().clickable { onOpenPost(post.id) }.padding(16.dp)) {
                    Text(post.authorName, style = MaterialTheme.typography.labelLarge)
                    Text(post.text)
                    Text("${post.addTime} · 赞 ${post.likeCount} · 评论 ${post.commentCount}", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
            if (hasMore) item { TextButton(onClick = { page++ }, modifier = Modifier.padding(16.dp)) { Text("加载更多") } }
        }
    }
}

/** A load error in the topic's post list, with a retry. */
@Composable
fun topicInlineErrorCard(message: String, onRetry: () -> Unit) = cardErrorState(message, onRetry)
