/*
 * Routes a one-argument UI callback to one of many view-model actions, chosen by the integer
 * caseId fixed when the handler is built. Each branch casts the inherited function-reference
 * receiver to the view model it expects and casts p0 to that action's argument type. A mismatched
 * caseId, receiver or argument therefore fails with a ClassCastException rather than being
 * ignored. Branches either update a state flow in place or launch a coroutine that emits an event
 * or calls a suspending method. Any caseId not matched by 0 to 28 falls through to the topic-title
 * branch, and every path returns Unit.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.auth.LoginViewModel
import com.sybevel.compose.ui.screens.community.PickComicForPostViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.community.PublishTopicViewModel
import com.sybevel.compose.ui.screens.help.FeedbackViewModel
import com.sybevel.compose.ui.screens.help.HelpViewModel
import com.sybevel.compose.ui.screens.history.HistoryViewModel
import com.sybevel.compose.ui.screens.home.HomeViewModel
import com.sybevel.compose.ui.screens.invite.InvitationCodeViewModel
import com.sybevel.compose.ui.screens.message.MessageViewModel
import com.sybevel.compose.ui.screens.mine.MineViewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Wraps a Kotlin function reference so the receiver and arity stored by FunctionReferenceImpl can
 * be reused. The added caseId picks which action invoke runs; the other constructor arguments are
 * passed straight to the superclass.
 */
class CompletionHandler(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val caseId: Int,
) : FunctionReferenceImpl(
    arity,
    receiver,
    owner,
    name,
    signature,
    flags
),
    Function1<Any?, Any?> {
    /**
     * Performs the action selected by caseId on the stored receiver, using p0 as that action's
     * only argument; the result is always Unit.
     */
    override fun invoke(p0: Any?): Any? {
        // Each integer maps to exactly one action, so callers must pair a caseId with the receiver
        // and argument types that its branch casts to.
        when (caseId) {
            0 -> {
                val id = p0 as String
                with(receiver as FeedbackViewModel) {
                    // Image removal is refused while a submission is in progress, so the images
                    // being uploaded cannot change underneath it.
                    if (_state.value.isSubmitting) {
                        showToast("正在提交，请稍后再删除图片")
                    } else {
                        // Removes every image whose id matches, so duplicate ids are all removed
                        // together, and an unknown id leaves the list unchanged.
                        _state.update { state ->
                            state.copy(images = state.images.filterNot { image -> image.id == id })
                        }
                    }
                }

            }

            1 -> {
                val key = p0 as String
                with(receiver as HelpViewModel) {
                    // Toggles membership of the key: with expandedKeys {"a"}, passing "a" yields
                    // {} and passing "b" yields {"a","b"}.
                    _state.update { state ->
                        state.copy(expandedKeys = if (key in state.expandedKeys) state.expandedKeys - key else state.expandedKeys + key)
                    }
                }

            }

            2 -> {
                val item = p0 as RecordItem
                with(receiver as HistoryViewModel) {
                    // Continuing to read needs both a title and a chapter id; if either is blank,
                    // an error message is set instead of emitting the event.
                    if (item.title.isNotBlank() && item.chapterId.isNotBlank()) {
                        viewModelScope.launch {
                            eventFlow.emit(value = HistoryEvent.ContinueReading(item = item))
                        }
                    } else {
                        viewModelScope.launch {
                            // The error is written inside a launched coroutine, so the state
                            // change lands after this call returns rather than synchronously.
                            state = state.copy(error = "历史记录信息不完整，暂时不能继续阅读")
                        }
                    }
                }
            }

            3 -> {
                val item = p0 as RecordItem
                with(receiver as HistoryViewModel) {
                    // Deletion needs a non-blank record id; deleteRecord is a suspending call, so
                    // it runs in viewModelScope and is cancelled with the view model.
                    if (item.id.isBlank()) {
                        viewModelScope.launch {
                            state = state.copy(error = "历史记录信息不完整，暂时不能删除")
                        }
                    } else {
                        viewModelScope.launch {
                            deleteRecord(item)
                        }
                    }
                }
            }

            4 -> {
                val shortcut = p0 as HomeShortcut
                with(receiver as HomeViewModel) {
                    viewModelScope.launch {
                        // Shortcut and module taps are only forwarded as events; the screen
                        // collecting eventFlow decides where to navigate.
                        eventFlow.emit(value = HomeEvent.OpenShortcut(shortcut = shortcut))
                    }
                }

            }

            5 -> {
                val module = p0 as HomeModuleState
                with(receiver as HomeViewModel) {
                    viewModelScope.launch {
                        eventFlow.emit(value = HomeEvent.OpenModule(module = module))
                    }
                }

            }

            6 -> {
                val item = p0 as ComicItem
                with(receiver as HomeViewModel) {
                    // A comic with a blank id cannot be opened, so the screen is told it is
                    // unavailable instead of receiving OpenComic.
                    if (item.id.isBlank()) {
                        viewModelScope.launch {
                            eventFlow.emit(value = HomeEvent.ComicUnavailable)
                        }
                    } else {
                        viewModelScope.launch {
                            eventFlow.emit(value = HomeEvent.OpenComic(item = item))
                        }
                    }
                }

            }

            7 -> {
                val input = p0 as String
                with(receiver as InvitationCodeViewModel) {
                    // Keeps only digit characters and then the first eight of them: "a1-2b3"
                    // becomes "123", and a twelve-digit paste keeps its first eight digits.
                    val digits = buildString {
                        input.forEach {
                            if (it.isDigit()) append(it)
                        }
                    }.take(n = 8)
                    uiState.update { it.copy(code = digits) }
                }

            }

            8 -> {
                // The throwable may be null, and it is passed to the handler unchanged.
                val error = p0 as Throwable?
                (receiver as FailureHandler).handle(error)

            }

            9 -> {
                val value = p0 as String
                with(receiver as LoginViewModel) {
                    // Input is ignored while a login is in progress, so the submitted answer
                    // cannot change mid-request; the answer is trimmed and capped at 32
                    // characters.
                    if (!_state.value.loggingIn) {
                        _state.update { state -> state.copy(captchaAnswer = value.trim().take(32)) }
                    }
                }

            }

            10 -> {
                val action = p0 as String
                with(receiver as LoginViewModel) {
                    with(_state) {
                        if (!value.loggingIn) {
                            update { state ->
                                state.copy(
                                    loadingCaptcha = action.take(
                                        n = 32
                                    )
                                )
                            }
                        }
                    }
                }

            }

            11 -> {
                val value = p0 as String
                with(receiver as LoginViewModel) {
                    if (!_state.value.loggingIn) {
                        _state.update { state -> state.copy(action = value.filter { it in '0'..'9' }.take(4)) }
                    }
                }

            }

            12 -> {
                val tab = p0 as MessageItemKey
                with(receiver as MessageViewModel) {
                    _state.update { it.copy(selectedTab = tab) }
                    // Map.getValue throws NoSuchElementException if the selected tab has no entry
                    // in tabs, so every selectable tab must already be present in the map.
                    val current = _state.value.tabs.getValue(key = tab)
                    // Loads only a tab that is empty, idle and error-free, so switching back to a
                    // loaded tab or one showing an error starts no new request.
                    if (current.items.isEmpty() && !current.loading && current.error == null) {
                        load()
                    }
                }

            }

            13 -> {
                val item = p0 as ActivityItem
                with(receiver as MessageViewModel) {
                    // Runs on the view model's own scope rather than viewModelScope
                    scope.launch {
                        eventSender(MessageEvent.OpenActivity(item))
                    }
                }

            }

            14 -> {
                val label = p0 as String
                with(receiver as MineViewModel) {
                    viewModelScope.launch {
                        uiEvent(AppUiEvent.ToastMessage(text = label))
                    }
                }

            }

            15 -> {
                val query = p0 as String
                with(receiver as PickComicForPostViewModel) {
                    // The query is capped at 40 characters before it is stored.
                    val clean = query.take(n = 40)
                    state.update { current -> current.copy(query = clean) }
                    // Clearing the query triggers load, but only while more results are available.
                    if (clean.isBlank() && state.value.hasMore) load()
                }

            }

            16 -> {
                val comic = p0 as CommunityRelatedComic
                with(receiver as PickComicForPostViewModel) {
                    with(state) {
                        val snapshot = value
                        val selected =
                            snapshot.items.any { it.id == comic.id }
                        // At most ten comics may be selected: with ten chosen, adding another
                        // shows the limit message instead, while removing one is always allowed.
                        if (!selected && snapshot.items.size >= 10) {
                            viewModelScope.launch {
                                showSelectionLimit()
                            }
                        } else update { current ->
                            current.copy(
                                items = if (selected) current.items.filterNot { it.id == comic.id } else current.items + comic
                            )
                        }
                    }
                }
            }

            17 -> {
                val commentId = p0 as String
                with(receiver as PostDetailViewModel) {
                    // Blank comment ids are ignored, so no like request is made for a comment that
                    // lacks an id.
                    if (commentId.isNotBlank()) likeComment(
                        commentId = commentId,
                        kind = CommentTargetKind.Comment
                    )
                }

            }

            18 -> {
                val commentId = p0 as String
                with(receiver as PostDetailViewModel) {
                    // As with liking, the view call is skipped for a blank comment id.
                    if (commentId.isNotBlank()) {
                        viewModelScope.launch {
                            view(
                                id = commentId,
                                type = ReactionTargetType.Comment,
                            )
                        }
                    }
                }
            }

            19 -> {
                val commentId = p0 as String
                with(receiver as PostDetailViewModel) {
                    if (commentId.isNotBlank()) {
                        dislikeComment(commentId, ReactionTargetKind.Comment)
                    }
                }
            }

            20 -> {
                val parent = p0 as CommunityComment
                with(receiver as PostDetailViewModel) {
                    // Uses the larger of the reported reply count and the replies already held:
                    // replyCount 3 with 5 loaded replies gives knownCount 5.
                    val knownCount = kotlin.math.max(
                        a = parent.replyCount,
                        b = parent.replies.size
                    )
                    viewModelScope.launch {
                        // replace = false asks loadReplies to extend the current replies rather
                        // than reload them.
                        loadReplies(
                            parent = parent, replace = false,
                            knownCount = knownCount
                        )
                    }
                }
            }

            21 -> {
                val related = p0 as CommunityRelatedComic
                with(receiver as PostDetailViewModel) {
                    viewModelScope.launch {
                        eventSender(PostDetailEvent.OpenComic(related))
                    }
                }

            }

            22 -> {
                val value = p0 as String
                with(receiver as PostDetailViewModel) {
                    with(state) {
                        // Stores at most 200 characters and sets a truncation notice only when the
                        // input was longer: 205 characters keeps 200 and shows the notice, while
                        // exactly 200 clears it.
                        update { current -> current.copy(commentText = value.take(n = 200), notice=if (value.length > 200) "评论最多 200 字，已自动截断" else null) }
                    }
                }
            }

            23 -> {
                val userId = p0 as kotlin.String
                with(receiver as PostDetailViewModel) {
                    viewModelScope.launch {
                        eventSender(PostDetailEvent.OpenProfile(id = userId))
                    }
                }

            }

            24 -> {
                val comment = p0 as CommunityComment
                with(receiver as PostDetailViewModel) {
                    val id = comment.commentId
                    val authorId = comment.authorId
                    // Replying needs both a comment id and an author id; if either is blank, a
                    // message is shown and replyTarget is left unchanged.
                    if (id.isBlank() || authorId.isBlank()) {
                        showMessage("评论信息不完整，暂时无法回复")
                    } else {
                        with(state) {
                            update { current ->
                                current.copy(
                                    replyTarget = CommentDraft(
                                        commentId = id,
                                        authorId = authorId,
                                        authorName = comment.authorName.ifBlank { "社区用户" },
                                    )
                                )
                            }
                        }
                    }
                }

            }

            25 -> {
                val parent = p0 as CommunityComment
                with(receiver as PostDetailViewModel) {
                    val knownCount = kotlin.math.max(
                        a = parent.replyCount,
                        b = parent.replies.size,
                    )
                    viewModelScope.launch {
                        // Unlike the earlier reply branch, replace = true asks loadReplies to
                        // rebuild the reply list for this parent.
                        loadReplies(
                            parent = parent, replace = true,
                            knownCount = knownCount
                        )
                    }
                }

            }

            26 -> {
                val value = p0 as Int
                with(receiver as ProfileViewModel) {
                    // Only 1 and 2 are accepted; any other value, such as 0, shows a toast and
                    // returns without calling updateProfileField.
                    if (value != 1 && value != 2) {
                        run { showToast(text = "请选择正确的性别") }
                        return@with
                    }
                    // The value is sent as text, while the success lambda writes the same Int into
                    // the local profile copy.
                    updateProfileField(
                        target = ProfileFieldTarget.Sex,
                        value = value.toString(),
                        success = { profile -> profile.copy(sex = value) },
                    )
                }

            }

            27 -> {
                val kind = p0 as ProfileFieldKind
                with(receiver as ProfileViewModel) {
                    with(state) {
                        // With no loaded profile there is nothing to edit, so the editor is not
                        // opened.
                        val profile = value.profile ?: return@with
                        val raw = when (kind) {
                            ProfileFieldKind.Nickname -> profile.nickname
                            ProfileFieldKind.Intro -> profile.intro
                        }
                        update { current ->
                            current.copy(
                                editor = ProfileField(kind),
                                text = raw.takeUnless { it.isBlank() || "[lang:" in it }
                                    .orEmpty()
                                    .take(n = kind.maxLength),
                            )
                        }
                    }
                }

            }

            28 -> {
                val editor = p0 as String
                with(receiver as ProfileViewModel) {
                    // Edits only apply while a ProfileField editor is open; its kind supplies the
                    // length limit, and any other editor state makes this a no-op.
                    val kind =
                        (state.value.editor as? ProfileField)?.kind
                            ?: return@with
                    // Typed text is cut to that kind's maxLength instead of being rejected.
                    state.update { current ->
                        current.copy(text = editor.take(n = kind.maxLength))
                    }
                }

            }

            else -> {
                val title = p0 as String
                with(receiver as PublishTopicViewModel) {
                    // The title is capped at 50 characters, and a notice is set only when the
                    // input exceeded that limit, so shorter input clears any earlier notice.
                    uiState.update {
                        it.copy(
                            title = title.take(50),
                            titleNotice = if (title.length > 50) "话题名最多 50 字，已自动截断" else null
                        )
                    }
                }
            }
        }
        // Every branch returns Unit, which satisfies the Function1<Any?, Any?> return type.
        return Unit
    }
}
