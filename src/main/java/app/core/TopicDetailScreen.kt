/*
 * Draws one forum topic's page from the view model's state flow and forwards the view model's
 * one-off events to navigation callbacks or a toast. User actions go back to the view model in
 * three ways: direct calls such as loadPosts and reactToPost, and numbered actions run through
 * TopicDetailCollector. The list always starts with a header item, then an optional error card,
 * one row per post and, while more pages exist, a load-more button. The smaller composables below
 * draw the header's pieces: cover, tag labels, overflow tag mark, counts line, avatar and action
 * buttons.
 */
package app.core

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.TopicDetailEvent
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModelFactory
import kotlinx.coroutines.launch

/**
 * The topic detail destination (topicDetail/{topicId}), drawn from [TopicDetailViewModel]'s state: the
 * topic's header and its posts page by page. The header's buttons run the view model's
 * [TopicDetailCollector] (2 作品相关, 3 发帖, 4 a tag the app cannot open), whose events lead on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicDetailScreen(
    topicId: String,
    forumApi: ForumApi,
    sessionStore: SessionStore,
    refreshBus: RefreshBus,
    onBack: () -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenComics: (String) -> Unit,
    onCreatePost: (String) -> Unit,
    onOpenLogin: () -> Unit,
    onOpenUser: (String) -> Unit,
    viewModel: TopicDetailViewModel = viewModel(key = "topic:$topicId", factory = TopicDetailViewModelFactory(topicId, forumApi, forumApi, sessionStore, refreshBus)),
) {
    // Each new state from uiState recomposes the screen, so every value read below is always the
    // latest.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Keyed on the view model, so event collection keeps running across recompositions and
    // restarts only if a different view model instance is passed in.
    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is ComicsLoadedEvent -> onOpenComics(event.topicId)
                is ContentLoadedEvent -> onCreatePost(event.topicId)
                is EmptyContentEvent -> onOpenLogin()
                is TopicDetailEvent.ShowMessage -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
                is ShowMessageEvent3 -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Launched in viewModelScope rather than a composition scope, so a started action is tied to
    // the view model's lifetime and not to this screen's composition. The trailing Unit makes the
    // lambda an (Int) -> Unit instead of returning the Job.
    val run = { kind: Int -> viewModel.viewModelScope.launch { with(TopicDetailCollector(viewModel, kind)) { execute() } }; Unit }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(state.topic?.title.orEmpty()) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        )
    }) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The header's item is there (a line high) before the topic loads, so posts that arrive first stay below it.
            item(key = "header") {
                // The header's callbacks map to the collector kinds 3, 2 and 4 in that order.
                // TopicHeaderContent's result is invoked in place to draw it.
                state.topic?.let { t -> TopicHeaderContent(t, { onOpenUser(t.uid) }, { run(3) }, { run(2) }, false, { run(4) })() }
                    ?: Box(Modifier.fillMaxWidth().size(1.dp))
            }
            // Retry always reloads page 1, however many pages were loaded before.
            state.errorMessage?.let { item { topicInlineErrorCard(it) { viewModel.loadPosts(1) } } }
            // Keys are post ids, and LazyColumn throws if two posts share an id.
            items(state.posts, key = { it.id }) { post ->
                Column(Modifier.fillMaxWidth().clickable { onOpenPost(post.id) }.padding(16.dp)) {
                    AuthorNameText(post.authorName, communityAuthorIdentity(post.authorUserId))
                    Text(post.text)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${post.addTime} · 评论 ${post.commentCount}", style = MaterialTheme.typography.bodySmall)
                        // The displayed count changes only when the view model publishes new
                        // state.
                        TextButton(onClick = { viewModel.reactToPost(post.id, ContentKind.Post) }) { Text("赞 ${post.likeCount}") }
                    }
                }
                HorizontalDivider()
            }
            if (state.hasMore) item {
                // Asks for the page after the last one loaded, for example page 3 after page 2.
                // The button is disabled while a load runs, so a second tap cannot request the
                // same page again.
                TextButton(onClick = { viewModel.loadPosts(state.page + 1) }, enabled = !state.isLoadingMore, modifier = Modifier.padding(16.dp)) { Text("加载更多") }
            }
        }
    }
}

/** A load error in the topic's post list, with a retry. */
@Composable
fun topicInlineErrorCard(message: String, onRetry: () -> Unit) = cardErrorState(message, onRetry)

/** The topic's cover, cropped into [modifier]'s shape. */
@Composable
fun topicCover(url: String, title: String, modifier: Modifier) =
    NetImage(url.ifBlank { null }, title, modifier.background(MaterialTheme.colorScheme.surfaceVariant), ContentScale.Crop)

/** The tags past the three labels as one "+N" mark; a long press asks to open them. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TagRow(tags: List<String>, filled: Boolean, highlighted: Boolean, onLongPress: () -> Unit) {
    // An empty list draws nothing at all.
    if (tags.isEmpty()) return
    val colors = MaterialTheme.colorScheme
    // The mark shows the size of whatever list it is given, so five tags give "+5". Clipping comes
    // before the background so the fill is rounded. The padding sits inside combinedClickable, so
    // the whole padded label takes the long press. onClick is empty, so a plain tap does nothing.
    Text("+${tags.size}", color = if (highlighted) colors.primary else colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(if (filled) colors.secondaryContainer else colors.surface)
            .combinedClickable(onClick = {}, onLongClick = onLongPress).padding(horizontal = 8.dp, vertical = 4.dp))
}

/** The first [limit] tags of the topic as outlined "#tag" labels. */
@Composable
fun RewardOutlinedLabel(topic: Topic, limit: Int) = topic.tags.take(limit).forEach { tag ->
    Text("#$tag", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp))
}

/**
 * One counts line, for example postNum 12, comicNum 3 and zanNum 40 give "12个帖子 · 3部作品 · 40人点赞".
 */
@Composable
fun topicStats(topic: Topic) = Text("${topic.postNum}个帖子 · ${topic.comicNum}部作品 · ${topic.zanNum}人点赞",
    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

/** A round avatar; without a picture, the name's first letter. */
@Composable
fun AvatarComponents(url: String, name: String, size: Dp) = Box(Modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.secondaryContainer), contentAlignment = Alignment.Center) {
    // A url that is empty or only spaces falls back to the first character of the name. An empty
    // name gives empty text, because take(1) of "" is "".
    if (url.isBlank()) Text(name.take(1)) else NetImage(url, name, Modifier.fillMaxSize(), ContentScale.Crop)
}

/** The topic's actions: its comics page and a new post in it. */
@Composable
fun topicActionRow(topic: Topic, onAction: () -> Unit, onTitleClick: () -> Unit) = Row {
    // Both buttons stay disabled while the topic id is blank, so neither callback can run without
    // an id.
    TextButton(onClick = onTitleClick, enabled = topic.id.isNotBlank()) { Text("作品相关") }
    TextButton(onClick = onAction, enabled = topic.id.isNotBlank()) { Text("发帖") }
}
