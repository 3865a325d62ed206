/*
 * Shows one comment with its replies, a reply input bar and menus for reporting and deleting.
 * ComicCommentDetailRoute collects the view model's pager state and the session token, which
 * becomes a logged-in flag. It sends one-off view model events to navigation callbacks, the
 * snackbar, or back into the model. It then passes the state and model method references to
 * ComicCommentDetailScreen. The screen keeps two local values: one opens an action sheet for a
 * chosen comment, the other a delete confirmation dialog. Choosing delete in the sheet moves the
 * selection from the first value to the second.
 */
package app.core

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.CommentItem
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModelFactory
import kotlinx.coroutines.launch

/**
 * The view model key includes commentId, so each comment id gets its own model instance in the
 * store. The default factory only runs when the caller does not pass a model.
 */
@Composable
fun ComicCommentDetailRoute(
    commentId: String,
    pageSize: Int,
    repository: CommentApi,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    onBackClick: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateReport: (type: String, id: String) -> Unit,
    onRootDeleted: () -> Unit,
    modifier: Modifier = Modifier,
    model: ComicCommentDetailViewModel = viewModel(
        key = "comic-comment-detail-$commentId",
        factory = ComicCommentDetailViewModelFactory(commentId, pageSize, repository, userTokenStore, refreshBus),
    ),
) {
    val state by model.pager.collectAsState()
    // The token starts as an empty string, so loggedIn is false until the flow emits a non-blank
    // token.
    val token by userTokenStore.tokenFlow.collectAsState(initial = "")
    val loggedIn = token.isNotBlank()
    val snackbarHostState = remember { SnackbarHostState() }
    BackHandler(onBack = onBackClick)
    // The effect is keyed on the model instance, so collection restarts only if a different model
    // is supplied, and it stops when the route leaves composition.
    LaunchedEffect(model) {
        // Navigation events go to the caller's callbacks. ScrollToTop and CommentIdEvent go
        // straight back into the model, which then scrolls or loads that comment's reply page.
        model.events.collect { event ->
            when (event) {
                ComicCommentDetailViewModel.DetailEvent.NavigateLogin -> onNavigateLogin()
                ComicCommentDetailViewModel.DetailEvent.RootDeleted -> onRootDeleted()
                is ComicCommentDetailViewModel.DetailEvent.ReportRequested -> onNavigateReport(event.type, event.reviewId)
                // Shown beside the collector, so a report, login or the next page asked for while a message shows goes ahead at once.
                is ComicCommentDetailViewModel.DetailEvent.ShowMessage -> launch { snackbarHostState.showSnackbar(event.message) }
                is ComicCommentDetailViewModel.DetailEvent.ScrollToTop -> model.scrollToTop()
                is ComicCommentDetailViewModel.DetailEvent.CommentIdEvent -> model.loadRepliesPage(event.commentId)
            }
        }
    }
    // The screen gets only state and callbacks; every action is a model method reference or a
    // navigation callback from the route.
    ComicCommentDetailScreen(
        uiState = state,
        loggedIn = loggedIn,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetryClick = model::retry,
        onLoadNextPage = model::loadNextPage,
        onUserClick = model::onUserClick,
        onReplyRootClick = model::onReplyRootClick,
        onReplyItemClick = model::onReplyItemClick,
        onCancelReplyTarget = model::cancelReplyTarget,
        onDraftChange = model::onDraftChange,
        onSubmitReply = model::submitReply,
        onRootLikeClick = model::onRootLikeClick,
        onReplyLikeClick = model::onReplyLikeClick,
        onReportRootClick = model::onReportRootClick,
        onReportReplyClick = model::onReportReplyClick,
        onDeleteRootClick = model::onDeleteRootClick,
        onDeleteReplyClick = model::onDeleteReplyClick,
        onNavigateLogin = onNavigateLogin,
        modifier = modifier,
    )
}

@Composable
fun ComicCommentReplyInputBar(
    replyToName: String,
    loggedIn: Boolean,
    draft: String,
    replyTarget: CommentReplyTarget?,
    hint: String,
    canSubmit: Boolean,
    onDraftChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSubmit: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // The branches are checked in order. A logged-out user sees the fixed prompt even if a target
    // is set. A target with a null or blank nickname falls back to the same default name as the
    // last branch.
    val title = when {
        !loggedIn -> "登录后参与回复"
        replyTarget != null -> "回复 @${replyTarget.nickname.orEmpty().ifBlank { "用户" }}"
        replyToName.isNotBlank() -> "回复 @$replyToName"
        else -> "回复 @用户"
    }
    // Focus the input and open the keyboard when a reply target is picked
    LaunchedEffect(replyTarget?.nickname) {
        // The effect runs again only when the target's nickname changes. A change in loggedIn
        // alone does not rerun it, so the check here only applies when the nickname changes.
        if (replyTarget != null && loggedIn) {
            focusRequester.requestFocus()
            // The keyboard controller can be null, in which case only focus is requested.
            keyboardController?.show()
        }
    }
    // imePadding lifts the bar above the soft keyboard, and navigationBarsPadding keeps it above
    // the system navigation bar.
    Surface(
        modifier = Modifier.fillMaxWidth().imePadding().navigationBarsPadding(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 8.dp,
        tonalElevation = 4.dp,
    ) {
        ReplyInputContent(replyTarget, hint, onCancel, canSubmit, loggedIn, draft, onSubmit, title, focusRequester, onDraftChange)
    }
}

@Composable
fun ComicCommentDetailScreen(
    uiState: CommentDetailState2,
    loggedIn: Boolean,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onUserClick: () -> Unit,
    onReplyRootClick: () -> Unit,
    onReplyItemClick: (CommentItem) -> Unit,
    onCancelReplyTarget: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSubmitReply: () -> Unit,
    onRootLikeClick: () -> Unit,
    onReplyLikeClick: (String) -> Unit,
    onReportRootClick: () -> Unit,
    onReportReplyClick: (CommentItem) -> Unit,
    onDeleteRootClick: () -> Unit,
    onDeleteReplyClick: (String) -> Unit,
    onNavigateLogin: () -> Unit,
    modifier: Modifier,
) {
    // This is the comment whose action sheet is open, or null when no sheet is shown.
    var actionRoot by remember { mutableStateOf<ReplyPanelState?>(null) }
    // This is the entry waiting for delete confirmation, or null when no dialog is shown.
    var actionReply by remember { mutableStateOf<ReplyPanelState?>(null) }
    // Replying is possible only once the root comment is loaded, with no error and no busy state.
    // For example, while isBusy is true the bottom bar gets false.
    val canReply = uiState.rootComment != null && uiState.error == null && uiState.isBusy.not()
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { TopBarContent(onBackClick) },
        bottomBar = { CommentDetailLambda(canReply, uiState, loggedIn, onDraftChange, onCancelReplyTarget, onSubmitReply, onNavigateLogin, 0).invoke(currentComposer, 0) },
        snackbarHost = { CommentSnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The first argument stores a ReplyPanelState in actionRoot, which is how the list
            // opens the action sheet below.
            CommentListContent({ actionRoot = it }, onRetryClick, onReplyRootClick, onUserClick, onRootLikeClick, onLoadNextPage, onReplyItemClick, onReplyLikeClick, uiState)
        }
    }
    // Action sheet for the selected comment; delete opens the confirmation dialog below
    actionRoot?.let { rootAction ->
        val rootItem = rootAction.comment
        val rootReviewId = rootAction.commentId
        val onDismiss = { actionRoot = null }
        // The sheet closes and the same ReplyPanelState moves to actionReply, so the dialog still
        // knows whether a reply or the root comment was chosen.
        val onDelete = {
            actionRoot = null
            actionReply = rootAction
        }
        // A null reply means the sheet was opened for the root comment, so the root is reported;
        // otherwise that reply is reported. The sheet closes either way.
        val onReport = {
            val reply = rootAction.reply
            if (reply == null) onReportRootClick() else onReportReplyClick(reply)
            actionRoot = null
        }
        CommentRootCard(rootItem.canDelete, rootReviewId, onDismiss, onDelete, onReport, rootItem.id)
    }
    actionReply?.let { replyAction ->
        val onDismissRequest = { actionReply = null }
        // A null reply deletes the root comment, otherwise the reply is deleted by its id. The
        // dialog clears after either, and dismissing it clears it without deleting.
        val onConfirmDelete = {
            val reply = replyAction.reply
            if (reply == null) onDeleteRootClick() else onDeleteReplyClick(reply.id)
            actionReply = null
        }
        CommentDeleteDialog(replyAction.commentId, onDismiss = onDismissRequest, onConfirm = onConfirmDelete)
    }
}
