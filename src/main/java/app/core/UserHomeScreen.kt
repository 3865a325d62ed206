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
import androidx.compose.foundation.lazy.items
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
)

/** What the user home asks of its host. */
sealed interface UserHomeEvent {
    data class OpenComic(val id: String) : UserHomeEvent
    data class OpenPost(val id: String) : UserHomeEvent
    data class OpenTopic(val id: String) : UserHomeEvent
    data class Message(val text: String) : UserHomeEvent
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserHomeRoute(userId: String, content: ContentRepository, onBack: () -> Unit, onOpenComic: (String) -> Unit, onOpenPost: (String) -> Unit, onOpenTopic: (String) -> Unit) {
    val viewModel: UserHomeViewModel = viewModel(key = "userHome/$userId", factory = UserHomeViewModelFactory(userId, content))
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
                    item { UserHomeHead(profile) }
                    item {
                        TabRow(selectedTabIndex = state.tabs.indexOf(state.selectedTab).coerceAtLeast(0)) {
                            state.tabs.forEach { tab ->
                                Tab(selected = tab == state.selectedTab, onClick = { viewModel.selectTab(tab) }, text = { Text(tab.label) })
                            }
                        }
                    }
                    items(state.items, key = { "${state.selectedTab}-${it.id}" }) { entry -> UserHomeEntry(entry, viewModel) }
                    // The first commit's footers: a failed first page offers a retry, a further page loads once the footer shows.
                    if (state.errorMessage != null) {
                        item { with(UserHomeItemContent(state, { viewModel.loadTab(state.selectedTab, true) }, 0)) { content() } }
                    } else if (state.hasMore && !state.isLoading) {
                        item { with(UserHomeItemContent(state, viewModel::loadMore, 1)) { content() } }
                    } else item {
                        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            when {
                                state.isLoading -> CircularProgressIndicator(Modifier.size(24.dp))
                                state.items.isEmpty() -> Text("暂无${state.selectedTab.label}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                else -> Text("没有更多了", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun UserHomeHead(profile: UserHomeHeaderState) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        remoteImage(profile.avatar, Icons.Outlined.Person, "头像", ContentScale.Crop, Modifier.size(64.dp).clip(CircleShape))
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(profile.nickname, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(profile.intro, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("阅读 ${profile.readCount}" + if (profile.vip == 1) " · VIP" else "", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun UserHomeEntry(entry: CommentContent, viewModel: UserHomeViewModel) {
    if (entry is HomePost) {
        val openPost = { viewModel.openContent(entry.id, UserHomeEvent.OpenPost(entry.id), "帖子信息不完整，暂时无法打开") }
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = openPost)) {
            UserHomePostCard(entry, openPost) { viewModel.openContent("${it.id}", UserHomeEvent.OpenComic("${it.id}"), "漫画信息不完整，暂时无法打开") }
        }
        return
    }
    val (title, body, onClick) = when (entry) {
        is Comic -> Triple(entry.name, listOf(entry.author, entry.state).filter { it.isNotBlank() }.joinToString(" · "), {
            viewModel.openContent(entry.id, UserHomeEvent.OpenComic(entry.id), "漫画信息不完整，暂时无法打开")
        })
        is Topic2 -> Triple(entry.name, entry.text, { viewModel.openContent(entry.id, UserHomeEvent.OpenTopic(entry.id), "话题信息不完整，暂时无法打开") })
        is Comment -> Triple(entry.text, "${entry.addTime} · 赞 ${entry.likeCount}", {
            viewModel.openContent(entry.did, UserHomeEvent.OpenPost(entry.did), "该评论类型暂时无法在 App 内打开")
        })
        else -> Triple(entry.id, "", {})
    }
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge, maxLines = 5, overflow = TextOverflow.Ellipsis)
            if (body.isNotBlank()) Text(body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
