package app.core

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.CommunityComment
import app.core.CommunityPost
import app.core.CommunityRelatedComic
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModelFactory

/**
 * Connects PostDetailViewModel to the navigation callbacks. The view model is built by
 * PostDetailViewModelFactory from postId, repository, userTokenStore and refreshBus. Its state
 * flow feeds PostDetailScreen, and its one-off events become navigation calls or snackbars.
 * viewModel() reuses an existing instance for the same owner, so the factory only runs the first
 * time.
 */
@Composable
fun PostDetailRoute(
    postId: String,
    repository: CommunityRepository,
    userTokenStore: UserTokenStore,
    refreshBus: RefreshBus,
    onBackClick: () -> Unit,
    onNavigateBackAfterDelete: () -> Unit,
    onNavigateComicDetail: (Long) -> Unit,
    onNavigateCommentDetail: (Long, Long) -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateReport: (String, String) -> Unit,
    onNavigateUserHome: (String) -> Unit,
    modifier: Modifier = Modifier,
    comicId: Long,
    viewModel: PostDetailViewModel = viewModel(
        factory = PostDetailViewModelFactory(
            postId = postId,
            repository = repository,
            userTokenStore = userTokenStore,
            refreshBus = refreshBus,
        ),
    ),
) {
    // Recomposes each time the view model publishes a new PostDetailUiState.
    val uiState by viewModel.state.collectAsState()
    // Starts as the empty string until the token flow emits, so the first frames treat the user as
    // a guest.
    val userToken by userTokenStore.tokenFlow.collectAsState(initial = "")
    val snackbarHostState = remember { SnackbarHostState() }
    // Any non-blank token counts as logged in; an empty or whitespace-only token counts as a
    // guest.
    val isLoggedIn = userToken.isNotBlank()
    // Remembered here and passed down to PostDetailScreen, so a PostCommentFocusEvent from the
    // view model can move focus to whatever PostDetailContent attaches it to.
    val commentFocus = remember { FocusRequester() }

    // Keyed on the view model, so collection restarts only when a different instance is supplied.
    // Events are handled one at a time, and showSnackbar suspends until the snackbar is dismissed,
    // which delays any later events.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is PostDetailEvent.OpenComicDetail -> onNavigateComicDetail(event.comicId)
                is PostDetailEvent.OpenCommentDetail -> onNavigateCommentDetail(
                    event.postId,
                    event.commentId,
                )
                is PostDetailEvent.OpenUserHome -> onNavigateUserHome(event.userId)
                is PostDetailEvent.NavigateLogin -> onNavigateLogin()
                is PostDetailEvent.NavigateReport -> onNavigateReport(
                    event.targetType,
                    event.targetId,
                )
                is PostDetailEvent.PostDeleted -> onNavigateBackAfterDelete()
                is PostDetailEvent.RequestLogin -> Unit
                is PostDetailEvent.ShowMessage -> snackbarHostState.showSnackbar(event.message)
                is PostCommentFocusEvent -> commentFocus.requestFocus()
            }
        }
    }

    // Runs on first composition and again each time comicId changes, forwarding the new id to the
    // view model.
    LaunchedEffect(comicId) {
        viewModel.onComicIdChanged(comicId)
    }
    // Each user action is a method reference on the view model; only the dialog, sheet and
    // login-request flags below live in the composable.
    PostDetailScreen(
        uiState = uiState,
        modifier = modifier,
        snackbarHostState = snackbarHostState,
        isLoggedIn = isLoggedIn,
        onBackClick = onBackClick,
        onRetryClick = viewModel::retry,
        onLoadNextPage = viewModel::loadNextPage,
        onUserClick = viewModel::onUserClick,
        onReplyCommentClick = viewModel::onReplyClick,
        onCancelReplyTarget = viewModel::cancelReplyTarget,
        onViewAllRepliesClick = viewModel::onViewAllRepliesClick,
        onPostLikeClick = viewModel::onPostLikeClick,
        onCommentLikeClick = viewModel::onCommentLikeClick,
        onReportPostClick = viewModel::onMoreClick,
        onReportCommentClick = viewModel::onCommentMoreClick,
        onDeletePostClick = viewModel::onDeletePostClick,
        onDeleteCommentClick = viewModel::onDeleteCommentClick,
        onCommentClick = viewModel::onCommentClick,
        onComicClick = viewModel::onComicClick,
        onUnsupportedContentClick = viewModel::onUnsupportedContentClick,
        onCommentTextChange = viewModel::onCommentTextChange,
        onSubmitComment = viewModel::submitComment,
        onCommentLoginClick = viewModel::onCommentLoginClick,
        commentFocus = commentFocus,
    )
}

/**
 * Renders a PostDetailUiState and keeps local UI state for the comment action sheet, the report
 * dialogs and guest login prompts. Data changes are sent back only through the callbacks.
 */
@Composable
fun PostDetailScreen(
    uiState: PostDetailUiState,
    isLoggedIn: Boolean,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onUserClick: (String) -> Unit,
    onReplyCommentClick: (CommunityComment) -> Unit,
    onCancelReplyTarget: () -> Unit,
    onViewAllRepliesClick: (CommunityComment) -> Unit,
    onPostLikeClick: () -> Unit,
    onCommentLikeClick: (String) -> Unit,
    onReportPostClick: () -> Unit,
    onReportCommentClick: (String) -> Unit,
    onDeletePostClick: () -> Unit,
    onDeleteCommentClick: (String) -> Unit,
    onCommentClick: (CommunityComment) -> Unit,
    onComicClick: (CommunityRelatedComic) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    onCommentTextChange: (String) -> Unit,
    onSubmitComment: () -> Unit,
    onCommentLoginClick: () -> Unit,
    modifier: Modifier,
    commentFocus: FocusRequester,
) {
    // Post actions are enabled only when a post is present, no error is set and nothing is
    // loading. For example, a retry that sets isLoading disables them even though the old post is
    // still in the state.
    val isContentActionReady = uiState.post != null && uiState.errorMessage == null && !uiState.isLoading
    // Set when a guest uses the compact reply or dismiss actions; passed to PostDetailContent and
    // never cleared in this function.
    var commentLoginRequested by remember { mutableStateOf(false) }
    var adLoaded by remember { mutableStateOf(false) }
    // Non-null while the action sheet is open for that comment; the sheet's dismiss lambda sets it
    // back to null.
    var commentActionSheetTarget by remember { mutableStateOf<CommunityComment?>(null) }
    // Set by the sheet's report action; PostDetailContent reads it and changes it through
    // onReportCommentDialogTargetChange.
    var reportCommentDialogTarget by remember { mutableStateOf<CommunityComment?>(null) }
    // Held here but only read and written by PostDetailContent, through reportPostDialogTarget and
    // its change callback.
    var reportPostDialogTarget by remember { mutableStateOf<CommunityPost?>(null) }
    // Guests are sent to login instead of changing the reply target.
    val onCompactReplyDismiss = remember(isLoggedIn, onCancelReplyTarget, onCommentLoginClick) {
        {
            if (isLoggedIn) {
                onCancelReplyTarget()
            } else {
                commentLoginRequested = true
                onCommentLoginClick()
            }
        }
    }
    // isLoggedIn and both callbacks are remember keys, so the lambda is rebuilt when login status
    // changes; without them it would keep the isLoggedIn value from its first composition.
    val onCompactReplyClick = remember(
        onReplyCommentClick,
        onCommentLoginClick,
        isLoggedIn,
    ) {
        { comment: CommunityComment ->
            if (isLoggedIn) {
                onReplyCommentClick(comment)
            } else {
                // Marks the login request before calling onCommentLoginClick, so PostDetailContent
                // sees commentLoginRequested even if the callback navigates away.
                commentLoginRequested = true
                onCommentLoginClick()
            }
        }
    }

    LaunchedEffect(
        commentLoginRequested,
        uiState.comments,
        uiState.nextPage,
        uiState.replyTarget,
    ) {
        if (commentLoginRequested && !adLoaded) {
            adLoaded = true
        }
    }

    CategoryPlaceholderScaffold {
        // Receives every callback plus the locally held dialog targets and their setters. Comment
        // selection goes through onSelectComment, which opens the action sheet below.
        PostDetailContent(
            modifier = modifier,
            isContentActionReady = isContentActionReady,
            isLoggedIn = isLoggedIn,
            uiState = uiState,
            onCommentTextChange = onCommentTextChange,
            onCancelReplyTarget = onCancelReplyTarget,
            onSubmitComment = onSubmitComment,
            onBackClick = onBackClick,
            onSelectComment = { comment ->
                commentActionSheetTarget = comment
            },
            onCommentLoginClick = onCommentLoginClick,
            snackbarHostState = snackbarHostState,
            onRetryClick = onRetryClick,
            onLoadNextPage = onLoadNextPage,
            onUserClick = onUserClick,
            onCompactReplyDismiss = onCompactReplyDismiss,
            onCompactReplyClick = onCompactReplyClick,
            onViewAllRepliesClick = onViewAllRepliesClick,
            onPostLikeClick = onPostLikeClick,
            onCommentLikeClick = onCommentLikeClick,
            onCommentClick = onCommentClick,
            onComicClick = onComicClick,
            onUnsupportedContentClick = onUnsupportedContentClick,
            reportPostDialogTarget = reportPostDialogTarget,
            onReportPostDialogTargetChange = { reportPostDialogTarget = it },
            onReportPostClick = onReportPostClick,
            onReportCommentClick = onReportCommentClick,
            reportCommentDialogTarget = reportCommentDialogTarget,
            onReportCommentDialogTargetChange = { reportCommentDialogTarget = it },
            onDeletePostClick = onDeletePostClick,
            onDeleteCommentClick = onDeleteCommentClick,
            commentLoginRequested = commentLoginRequested,
            commentFocus = commentFocus,
        )
    }
    // Shown only while a comment is selected. Delete is offered according to c.canDelete and calls
    // onDeleteCommentClick with the comment id. Report stores the comment as
    // reportCommentDialogTarget, and the trailing lambda clears the selection to close the sheet.
    commentActionSheetTarget?.let { c ->
        CommentActionSheet(c.id, "评论", c.canDelete, { onDeleteCommentClick(c.id) }, { reportCommentDialogTarget = c }) { commentActionSheetTarget = null }
    }
}

/**
 * Card shape with 18 dp corners, kept at top level so one instance is shared across
 * recompositions.
 */
val postCardShape = RoundedCornerShape(18.dp)
