package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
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
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** One-shot effects of the comics-of-a-topic screen. */
sealed interface ComicPostsEvent {
    data object NavigateLogin : ComicPostsEvent
    data class OpenComic(val comic: CommunityRelatedComic) : ComicPostsEvent
    data object CreatePost : ComicPostsEvent
}

/** A note for the snackbar. */
data class ComicPostsMessage(val message: String) : ComicPostsEvent

/** Collects the view model's effects for the route: login, comic detail, new post, snackbar notes. */
suspend fun ViewModelEffectJob(
    model: ComicPostsViewModel,
    onNavigateLogin: () -> Unit,
    onNavigateComicDetail: (CommunityRelatedComic) -> Unit,
    onNavigateCreatePost: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    coroutineScope {
        model.events.collect { event ->
            when (event) {
                ComicPostsEvent.NavigateLogin -> onNavigateLogin()
                is ComicPostsEvent.OpenComic -> onNavigateComicDetail(event.comic)
                ComicPostsEvent.CreatePost -> onNavigateCreatePost()
                is ComicPostsMessage -> launch { snackbarHostState.showSnackbar(event.message) }
            }
        }
    }
}

/** A new page id (a post was published meanwhile) reloads the list; the first id, 0, leaves the view model's own first load. */
fun CommentPageLoadEffect(pageId: Long, model: ComicPostsViewModel) {
    if (pageId != 0L) model.refresh(true)
}

fun ScaffoldTopBarContent(onBackClick: () -> Unit, onPublishClick: () -> Unit): @Composable () -> Unit = {
    @OptIn(ExperimentalMaterial3Api::class)
    TopAppBar(
        title = { Text("作品相关") },
        navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        actions = { IconButton(onClick = onPublishClick) { Icon(Icons.Outlined.Add, contentDescription = "发布帖子") } },
    )
}

fun ScaffoldSnackbarContent(snackbarHostState: SnackbarHostState): @Composable () -> Unit = { SnackbarHost(snackbarHostState) }

fun ScaffoldBodyContent(
    uiState: ComicPostsUiState,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (CommunityRelatedComic) -> Unit,
    onFavoriteClick: (CommunityRelatedComic) -> Unit,
    onPublishClick: () -> Unit,
): @Composable (PaddingValues) -> Unit = { padding ->
    ComicPostsContent(uiState, onRetryClick, onLoadNextPage, onComicClick, onFavoriteClick, onPublishClick, Modifier.padding(padding))
}

/** The topic card above the comics: its name, how many comics and posts, and a way to post. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HeaderCardContent(onClick: () -> Unit, header: PostSummary, index: Int) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(header.name.ifBlank { "话题" }, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text("话题下帖子关联的漫画", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { PostCountRowContent(index, header).invoke(this) }
        TextButton(onClick = onClick) { Text("去发帖") }
    }
}

@Composable
fun InfoChipContent(icon: ImageVector?, text: String) {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
        }
        Text(text, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun MetricPillContent(icon: ImageVector, text: String) {
    Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(text, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
fun FavoriteButtonContent(isLoading: Boolean, isFavorite: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Icon(if (isFavorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(if (isFavorite) "已收藏" else "收藏")
    }
}

/** The action of a state card: its icon and label on a tonal button. */
@Composable
fun StateCardAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    FilledTonalButton(onClick = onClick) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(label)
    }
}

@OptIn(ExperimentalLayoutApi::class)
fun ComicCardFlowContent(comic: CommunityRelatedComic): @Composable FlowRowScope.() -> Unit = { with(ComicStatsRow(comic)) { invoke() } }

/** Skeleton content and the cover painters of the comics-of-a-topic screen. */
object ComicPostsComposables {
    val skeletonContent: @Composable () -> Unit = { Box(Modifier.height(1.dp)) }
    private val coverTone = ColorPainter(Color(0xFFE3E3E8))
    val coverPlaceholder = coverTone
    val coverError = coverTone
    val coverFallback = coverTone
}

/** List content of the comics of a topic: the topic card, one card per comic, then the paging footer. */
class AdminListContentLambda(
    private val state: ComicPostsUiState,
    private val onPublishClick: () -> Unit,
    private val onLoadNextPage: () -> Unit,
    private val onComicClick: (CommunityRelatedComic) -> Unit,
    private val onFavoriteClick: (CommunityRelatedComic) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = with(scope) {
        item(key = "comic-posts-header") { ComicPostsHeaderCard(state.header, state.comics.size, onPublishClick) }
        items(state.comics, key = { it.id }) { comic ->
            // The card's flag shows the favourite button busy while its request runs.
            ComicPostComicCard(comic, comic.id in state.favoriteLoadingIds, { onComicClick(comic) }, { onFavoriteClick(comic) })
        }
        item(key = "comic-posts-footer") {
            when {
                state.isNextPageLoading -> FeedLoadingItem()
                !state.hasMore -> TopicDetailNoMoreFooter()
                // A failed next page offers its retry.
                state.errorMessage != null -> PageRetryFooter(onLoadNextPage)
            }
            // Reaching the end of the list asks for the next page.
            if (state.hasMore && state.errorMessage == null) LaunchedEffect(state.comics.size) { onLoadNextPage() }
        }
    }
}

/** Lazy list bodies by kind; kind 1 is the comics-of-a-topic skeleton while the first page loads. */
class Accessor(private val kind: Int) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = when (kind) {
        1 -> {
            scope.item { ComposableDivider() }
            scope.items(4) { ComicPostsSkeletonBlock(Modifier.fillMaxWidth().height(141.dp)) }
        }
        else -> throw IllegalArgumentException("Unknown list body $kind")
    }
}

/** Lazy list bodies with two captured values by kind; kind 5 is the empty comics-of-a-topic list (topic card, then the invitation to post). */
class CallbackLambda(private val kind: Int, private val first: Any?, private val second: Any?) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) = when (kind) {
        5 -> {
            val header = first as PostSummary
            val onPublishClick = second as () -> Unit
            scope.item(key = "comic-posts-header") { ComicPostsHeaderCard(header, 0, onPublishClick) }
            scope.comicPostsEmptyItem(onPublishClick)
        }
        else -> throw IllegalArgumentException("Unknown list body $kind")
    }
}
