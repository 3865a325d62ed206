package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.PublishTopicEvent
import com.sybevel.compose.ui.screens.community.PublishTopicViewModel
import com.sybevel.compose.ui.screens.community.PublishTopicViewModelFactory
import kotlinx.coroutines.ensureActive

/** The new-topic form: name, summary, tags (bbs/tags) and the publish state. */
data class PublishTopicState(
    val title: String,
    val summary: String,
    val tags: List<String>,
    val sectionOptions: List<String>,
    val isLoadingSections: Boolean,
    val titleNotice: String?,
    val showTagPicker: Boolean,
    val posting: Boolean,
    val error: String?,
    val showDiscardDialog: Boolean,
    val isLoggedIn: Boolean = false,
)

/** The form rows: name, summary, the chosen tags with the tag choice, the error, publish and cancel. */
fun LazyListScope.PublishTopicListContent(
    state: PublishTopicState,
    onTitleChange: (String) -> Unit,
    onTagChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    onSummaryChange: (String) -> Unit,
) {
    item {
        OutlinedTextField(state.title, onTitleChange, Modifier.fillMaxWidth(), enabled = !state.posting, singleLine = true,
            label = { Text("话题名") }, supportingText = state.titleNotice?.let { { Text(it) } })
    }
    item {
        OutlinedTextField(state.summary, onSummaryChange, Modifier.fillMaxWidth(), enabled = !state.posting, minLines = 4,
            label = { Text("话题简介") })
    }
    item {
        Row {
            Text(if (state.tags.isEmpty()) "请选择话题标签" else state.tags.joinToString(" · "), Modifier.weight(1f))
            TextButton(onClick = { onTagChange("") }, enabled = !state.posting) { if (state.showTagPicker) Text("收起") else AddTagButtonContent() }
        }
    }
    if (state.showTagPicker) {
        if (state.isLoadingSections) item { Text("加载中") }
        items(state.sectionOptions) { tag ->
            FilterChip(selected = tag in state.tags, onClick = { onTagChange(tag) }, label = { Text(tag) })
        }
    }
    state.error?.let { item { Text(it) } }
    item {
        Row {
            Button(onClick = onSubmit, enabled = !state.posting) { Text(if (state.posting) "发布中" else "发布话题") }
            TextButton(onClick = onCancel) { Text("取消") }
        }
    }
}

/** Publishes a topic (bbs/add); [onPublished] runs once the server has it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishTopicRoute(
    forumApi: ForumApi,
    sessionStore: SessionStore,
    refreshBus: RefreshBus,
    onBack: () -> Unit,
    onPublished: () -> Unit,
    viewModel: PublishTopicViewModel = viewModel(factory = PublishTopicViewModelFactory(forumApi, refreshBus, sessionStore)),
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is PublishTopicEvent.ShowMessage -> snackbarHostState.showSnackbar(event.text)
                is PublishTopicEvent.Published -> onPublished()
                PublishTopicEvent.Close -> onBack()
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("发布话题") },
                navigationIcon = { IconButton(onClick = viewModel::onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        // A blank tag from the content toggles the tag choice open or shut.
        PublishTopicContent(state, viewModel::onTitleChange, { if (it.isBlank()) viewModel.toggleTagPicker() else viewModel.toggleTag(it) },
            viewModel::submit, viewModel::onBack, viewModel::onSummaryChange, padding)
    }
    if (state.showDiscardDialog) {
        AlertDialog(
            onDismissRequest = viewModel::dismissDiscard,
            text = { Text("放弃编辑的话题？") },
            confirmButton = { TextButton(onClick = { viewModel.dismissDiscard(); onBack() }) { Text("放弃") } },
            dismissButton = { TextButton(onClick = viewModel::dismissDiscard) { Text("继续编辑") } },
        )
    }
}

/**
 * Where a new post goes: the topics (bbs/index), newest first, and a way to publish a new topic.
 * A new [refreshToken] ("topic_refresh_token") reloads the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityTopicPickerScreen(
    forumApi: ForumApi,
    refreshToken: Long,
    onBack: () -> Unit,
    onPickTopic: (String) -> Unit,
    onPublishTopic: () -> Unit,
) {
    val topics = remember { mutableStateListOf<TopicEvent>() }
    var page by remember(refreshToken) { mutableStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var attempt by remember { mutableStateOf(0) }
    LaunchedEffect(refreshToken, page, attempt) {
        // A load that ends after the picker was left changes nothing.
        runCatching { forumApi.fetchIndexThreads(page) }.also { ensureActive() }.onSuccess { result ->
            if (page == 1) topics.clear()
            topics.addAll(result.list.filterIsInstance<TopicEvent>())
            hasMore = result.hasMore
            error = ""
        }.onFailure { error = it.message ?: "社区话题加载失败" }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("选择话题") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                actions = { TextButton(onClick = onPublishTopic) { Text("发布话题") } })
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // A failed page offers its retry (the same page again) in place of 加载更多.
            if (error.isNotEmpty()) item { CommunityStateCardContent("加载失败", error, "重试") { attempt++ } }
            items(topics, key = { it.id }) { topic ->
                Text(topic.name, Modifier.fillMaxWidth().clickable { onPickTopic(topic.id) }.padding(16.dp))
                HorizontalDivider()
            }
            if (hasMore && error.isEmpty()) item { TextButton(onClick = { page++ }) { Text("加载更多") } }
        }
    }
}

/** A load error of the topic form, with a retry. */
@Composable
fun publishTopicErrorCard(message: String, onRetry: () -> Unit) = cardErrorState(message, onRetry)
