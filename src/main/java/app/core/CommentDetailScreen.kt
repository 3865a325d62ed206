/*
 * The community comment thread screen and its parts. CommentDetailScreen collects the view model's
 * state, keeps the reply draft locally, treats a non-blank session token as signed in, and maps
 * the view model's one-off events to snackbars or navigation. From the root comment and reply
 * target it builds a CommentDetailState for the header and the reply bar, then lists the header, a
 * reply count row, the replies and a manual load-more button. A single nullable sheet target
 * drives CommentActionSheet, which closes itself before running the chosen action.
 * CommentReplyInputBar and CommentCard hold no state and report everything through callbacks.
 */
package app.core

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel

/** The comment thread destination (commentDetail/{commentId}): a comment, its replies and the reply box. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentDetailScreen(
    commentId: String,
    forumApi: ForumApi,
    refreshBus: RefreshBus,
    sessionStore: SessionStore,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onOpenLogin: () -> Unit,
    onReport: (Int, String) -> Unit,
    viewModel: CommentDetailViewModel = viewModel(key = "comment:$commentId", factory = CommentDetailViewModel.Factory(commentId, forumApi, refreshBus, sessionStore)),
) {
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The draft lives here, not in the view model; sendReply is handed a callback that clears it.
    var draft by rememberSaveable { mutableStateOf("") }
    // Until the store's first token arrives the initial "" counts as signed out, so the reply bar
    // starts in its login state.
    val token by sessionStore.tokenFlow.collectAsState(initial = "")
    // The header card writes the selected comment here; the effect below turns it into an open
    // sheet.
    val selectedComment = remember { mutableStateOf<CommentEntry?>(null) }
    // Only one action sheet can be open; null means closed.
    var sheet by remember { mutableStateOf<CommentSheetTarget?>(null) }
    // Selecting the comment in its header card (a tap) opens its actions.
    LaunchedEffect(selectedComment.value) {
        // Resetting the selection to null lets a second tap on the same comment change the key
        // again, since LaunchedEffect reruns only when its key changes.
        selectedComment.value?.let { c -> sheet = CommentSheetTarget(c.id, "评论", c.canDelete, c.reportSid); selectedComment.value = null }
    }
    // Keyed on the view model, collection starts once per instance. showSnackbar suspends until
    // the snackbar is dismissed, so events that arrive meanwhile wait their turn.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is CommentDetailEvent.ShowError -> snackbar.showSnackbar(event.message)
                CommentDetailEvent.ShowLoginRequired -> onOpenLogin()
                // A deleted root leaves nothing to show, so the screen closes.
                CommentDetailEvent.RootCommentDeleted -> onBack()
                is ShowMessage -> snackbar.showSnackbar(event.message)
                is OpenUserHome -> onOpenUser(event.userId)
            }
        }
    }
    val root = state.rootComment
    val target = state.replyTarget
    // With no root comment, detail is null and the loading or error box shows. The author is set
    // only while a reply target exists. The hint names the target, else the root's author: target
    // "A" gives "回复 @A", no target and root by "B" gives "回复 @B". likedIds holds the root's did
    // only when it is liked, and isSending is false.
    val detail = root?.let {
        CommentDetailState(it, draft, target?.let { r -> CommentAuthor(r.id, r.authorUserId, r.authorName, false) },
            "回复 @${target?.authorName ?: it.authorName}", false, if (it.isLiked) setOf(it.did) else emptySet(), state.pendingDeletes)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("评论详情") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        // The first commit's reply bar (community kind 1): send when signed in, else login.
        bottomBar = {
            CommentDetailLambda(detail != null, detail, token.isNotBlank(), { text: String -> draft = text }, { viewModel.replyTo(null) },
                { viewModel.sendReply(draft) { draft = "" } }, onOpenLogin, 1).invoke(currentComposer, 0)
        },
    ) { padding ->
        if (root == null || detail == null) {
            // Without a root this box replaces the list: "加载中…" while loading, otherwise the error
            // card whose retry calls load.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                if (state.loading) Text("加载中…") else CommunityStateCardContent("评论加载失败", state.error, "重试", viewModel::load)
            }
            return@Scaffold
        }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Replying from the header passes null, which makes the root the reply target; a like
            // there calls act with like set to true.
            commentDetailHeader(detail, onReply = { viewModel.replyTo(null) }, onOpenSubject = { viewModel.openUser(root.authorUserId) },
                onLike = { viewModel.act(root.id, like = true) }, selectedComment = selectedComment)
            item {
                HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { ReplySectionHeader(state.replyCount)() }
                    // The root's "更多" opens the same sheet as selecting the header card.
                    TextButton(onClick = { sheet = CommentSheetTarget(root.id, "评论", root.canDelete, root.reportSid) }) { Text("更多") }
                }
            }
            // Replies are keyed by id. Tapping a row makes that reply the reply target, while its
            // author name has its own click that opens the user.
            items(state.replies, key = { it.id }) { reply ->
                Column(Modifier.fillMaxWidth().clickable { viewModel.replyTo(reply) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Box(Modifier.clickable { viewModel.openUser(reply.authorUserId) }) { AuthorNameText(reply.authorName, communityAuthorIdentity(reply.authorUserId)) }
                    // The "回复 X：" prefix shows only when a reply answers someone other than the
                    // root's author; a reply to the root's author shows only its text.
                    Text(if (reply.replyToName.isNotBlank() && reply.replyToUserId != root.authorUserId) "回复 ${reply.replyToName}：${reply.text}" else reply.text)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(reply.addTime, style = MaterialTheme.typography.bodySmall)
                        // Each tap calls act with like set to true, whatever the current state;
                        // the label reflects isLiked and the count.
                        TextButton(onClick = { viewModel.act(reply.id, like = true) }) { Text(if (reply.isLiked) "已赞 ${reply.likeCount}" else "赞 ${reply.likeCount}") }
                        // The button is off while this reply's delete is pending, so its sheet
                        // cannot reopen mid-delete.
                        TextButton(onClick = { sheet = CommentSheetTarget(reply.id, "回复", reply.canDelete, reply.reportSid) }, enabled = reply.id !in state.pendingDeletes) { Text("更多") }
                    }
                }
            }
            // Further pages load only on this button; nothing requests them on scroll.
            if (state.hasMore) item { TextButton(onClick = viewModel::loadMore, modifier = Modifier.padding(16.dp)) { Text("加载更多") } }
        }
    }
    // Delete maps to act with like set to false; report hands the target's report type and id to
    // onReport.
    sheet?.let { t ->
        CommentActionSheet(t.id, t.label, t.canDelete, onDelete = { viewModel.act(t.id, like = false) }, onReport = { onReport(t.reportSid, t.id) }, onDismiss = { sheet = null })
    }
}

/** The reply box of a comment thread: who the reply is for (with a way back to the comment), the text and send. */
@Composable
fun CommentReplyInputBar(
    replyToName: String,
    loggedIn: Boolean,
    draft: String,
    author: CommentAuthor?,
    hint: String,
    isSending: Boolean,
    onDraftChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSubmit: () -> Unit,
) = Column(Modifier.fillMaxWidth().padding(8.dp)) {
    // The header naming the reply target shows only while one is set.
    if (author != null) ReplyHeaderBar(author, onCancel, isSending)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value = draft, onValueChange = onDraftChange, modifier = Modifier.weight(1f),
            placeholder = { Text(if (loggedIn) hint.ifBlank { "回复 $replyToName" } else "登录后参与回复") })
        // The send button is off while sending; its label depends on both the sending and the
        // signed-in flags.
        TextButton(onClick = onSubmit, enabled = !isSending) { ReplyButtonContent(isSending, loggedIn)(this) }
    }
}

/** One comment card: author, text (a tap selects it, a long press replies), like and reply; a deleted one says so. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommentCard(
    comment: CommentEntry,
    liked: Boolean,
    deleted: Boolean,
    highlighted: Boolean,
    onReplyTarget: () -> Unit,
    onOpenSubject: () -> Unit,
    onOpenReplies: () -> Unit,
    onLike: () -> Unit,
    onSelect: () -> Unit,
    onLongPress: () -> Unit,
) = Column(Modifier.fillMaxWidth().background(if (highlighted) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
    .combinedClickable(onClick = onSelect, onLongClick = onLongPress).padding(horizontal = 16.dp, vertical = 8.dp)) {
    Box(Modifier.clickable(onClick = onOpenSubject)) { AuthorNameText(comment.authorName, communityAuthorIdentity(comment.authorUserId)) }
    // A deleted comment keeps its card but shows the deleted notice in place of its text.
    Text(if (deleted) "该评论已删除" else comment.text, style = MaterialTheme.typography.bodyLarge)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(comment.addTime, style = MaterialTheme.typography.bodySmall)
        // Like and reply are off on a deleted comment; viewing its replies stays available.
        TextButton(onClick = onLike, enabled = !deleted) { Text(if (liked) "已赞 ${comment.likeCount}" else "赞 ${comment.likeCount}") }
        TextButton(onClick = onReplyTarget, enabled = !deleted) { Text("回复") }
        TextButton(onClick = onOpenReplies) { Text("查看回复") }
    }
}

/** The comment or reply whose actions are open: its id, what it is called, whether it is the user's own, its report type. */
private data class CommentSheetTarget(val id: String, val label: String, val canDelete: Boolean, val reportSid: Int)

/** One comment's actions in a bottom sheet: an admin's manage entry, then delete (own) or report; each closes the sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentActionSheet(commentId: String, label: String, canDelete: Boolean, onDelete: () -> Unit, onReport: () -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Each action first closes the sheet, then runs, so the sheet is gone before any
        // navigation or request starts.
        CommentActionSheetContent(commentId, label, canDelete, onDelete = { onDismiss(); onDelete() }, onReport = { onDismiss(); onReport() }, onDismiss = onDismiss)
    }
}
