package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ForumApi.Companion.textOrDefault
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import com.sybevel.compose.ui.screens.profile.UserHomeViewModelFactory

/** A public user home: its head, its tabs and the selected tab's entries. */
data class UserHomeUiState(
    val isLoading: Boolean = true,
    val profile: UserHomeHeaderState? = null,
    val tabs: List<UserHomeTab> = emptyList(),
    val selectedTab: UserHomeTab = UserHomeTab.COMMENT,
    val items: List<CommentContent> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    /** A next page of the tab is loading; [isLoading] covers the head and a tab's first page. */
    val isLoadingMore: Boolean = false,
    val errorMessage: String? = null,
) {
    /** The first commit's [UserHomeItemContent] reads the footer's state under these names. */
    val loadState get() = this
    val retrying get() = isLoadingMore
    val state get() = isLoadingMore
    val nextPage get() = page + 1
}

/** [message] when it holds text, else [default] (the footer's form of [ForumApi]'s textOrDefault). */
fun textOrDefault(message: String?, default: String) = message.orEmpty().textOrDefault(default)

/** What the user home asks of its host. */
sealed interface UserHomeEvent {
    data class OpenComic(val id: String) : UserHomeEvent
    data class OpenPost(val id: String) : UserHomeEvent
    data class OpenTopic(val id: String) : UserHomeEvent
    data class Message(val text: String) : UserHomeEvent
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserHomeRoute(userId: String, content: ContentRepository, onBack: () -> Unit, onOpenComic: (String) -> Unit, onOpenPost: (String) -> Unit, onOpenTopic: (String) -> Unit, refreshBus: RefreshBus? = null) {
    val viewModel: UserHomeViewModel = viewModel(key = "userHome/$userId", factory = UserHomeViewModelFactory(userId, content, refreshBus))
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is UserHomeEvent.OpenComic -> onOpenComic(event.id)
                is UserHomeEvent.OpenPost -> onOpenPost(event.id)
                is UserHomeEvent.OpenTopic -> onOpenTopic(event.id)
                is UserHomeEvent.Message -> snackbarHostState.showSnackbar(event.text)
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.profile?.nickname ?: "个人主页", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val profile = state.profile
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                profile == null && state.errorMessage != null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.errorMessage.orEmpty())
                    Button(onClick = viewModel::refresh, modifier = Modifier.padding(top = 12.dp)) { Text("重试") }
                }
                profile == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    val open = { entry: ProfileContentItem -> viewModel.openEntry(entry) }
                    profileListContent(
                        profile.asProfile(), ProfileContentState(state),
                        onTabSelected = { viewModel.selectTab(state.tabs[it]) },
                        onRetry = { viewModel.loadTab(state.selectedTab, state.items.isEmpty()) },
                        onItemClick = open, onLikeClick = {}, onCommentClick = open, onShareClick = {}, onAuthorClick = {}, onLoginRequired = {},
                        onLoadMore = viewModel::loadMore,
                    )
                }
            }
        }
    }
}

/** An entry of a user home tab, as the first commit's [profileListContent] names it. */
typealias ProfileContentItem = CommentContent

/** The user home's tab list as [profileListContent] reads it; [isLoadingMore] while further pages are to come. */
class ProfileContentState(val home: UserHomeUiState) {
    val tabs get() = home.tabs
    val selectedTab get() = home.selectedTab
    val items get() = home.items
    val isLoading get() = home.isLoading && home.items.isEmpty()
    val error get() = home.errorMessage
    val isLoadingMore get() = home.hasMore
}

/** The head as the account summary [profileListContent] takes; a home names no coins, tickets or messages. */
private fun UserHomeHeaderState.asProfile() =
    UserProfile(id, nickname, avatar, intro, sex.toIntOrNull() ?: 0, "", "", "", readCount, vip, "", 0, 0, "", "", "")

@Composable
fun ProfileTabs(state: ProfileContentState, onTabSelected: (Int) -> Unit) {
    TabRow(selectedTabIndex = state.tabs.indexOf(state.selectedTab).coerceAtLeast(0)) {
        state.tabs.forEachIndexed { index, tab ->
            Tab(selected = tab == state.selectedTab, onClick = { onTabSelected(index) }, text = { Text(tab.label) })
        }
    }
}

@Composable
fun ProfileContentLoading(state: ProfileContentState) = loadingState(true, "正在加载${state.selectedTab.label}")

@Composable
fun LazyItemScope.ProfileContentError(state: ProfileContentState, onRetry: () -> Unit) = with(UserHomeItemContent(state.home, onRetry, 0)) { content() }

@Composable
fun ProfileContentEmpty(state: ProfileContentState) {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        Text("暂无${state.selectedTab.label}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The next page's footer: it asks for the page as it shows, or offers the retry after a failure (the first commit's [UserHomeItemContent]). */
@Composable
fun LazyItemScope.ProfilePaginationLoading(state: ProfileContentState, onLoadMore: () -> Unit) =
    with(UserHomeItemContent(state.home, onLoadMore, if (state.error != null) 0 else 1)) { content() }

@Composable
fun ProfilePaginationEnd() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { Text("没有更多了", color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
fun ProfileHeader(profile: UserProfile) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        remoteImage(profile.pic, Icons.Outlined.Person, "头像", ContentScale.Crop, Modifier.size(64.dp).clip(CircleShape))
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(profile.nickname, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(profile.intro, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("阅读 ${profile.readTime}" + if (profile.vip == 1) " · VIP" else "", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** One entry; a comment opens its post through [onCommentClick]. A home's entries have no like, share or author buttons and need no login. */
@Composable
fun ProfileContentRow(
    entry: ProfileContentItem,
    onItemClick: (ProfileContentItem) -> Unit,
    onLikeClick: (ProfileContentItem) -> Unit,
    onCommentClick: (ProfileContentItem) -> Unit,
    onShareClick: (ProfileContentItem) -> Unit,
    onAuthorClick: (ProfileContentItem) -> Unit,
    onLoginRequired: () -> Unit,
) {
    if (entry is HomePost) {
        val openPost = { onItemClick(entry) }
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = openPost)) {
            UserHomePostCard(entry, openPost) { onItemClick(Comic(it.relationId, it.title, it.cover, it.author, it.score, "", "", emptyList(), "")) }
        }
        return
    }
    val (title, body) = when (entry) {
        is Comic -> entry.name to listOf(entry.author, entry.state).filter { it.isNotBlank() }.joinToString(" · ")
        is Topic2 -> entry.name to entry.text
        is Comment -> entry.text to "${entry.addTime} · 赞 ${entry.likeCount}"
        else -> entry.id to ""
    }
    val onClick = { if (entry is Comment) onCommentClick(entry) else onItemClick(entry) }
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, maxLines = 5, overflow = TextOverflow.Ellipsis)
            if (body.isNotBlank()) Text(body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
