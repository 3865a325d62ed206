/*
 * Builds the post detail page: a scaffold with a top bar, a comment input bar and a body, plus the
 * dialogs opened from it, and the cards and state views the body is made of. The outer composable
 * keeps only local UI flags (the more sheet, the delete confirmation, the image preview). All data
 * comes from PostDetailUiState, and every action is passed up through callbacks. Comment and comic
 * actions reach it as ids, which it turns back into the loaded objects before calling out, so an
 * id that is not loaded is ignored. Comment order is chosen by the caller; CommentSection only
 * draws the list it is given.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** The community's names for the forum API and the session store. */
typealias CommunityRepository = ForumApi
typealias UserTokenStore = SessionStore

/** The page's background under a screen's content. */
@Composable
fun CategoryPlaceholderScaffold(content: @Composable () -> Unit) = Surface(Modifier.fillMaxSize()) { content() }

/**
 * The post detail page around the post and its comments: the top bar, the messages, the comment box (a reply
 * names its comment and takes the focus; a guest is sent to login) and the report question for a comment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailContent(
    modifier: Modifier,
    isContentActionReady: Boolean,
    isLoggedIn: Boolean,
    uiState: PostDetailUiState,
    onCommentTextChange: (String) -> Unit,
    onCancelReplyTarget: () -> Unit,
    onSubmitComment: () -> Unit,
    onBackClick: () -> Unit,
    onSelectComment: (CommunityComment) -> Unit,
    onCommentLoginClick: () -> Unit,
    snackbarHostState: SnackbarHostState,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onUserClick: (String) -> Unit,
    onCompactReplyDismiss: () -> Unit,
    onCompactReplyClick: (CommunityComment) -> Unit,
    onViewAllRepliesClick: (CommunityComment) -> Unit,
    onPostLikeClick: () -> Unit,
    onCommentLikeClick: (String) -> Unit,
    onCommentClick: (CommunityComment) -> Unit,
    onComicClick: (CommunityRelatedComic) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    reportPostDialogTarget: CommunityPost?,
    onReportPostDialogTargetChange: (CommunityPost?) -> Unit,
    onReportPostClick: () -> Unit,
    onReportCommentClick: (String) -> Unit,
    reportCommentDialogTarget: CommunityComment?,
    onReportCommentDialogTargetChange: (CommunityComment?) -> Unit,
    onDeletePostClick: () -> Unit,
    onDeleteCommentClick: (String) -> Unit,
    commentLoginRequested: Boolean,
    commentFocus: FocusRequester,
) {
    // Finds a loaded comment by id with a linear search, taking the first match. It gives null for
    // an id missing from uiState.comments, and the callbacks built on it then do nothing.
    val comment = { id: String -> uiState.comments.firstOrNull { it.id == id } }
    // Held with remember rather than rememberSaveable, so this and the two flags below reset when
    // the activity is recreated; the sheet only opens once content actions are ready.
    var moreSheetOpen by remember { mutableStateOf(false) }
    // Set only from the more sheet's delete choice, which closes the sheet first, so the sheet and
    // this dialog are never open together.
    var deleteConfirmOpen by remember { mutableStateOf(false) }
    // Non-null while the full-screen preview is shown; it holds the post's image URLs and the
    // picture tapped.
    var preview by remember { mutableStateOf<ImagePreviewState?>(null) }
    // The body receives id-based callbacks and resolves them here. For example, a reply tap on
    // comment "c7" calls onCompactReplyClick with the loaded comment "c7", and a comic tap is
    // looked up among the post's related comics.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("帖子详情") },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            Column(Modifier.fillMaxWidth().padding(8.dp)) {
                // A reply target shows a header above the input bar; dismissing it calls
                // onCompactReplyDismiss and leaves the typed text alone.
                uiState.replyTarget?.let { target ->
                    ReplyHeaderBar(CommentAuthor(target.id, target.authorUserId, target.authorName, false), onCompactReplyDismiss, false)
                }
                // The input bar is hoisted: the text lives in uiState, and the caller moves focus
                // into it through commentFocus.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The placeholder tells a guest to sign in; the field itself can still be
                    // typed into.
                    OutlinedTextField(value = uiState.commentText, onValueChange = onCommentTextChange, modifier = Modifier.weight(1f).focusRequester(commentFocus),
                        placeholder = { Text(if (isLoggedIn) "说点什么…" else "登录后参与评论") })
                    // Signed in, the button submits; as a guest it asks for login. It is disabled
                    // only for a guest whose login is already requested: isLoggedIn false and
                    // commentLoginRequested true give !true || false = false, so no second login
                    // request starts.
                    TextButton(onClick = if (isLoggedIn) onSubmitComment else onCommentLoginClick, enabled = !commentLoginRequested || isLoggedIn) { ReplyButtonContent(false, isLoggedIn)(this) }
                }
            }
        },
    ) { padding ->
        PostDetailContent(
            uiState = uiState,
            onRetryClick = onRetryClick,
            onLoadNextPage = onLoadNextPage,
            onUserClick = onUserClick,
            onPostCommentClick = onCancelReplyTarget,
            onReplyCommentClick = { id -> comment(id)?.let(onCompactReplyClick) },
            onViewAllRepliesClick = { id -> comment(id)?.let(onViewAllRepliesClick) },
            onPostLikeClick = onPostLikeClick,
            onCommentLikeClick = onCommentLikeClick,
            onMoreClick = { if (isContentActionReady) moreSheetOpen = true },
            onCommentMoreClick = { id ->
                comment(id)?.let(onSelectComment)
            },
            onCommentClick = { id -> comment(id)?.let(onCommentClick) },
            onComicClick = { id -> uiState.post?.relatedComics?.firstOrNull { it.id == id }?.let(onComicClick) },
            onUnsupportedContentClick = onUnsupportedContentClick,
            onImageClick = { _, index -> uiState.post?.let { preview = ImagePreviewState(it.imageUrls, index) } },
            modifier = Modifier.padding(padding),
        )
    }
    // A tapped picture opens the post's pictures full screen, on that picture; a tap closes them.
    preview?.let { images ->
        val page = remember(images) { mutableIntStateOf(images.startIndex) }
        // usePlatformDefaultWidth = false lets the preview span the full screen width; dismissing
        // clears preview, which removes the dialog.
        Dialog(onDismissRequest = { preview = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The counter is one-based: page 0 of 3 images reads "1 / 3". page is remembered per
            // preview, so each new preview starts on the picture that was tapped.
            ImagePreviewDialogContent("${page.intValue + 1} / ${images.imageUrls.size}", { preview = null }, images, page)
        }
    }
    // The post's more sheet: report, or delete (the viewer's own post) after the delete dialog.
    if (moreSheetOpen) CommunityMoreActionDialog(
        "帖子", uiState.post?.deleted == true, false, { moreSheetOpen = false; onReportPostClick() },
        { moreSheetOpen = false; deleteConfirmOpen = true }, { moreSheetOpen = false }, ContentRef.parseOrNull("post", uiState.post?.postId),
    )
    // Confirming closes the dialog before calling onDeletePostClick, so it does not stay open
    // while the deletion runs.
    if (deleteConfirmOpen) CommunityDeleteConfirmDialog("帖子", false, { deleteConfirmOpen = false; onDeletePostClick() }, { deleteConfirmOpen = false })
    // The report target is owned by the caller; confirming clears it and then reports target.id,
    // which the lambda captured before the clear.
    reportCommentDialogTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { onReportCommentDialogTargetChange(null) },
            title = { Text("举报评论") },
            text = { Text(target.text) },
            confirmButton = { TextButton(onClick = { onReportCommentDialogTargetChange(null); onReportCommentClick(target.id) }) { Text("举报") } },
            dismissButton = { TextButton(onClick = { onReportCommentDialogTargetChange(null) }) { Text("取消") } },
        )
    }
}

/**
 * Box's default top-start alignment puts the loading text in the padded top corner, not the
 * centre.
 */
@Composable
fun PostDetailLoadingState(modifier: Modifier) = Box(modifier.fillMaxSize().padding(16.dp)) { Text("加载中…") }

/**
 * A centred card with the message and a retry button that calls onRetryClick.
 */
@Composable
fun PostDetailErrorState(message: String, onRetryClick: () -> Unit, modifier: Modifier) =
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PostStateCardContent("帖子加载失败", message, "重试", onRetryClick) }

/**
 * The same card without a button: a missing post offers no retry.
 */
@Composable
fun PostDetailEmptyState(modifier: Modifier) =
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PostStateCardContent("帖子不存在或已删除", "", null, null) }

/** The post: author, time, text, its comics, and the like, reply and report actions. */
@Composable
fun PostBodyCardContent(
    detail: PostDetail,
    onUserClick: () -> Unit,
    onMoreClick: () -> Unit,
    onImageClick: (String, Int) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    onReplyClick: () -> Unit,
    showActions: Boolean,
    onLikeClick: () -> Unit,
) {
    // Draws the post from top to bottom: author, time, text, pictures, comics, other content, then
    // actions.
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Tapping the author's name calls onUserClick; the name is drawn with the identity derived
        // from the author id.
        Box(Modifier.clickable(onClick = onUserClick)) { AuthorNameText(detail.userName, communityAuthorIdentity(detail.authorId)) }
        Text(detail.timeText, style = MaterialTheme.typography.bodySmall)
        Text(detail.body, style = MaterialTheme.typography.bodyLarge)
        // Each picture reports its URL and its position in the list, so a preview can open on that
        // picture.
        detail.imageUrls.forEachIndexed { index, url ->
            NetImage(url, "帖子图片 ${index + 1}", Modifier.fillMaxWidth().clickable { onImageClick(url, index) })
        }
        // Each related comic is a link titled with its name that passes the comic's id.
        detail.relatedComics.forEach { comic ->
            Text("《${comic.name}》", Modifier.clickable { onComicClick(comic.id) }, color = MaterialTheme.colorScheme.primary)
        }
        // Books and audio are shown only as one button for onUnsupportedContentClick. With 0 books
        // and 2 audio items the sum is 2 > 0, so the button appears.
        if (detail.relatedBookCount + detail.relatedListenCount > 0) {
            TextButton(onClick = onUnsupportedContentClick) { Text("相关书籍与音频") }
        }
        // With showActions false the post is shown read-only, without the like, reply and more
        // buttons.
        if (showActions) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label shows both the like state and the count that uiState holds.
            TextButton(onClick = onLikeClick) { Text(if (detail.liked) "已点赞 ${detail.likeCount}" else "点赞 ${detail.likeCount}") }
            TextButton(onClick = onReplyClick) { Text("回复") }
            TextButton(onClick = onMoreClick) { Text("更多操作") }
        }
    }
}

/** The comments under a post in the chosen order, each with its actions, and the next page on demand. */
@Composable
fun CommentSection(
    postId: String,
    uiState: PostDetailUiState,
    onRetryClick: () -> Unit,
    onUserClick: (String) -> Unit,
    onPostCommentClick: () -> Unit,
    onReplyCommentClick: (String) -> Unit,
    onLoadNextPage: () -> Unit,
    onViewAllRepliesClick: (String) -> Unit,
    onLikeClick: (String) -> Unit,
    onMoreClick: (String) -> Unit,
    onCommentClick: (String) -> Unit,
    onImageClick: (String, Int) -> Unit,
    onComicClick: (String) -> Unit,
    onUnsupportedContentClick: () -> Unit,
    commentOrder: CommentOrder,
    onCommentOrderChange: (CommentOrder) -> Unit,
    sortedComments: List<CommentTree>,
) {
    // The toolbar, the error line, the comment cards and the load-more button are stacked in one
    // column.
    Column(Modifier.fillMaxWidth()) {
        // Uses the post's commentCount once the post is loaded, and otherwise the number of
        // comments present. For example, no post and 5 comments shows 5.
        PostCommentToolbar(uiState.post?.commentCount ?: sortedComments.size, commentOrder, onCommentOrderChange)
        // The error appears only when there are no comments to show; tapping it retries. Once
        // comments are listed, the error text is hidden.
        if (sortedComments.isEmpty() && uiState.commentError.isNotBlank()) {
            Text(uiState.commentError, Modifier.padding(16.dp).clickable(onClick = onRetryClick))
        }
        // Cards follow sortedComments as given, and commentOrder only reaches the toolbar. A like
        // still pending under "zan:<id>" gives that card canLike = false.
        sortedComments.forEach { comment ->
            PostCommentCard(
                comment,
                onCommentClick = { onCommentClick(comment.id) },
                onUserClick = { onUserClick(comment.authorUserId) },
                onReplyClick = { onReplyCommentClick(comment.id) },
                onViewAllRepliesClick = { onViewAllRepliesClick(comment.id) },
                onLikeClick = { onLikeClick(comment.id) },
                canLike = "zan:${comment.id}" !in uiState.pendingCommentActions,
                onMoreClick = { onMoreClick(comment.id) },
            )
            // A divider follows every card, the last one included.
            HorizontalDivider()
        }
        // The button stays while more pages exist and is disabled during a page load, so a second
        // tap cannot ask for the same page again.
        if (uiState.hasMore) TextButton(onClick = onLoadNextPage, enabled = !uiState.isLoadingMore, modifier = Modifier.padding(16.dp)) { Text("加载更多评论") }
    }
}
