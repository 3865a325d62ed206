/*
 * Loads one of three detail screens (a comic page, a post with its comments, or a topic with its
 * posts) and writes the outcome into the matching view model's state flow. Every path takes a
 * token from the view model's requestGate before loading and writes its result or error only when
 * finish(token) returns true. The post and topic paths share a pattern: first mark the screen as
 * refreshing or reset it, then fetch, then write either the data or an error.
 */
package app.core

import androidx.lifecycle.ViewModel
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * kind picks the loader in invoke; source and page are read only by the comic path, while the post
 * and topic paths take their id from the view model and always request page 1.
 */
class LoadTopicTask(
    private val kind: Int,
    private val viewModel: ViewModel,
    private val append: Boolean,
    private val source: Any? = null,
    private val page: Int = 0,
) {
    /**
     * Fixes kind to 0, so invoke always takes the comic path, with comicId carried as source.
     */
    constructor(viewModel: ComicDetailViewModel, comicId: String, page: Int, append: Boolean) :
        this(0, viewModel, append, comicId, page)

    /**
     * Any kind other than 0 or 1 falls through to the topic loader, so the view model must then be
     * a TopicDetailViewModel or the cast fails.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> loadComic(scope)
            1 -> loadPost(scope)
            else -> loadTopic(scope)
        }
    }

    suspend fun loadComic(scope: CoroutineScope) {
        var vm        = viewModel as ComicDetailViewModel
        var source    = source as String
        var userToken = vm.requestGate
        var stateFlow = vm.state
        // The token is taken before loading is flagged so that finish(token) can later decide
        // whether this call may write its result.
        val token = userToken.begin()
        stateFlow.update { state -> state.copy(isLoading = true, error = null) }
        val failure = try {
            val result = vm.repository.fetchPage(source, page, vm.pageSize)
            // finish is called before the comicId comparison, so it runs even when the shown comic
            // has changed and the page is then dropped.
            val applied = userToken.finish(token)
            // The result is only applied while the same comic is still shown.
            if (applied && source == stateFlow.value.comicId) {
                stateFlow.update { state ->
                    state.copy(
                        items = if (append) state.items + result.items else result.items,
                        totalCount = result.total,
                        isLoading = false,
                        hasMore = result.hasMore,
                        error = null,
                    )
                }
            }
            // Returning here means the code after the try only runs when fetchPage or finish
            // threw.
            return
        } catch (e: Throwable) {
            e
        }
        if (failure is CancellationException) return
        // A failure is written under the same two conditions as a success; otherwise state is left
        // as it is.
        if (!userToken.finish(token) || source != stateFlow.value.comicId) return
        // Undoes the page advance for an append, e.g. currentPage 3 becomes 2, while 1 stays 1
        // because of the lower bound.
        val retryPage= vm.currentPage
        if (append) {
            vm.currentPage = (retryPage - 1).coerceAtLeast(1)
        }
        stateFlow.update { it.copy(isLoading = false, error = vm.errorText(failure)) }
    }

    suspend fun loadPost(scope: CoroutineScope) {
        val vm      = viewModel as PostDetailViewModel
        val source  = vm.postId
        val api     = vm.api
        val state   = vm.state
        val gate    = vm.requestGate
        val token = gate.begin()
        // hasContent is read before the reset below, because the else branch clears post and
        // comments.
        val hasContent = state.value.post != null || state.value.comments.isNotEmpty()
        // With content on screen a refresh keeps it; otherwise the screen is reset to a full load.
        state.update {
            if (append && hasContent) {
                it.copy(
                    page = 1, hasMore = false, isRefreshing = true, isLoadingMore = false,
                    expandedIds = emptySet(), pendingIds = emptySet(), errorMessage = null, refreshError = null,
                )
            } else {
                it.copy(
                    post = null, comments = emptyList(), page = 1, hasMore = false, isLoading = true,
                    isRefreshing = false, isLoadingMore = false, expandedIds = emptySet(), pendingIds = emptySet(),
                    errorMessage = null, refreshError = null,
                )
            }
        }
        try {
            // Detail and first comment page load one after the other, and a throw from either
            // skips to the catch.
            val post = api.fetchPostDetail(source)
            val comments = api.loadComments(source, 1)
            if (!gate.finish(token)) return
            state.update {
                it.copy(
                    post = post, comments = mergeUnique(emptyList(), comments.items) { item -> item.id },
                    page = 1, hasMore = comments.hasMore, isLoading = false, isRefreshing = false,
                    errorMessage = null, refreshError = null,
                )
            }
        } catch (e: Throwable) {
            val failure = e
            if (failure is CancellationException) return
            if (!gate.finish(token)) return
            // errorText gets a fallback message that it can use for this failure.
            val msg = vm.errorText(failure, fallback = "帖子详情加载失败，请稍后重试")
            state.update {
                // When the screen still has content, the failure only sets refreshError and the
                // content stays. Otherwise the screen is emptied and errorMessage is set.
                if (append && hasContent) {
                    it.copy(isLoading = false, isRefreshing = false, isLoadingMore = false, refreshError = msg)
                } else {
                    it.copy(
                        post = null, comments = emptyList(), hasMore = false, isLoading = false,
                        isRefreshing = false, errorMessage = msg,
                    )
                }
            }
            // Only the refresh case also sends a toast, since the error is not shown in place of
            // content.
            if (append && hasContent) vm.eventChannel.emit(AppEvent.ShowToast(msg))
        }
    }

    suspend fun loadTopic(coroutineScope: CoroutineScope) {
        val vm      = viewModel as TopicDetailViewModel
        val source  = vm.topicId
        val api     = vm.api
        val state   = vm.stateHolder
        val gate    = vm.requestGate
        val token = gate.begin()
        val hasContent = state.value.topic != null || state.value.posts.isNotEmpty()
        // With content on screen a refresh keeps it; otherwise the screen is reset to a full load.
        state.update {
            if (append && hasContent) {
                it.copy(
                    page = 1, hasMore = false, isRefreshing = true, isLoadingMore = false,
                    expandedIds = emptySet(), pendingIds = emptySet(), errorMessage = null, refreshError = null,
                )
            } else {
                it.copy(
                    topic = null, posts = emptyList(), page = 1, hasMore = false, isLoadingDetail = true,
                    isRefreshing = false, isLoadingMore = false, expandedIds = emptySet(), pendingIds = emptySet(),
                    errorMessage = null, refreshError = null,
                )
            }
        }
        try {
            val detail = api.fetchTopicDetail(source)
            // The sort is read from state after the detail returns, so a sort change made during
            // that fetch is used for the post list.
            val mode = state.value.sort
            val posts = api.fetchPostList(page = 1, topicId = source, sort = mode)
            if (!gate.finish(token)) return
            state.update {
                it.copy(
                    topic = detail, posts = posts.items, page = 1, hasMore = posts.hasMore,
                    isLoadingDetail = false, isRefreshing = false, errorMessage = null, refreshError = null,
                )
            }
        } catch (e: Throwable) {
            val failure = e
            if (failure is CancellationException) return
            if (!gate.finish(token)) return
            val msg = vm.errorText(failure, fallback="话题详情加载失败，请稍后重试")
            state.update {
                // The branches match the post path: refresh failures keep the topic and posts,
                // while full-load failures clear them.
                if (append && hasContent) {
                    it.copy(isLoadingDetail = false, isRefreshing = false, isLoadingMore = false, refreshError = msg)
                } else {
                    it.copy(
                        topic = null, posts = emptyList(), hasMore = false, isLoadingDetail = false,
                        isRefreshing = false, errorMessage = msg,
                    )
                }
            }
            // Here the message goes out on vm.events as ShowMessage, not as a toast.
            if (append && hasContent)
                vm.events.emit(AppEvent.ShowMessage(msg))
        }

    }
}
