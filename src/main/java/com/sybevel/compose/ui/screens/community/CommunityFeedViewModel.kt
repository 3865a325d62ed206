package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdRequestHandler
import app.core.ApiException
import app.core.CommunityFeedEvent
import app.core.CommunityFeedSpec
import app.core.CommunityFeedUiState
import app.core.CommunityPostAdResultSetSnapshot
import app.core.ContentLoadState
import app.core.ContentRef
import app.core.FeedType
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.PagedResultHolder
import app.core.SessionStore
import app.core.SortOrder
import app.core.refreshTriggerOf
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds one community feed (all posts or one comic's thread) and turns page loads, sort changes
 * and highlight requests into a single UI state plus one-shot events.
 */
internal class CommunityFeedViewModel(
    private val spec: CommunityFeedSpec,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: AdRequestHandler,
    adAudienceProvider: MineProfileStore,
) : ViewModel() {
    private val scope: CoroutineScope = viewModelScope
    /**
     * Paged results are cached per sort order, so the cache key comes from the spec's starting
     * order.
     */
    private val pagedResults = PagedResultHolder(spec.cacheKeyFor(spec.sortOrder))
    private val state = MutableStateFlow(
        CommunityFeedUiState(
            title = when {
                spec.comicId.isNullOrBlank() -> "社区全部帖子"
                else -> "当前漫画讨论"
            },
            feedType = if (spec.comicId.isNullOrBlank()) FeedType.Home else FeedType.Comic,
            posts = emptyList(),
            highlightedPostId = null,
            order = spec.sortOrder,
            page = 1,
            hasMore = false,
            loading = true,
            refreshing = false,
            failed = false,
            pendingPostIds = emptySet(),
            errorMessage = null,
            contentLoadState = ContentLoadState.Unknown,
            snapshot = pagedResults.snapshot(),
            failedAdMediaKeys = emptySet(),
        ),
    )

    val uiState = state.asStateFlow()
    private val _events = MutableSharedFlow<CommunityFeedEvent>()
    val events = _events.asSharedFlow()
    private val refreshTrigger = refreshTriggerOf(refreshBus, userTokenStore)
    private var loadJob: Job? = null
    private var prefetchJob: Job? = null
    /**
     * Bumped only by refresh; a page result whose generation no longer matches belongs to a list
     * that has since been replaced.
     */
    private var loadGeneration: Long = 0

    // Bumped by every refresh and page request so that stale page results are dropped.
    private var requestCounter: Long = 0

    init {
        // Starts in loading state with no posts, so the first page is fetched at once rather than
        // waiting for a trigger.
        refresh(showRefreshing = false)
        // Login or refresh-bus changes reload page 1 in place, without showing the pull-to-refresh
        // indicator.
        refreshTrigger.observe(scope) { refresh(showRefreshing = false) }
        scope.launch { adAudienceProvider.load() }
        scope.launch {
            val contentState = repository.contentState()
            state.update { current -> current.copy(contentLoadState = contentState.loadState) }
        }
    }

    /**
     * ApiException text is shown as-is, IOException gets a generic network message, and anything
     * else uses its own message unless that is null or blank.
     */
    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) return error.displayMessage
        if (error is IOException) return "网络连接失败，请稍后重试"
        return error.message?.takeUnless { it.isBlank() } ?: fallback
    }

    fun onAdMediaFailed(resultSet: CommunityPostAdResultSetSnapshot, position: Int) {
        // Only pushes new state when the holder reports a change, so repeated failures for the
        // same ad slot do not re-emit.
        if (pagedResults.markAdMediaFailed(resultSet, position)) {
            state.update { it.copy(failedAdMediaKeys = pagedResults.currentFailedAdMediaKeys()) }
        }
    }

    fun setOrder(order: SortOrder) {
        // Re-selecting the current order is a no-op, so no reload happens.
        if (state.value.order == order) return
        // The ad snapshot and failed-media set are swapped before reloading, so ads from the old
        // order are never shown against the new one.
        val snapshot = pagedResults.snapshotFor(spec.cacheKeyFor(order))
        state.update {
            it.copy(
                order = order,
                snapshot = snapshot,
                failedAdMediaKeys = emptySet(),
            )
        }
        refresh(showRefreshing = false)
    }

    fun setHighlightedPost(postId: String) {
        val target = ContentRef.parseOrNull(type = "post", id = postId)
        // A post is highlighted only if its id parses as a post reference and it is already in the
        // loaded list; otherwise any highlight is cleared.
        val found = target != null && state.value.posts.any { it.id == postId }
        val highlightedPostId = if (found) postId else null
        state.update { it.copy(highlightedPostId = highlightedPostId) }
    }

    fun clearHighlight() {
        state.update { it.copy(highlightedPostId = null) }
    }

    fun verifyPostInfo() {
        val postId = state.value.highlightedPostId ?: return
        val found = state.value.posts.any { it.id == postId }
        // Cleared before opening, so the highlight is used once whether or not the post is found.
        clearHighlight()
        if (found) {
            launchSafely(
                targetId = postId,
                missingMessage = "帖子信息不完整",
                toEvent = { id -> CommunityFeedEvent.OpenPost(id) },
            )
        }
    }

    fun loadUserInfo(userId: String) {
        // A user id of "0" is treated as missing and yields the incomplete-info message instead of
        // opening a profile.
        val targetUserId = userId.takeUnless { it == "0" }
        launchSafely(
            targetId = targetUserId ?: "",
            missingMessage = "用户信息不完整",
            toEvent = { id -> CommunityFeedEvent.OpenUser(id) },
        )
    }

    fun loadPostIfMissing(postId: String) {
        // Blank ids and ids already in flight are ignored, so one post is never fetched twice at
        // once.
        if (postId.isBlank() || postId in state.value.pendingPostIds) return
        scope.launch {
            state.update { it.copy(pendingPostIds = it.pendingPostIds + postId) }
            runCatching { repository.postById(postId) }
                .onFailure { error ->
                    _events.emit(CommunityFeedEvent.Message(errorMessage(error, "帖子信息不完整")))
                }
            // Runs after success and failure alike, so the pending mark is always removed.
            state.update { it.copy(pendingPostIds = it.pendingPostIds - postId) }
        }
    }

    fun refresh(showRefreshing: Boolean) {
        clearHighlight()
        // Marked handled before loading, so a trigger that fires during this refresh is not
        // treated as already served.
        refreshTrigger.markHandled()
        val generation = ++loadGeneration
        val order = state.value.order
        // Cancelling the old load and any prefetch, together with both counters, keeps an older
        // page 1 or page N from overwriting the new list.
        loadJob?.cancel()
        requestCounter++
        prefetchJob?.cancel()
        loadJob = scope.launch {
            state.update {
                it.copy(
                    loading = !showRefreshing,
                    refreshing = showRefreshing,
                    failed = false,
                    errorMessage = null,
                )
            }
            runCatching { repository.communityPosts(spec, order, 1) }
                .onSuccess { result ->
                    if (generation != loadGeneration) return@launch
                    state.update {
                        it.copy(
                            posts = result.posts,
                            page = 1,
                            hasMore = result.hasMore,
                            loading = false,
                            refreshing = false,
                            failed = false,
                        )
                    }
                }.onFailure { error ->
                    if (generation != loadGeneration) return@launch
                    state.update {
                        it.copy(
                            loading = false,
                            refreshing = false,
                            failed = true,
                            errorMessage = errorMessage(error, "加载失败，请稍后重试"),
                        )
                    }
                }
        }
    }

    fun loadNextPage() {
        val current = state.value
        // No paging while page 1 is loading, after a failure, or when the server says there is no
        // more.
        if (current.loading || current.refreshing || current.failed || !current.hasMore) return
        val generation = loadGeneration
        // Each page request gets its own token; a later refresh or page request makes this one
        // stale.
        val requestToken = ++requestCounter
        val order = current.order
        val nextPage = current.page + 1
        prefetchJob?.cancel()
        prefetchJob = scope.launch {
            runCatching { repository.communityPosts(spec, order, nextPage) }
                .onSuccess { result ->
                    if (generation != loadGeneration || requestToken != requestCounter) return@launch
                    state.update {
                        it.copy(
                            posts = it.posts + result.posts,
                            page = nextPage,
                            hasMore = result.hasMore,
                        )
                    }
                }.onFailure { error ->
                    if (generation != loadGeneration || requestToken != requestCounter) return@launch
                    state.update {
                        it.copy(
                            failed = true,
                            errorMessage = errorMessage(error, "加载失败，请稍后重试"),
                        )
                    }
                }
        }
    }

    fun canAppendResult(
        snapshot: CommunityPostAdResultSetSnapshot,
        page: Int,
        generation: Int,
        requestToken: Int,
        prefetch: Boolean,
        replace: Boolean,
    ): Boolean {
        val currentState = state.value
        return when {
            // A result for an ad snapshot other than the one on screen is never applied.
            currentState.snapshot != snapshot -> false
            else -> pagedResults.canApply(
                snapshot,
                page,
                generation,
                requestToken,
                currentState.posts.size,
                currentState.contentLoadState.isLoaded(),
                prefetch,
                replace,
            )
        }
    }

    private fun launchSafely(
        targetId: String,
        missingMessage: String,
        toEvent: (String) -> CommunityFeedEvent,
    ) {
        scope.launch {
            // A blank id turns into a message event instead of a navigation event.
            val event = if (targetId.isBlank()) CommunityFeedEvent.Message(missingMessage) else toEvent(targetId)
            _events.emit(event)
        }
    }
}
