/*
 * Turns a receiver object and an integer kind into a no-argument callback, so screens can pass it
 * as an onClick-style lambda. Each call to invoke casts the receiver to the view model that kind
 * expects and runs one action on it. These actions read and update that view model's state flow,
 * guard against duplicate loads or submits, and start coroutines in the view model's scope. A
 * receiver that does not match its kind throws ClassCastException when invoked.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchViewModel
import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Only receiver and kind are stored; kind alone selects the branch in invoke.
 */
class ScreenActionRef(
    private val receiver: Any,
    private val kind: Int,
) : () -> Unit {
    /**
     * Only receiver and kind are passed on to the primary constructor; arity, owner, name,
     * signature and flags are discarded.
     */
    constructor(
        arity: Int,
        receiver: Any,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : this(receiver, kind)

    override fun invoke() {
        // Kinds 0 to 3 act on ComicSearchResultViewModel, 4 to 7 on ComicSearchViewModel, 8 to 15
        // on CommentDetailViewModel, 16 to 21 on CommentListViewModel, and 22 and up on
        // CommunityFeedViewModel.
        when (kind) {
            0 -> {
                (receiver as ComicSearchResultViewModel).state.update { it.copy(query = "") }
            }
            // Requests suggestions for the trimmed query. A blank query shows a message instead.
            1 -> {
                val vm = receiver as ComicSearchResultViewModel
                val s = vm.state.value.query.trim()
                if (s.isBlank()) {
                    vm.showMessage("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd")
                } else {
                    // Each request gets a fresh, higher token, and the coroutine receives both the
                    // token and the text read at this moment.
                    val token = ++vm.suggestionToken
                    vm.viewModelScope.launch { vm.loadSuggestions(token, s) }
                }
            }
            // Starts a new search from page 1. For example, keyword "" and query " cat " give s =
            // "cat".
            2 -> {
                val vm = receiver as ComicSearchResultViewModel
                val state = vm.state
                val keyword = state.value.keyword
                // Prefer the last submitted keyword, fall back to the typed query
                val s = (if (keyword.isBlank()) state.value.query else keyword).trim()
                if (s.isBlank()) {
                    vm.showMessage("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd")
                } else {
                    vm.page = 1
                    // The running search is cancelled before the state is reset. The reset clears
                    // the old items and marks loading, and the search for page 1 starts only after
                    // that.
                    vm.searchJob?.cancel()
                    state.update {
                        it.copy(
                            query = s,
                            keyword = s,
                            items = emptyList(),
                            isLoading = true,
                            isLoadingMore = false,
                            hasMore = true,
                        )
                    }
                    vm.search(1, s, false)
                }
            }
            // Loads the next page only if more exist, no load is running and a keyword was
            // submitted. Setting isLoadingMore makes repeat calls do nothing until that flag is
            // cleared.
            3 -> {
                val vm = receiver as ComicSearchResultViewModel
                val state = vm.state
                val current = state.value
                val keyword = current.keyword
                if (current.hasMore && !current.isLoading && !current.isLoadingMore && !keyword.isBlank()) {
                    // The page is increased before the search, so page 1 becomes a request for
                    // page 2.
                    vm.page++
                    state.update { it.copy(isLoadingMore = true) }
                    vm.search(vm.page, keyword, true)
                }
            }
            4 -> {
                (receiver as ComicSearchViewModel).state.update { it.copy(query = "") }
            }
            5 -> {
                val vm = receiver as ComicSearchViewModel
                val s = vm.state.value.query.trim()
                if (s.isBlank()) {
                    vm.viewModelScope.launch { vm.showEmptyQueryHint() }
                } else {
                    vm.search(s)
                }
            }
            6 -> {
                val vm = receiver as ComicSearchViewModel
                vm.viewModelScope.launch { vm.loadHotKeywords() }
            }
            7 -> {
                val vm = receiver as ComicSearchViewModel
                vm.viewModelScope.launch { vm.clearHistory() }
            }
            // Kinds 8, 9, 10 and 13 do nothing while no comment is loaded.
            8 -> {
                val vm = receiver as CommentDetailViewModel
                val comment = vm.state.value.comment
                if (comment != null) {
                    vm.loadDetail(comment.id, true)
                }
            }
            9 -> {
                val vm = receiver as CommentDetailViewModel
                val comment = vm.state.value.comment
                if (comment != null) {
                    // The like count and id are read now, so the coroutine gets the values from
                    // the moment of the tap.
                    val likeCount = comment.likeCount
                    val commentId = comment.id
                    vm.viewModelScope.launch { vm.toggleLike(likeCount, commentId) }
                }
            }
            10 -> {
                val vm = receiver as CommentDetailViewModel
                val comment = vm.state.value.comment
                if (comment != null) {
                    vm.loadReplies(comment.id, true)
                }
            }
            11 -> {
                (receiver as CommentDetailViewModel).refresh(false)
            }
            // Loads more replies only when idle and more exist, and only if no earlier load-more
            // job is still active.
            12 -> {
                val vm = receiver as CommentDetailViewModel
                val current = vm.state.value
                if (!current.isLoading && !current.isLoadingMore && current.hasMore) {
                    val job = vm.loadMoreJob
                    if (job == null || !job.isActive) {
                        // The current requestVersion and state snapshot are passed into the
                        // coroutine as they are at launch.
                        val version = vm.requestVersion
                        vm.loadMoreJob = vm.viewModelScope.launch { vm.loadMoreReplies(version, current) }
                    }
                }
            }
            13 -> {
                val state = (receiver as CommentDetailViewModel).state
                val comment = state.value.comment
                if (comment != null) {
                    state.update {
                        // A blank author name falls back to a fixed label. Any earlier reply error
                        // is cleared when the target is set.
                        val name = comment.authorName.ifBlank { "\u793e\u533a\u7528\u6237" }
                        it.copy(replyTarget = ReplyTarget(comment.id, "0", name, true), replyError = null)
                    }
                }
            }
            14 -> {
                (receiver as CommentDetailViewModel).state.update { it.copy(replyTarget = null, replyError = null) }
            }
            // Submits a reply only when a comment is loaded, no submit is in progress and no
            // earlier reply job is active. Otherwise the tap is ignored.
            15 -> {
                val vm = receiver as CommentDetailViewModel
                val state = vm.state
                val current = state.value
                val comment = current.comment
                if (comment != null) {
                    val s = current.replyText.trim()
                    if (!current.isSubmitting) {
                        val job = vm.replyJob
                        if (job == null || !job.isActive) {
                            if (s.isBlank()) {
                                state.update { it.copy(replyError = "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9") }
                                vm.showMessage("\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9")
                            } else if (s.length > 200) {
                                state.update { it.copy(replyError = "\u56de\u590d\u6700\u591a 200 \u5b57") }
                                vm.showMessage("\u56de\u590d\u6700\u591a 200 \u5b57")
                            } else {
                                // The comment, the state snapshot and the trimmed text are
                                // captured, and the job is kept so the guard above can see it.
                                vm.replyJob = vm.viewModelScope.launch { vm.submitReply(comment, current, s) }
                            }
                        }
                    }
                }
            }
            16 -> {
                val vm = receiver as CommentListViewModel
                vm.viewModelScope.launch {
                    vm.emitMessage("\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u7528\u6237\u4e3b\u9875")
                }
            }
            17 -> {
                (receiver as CommentListViewModel).refresh()
            }
            // Uses the same load-more guard as kind 12, without a request version.
            18 -> {
                val vm = receiver as CommentListViewModel
                val current = vm.state.value
                if (!current.isLoading && !current.isLoadingMore && current.hasMore) {
                    val job = vm.loadMoreJob
                    if (job == null || !job.isActive) {
                        vm.loadMoreJob = vm.viewModelScope.launch { vm.loadMore(current) }
                    }
                }
            }
            19 -> {
                val vm = receiver as CommentListViewModel
                vm.viewModelScope.launch { vm.loadComments() }
            }
            // The composer cannot be closed while a submit is in progress. Closing it also clears
            // the input error.
            20 -> {
                val state = (receiver as CommentListViewModel).state
                if (!state.value.isSubmitting) {
                    state.update { it.copy(isComposerOpen = false, inputError = null) }
                }
            }
            // Submits the trimmed comment text. Blank text sets an inline error and also emits a
            // message. Calls made while submitting do nothing.
            21 -> {
                val vm = receiver as CommentListViewModel
                val state = vm.state
                val s = state.value.inputText.trim()
                if (!state.value.isSubmitting) {
                    if (s.isBlank()) {
                        state.update { it.copy(inputError = "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9") }
                        vm.viewModelScope.launch { vm.emitMessage("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9") }
                    } else {
                        vm.viewModelScope.launch { vm.submitComment(s) }
                    }
                }
            }
            22 -> {
                val vm = receiver as CommunityFeedViewModel
                // Community feed actions launch in vm.scope, not viewModelScope.
                vm.scope.launch { vm.showUnsupportedContentHint() }
            }
            23 -> {
                (receiver as CommunityFeedViewModel).onReportSelectedPost()
            }
            24 -> {
                (receiver as CommunityFeedViewModel).dismissMoreMenu()
            }
            25 -> {
                (receiver as CommunityFeedViewModel).loadFeed(false)
            }
            26 -> {
                (receiver as CommunityFeedViewModel).loadMore()
            }
            // Kinds 27 and 28 repeat kinds 22 and 23. The else branch repeats kind 24.
            27 -> {
                val vm = receiver as CommunityFeedViewModel
                vm.scope.launch { vm.showUnsupportedContentHint() }
            }
            28 -> {
                (receiver as CommunityFeedViewModel).onReportSelectedPost()
            }
            else -> {
                (receiver as CommunityFeedViewModel).dismissMoreMenu()
            }
        }
    }
}
