/*
 * Drives a community post feed: one MutableStateFlow of CommunityFeedUiState holds everything the
 * screen draws, and a SharedFlow carries one-off events such as navigation, messages and the login
 * prompt. refresh loads page 1 and replaces the list, and loadNextPage appends the following
 * pages. Both check loadGeneration, and page loads also check requestCounter, so results that
 * arrive after a newer refresh, order change or topic change are dropped. Like, favourite and
 * report first pass through whenSignedIn. The ad callbacks keep failedAdMediaKeys in step with
 * PagedResultHolder, whose snapshot is swapped whenever the sort order changes.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.RefreshBus
import app.core.ApiException
import app.core.CommunityFeedEvent
import app.core.CommunityFeedIntent
import app.core.CommunityPost
import app.core.ContentKind
import app.core.communityPosts
import app.core.contentState
import app.core.load
import app.core.CommunityFeedSpec
import app.core.CommunityFeedUiState
import app.core.CommunityPostAdResultSetSnapshot
import app.core.ContentLoadState
import app.core.ContentRef
import app.core.FeedType
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.PagedResultHolder
import app.core.PostChanged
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

class CommunityFeedViewModel(
    private val spec: CommunityFeedSpec,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus,
    adAudienceProvider: MineProfileStore,
) : ViewModel() {
    private val scope: CoroutineScope = viewModelScope
    /**
     * Keyed by the cache key of the initial order; setOrder later takes the snapshot for the new
     * order's key from this same holder.
     */
    private val pagedResults = PagedResultHolder(spec.cacheKey(spec.initialOrder))
    /**
     * Starts with loading = true because init begins a refresh at once; title and feedType both
     * depend on whether spec.comicId is null or blank.
     */
    private val state = MutableStateFlow(
        CommunityFeedUiState(
            title = when {
                spec.comicId.isNullOrBlank() -> "社区全部帖子"
                else -> "当前漫画讨论"
            },
            feedType = if (spec.comicId.isNullOrBlank()) FeedType.Home else FeedType.Comic,
            posts = emptyList(),
            highlightedPostId = null,
            order = spec.initialOrder,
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
    /**
     * With no replay, an event emitted while nothing collects is dropped rather than queued.
     */
    private val _events = MutableSharedFlow<CommunityFeedEvent>()
    val events = _events.asSharedFlow()
    private val refreshTrigger = refreshTriggerOf(refreshBus, userTokenStore)
    private var loadJob: Job? = null
    private var prefetchJob: Job? = null
    /**
     * Raised only by refresh; each load captures it, so a later refresh makes every earlier result
     * stale.
     */
    private var loadGeneration: Long = 0

    // Bumped by every refresh and page request so that stale page results are dropped.
    private var requestCounter: Long = 0

    // The topic the feed is narrowed to; null shows every topic's posts.
    private var topicId: String? = null

    /**
     * The first refresh is started before the refresh trigger is observed; the ad audience load
     * and the content-state read then run as separate coroutines beside it.
     */
    init {
        refresh(showRefreshing = false)
        refreshTrigger.observe(scope) { refresh(showRefreshing = false) }
        scope.launch { adAudienceProvider.load() }
        scope.launch {
            val contentState = repository.contentState()
            state.update { current -> current.copy(contentLoadState = contentState.loadState) }
        }
    }

    /**
     * ApiException supplies its own text and IOException gets a fixed network message; otherwise a
     * non-blank error message is used, and the fallback is used only when the message is null or
     * blank.
     */
    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) return error.displayMessage
        if (error is IOException) return "网络连接失败，请稍后重试"
        return error.message?.takeUnless { it.isBlank() } ?: fallback
    }

    /**
     * State is touched only when the holder reports a change, and the holder's full current key
     * set is merged in, not just this position.
     */
    fun onAdMediaFailed(resultSet: CommunityPostAdResultSetSnapshot, position: Int) {
        if (pagedResults.markAdMediaFailed(resultSet, position)) {
            state.update { it.copy(failedAdMediaKeys = it.failedAdMediaKeys + pagedResults.currentFailedAdMediaKeys()) }
        }
    }

    fun setOrder(order: SortOrder) {
        // Choosing the order already shown does nothing, so it triggers no reload.
        if (state.value.order == order) return
        // The ad snapshot and failed-media set are swapped before reloading, so ads from the old
        // order are never shown against the new one; its posts go too, so the new list opens at its top.
        val snapshot = pagedResults.snapshotFor(spec.cacheKey(order))
        state.update {
            it.copy(
                order = order,
                posts = emptyList(),
                snapshot = snapshot,
                failedAdMediaKeys = emptySet(),
            )
        }
        refresh(showRefreshing = false)
    }

    /**
     * A post is highlighted only if its id parses as a post reference and is in the loaded list;
     * otherwise any highlight is cleared.
     */
    fun setHighlightedPost(postId: String) {
        val target = ContentRef.parseOrNull(type = "post", id = postId)
        val found = target != null && state.value.posts.any { it.id == postId }
        val highlightedPostId = if (found) postId else null
        state.update { it.copy(highlightedPostId = highlightedPostId) }
    }

    fun clearHighlight() {
        state.update { it.copy(highlightedPostId = null) }
    }

    /**
     * The highlight is cleared first in every case; the post opens only if it is still in the
     * list, so a refresh that dropped it cancels the open.
     */
    fun verifyPostInfo() {
        val postId = state.value.highlightedPostId ?: return
        val found = state.value.posts.any { it.id == postId }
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
        // A user id of "0" is treated like a missing id, so launchSafely emits the missing-user
        // message instead of opening a profile.
        val targetUserId = userId.takeUnless { it == "0" }
        launchSafely(
            targetId = targetUserId ?: "",
            missingMessage = "用户信息不完整",
            toEvent = { id -> CommunityFeedEvent.OpenUser(id) },
        )
    }

    /**
     * Blank ids and ids already in flight are ignored; the fetched detail is not stored, and only
     * a failure produces a message.
     */
    fun loadPostIfMissing(postId: String) {
        if (postId.isBlank() || postId in state.value.pendingPostIds) return
        scope.launch {
            state.update { it.copy(pendingPostIds = it.pendingPostIds + postId) }
            runCatching { repository.fetchPostDetail(postId) }
                .onFailure { error ->
                    _events.emit(CommunityFeedEvent.Message(errorMessage(error, "帖子信息不完整")))
                }
            // Runs after both success and failure, so the id can be requested again.
            state.update { it.copy(pendingPostIds = it.pendingPostIds - postId) }
        }
    }

    /**
     * Pull-to-refresh shows the refreshing flag; every other caller passes false and shows the
     * full loading state instead.
     */
    fun refresh(showRefreshing: Boolean) {
        clearHighlight()
        refreshTrigger.markHandled()
        val generation = ++loadGeneration
        val order = state.value.order
        // Cancels the previous first-page load and any page load, and raising requestCounter also
        // invalidates a page result that is already past cancellation.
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
            runCatching { repository.communityPosts(spec, order, 1, topicId) }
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
        // A new page is not fetched while a load is running or after a failure, so after a failed
        // page only a refresh clears failed and allows paging again.
        if (current.loading || current.refreshing || current.failed || !current.hasMore) return
        val generation = loadGeneration
        // Each page request gets its own token, so when two page requests overlap only the newest
        // may write, even within the same generation.
        val requestToken = ++requestCounter
        val order = current.order
        val nextPage = current.page + 1
        prefetchJob?.cancel()
        prefetchJob = scope.launch {
            runCatching { repository.communityPosts(spec, order, nextPage, topicId) }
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
                    // Sets failed without clearing the loaded posts, and the guard in loadNextPage
                    // then stops further paging.
                    state.update {
                        it.copy(
                            failed = true,
                            errorMessage = errorMessage(error, "加载失败，请稍后重试"),
                        )
                    }
                }
        }
    }

    /**
     * Returns false as soon as the caller's snapshot is not the current one (for example after a
     * sort change); otherwise PagedResultHolder decides, using the current post count and whether
     * content has loaded.
     */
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

    /**
     * The event is built inside the coroutine because emit suspends; a blank id becomes the given
     * message instead of the navigation event.
     */
    private fun launchSafely(
        targetId: String,
        missingMessage: String,
        toEvent: (String) -> CommunityFeedEvent,
    ) {
        scope.launch {
            val event = if (targetId.isBlank()) CommunityFeedEvent.Message(missingMessage) else toEvent(targetId)
            _events.emit(event)
        }
    }

    /**
     * The topic is stored before refreshing, so the page-1 load and every later page request use
     * it.
     */
    fun onIntent(intent: CommunityFeedIntent) {
        when (intent) {
            is CommunityFeedIntent.SelectTopic -> {
                topicId = intent.topicId
                refresh(showRefreshing = false)
            }
        }
    }

    /**
     * The no-argument form is the pull-to-refresh entry and shows the refreshing indicator.
     */
    fun refresh() = refresh(showRefreshing = true)

    fun openPost(postId: String) = launchSafely(postId, "帖子信息不完整") { CommunityFeedEvent.OpenPost(it) }

    fun openComic(comicId: String) = launchSafely(comicId, "漫画信息不完整") { CommunityFeedEvent.OpenComic(it) }

    // Reporting and liking need a signed-in user; without a token the login screen opens instead.
    fun reportPost(postId: String) = whenSignedIn { _events.emit(CommunityFeedEvent.OpenReport(postId)) }

    /**
     * Does nothing if the post is not in the loaded list, because the topic id needed for the
     * change notice comes from that post.
     */
    fun likePost(postId: String) = whenSignedIn {
        val post = state.value.posts.find { it.id == postId } ?: return@whenSignedIn
        runCatching { repository.likeReply(postId, ContentKind.Post) }
            .onSuccess {
                // Both fields are read from the post before the copy; for example, not liked with
                // 5 likes becomes liked with 6, and liked with 0 stays at 0 because of the floor.
                updatePost(postId) { it.copy(isLiked = !it.isLiked, likeCount = (it.likeCount + if (it.isLiked) -1 else 1).coerceAtLeast(0)) }
                // The other pages showing the post reload, as after a like on its own page; this feed already shows it.
                refreshTrigger.postOwn(refreshBus, PostChanged(postId, post.topicId, "CommunityFeed"))
            }
            .onFailure { _events.emit(CommunityFeedEvent.Message(errorMessage(it, "点赞失败"))) }
    }

    // A post is favourited through the comic it is about, the one thing the shelf can hold.
    fun favoritePost(postId: String) = whenSignedIn {
        // Only the first related comic is checked, and it must be a CommunityRelatedComic;
        // otherwise the no-comic message is shown.
        val comic = state.value.posts.find { it.id == postId }?.comics?.firstOrNull() as? app.core.CommunityRelatedComic
        if (comic == null) {
            _events.emit(CommunityFeedEvent.Message("该帖子没有关联漫画"))
            return@whenSignedIn
        }
        // On success the text returned by addFavorite is shown; on failure the mapped error text
        // is shown.
        val message = runCatching { repository.addFavorite(comic.id) }.getOrElse { errorMessage(it, "收藏失败") }
        _events.emit(CommunityFeedEvent.Message(message))
    }

    /**
     * Only non-retryable failures mark the slot, so a slot whose load can be retried stays
     * eligible.
     */
    fun onAdLoadFailed(slotKey: String, placement: String, position: Int, reason: String, elapsedMs: Long, retryable: Boolean) {
        if (!retryable) state.update { it.copy(failedAdMediaKeys = it.failedAdMediaKeys + slotKey) }
    }

    /**
     * A slot that is shown is taken out of the failed set, so it counts as usable again.
     */
    fun onAdConsumed(slotKey: String, shown: Boolean) {
        if (shown) state.update { it.copy(failedAdMediaKeys = it.failedAdMediaKeys - slotKey) }
    }

    fun retry() = refresh(showRefreshing = false)

    fun selectOrder(order: SortOrder) = setOrder(order)

    fun onPostClick(post: CommunityPost) =
        launchSafely(post.id, "帖子信息不完整") { CommunityFeedEvent.OpenPost(it, post.postCount, false, post.likeCount) }

    fun onUserClick(userId: String) = loadUserInfo(userId)

    fun onPostMoreClick(postId: String) = state.update { it.copy(moreMenuPostId = postId) }

    fun dismissMoreMenu() = state.update { it.copy(moreMenuPostId = null) }

    /**
     * Reads the menu's post before dismissing, because dismissMoreMenu clears moreMenuPostId.
     */
    fun onReportSelectedPost() {
        val postId = state.value.moreMenuPostId ?: return
        dismissMoreMenu()
        reportPost(postId)
    }

    fun onPostLikeClick(postId: String) = likePost(postId)

    fun onComicClick(comicId: String) = openComic(comicId)

    fun onUnsupportedContentClick() {
        scope.launch { _events.emit(CommunityFeedEvent.Message("该内容暂时无法在 App 内打开")) }
    }

    /**
     * Has the same checks and result as canAppendResult.
     */
    fun tryClaimAd(snapshot: CommunityPostAdResultSetSnapshot, page: Int, generation: Int, requestToken: Int, prefetch: Boolean, replace: Boolean) =
        canAppendResult(snapshot, page, generation, requestToken, prefetch, replace)

    fun markAdUnavailable(resultSet: CommunityPostAdResultSetSnapshot, position: Int) = onAdMediaFailed(resultSet, position)

    private fun updatePost(postId: String, change: (CommunityPost) -> CommunityPost) =
        state.update { s -> s.copy(posts = s.posts.map { if (it.id == postId) change(it) else it }) }

    /**
     * The token is read inside the coroutine on every call; a blank token emits OpenLogin and
     * block never runs.
     */
    private fun whenSignedIn(block: suspend () -> Unit) {
        scope.launch {
            if (userTokenStore.readUserToken().isBlank()) _events.emit(CommunityFeedEvent.OpenLogin) else block()
        }
    }
}
