/*
 * Renders a tabbed message inbox with Jetpack Compose. showMessageRoute gets a MessageViewModel,
 * collects its UI state and one-off events, refreshes whenever a non-blank token appears, and
 * hands the view model's methods down as plain callbacks. showMessageScreen builds the scaffold
 * with a top bar and tabs, and opens a detail dialog while the state holds a detail item.
 * showContent picks a loading, error, empty or list view from the selected tab's ThreadState.
 * showMessageList then picks a card per tab type and asks for further pages from its footer, and
 * the cards share the title row, time formatting and avatar helpers.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.message.MessageEvent
import com.sybevel.compose.ui.screens.message.MessageViewModel
import com.sybevel.compose.ui.screens.message.MessageViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Centred placeholder that showContent uses for its loading and empty views. When showProgress is
 * true the spinner takes the place of the icon circle, so the icon argument is still required but
 * is not drawn. Navigation-bar padding is applied before the 24dp padding, so the content stays
 * clear of the system bar.
 */
@Composable
fun showFullState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    modifier: Modifier,
    showProgress: Boolean = false,
) = Box(
    modifier = modifier.fillMaxSize().navigationBarsPadding().padding(24.dp),
    contentAlignment = Alignment.Center,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        if (showProgress) {
            CircularProgressIndicator(modifier = Modifier.size(34.dp))
        } else {
            Surface(
                modifier = Modifier.size(56.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(imageVector = icon, contentDescription = null)
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The 44dp size matches showAvatar, so system and activity cards line up with social cards.
 */
@Composable
fun showIconBubble(
    icon: ImageVector,
    modifier: Modifier = Modifier,
) = Surface(
    modifier = modifier.size(44.dp),
    shape = CircleShape,
    color = MaterialTheme.colorScheme.primaryContainer,
    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
) {
    Box(contentAlignment = Alignment.Center) {
        Icon(imageVector = icon, contentDescription = null)
    }
}

/**
 * A 999dp corner radius is larger than any chip height, and Compose clamps it, so the chip always
 * gets fully rounded ends.
 */
@Composable
fun ShowLabel(
    text: String,
    modifier: Modifier = Modifier,
) = Surface(
    modifier = modifier,
    shape = RoundedCornerShape(999.dp),
    color = MaterialTheme.colorScheme.primaryContainer,
    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Shows one tab's messages plus a footer item. The card depends on the tab: System uses the system
 * card, Activity uses the activity card, and Comment and Topic fall through to the social card.
 */
@Composable
fun showMessageList(
    type: HistoryType,
    state: ThreadState,
    onLoadNextPage: () -> Unit,
    onMessageClick: (MessageItem) -> Unit,
    modifier: Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize().navigationBarsPadding(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(state.items) { item ->
            val onClick = { onMessageClick(item) }
            when (type) {
                HistoryType.System -> showSystemCard(item, onClick)
                HistoryType.Activity -> showActivityCard(item, onClick)
                else -> showSocialCard(item, onClick)
            }
        }
        // Lazy lists compose this footer only when it scrolls into view. The effect is keyed on
        // the list length, so it fires once per length. For example, with 20 items the footer
        // appears and one load runs. When 40 items arrive the key changes, and if the footer is
        // still visible another load runs. While an error is shown the effect leaves composition,
        // and it launches again once the error clears with the footer still visible.
        item {
            // A failed next page shows its error with a retry of that page.
            val error = state.error
            if (error != null) showErrorState(error, onLoadNextPage, Modifier) else
            // Reaching the end of the list asks for the next page
            LaunchedEffect(state.items.size) {
                onLoadNextPage()
            }
        }
    }
}

/**
 * Reuses the MessageItem formatting after converting with MessageItem.from.
 */
fun formatActivityStatus(item: ActivityItem): String = formatActivityStatus(MessageItem.from(item))

/**
 * Builds the label for the activity card's title row. Status 0 gives the ongoing text, and any
 * other value, negatives included, gives the ended text. A title exactly equal to "活动" shows the
 * status alone. Any other title is joined to the status with " · ", so a title "签到" with status 1
 * gives "签到 · 已结束".
 */
fun formatActivityStatus(item: MessageItem): String {
    val status = if (item.status == 0) "进行中" else "已结束"
    return if (item.title == "活动") status else "${item.title} · $status"
}

@Composable
fun showContent(
    uiState: MessageUiState,
    onRetry: () -> Unit,
    onLoadNextPage: () -> Unit,
    onMessageClick: (MessageItem) -> Unit,
    modifier: Modifier,
) {
    // Map.getValue throws when the key is absent, unless the map was built with withDefault. The
    // states map therefore needs an entry for the selected tab.
    val state = uiState.states.getValue(uiState.tab)
    val error = state.error
    // The branch order decides what shows. Loading wins even when cached items exist, so a refresh
    // replaces the list with the spinner. An error takes the whole screen only when there are no
    // items; otherwise the list stays and its footer shows the error.
    when {
        state.loading -> showFullState(
            icon = when (uiState.tab) {
                HistoryType.System -> Icons.Outlined.Notifications
                HistoryType.Comment -> Icons.Outlined.ChatBubbleOutline
                HistoryType.Topic -> Icons.Outlined.ThumbUp
                HistoryType.Activity -> Icons.Outlined.Campaign
            },
            title = "正在加载${uiState.tab.label}消息",
            subtitle = "请稍等",
            modifier = modifier,
            showProgress = true,
        )
        error != null && state.items.isEmpty() -> showErrorState(error, onRetry, modifier)
        // Reached only when nothing is loading, there is no error and the list is empty.
        !state.loading && error == null && state.items.isEmpty() -> showFullState(
            icon = Icons.Outlined.Inbox,
            title = "暂无${uiState.tab.label}消息",
            subtitle = "新的消息会显示在这里",
            modifier = modifier,
        )
        else -> showMessageList(uiState.tab, state, onLoadNextPage, onMessageClick, modifier)
    }
}

/**
 * The selected index is the tab's position in HistoryType.entries, and the tabs are drawn from
 * that same list, so the index and the highlighted tab always agree. The badge is a dot without a
 * number, shown only when the tab's unread count is above zero.
 */
@Composable
fun showTabs(
    type: HistoryType,
    counts: HistoryCounts,
    onTabClick: (HistoryType) -> Unit,
    modifier: Modifier = Modifier,
) {
    val selectedIndex = HistoryType.entries.indexOf(type)
    ScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.surface,
        edgePadding = 12.dp,
    ) {
        HistoryType.entries.forEach { tab ->
            Tab(
                selected = tab == type,
                onClick = { onTabClick(tab) },
                text = {
                    BadgedBox(badge = { if (counts.unread(tab) > 0) Badge() }) {
                        Text(text = tab.label)
                    }
                },
            )
        }
    }
}

/**
 * Same layout as showFullState but with error colours and a retry button. It serves both as the
 * full-screen error with a full refresh and as the list footer with a next-page retry.
 */
@Composable
fun showErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier,
) = Box(
    modifier = modifier.fillMaxSize().navigationBarsPadding().padding(24.dp),
    contentAlignment = Alignment.Center,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Surface(
            modifier = Modifier.size(56.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Outlined.ErrorOutline, contentDescription = null)
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = "消息加载失败",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(18.dp))
        OutlinedButton(onClick = onRetry) {
            Text(text = "重试")
        }
    }
}

/**
 * A blank string shows a person icon and makes no image request; otherwise the string is passed as
 * the image model. Callers pass item.avatar here. Clipping comes before background, so the
 * placeholder colour is also circular.
 */
@Composable
fun showAvatar(
    name: String,
    modifier: Modifier = Modifier,
) = Box(
    modifier = modifier.size(44.dp),
    contentAlignment = Alignment.Center,
) {
    if (name.isBlank()) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Outlined.Person, contentDescription = null)
            }
        }
    } else {
        RemoteImage(
            model = name,
            contentDescription = "头像",
            modifier = Modifier.fillMaxSize().clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            loading = {
                CircularProgressIndicator(strokeWidth = 2.dp)
            },
            success = { HomeImageSuccess() },
            error = MessageAvatarLambda,
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Quoted text under a social card's body, on a surface-variant fill at 70% alpha.
 */
@Composable
fun ShowQuoteBox(
    text: String,
    modifier: Modifier = Modifier,
) = Surface(
    modifier = modifier.fillMaxWidth(),
    shape = RoundedCornerShape(8.dp),
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    Text(
        text = text,
        modifier = Modifier.padding(10.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The view model default goes through viewModel(), which returns the same instance for this owner
 * across recompositions, so the factory's arguments only count on first creation.
 */
@Composable
fun showMessageRoute(
    repository: ComicRepository,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    onBackClick: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateComicDetail: (Long) -> Unit,
    onNavigateTopicDetail: (Long) -> Unit,
    onNavigatePostDetail: (Long) -> Unit,
    onNavigateCommunityCommentDetail: (Long) -> Unit,
    onNavigateComicCommentDetail: (Long) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MessageViewModel = viewModel(
        factory = MessageViewModelFactory(repository, userTokenStore, refreshBus),
    ),
) {
    val uiState by viewModel.uiState.collectAsState()
    // The initial empty token makes the first effect run skip refreshing. A refresh runs each time
    // the token changes to a non-blank value, including the first stored token that is emitted.
    val token by userTokenStore.tokenFlow.collectAsState(initial = "")
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(token) {
        if (token.isNotBlank()) viewModel.refresh()
    }

    // Keyed on the view model, so one collector runs for as long as this route shows that
    // instance. Events are handled one at a time, and showSnackbar suspends until the snackbar is
    // dismissed or times out, so a navigation event sent after a message waits for it.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is MessageEvent.NavigateLogin -> onNavigateLogin()
                is MessageEvent.ComicDetail -> onNavigateComicDetail(event.id)
                is MessageEvent.TopicDetail -> onNavigateTopicDetail(event.id)
                is MessageEvent.PostDetail -> onNavigatePostDetail(event.id)
                is MessageEvent.CommunityCommentDetail -> onNavigateCommunityCommentDetail(event.id)
                is MessageEvent.ComicCommentDetail -> onNavigateComicCommentDetail(event.id)
                is MessageEvent.ShowMessage -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }

    // showMessageScreen receives only state and callbacks, so it can be drawn from any
    // MessageUiState.
    showMessageScreen(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onTabClick = viewModel::selectTab,
        onRetryClick = viewModel::refresh,
        onLoadNextPage = viewModel::loadNextPage,
        onMarkAllReadClick = viewModel::markAllRead,
        onMessageClick = viewModel::onMessageClick,
        onDismissDetail = viewModel::dismissDetail,
        modifier = modifier,
    )
}

/**
 * The top bar stacks the app bar and the tab row. The scaffold's inner padding goes to the
 * content, so the list starts below the tabs and above the snackbar area.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showMessageScreen(
    uiState: MessageUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onTabClick: (HistoryType) -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onMarkAllReadClick: () -> Unit,
    onMessageClick: (MessageItem) -> Unit,
    onDismissDetail: () -> Unit,
    modifier: Modifier,
) {
    // The dialog stays up as long as uiState.detail is non-null, so closing it depends on
    // onDismissDetail clearing that field.
    uiState.detail?.let { showDetailDialog(it, onDismissDetail) }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                TopAppBar(
                    title = { Text(text = "消息") },
                    navigationIcon = {
                        IconButton(onClick = onBackClick) {
                            Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {
                        IconButton(onClick = onMarkAllReadClick) {
                            Icon(imageVector = Icons.Outlined.DoneAll, contentDescription = null)
                        }
                    },
                )
                showTabs(uiState.tab, uiState.counts, onTabClick)
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        showContent(uiState, onRetryClick, onLoadNextPage, onMessageClick, Modifier.padding(innerPadding))
    }
}

/**
 * The comic flag only makes the title semi-bold, and the one call here passes false. The subtitle
 * line is left out when it is blank.
 */
@Composable
fun ShowTargetCard(
    target: MessageTarget,
    comic: Boolean,
    modifier: Modifier = Modifier,
) = Surface(
    modifier = modifier.fillMaxWidth(),
    shape = RoundedCornerShape(8.dp),
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
) {
    Column(Modifier.padding(10.dp)) {
        Text(
            text = target.title,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = if (comic) FontWeight.SemiBold else null,
        )
        if (target.subtitle.isNotBlank()) Text(target.subtitle, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * A blank title falls back to "消息". weight(1f) gives the title the width the label leaves, and it
 * ellipsizes on one line so the label always stays visible. The time line is left out when blank,
 * which is what formatTime returns for blank or whitespace input.
 */
@Composable
fun showTitleRow(
    title: String,
    label: String,
    time: String,
    modifier: Modifier = Modifier,
) = Column(modifier = modifier.fillMaxWidth()) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (title.isBlank()) "消息" else title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(8.dp))
        ShowLabel(label)
    }
    if (time.isNotBlank()) {
        Spacer(Modifier.height(3.dp))
        Text(
            text = time,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Used for the Comment and Topic tabs. The quote box and the target card appear only when the item
 * carries them, each with its own 8dp gap.
 */
@Composable
fun showSocialCard(
    item: MessageItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = ElevatedCard(
    modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
) {
    Row(modifier = Modifier.padding(14.dp)) {
        showAvatar(item.avatar)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            showTitleRow(item.sender, item.title, formatTime(item.time))
            Spacer(Modifier.height(6.dp))
            Text(text = item.content, style = MaterialTheme.typography.bodyMedium)
            item.quote?.let {
                Spacer(Modifier.height(8.dp))
                ShowQuoteBox(it)
            }
            item.target?.let {
                Spacer(Modifier.height(8.dp))
                ShowTargetCard(it, false)
            }
        }
    }
}

/**
 * Unlike the social card, this one has a fixed bell icon instead of an avatar and never shows a
 * quote or target.
 */
@Composable
fun showSystemCard(
    item: MessageItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = ElevatedCard(
    modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
) {
    Row(modifier = Modifier.padding(14.dp)) {
        showIconBubble(Icons.Outlined.Notifications)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            showTitleRow(item.sender, item.title, formatTime(item.time))
            Spacer(Modifier.height(6.dp))
            Text(text = item.content, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Same result as formatTime for every input.
 */
fun formatTimestamp(raw: String): String = formatTime(raw)

/**
 * Input is trimmed first. Blank input gives an empty string. Anything containing "-" or ":" is
 * taken as already formatted and returned trimmed, so "-5" also comes back unchanged. Non-numeric
 * text is returned as is. For example, "1700000000" is below 10^10, so it becomes 1700000000000 ms
 * and is formatted in the device's default locale and time zone. Multiplying values below 10^10 by
 * 1000 stays within Long range.
 */
fun formatTime(raw: String): String {
    val text = raw.trim()
    if (text.isBlank()) return ""
    if (text.contains("-") || text.contains(":")) return text
    val value = text.toLongOrNull() ?: return text
    // Values below 10^10 are epoch seconds, larger ones epoch milliseconds
    val millis = if (value < 10_000_000_000L) value * 1000 else value
    // If formatting throws, the trimmed input is returned instead.
    return runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
    }.getOrDefault(text)
}

/**
 * The label slot shows formatActivityStatus, so the item's title appears inside the status chip
 * rather than as a plain label.
 */
@Composable
fun showActivityCard(
    item: MessageItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) = ElevatedCard(
    modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
) {
    Row(modifier = Modifier.padding(14.dp)) {
        showIconBubble(Icons.Outlined.Campaign)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            showTitleRow(item.sender, formatActivityStatus(item), formatTime(item.time))
            Spacer(Modifier.height(6.dp))
            Text(text = item.content, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Both the confirm button and a dismiss request such as an outside tap or back press call
 * onDismiss. The title comes from item.title, and the body is built from item.source by
 * MessageDetailDialogContent.
 */
@Composable
fun showDetailDialog(
    item: MessageItem,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
        TextButton(onClick = onDismiss) {
            Text(text = "确定")
        }
    },
    modifier = modifier,
    title = { Text(text = item.title) },
    text = { MessageDetailDialogContent(item.source).invoke() },
)
