/*
 * Runs screen side effects as suspend helpers: posting a reply under a comic or community comment
 * and then reloading its list, showing a timed native ad overlay, and forwarding view-model event
 * streams to a ScreenEventCollector. The reply helpers take a ticket from the model's requestGate
 * before the network call and check it afterwards, so a result that a newer request has overtaken
 * leaves state untouched. The list reload takes its own second ticket, so a later request can drop
 * just the refresh while the posted reply stands. A CancellationException makes each reply helper
 * return quietly, with no state change or toast.
 */
package app.core

import android.app.Activity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.message.MessageViewModel
import com.sybevel.compose.ui.screens.settings.SettingsViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Posts a reply under a comic comment, then reloads the first page of the comment detail.
 * Each step is dropped when a newer request has taken over the gate.
 */
private suspend fun replyToCommentRefresh(
    model: ComicCommentDetailViewModel,
    parent: CommentItem,
    state: CommentDetailState2,
    content: String
) {
    // The ticket is taken before the login check, so it is already held when isSubmitting is set
    // below.
    val ticket = model.requestGate.load()
    if (model.userTokenStore.load().isBlank()) {
        model.events.emit(ComicLoginRequired)
        return
    }
    model.state.update { it.copy(isSubmitting = true, replyError = null) }
    try {
        // A missing reply target becomes "0", and the ifBlank below maps a blank id to "0" as
        // well. For example, a target whose id is "" is sent as "0".
        val parentId = state.replyTarget?.id ?: "0"
        val message = model.api.postReply(
            parent.comicId,
            parent.chapterId,
            parent.id,
            parentId.ifBlank { "0" },
            content,
            "回复发布成功"
        )
        if (!model.requestGate.isActive(ticket)) return
        model.state.update { it.copy(isSubmitting = false, replyText = "", replyTarget = null, replyError = null) }
        val refreshTicket = model.requestGate.load()
        try {
            // The reload always asks for page 1 with 10 items, so any pages loaded earlier are
            // replaced and page resets to 1.
            val page = model.api.loadCommentDetail(model.commentId, 1, 10)
            if (!model.requestGate.isLatest(refreshTicket)) return
            // When the comment comes back null, the replies are cleared, hasMore is false and a
            // message asks the user to go back. totalCount never falls below the loaded items:
            // totalCount 3 with 5 items gives 5.
            model.state.update {
                it.copy(
                    comment = page.comment,
                    replies = if (page.comment == null) emptyList() else page.items,
                    totalCount = page.totalCount.coerceAtLeast(page.items.size),
                    page = 1,
                    hasMore = page.comment != null && page.hasMore,
                    message = if (page.comment == null) "该评论暂不可见，请返回刷新列表" else null
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            if (!model.requestGate.isLatest(refreshTicket)) return
            // The reply was already posted and isSubmitting already cleared, so only a toast
            // reports that the refresh failed.
            model.events.emit(ToastEvent2("回复已发布，但列表刷新失败，请稍后重试"))
            return
        }
        // The server's success message is shown only when the refresh also succeeded or was
        // superseded.
        model.events.emit(ToastEvent2(message))
    } catch (e: Throwable) {
        if (e is CancellationException) return
        if (!model.requestGate.isActive(ticket)) return
        // isSubmitting is reset only while this ticket is still active; otherwise a newer request
        // owns the state.
        model.state.update { it.copy(isSubmitting = false) }
        model.events.emit(ToastEvent2(model.errorMessage(e, "回复发布失败，请稍后重试")))
    }
}

/**
 * Posts a reply under a community comment, reloads the replies and notifies other screens.
 */
private suspend fun replyToPostCommentRefresh(
    model: CommentDetailViewModel,
    comment: PostComment,
    detailState: CommentDetailState,
    content: String
) {
    val ticket = model.requestGate.load()
    if (model.userTokenStore.load().isBlank()) {
        model.events.emit(CommentLoginRequired)
        return
    }
    model.state.update { it.copy(isSubmitting = true, replyError = null) }
    try {
        val message = model.api.replyToComment(
            comment.postId,
            comment.id,
            detailState.replyTarget?.id ?: "0",
            content
        )
        if (!model.requestGate.isActive(ticket)) return
        model.state.update { it.copy(isSubmitting = false, replyText = "", replyTarget = null, replyError = null) }
        val refreshTicket = model.requestGate.load()
        // This error is kept so that the bus notifications below still go out when only the
        // refresh failed.
        var refreshError: Throwable? = null
        try {
            // Reload at least as many replies as were shown, plus the new one.
            val page = model.api.loadReplies(
                model.commentId,
                1,
                (detailState.loadedCount + 1).coerceAtLeast(detailState.pageSize)
            )
            // Worked example of the page size: with loadedCount 25 and pageSize 20 it requests 26
            // items; with loadedCount 3 it requests 20. mergeReplies starts from an empty list, so
            // the fetched replies replace the old ones.
            if (model.requestGate.isLatest(refreshTicket)) model.state.update {
                it.copy(
                    comment = page.comment,
                    replies = mergeReplies(emptyList(), page.items, ReplyKeySelector),
                    totalCount = page.totalCount.coerceAtLeast(page.items.size),
                    page = 1,
                    hasMore = page.hasMore,
                    message = null
                )
            }
        } catch (e: Throwable) {
            if (e is CancellationException) return
            // A failed refresh is recorded and shown only if no newer refresh has started since.
            if (model.requestGate.isLatest(refreshTicket)) {
                refreshError = e
                model.state.update { it.copy(message = "回复已发布，但列表刷新失败，请稍后重试") }
            }
        }
        // These three posts run whether or not the refresh succeeded, because the reply itself
        // exists. The draft for the post is sent as an empty string.
        model.eventBus.post(CommentRepliesChanged(comment.id, comment.postId, model.sourceTag))
        model.eventBus.post(PostCommentsChanged(comment.postId, model.sourceTag))
        model.eventBus.post(ReplyDraftChanged(comment.postId, "", model.sourceTag))
        // This event carries either the refresh-failure text or the server's success message,
        // despite its name.
        model.events.emit(
            ShowCommentErrorEvent(
                if (refreshError != null) "回复已发布，但列表刷新失败，请稍后手动刷新" else message
            )
        )
    } catch (e: Throwable) {
        if (e is CancellationException) return
        if (!model.requestGate.isActive(ticket)) return
        model.state.update { it.copy(isSubmitting = false) }
        model.events.emit(ShowCommentErrorEvent(model.errorMessage(e, "回复发布失败，请稍后重试")))
    }
}

/**
 * Shows the detail native ad once the detail has loaded, then hides it after the configured duration.
 */
private suspend fun showDetailNativeAd(
    controller: AdController,
    screenKey: String,
    overlay: AdOverlay,
    activity: Activity,
    detailState: State<DetailState>,
    visibility: State<AdVisibility>,
    adConfig: State<AdConfig>,
    claimAd: State<(Boolean) -> Boolean>
) {
    // Reads the placement set; the value is not used here.
    AdPlacements.slots
    // Each guard returns without showing anything: the detail must be loaded, ads enabled, and the
    // policy must allow this screen and config.
    if (detailState.value !is DetailLoaded || !visibility.value.isEnabled) return
    if (controller.policy.check(screenKey, adConfig.value) != AdDecision.Allowed) return
    val loadState = controller.cache.get(AdSlot.DETAIL_NATIVE)
    if (loadState !is LoadedAd) return
    AdPlacements.slots
    // A cached ad loaded for a different placement than the current config is not shown.
    if (loadState.placementId != adConfig.value.placementId) return
    // claimAd is called first, and the overlay is shown only if the claim succeeds. A failed show
    // returns without a hide call.
    if (!claimAd.value(true) || !overlay.show(activity)) return
    // The overlay is hidden after the configured duration, or earlier if the effect is cancelled.
    try {
        delay(adConfig.value.displayDurationMs)
    } finally {
        overlay.hide()
    }
}

/**
 * Forwards every message event to a ScreenEventCollector built from the callbacks and the snackbar
 * host. The Nothing return type means the call ends only by throwing, such as on cancellation.
 */
private suspend fun collectMessageEvents(
    model: MessageViewModel,
    onLoginRequired: () -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenComment: (String) -> Unit,
    onOpenUser: (String) -> Unit,
    onOpenComic: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    snackbarHostState: SnackbarHostState
): Nothing {
    model.eventSource.events.collect(
        ScreenEventCollector(
            onLoginRequired, onOpenPost, onOpenComment, onOpenUser, onOpenComic, onOpenUrl,
            snackbarHostState, 0
        )
    )
}

/**
 * Forwards post-detail events to a ScreenEventCollector. Unlike the message and settings
 * collectors, no trailing number is passed here.
 */
private suspend fun collectPostDetailEvents(
    model: PostDetailViewModel,
    onOpenUser: (String) -> Unit,
    onOpenComment: (String, String) -> Unit,
    onOpenImage: (String, String) -> Unit,
    onShare: (String) -> Unit,
    onBack: () -> Unit,
    onLoginRequired: () -> Unit,
    snackbarHostState: SnackbarHostState
): Nothing {
    model.eventSource.events.collect(
        ScreenEventCollector(
            onOpenUser, onOpenComment, onOpenImage, onShare, onBack, onLoginRequired,
            snackbarHostState
        )
    )
}

/**
 * Forwards settings events, including logout, account deletion and cache clearing, to a
 * ScreenEventCollector that also uses the snackbar host.
 */
private suspend fun collectSettingsEvents(
    model: SettingsViewModel,
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit,
    onRefresh: () -> Unit,
    onLoginRequired: () -> Unit,
    onOpenAbout: () -> Unit,
    onCacheCleared: () -> Unit,
    snackbarHostState: SnackbarHostState
): Nothing {
    model.eventSource.events.collect(
        ScreenEventCollector(
            onLogout, onDeleteAccount, onRefresh, onLoginRequired, onOpenAbout, onCacheCleared,
            snackbarHostState, 2
        )
    )
}
