/*
 * Connects a comment list view model to a Compose screen for one comic. CommentListRoute gets a
 * view model keyed by the comic id and collects its pager state. It relays one-shot events to
 * navigation callbacks or a snackbar, pushes the numeric comic id into the view model, and passes
 * the state and view model methods down to CommentListScreen. CommentListScreen draws a scaffold
 * with a top bar, a write button and a snackbar host, and shows the editor overlay when the state
 * asks for it. It also keeps two local selections, an action menu and a delete confirmation, where
 * the first hands a comment to the second.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.CommentItem
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModelFactory
import kotlinx.coroutines.flow.collectLatest

/**
 * The default view model is keyed by "comment-list-" plus comicId, so each comic id gets its own
 * instance in the current store owner. The factory is only used when no instance with that key
 * exists yet, so later changes to repository, userTokenStore or refreshBus do not reach an
 * existing instance.
 */
@Composable
fun CommentListRoute(
    comicId: String,
    repository: CommentApi,
    userTokenStore: SessionStore,
    refreshBus: RefreshBus,
    onBackClick: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateCommentDetail: (String, String) -> Unit,
    onNavigateReport: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    numericComicId: Long,
    viewModel: CommentListViewModel = viewModel(
        key = "comment-list-$comicId",
        factory = CommentListViewModelFactory(
            comicId = comicId,
            repository = repository,
            userTokenStore = userTokenStore,
            refreshBus = refreshBus
        )
    )
) {
    // collectAsState without an initial value needs pager to be a StateFlow, so the first
    // composition already has a current state.
    val uiState by viewModel.pager.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the view model, so the collector restarts only when a different instance is passed
    // in. collectLatest cancels the handling of an earlier event when a new one arrives, so a
    // snackbar still waiting in showSnackbar is abandoned.
    LaunchedEffect(viewModel) {
        viewModel.events.collectLatest { event ->
            when (event) {
                CommentListEvent.NavigateToLogin -> onNavigateLogin()
                is CommentListEvent.NavigateToComment -> onNavigateCommentDetail(event.comicId, event.commentId)
                is CommentListEvent.NavigateToReport -> onNavigateReport(event.comicId, event.commentId)
                is CommentListEvent.ShowMessage -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, which
                    // holds this event's handling open until then.
                    snackbarHostState.showSnackbar(message = event.message)
                }
            }
        }
    }

    // Restarts whenever numericComicId changes and pushes it into the view model. It also runs once on
    // first composition, so the view model always receives the initial value.
    LaunchedEffect(numericComicId) {
        viewModel.setComicId(numericComicId)
    }

    // onReplyClick and onCommentClick both go to viewModel::onCommentClick, so tapping reply acts
    // the same as opening the comment.
    CommentListScreen(
        modifier = modifier,
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetryClick = viewModel::retry,
        onLoadNextPage = viewModel::loadNextPage,
        onWriteClick = viewModel::openCommentInput,
        onCloseInput = viewModel::closeCommentInput,
        onDraftChange = viewModel::onDraftChange,
        onSubmitComment = viewModel::submitComment,
        onCommentClick = viewModel::onCommentClick,
        onUserClick = viewModel::onUserClick,
        onReplyClick = viewModel::onCommentClick,
        onLikeClick = viewModel::onCommentLikeClick,
        onDeleteClick = viewModel::onCommentDeleteClick,
        onReportClick = viewModel::onCommentReportClick
    )
}

@Composable
fun CommentListScreen(
    uiState: CommentListState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onWriteClick: () -> Unit,
    onCloseInput: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSubmitComment: () -> Unit,
    onCommentClick: (CommentItem) -> Unit,
    onUserClick: () -> Unit,
    onReplyClick: (CommentItem) -> Unit,
    onLikeClick: (String) -> Unit,
    onDeleteClick: (String) -> Unit,
    onReportClick: (CommentItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both selections are remembered with uiState.comicId as the key, so switching to another
    // comic resets any open menu or confirm dialog to null.
    var pendingReplyComment by remember(uiState.comicId) { mutableStateOf<CommentItem?>(null) }
    var pendingDeleteComment by remember(uiState.comicId) { mutableStateOf<CommentItem?>(null) }

    // The content's more button stores the tapped comment in pendingReplyComment, which opens the
    // action menu drawn below the scaffold.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            CommentTopBar(onBackClick = onBackClick)
        },
        bottomBar = {
            FloatingActionButton(
                modifier = Modifier.navigationBarsPadding(),
                onClick = onWriteClick
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Send,
                    contentDescription = "写评论"
                )
            }
        },
        snackbarHost = {
            CommentSnackbarHost(hostState = snackbarHostState)
        }
    ) { innerPadding ->
        CommentListContent(
            uiState = uiState,
            contentPadding = innerPadding,
            onRetryClick = onRetryClick,
            onCommentClick = onCommentClick,
            onUserClick = onUserClick,
            onReplyClick = onReplyClick,
            onLikeClick = onLikeClick,
            onMoreClick = { comment -> pendingReplyComment = comment },
            onLoadNextPage = onLoadNextPage
        )
    }

    // Whether the editor shows depends only on state. Closing it goes through onCloseInput, so the
    // view model decides when showEditor becomes false.
    if (uiState.showEditor) {
        CommentEditorOverlay(
            draft = uiState.draft,
            replyPreview = uiState.hint,
            isSubmitting = uiState.isSubmitting,
            onDraftChange = onDraftChange,
            onClose = onCloseInput,
            onSubmit = onSubmitComment
        )
    }

    // Action menu for a comment; "delete" hands the comment over to the confirmation dialog
    pendingReplyComment?.let { comment ->
        CommentReplyDialog(
            canDelete = comment.isMine,
            title = "评论",
            onDismiss = { pendingReplyComment = null },
            onDelete = {
                pendingReplyComment = null
                pendingDeleteComment = comment
            },
            onReport = {
                pendingReplyComment = null
                onReportClick(comment)
            },
            commentId = comment.id
        )
    }

    // Deletion is reached only through the action menu, which gets canDelete from comment.isMine.
    // On confirm, the id is sent before the dialog state is cleared.
    pendingDeleteComment?.let { comment ->
        CommentDeleteDialog(
            title = "评论",
            onDismiss = { pendingDeleteComment = null },
            onConfirm = {
                onDeleteClick(comment.id)
                pendingDeleteComment = null
            }
        )
    }
}
