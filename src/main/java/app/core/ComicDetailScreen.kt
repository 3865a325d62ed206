/*
 * Builds the comic detail destination. ComicDetailScreen gets a ComicDetailViewModel for each
 * comic id, collects its state, and turns the one-time events into snackbars or calls to the
 * navigation lambdas. User actions from the page, the sheets and the dialogs go back as view model
 * calls. The chapter sheet, score sheet, comment input and download prompt are shown from flags in
 * that state, while the comment actions dialog is held in local state only. ComicDetailBody lays
 * out the scrolling page, and the chapter rows, score row and star row are pieces shared by the
 * page and the sheets.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sybevel.compose.SybeVelApplication
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.sybevel.compose.ui.screens.comic.ComicDetailEvent
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import kotlinx.coroutines.launch

/** What the chapter sheet asks of the detail screen. */
sealed interface ComicDetailIntent {
    /**
     * Each intent maps to one view model call in ComicDetailScreen. RetryChapters is resolved
     * there by whether any chapters are already loaded.
     */
    data class ChangeSort(val sort: ChapterFilter) : ComicDetailIntent
    data object LoadMoreChapters : ComicDetailIntent
    data object RetryChapters : ComicDetailIntent
}

/** The comic detail destination: the screen, its sheets and dialogs, and where its events lead. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComicDetailScreen(
    appContainer: AppContainer,
    comicId: String,
    onBack: () -> Unit,
    onOpenReader: (String, String) -> Unit,
    onOpenLogin: () -> Unit,
    onOpenComments: (String) -> Unit,
    onOpenCommentDetail: (String) -> Unit,
    onOpenDownload: (String) -> Unit,
    onSearch: (String) -> Unit,
    onOpenFeed: (String) -> Unit,
) {
    // The key contains the comic id, so each comic gets its own model. The factory's arguments
    // take effect only when that model is first created.
    val viewModel: ComicDetailViewModel = viewModel(
        key = "comicDetail/$comicId",
        factory = ComicDetailViewModel.Factory(
            comicId, appContainer.comicDetailApi, appContainer.forumApi, appContainer.commentApi,
            appContainer.settings, appContainer.sessionStore,
        ),
    )
    // Collection pauses while the lifecycle is below STARTED, and the latest value shows when the
    // screen returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Kept with rememberSaveable and passed on as the MutableState itself, so the expanded flag
    // survives recreation and the receiver can both read and set it.
    val expanded = rememberSaveable { mutableStateOf(false) }
    // The comment picked for the actions dialog lives only in this composition. Plain remember
    // drops it when the activity is recreated, which closes the dialog.
    var actionComment by remember { mutableStateOf<CommentItem?>(null) }
    // Back from the comment list (or the reader), the preview reads the comments again.
    LaunchedEffect(viewModel) { if (viewModel.uiState.value.detail != null) viewModel.retryComments() }
    LaunchedEffect(viewModel) {
        // One collector handles the events while this model stays the same, so each emitted event
        // is acted on once.
        viewModel.events.collect { event ->
            when (event) {
                // Shown beside the collector, so a chapter (or the reader, the comments) tapped while a message shows opens at once.
                is ComicDetailEvent.Message -> launch { snackbar.showSnackbar(event.text) }
                is ComicDetailEvent.OpenReader -> onOpenReader(event.comicId, event.chapterId)
                ComicDetailEvent.OpenLogin -> onOpenLogin()
                // The event carries no id, so the screen's own comicId is used.
                ComicDetailEvent.OpenAllComments -> onOpenComments(comicId)
                is ComicDetailEvent.OpenDownload -> onOpenDownload(event.comicId)
            }
        }
    }
    // The page's callbacks go straight to the view model. onPageSelected maps an index back
    // through ChapterFilter.entries, so 0 is IMPORTANCE and 1 is LATEST. A comment tap looks the
    // id up in the current comments, and if the comment is no longer there the dialog stays
    // closed.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.detail?.comic?.title ?: "漫画详情", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "返回") } },
                actions = { TextButton(onClick = { onOpenFeed(comicId) }) { Text("讨论") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        ComicDetailContent(
            innerPadding = padding,
            state = state,
            onBack = onBack,
            onRetry = viewModel::load,
            onChapterClick = viewModel::onChapterClick,
            onReadClick = viewModel::onReadButtonClick,
            onTagClick = onSearch,
            onFavoriteClick = viewModel::onFavoriteClick,
            onCommentClick = { id -> actionComment = state.comments.firstOrNull { it.id == id } },
            onDownloadClick = viewModel::onDownloadButtonClick,
            onAuthorClick = onSearch,
            onPageSelected = { viewModel.changeChapterSort(ChapterFilter.entries[it]) },
            expandedState = expanded,
            onRefresh = viewModel::retryComments,
            onLoadMore = viewModel::loadNextCommentPage,
            onScrollTop = viewModel::onAllCommentsClick,
            onItemSelected = { action ->
                when (action) {
                    // Only the score and chapters actions are matched. DETAIL_ACTION_COMMENT and
                    // any other number fall to the else branch and open the comment input.
                    DETAIL_ACTION_SCORE -> viewModel.openScoreSheet()
                    DETAIL_ACTION_CHAPTERS -> viewModel.openChapterSheet()
                    else -> viewModel.openCommentInput()
                }
            },
        )
    }
    // The score sheet needs the loaded comic, so it stays hidden until detail is present, even if
    // its flag is set.
    val comic = state.detail?.comic
    if (state.isChapterSheetVisible) {
        // The sheet exists only while the state flag is true, so dismissing goes through
        // closeChapterSheet to clear it.
        ModalBottomSheet(onDismissRequest = viewModel::closeChapterSheet) {
            ComicDetailSheetContent(
                state = state,
                onIntent = { intent ->
                    when (intent) {
                        is ComicDetailIntent.ChangeSort -> viewModel.changeChapterSort(intent.sort)
                        ComicDetailIntent.LoadMoreChapters -> viewModel.loadNextChapterPage()
                        // With no chapters loaded, a retry fetches page 1 again. With some
                        // chapters already shown, it requests the next page instead.
                        ComicDetailIntent.RetryChapters -> if (state.chapters.isEmpty()) viewModel.loadChapters(1, false) else viewModel.loadNextChapterPage()
                    }
                },
                onChapterClick = viewModel::onChapterClick,
                onDismiss = viewModel::closeChapterSheet,
                onRead = viewModel::onReadButtonClick,
            )
        }
    }
    if (state.isScoreSheetVisible && comic != null) {
        ModalBottomSheet(onDismissRequest = viewModel::closeScoreSheet) {
            // The selected score, the error and the submitting flag all come from the state, and
            // every change or submit goes back to the view model, so the sheet keeps nothing of
            // its own.
            ScoreDialogContent(
                comic = comic,
                score = state.selectedScore,
                error = state.scoreErrorMessage,
                submitting = state.isScoreSubmitting,
                onScoreChange = viewModel::onScoreValueChange,
                onDismiss = viewModel::closeScoreSheet,
                onSubmit = viewModel::submitScore,
            )
        }
    }
    // The draft lives in the view model. The send button passes the current draft and is disabled
    // while a send is running, and it shows 发送中... during that time.
    if (state.isCommentInputVisible) {
        AlertDialog(
            onDismissRequest = viewModel::closeCommentInput,
            title = { Text("发表评论") },
            text = {
                OutlinedTextField(
                    value = state.commentDraft,
                    onValueChange = viewModel::onCommentDraftChange,
                    placeholder = { Text("说说你的看法") },
                    isError = state.commentDraftError != null,
                    supportingText = state.commentDraftError?.let { { Text(it) } },
                )
            },
            confirmButton = {
                Button(onClick = { viewModel.submitComment(state.commentDraft) }, enabled = !state.isCommentSubmitting) {
                    Text(if (state.isCommentSubmitting) "发送中..." else "发送")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::closeCommentInput) { Text("取消") } },
        )
    }
    // target is the CommentItem found at tap time, and the like label reads that object's isLiked.
    // Every button clears actionComment before acting, which closes the dialog.
    actionComment?.let { target ->
        AlertDialog(
            onDismissRequest = { actionComment = null },
            title = { Text("评论操作") },
            text = { Text(target.text, maxLines = 3, overflow = TextOverflow.Ellipsis) },
            confirmButton = {
                TextButton(onClick = { actionComment = null; viewModel.onCommentLikeClick(target.id) }) {
                    Text(if (target.isLiked) "取消点赞" else "点赞")
                }
            },
            dismissButton = {
                Row {
                    // Replying happens on the comment detail screen, which is opened with the
                    // comment's id.
                    TextButton(onClick = { actionComment = null; onOpenCommentDetail(target.id) }) { Text("回复") }
                    // Delete is offered only when the comment's canDelete flag is set.
                    if (target.canDelete) {
                        TextButton(onClick = { actionComment = null; viewModel.onCommentDeleteClick(target.id) }) { Text("删除") }
                    }
                }
            },
        )
    }
    // The login button closes the dialog before navigating, so the flag is already clear when the
    // user comes back.
    if (state.isDownloadAccessDialogVisible) {
        AlertDialog(
            onDismissRequest = viewModel::closeDownloadAccessDialog,
            title = { Text("离线下载") },
            text = { Text("登录后才能下载章节") },
            confirmButton = { TextButton(onClick = { viewModel.closeDownloadAccessDialog(); onOpenLogin() }) { Text("去登录") } },
            dismissButton = { TextButton(onClick = viewModel::closeDownloadAccessDialog) { Text("取消") } },
        )
    }
}

/**
 * These are the action codes passed to onItemSelected: 0 opens the score sheet, 1 the chapter
 * sheet and 2 the comment input.
 */
const val DETAIL_ACTION_SCORE = 0
const val DETAIL_ACTION_CHAPTERS = 1
const val DETAIL_ACTION_COMMENT = 2

/**
 * The detail page: header, intro, actions, the first chapters and the comments preview.
 * [onPageSelected] picks the chapter order by index, [onItemSelected] one of the DETAIL_ACTION_*
 * actions, [onScrollTop] opens all comments, [onRefresh] reloads the comments and [onLoadMore]
 * loads their next page.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ComicDetailBody(
    state: ComicDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onChapterClick: (ChapterItem) -> Unit,
    onReadClick: () -> Unit,
    onTagClick: (String) -> Unit,
    onFavoriteClick: () -> Unit,
    onCommentClick: (String) -> Unit,
    onDownloadClick: () -> Unit,
    onAuthorClick: (String) -> Unit,
    onPageSelected: (Int) -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onScrollTop: () -> Unit,
    onItemSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val comic = state.detail?.comic
    // Until the comic loads, the page is a placeholder that returns early, so nothing below runs
    // with a null comic.
    if (comic == null) {
        Column(modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // The loading text also covers the time before any request has finished. The error
            // card appears only when loading has stopped and errorMessage is set.
            if (state.isLoading || state.errorMessage == null) {
                Text("加载中...", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                ComicDetailStateCardContent("加载失败", state.errorMessage) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = onBack) { Text("返回") }
                        Button(onClick = onRetry) { Text("重试") }
                    }
                }.Content()
            }
        }
        return
    }
    // The intro keeps its own expanded flag. Each tap flips it, reports the new value through
    // onExpandedChange, and switches the intro between 3 lines and all of them.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The ad runtime comes from the application's container. When the application object is not
    // the app's own application class, the runtime is null and the ad item is left out.
    val adRuntime = (LocalContext.current.applicationContext as? SybeVelApplication)?.container?.adRuntime
    LazyColumn(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            BoxWithConstraints(Modifier.padding(horizontal = 16.dp)) {
                // ComicInfoLayout gives back a function of the constraints scope, which is called
                // here with that scope. Its trailing lambda sends DETAIL_ACTION_SCORE.
                ComicInfoLayout(comic, onReadClick) { onItemSelected(DETAIL_ACTION_SCORE) }.invoke(this)
            }
        }
        item {
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The author chip is left out for a blank author. Author and tag chips both pass
                // their text to the search callbacks.
                if (comic.author.isNotBlank()) AssistChip(onClick = { onAuthorClick(comic.author) }, label = { Text("作者：${comic.author}") })
                comic.tags.forEach { tag -> AssistChip(onClick = { onTagClick(tag) }, label = { Text(tag) }) }
            }
        }
        if (comic.intro.isNotBlank()) item {
            Text(
                comic.intro,
                modifier = Modifier.padding(horizontal = 16.dp).clickable { expanded = !expanded; onExpandedChange(expanded) },
                maxLines = if (expanded) Int.MAX_VALUE else 3,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onReadClick) { Text("开始阅读") }
                // The favorite button takes no taps until isFavoriteChanging clears.
                OutlinedButton(onClick = onFavoriteClick, enabled = !state.isFavoriteChanging) { Text(if (comic.isFavorite) "已收藏" else "收藏") }
                OutlinedButton(onClick = onDownloadClick) { Text("下载") }
            }
        }
        // The detail's native ad under the actions (non-VIP, placement on), from the app's ad runtime.
        adRuntime?.let { runtime ->
            item(key = "detail-native-ad") {
                // The ad host gets a key built from the comic id and position 0, and every round
                // claim is answered Granted.
                FeedAdHost(AdSlotFactory.rememberAdConfig(runtime, AdPlacement.DetailNative), runtime, "detail:${comic.id}", 0,
                    onRoundClaim = { _, _ -> AdSlotRoundClaim.Granted }, modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("目录", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // The chips report the order's ordinal, which the screen turns back into a
                // ChapterFilter. The selected chip is the one equal to state.chapterSort.
                ChapterFilter.entries.forEach { sort ->
                    FilterChip(selected = state.chapterSort == sort, onClick = { onPageSelected(sort.ordinal) }, label = { Text(sort.label) })
                }
            }
        }
        // The page previews at most the first 6 loaded chapters, so with 40 loaded only rows 0 to
        // 5 show. Keys carry a chapter_ prefix because chapter and comment rows share this
        // LazyColumn, whose keys must all be unique.
        val preview = state.chapters.take(6)
        // The click lambda receives the item under a general type, so it is cast back to
        // ChapterItem.
        val previewRow = LazyItemsContent(preview, 1) { onChapterClick(it as ChapterItem) }
        items(preview.size, key = { "chapter_${preview[it].id}" }) { previewRow(this, it) }
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                state.chapterErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The count comes from the comic's chapterCount, not from how many chapters are
                // loaded.
                TextButton(onClick = { onItemSelected(DETAIL_ACTION_CHAPTERS) }) { Text("查看全部 ${comic.chapterCount} 话") }
            }
        }
        item {
            HorizontalDivider()
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("评论 (${state.commentCount})", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = { onItemSelected(DETAIL_ACTION_COMMENT) }) { Text("写评论") }
                TextButton(onClick = onScrollTop) { Text("全部评论") }
            }
        }
        // The empty-comments hint needs an empty list, no load running and no error, so it never
        // shows during a load or after a failure.
        if (state.comments.isEmpty() && !state.isCommentsLoading && state.commentsErrorMessage == null) item {
            Text("还没有评论，快来抢沙发", Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Comment rows use a comment_ prefix for the same shared-key reason as the chapter rows.
        items(state.comments, key = { "comment_${it.id}" }) { comment ->
            Column(Modifier.fillMaxWidth().clickable { onCommentClick(comment.id) }.padding(horizontal = 16.dp, vertical = 6.dp)) {
                Text(comment.authorName.ifBlank { "匿名用户" }, style = MaterialTheme.typography.labelLarge)
                Text(comment.text, style = MaterialTheme.typography.bodyMedium)
                // With likeCount 3, isLiked true and replyCount 2, this line reads 赞 3 · 已赞 · 回复
                // 2.
                Text(
                    "赞 ${comment.likeCount}" + (if (comment.isLiked) " · 已赞" else "") + " · 回复 ${comment.replyCount}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                // An error adds a reload button under its message. Load more shows only while
                // hasMoreComments is true, and it is disabled during a comment load.
                state.commentsErrorMessage?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = onRefresh) { Text("重新加载评论") }
                }
                if (state.hasMoreComments) TextButton(onClick = onLoadMore, enabled = !state.isCommentsLoading) { Text("加载更多评论") }
            }
        }
    }
}

/** A chapter row of the detail's preview; [onClick] opens it. */
@Composable
fun chapterPreviewCard(chapter: ChapterInfo2, onClick: () -> Unit) = chapterRow(chapter, onClick, 10)

/** A chapter row of the chapter sheet, tighter than the preview's. */
@Composable
fun chapterPreviewCardCompact(chapter: ChapterInfo2, onClick: () -> Unit) = chapterRow(chapter, onClick, 6)

/**
 * This is the one row shared by the preview (10 dp padding) and the sheet (6 dp). The lock icon
 * shows for chapters whose isLocked is true, which means pay 1, 2, or 4 and above.
 */
@Composable
private fun chapterRow(chapter: ChapterInfo2, onClick: () -> Unit, verticalPadding: Int) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = verticalPadding.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(chapter.title, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (chapter.isLocked) Icon(Icons.Outlined.Lock, "付费章节")
    }
}

/** The chapter sheet: order chips, the loaded chapters, paging and the read button. */
@Composable
fun ColumnScope.ChapterSheetContent(
    state: ComicDetailUiState,
    onIntent: (ComicDetailIntent) -> Unit,
    onChapterClick: (ChapterItem) -> Unit,
    onDismiss: () -> Unit,
    onRead: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The header shows the comic's chapterCount and falls back to the loaded count only
            // when no detail is present.
            Text("全部章节 (${state.detail?.comic?.chapterCount ?: state.chapters.size})", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            ChapterFilter.entries.forEach { sort ->
                FilterChip(selected = state.chapterSort == sort, onClick = { onIntent(ComicDetailIntent.ChangeSort(sort)) }, label = { Text(sort.label) })
            }
        }
        state.chapterSheetMessage?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
        // weight(1f, fill = false) lets the list shrink to its content but never grow past the
        // space left, so the close and read buttons stay on screen in a long sheet.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            val sheetRow = LazyItemsContent(state.chapters, 2) { onChapterClick(it as ChapterItem) }
            // Sheet rows use a sheet_ key prefix. The footer under them can show the error retry
            // and the load more button at the same time.
            items(state.chapters.size, key = { "sheet_${state.chapters[it].id}" }) { sheetRow(this, it) }
            item {
                state.chapterErrorMessage?.let {
                    TextButton(onClick = { onIntent(ComicDetailIntent.RetryChapters) }) { Text("$it，点击重试") }
                }
                if (state.hasMoreChapters) {
                    TextButton(onClick = { onIntent(ComicDetailIntent.LoadMoreChapters) }, enabled = !state.isChapterLoading) { Text("加载更多章节") }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("关闭") }
            Button(onClick = onRead, modifier = Modifier.weight(1f)) { Text("开始阅读") }
        }
    }
}

/** The cover image, tapped to start reading. */
@Composable
fun CoverThumb(comic: ComicDetail, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The surface is clipped to cardShape and filled with surfaceVariant, so a blank cover shows
    // as the plain surface. The image loads only for a non-blank cover.
    Surface(modifier.clip(cardShape).clickable(onClick = onClick), color = MaterialTheme.colorScheme.surfaceVariant) {
        if (comic.cover.isNotBlank()) AsyncImage(model = comic.cover, contentDescription = comic.title)
    }
}

/** Score and review count; tapping opens the score sheet. */
@Composable
fun comicScoreRow(comic: ComicDetail, onClick: () -> Unit) {
    Row(Modifier.clickable(onClick = onClick), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Star, null, tint = MaterialTheme.colorScheme.primary)
        // A blank score shows as 0.0. A score of "8.5" with 12 reviews reads 8.5 分 · 12 人评分,
        // followed by 已评分 once myScore is above 0.
        Text("${comic.score.ifBlank { "0.0" }} 分 · ${comic.reviewCount} 人评分", style = MaterialTheme.typography.bodyMedium)
        Text(if (comic.completed) "已评分" else "评分", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
    }
}

/** The comic's state and chapter count. */
@Composable
fun comicTagRow(comic: ComicDetail) {
    // Blank parts are filtered out before joining, so no separator is left dangling. A
    // chapterCount of 0 leaves only the state text.
    Text(
        listOf(comic.state, if (comic.chapterCount > 0) "共${comic.chapterCount}话" else "").filter { it.isNotBlank() }.joinToString(" · "),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** A compact line of title, author and score for the score sheet. */
@Composable
fun ComicInfoContent(comic: ComicDetail, compact: Boolean) {
    // compact only changes the padding, from 16 dp to 10 dp.
    Column(Modifier.padding(if (compact) 10.dp else 16.dp)) {
        Text(comic.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("${comic.author} · ${comic.score.ifBlank { "0.0" }} 分", style = MaterialTheme.typography.bodySmall)
    }
}

/** Five stars, filled up to [score] (half stars round up). */
@Composable
fun ratingStars(score: Float) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        // Star i is filled when score >= i - 0.5. A score of 3.5 fills stars 1 to 4, and a score
        // of 3.4 fills stars 1 to 3.
        for (i in 1..5) Icon(if (score >= i - 0.5f) Icons.Outlined.Star else Icons.Outlined.StarBorder, null, tint = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Locale.ROOT keeps the dot as the decimal mark on every device. For example, 8.46f formats as
 * 8.5.
 */
fun Float.formatOneDecimal(): String = String.format(java.util.Locale.ROOT, "%.1f", this)

/**
 * Whole values drop the decimal: 8f shows as 8, and 8.46f shows as 8.5.
 */
fun Float.displayText(): String = if (this % 1f == 0f) toInt().toString() else formatOneDecimal()

/** An image that is loading (null) or failed to load (the text). */
@Composable
fun ComicImageFallback(text: String?) = HomeImageFallback(text)
