package com.sybevel.compose.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.Comic
import app.core.Comment
import app.core.CommentContent
import app.core.ContentException
import app.core.HomePost
import app.core.Topic2
import app.core.ContentRepository
import app.core.RefreshBus
import app.core.UserHomeEvent
import app.core.UserHomeTab
import app.core.UserHomeUiState
import app.core.loadUserHomePage
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A public user home: the head (home/index) and one tab's pages (home/comment, home/bbs, home/post, comic/data), each page through [loadUserHomePage]. */
class UserHomeViewModel(val userId: String, val repository: ContentRepository, refreshBus: RefreshBus? = null) : ViewModel() {
    val uiState = MutableStateFlow(UserHomeUiState())
    val events = MutableSharedFlow<UserHomeEvent>(extraBufferCapacity = 8)
    /** Tells the latest page request from the ones it replaced. */
    val requestTracker = RequestTracker()
    private var headJob: Job? = null

    init {
        refresh()
        // A post changed (liked, deleted...) on a page above: the shown tab reloads.
        refreshBus?.let { bus -> viewModelScope.launch { bus.events.collect { if (uiState.value.profile != null) loadTab(uiState.value.selectedTab, true) } } }
    }

    /** Loads the head, then the first tab's first page; comics come first only for a writer. */
    fun refresh() {
        headJob?.cancel()
        headJob = viewModelScope.launch {
            uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val profile = try {
                repository.fetchUserProfile(userId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                uiState.update { it.copy(isLoading = false, errorMessage = errorMessageOf(e, "用户主页加载失败，请稍后重试")) }
                return@launch
            }
            val tabs = mutableListOf(UserHomeTab.COMMENT, UserHomeTab.BOARD, UserHomeTab.POST)
            if (profile.writerCid > 0) tabs.add(0, UserHomeTab.COMIC)
            uiState.update { it.copy(profile = profile, tabs = tabs, selectedTab = tabs.first()) }
            loadUserHomePage(this@UserHomeViewModel, true, tabs.first())(this)
        }
    }

    /** Switches tab (not before the head is in): page 1 of the tab loads in place of the list. */
    fun selectTab(tab: UserHomeTab) {
        val current = uiState.value
        if (current.selectedTab == tab || current.profile == null) return
        uiState.update { it.copy(selectedTab = tab) }
        loadTab(tab, true)
    }

    fun loadMore() {
        val s = uiState.value
        if (s.hasMore && !s.isLoading && !s.isLoadingMore) loadTab(s.selectedTab, false)
    }

    fun loadTab(tab: UserHomeTab, reset: Boolean) {
        viewModelScope.launch(block = loadUserHomePage(this, reset, tab))
    }

    /** Opens [entry] by its kind: a comic, a topic, a post, or a comment's post. */
    fun openEntry(entry: CommentContent) = when (entry) {
        is Comic -> openContent(entry.id, UserHomeEvent.OpenComic(entry.id), "漫画信息不完整，暂时无法打开")
        is Topic2 -> openContent(entry.id, UserHomeEvent.OpenTopic(entry.id), "话题信息不完整，暂时无法打开")
        is HomePost -> openContent(entry.id, UserHomeEvent.OpenPost(entry.id), "帖子信息不完整，暂时无法打开")
        is Comment -> openContent(entry.did, UserHomeEvent.OpenPost(entry.did), "该评论类型暂时无法在 App 内打开")
        else -> Unit
    }

    /** Opens an entry; one without an id cannot be opened and shows [missing] instead. */
    fun openContent(id: String, event: UserHomeEvent, missing: String) {
        events.tryEmit(if (id.isBlank() || id == "0") UserHomeEvent.Message(missing) else event)
    }

    fun showMessage(message: String) {
        events.tryEmit(UserHomeEvent.Message(message))
    }

    fun errorMessageOf(e: Throwable, default: String): String = when (e) {
        is ContentException -> e.message ?: default
        is IOException -> "网络连接失败，请稍后重试"
        else -> e.message?.takeIf { it.isNotBlank() } ?: default
    }
}

/** Hands out request tokens; only the latest one's answer is applied. */
class RequestTracker {
    private val latest = AtomicLong()

    fun newRequest(): Long = latest.incrementAndGet()

    fun isLatest(token: Long): Boolean = latest.get() == token
}

class UserHomeViewModelFactory(private val userId: String, private val content: ContentRepository, private val refreshBus: RefreshBus? = null) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UserHomeViewModel(userId, content, refreshBus) as T
}
