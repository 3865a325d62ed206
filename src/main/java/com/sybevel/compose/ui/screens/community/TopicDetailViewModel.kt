/*
 * Drives the topic detail screen: it loads a topic and its paged posts from the forum API, applies
 * post and comment reactions, and reloads when the refresh subscription fires. All results merge
 * into one SlotState flow, while failures of the topic load and of reactions go out as ShowMessage
 * events. reload cancels the previous jobs and starts both the topic load and page 1 of the posts;
 * loadPosts cancels any earlier page request, so only the latest page is applied. Reactions are
 * deduplicated through key sets in the state, and each key is cleared once its request ends.
 */
package com.sybevel.compose.ui.screens.community

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiException4
import app.core.CommentRef
import app.core.CommunityPost
import app.core.CommunityPostIdProperty
import app.core.CommunityPostAdResultSetSnapshot
import app.core.ContentKind
import app.core.CoroutineLauncher
import app.core.DataRepository
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.FlowHolder
import app.core.ForumApi
import app.core.LoadStatus
import app.core.MineProfileStore
import app.core.PostChanged
import app.core.RefreshBus
import app.core.SessionStore
import app.core.SlotState
import app.core.SortOrder
import app.core.StateFactory
import app.core.StringBuilderHelper
import app.core.UiStateFlow
import app.core.loadTopic
import app.core.reactToComment
import app.core.reactToPost
import app.core.send
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class TopicDetailViewModel(
    val topicId: String,
    private val repository: ForumApi,
    val userTokenStore: SessionStore,
    val refreshBus: RefreshBus,
    val adAudienceProvider: MineProfileStore
) : ViewModel() {
    /**
     * Keyed by this topic in Hot order; its changes stream is copied into postSnapshot by the
     * first init collector.
     */
    private val postFlow = FlowHolder(CoroutineLauncher.topicKey(topicId, SortOrder.Hot))
    private val _uiState = StateFactory.create(
        SlotState(
            topicId, null, emptyList(), SortOrder.Hot, 1, false, true, false, false, emptySet(), emptySet(), null,
            null, LoadStatus.Unknown,
            // Current key and its version, read together under the holder's lock
            synchronized(postFlow.lock) { CommunityPostAdResultSetSnapshot(postFlow.value, postFlow.version) },
            emptySet()
        )
    )
    val uiState = UiStateFlow(_uiState)
    val events = EventChannelFactory.create<TopicDetailEvent>()
    val eventFlow = EventSource(events)
    private val keyPrefix = StringBuilderHelper.build(hashCode(), "TopicDetail:", topicId, ":")
    private val refreshSubscription: DataRepository =
        DataRepository.create(refreshBus, userTokenStore)
    private var refreshJob: Job? = null
    /**
     * Each job field holds the latest request of its kind, so a new call can cancel the one still
     * running.
     */
    private var reloadJob: Job? = null
    private var postsJob: Job? = null

    init {
        // The first load runs with refreshing false; later subscription reloads pass true once a
        // topic has loaded.
        reload(refreshing = false)
        viewModelScope.launch {
            postFlow.changes.collectLatest { snapshot -> _uiState.update { it.copy(postSnapshot = snapshot) } }
        }
        viewModelScope.launch {
            userTokenStore.loginProvider.collectLatest { session -> _uiState.update { it.copy(isLoggedIn = session != null) } }
        }
        // The callback asks for a refresh only after a topic load has succeeded, since
        // hasLoadedOnce is set nowhere else.
        refreshSubscription.subscribe(viewModelScope) {
            reload(refreshing = _uiState.value.hasLoadedOnce)
        }
    }

    fun reload(refreshing: Boolean) {
        refreshSubscription.silence()
        reloadJob?.cancel()
        refreshJob?.cancel()
        reloadJob = viewModelScope.launch {
            // A failed topic load keeps the previous topic and leaves hasLoadedOnce as it was.
            runCatching { repository.loadTopic(topicId, refreshing) }
                .onSuccess { topic -> _uiState.update { it.copy(topic = topic, hasLoadedOnce = true) } }
                .onFailure { events.send(TopicDetailEvent.ShowMessage(errorMessage(it, "加载失败"))) }
        }
        // The posts restart from page 1 alongside the topic load instead of waiting for it.
        loadPosts(1)
    }

    /** Page [page] of the topic's posts (bbs/post) in the state's order; page 1 replaces the list. */
    fun loadPosts(page: Int) {
        postsJob?.cancel()
        // isLoadingMore is true only for pages after the first, so a page 1 load clears it.
        _uiState.update { it.copy(isLoadingMore = page > 1) }
        postsJob = viewModelScope.launch {
            // The sort order is read when the coroutine runs, so a request uses whatever order the
            // state holds at that moment.
            runCatching { repository.fetchPostList(page, topicId, _uiState.value.sort) }.onSuccess { result ->
                val items = result.list.filterIsInstance<CommunityPost>()
                _uiState.update { s ->
                    val posts = if (page == 1) items else (s.posts + items).distinctBy(CommunityPostIdProperty)
                    s.copy(posts = posts, page = page, hasMore = result.hasMore, isLoadingMore = false, errorMessage = null)
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                _uiState.update { it.copy(isLoadingMore = false, errorMessage = errorMessage(e, "帖子列表加载失败")) }
            }
        }
    }

    /** A profile or refresh-bus change the collector saw: reload as the refresh subscription does. */
    fun enqueueTopicDetail(change: Any?) = reload(refreshing = _uiState.value.hasLoadedOnce)

    fun reactToPost(postId: String, reaction: ContentKind) {
        // The key joins reaction code and post id, so the same reaction on a post is ignored while
        // pending, but a different reaction can still start.
        val key = "${reaction.code}:$postId"
        if (key in _uiState.value.postReactionKeys) return
        viewModelScope.launch {
            _uiState.update { it.copy(postReactionKeys = it.postReactionKeys + key) }
            runCatching { repository.reactToPost(postId = postId, reaction = reaction) }.onSuccess { snapshot ->
                if (snapshot != null) _uiState.update { state ->
                    state.copy(posts = state.posts.map { post ->
                        if (post.id == postId) post.copy(likeCount = snapshot.likeCount, dislikeCount = snapshot.dislikeCount, myReaction = snapshot.myReaction) else post
                    })
                }
                // The other pages showing the post reload, as after a like on its own page; this one already shows it.
                refreshSubscription.postOwn(refreshBus, PostChanged(postId, topicId, "TopicDetail"))
            }.onFailure { events.send(TopicDetailEvent.ShowMessage("互动失败：${errorMessage(it, "稍后再试")}")) }
            // The key is removed after success or failure, so the same reaction can be sent again.
            _uiState.update { it.copy(postReactionKeys = it.postReactionKeys - key) }
        }
    }

    fun reactToComment(commentId: String, reaction: CommentRef) {
        val key = "${reaction.code}:$commentId"
        if (key in _uiState.value.commentReactionKeys) return
        viewModelScope.launch {
            _uiState.update { it.copy(commentReactionKeys = it.commentReactionKeys + key) }
            // Same flow as post reactions, but on the comments list, and no change is posted to
            // the refresh bus.
            runCatching { repository.reactToComment(commentId = commentId, reaction = reaction) }.onSuccess { snapshot ->
                if (snapshot != null) _uiState.update { state ->
                    state.copy(comments = state.comments.map { comment ->
                        if (comment.id == commentId) comment.copy(likeCount = snapshot.likeCount, dislikeCount = snapshot.dislikeCount, myReaction = snapshot.myReaction) else comment
                    })
                }
            }.onFailure { events.send(TopicDetailEvent.ShowMessage("互动失败：${errorMessage(it, "稍后再试")}")) }
            _uiState.update { it.copy(commentReactionKeys = it.commentReactionKeys - key) }
        }
    }

    /**
     * Same mapping as the publish screen, but with ApiException4 supplying userMessage.
     */
    fun errorMessage(error: Throwable, fallback: String): String = when (error) {
        is ApiException4 -> error.userMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
