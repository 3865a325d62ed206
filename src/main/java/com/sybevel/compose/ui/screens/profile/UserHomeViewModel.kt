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
import app.core.UserHomeEvent
import app.core.UserHomeTab
import app.core.UserHomeUiState
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A public user home: the head (home/index) and one tab's pages (home/comment, home/bbs, home/post, comic/data). */
class UserHomeViewModel(val userId: String, val content: ContentRepository) : ViewModel() {
    val _state = MutableStateFlow(UserHomeUiState())
    val uiState: StateFlow<UserHomeUiState> = _state
    val events = MutableSharedFlow<UserHomeEvent>(extraBufferCapacity = 8)
    private var listJob: Job? = null

    init {
        refresh()
    }

    /** Loads the head and the first tab's first page; comics come first only for a writer. */
    fun refresh() {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val profile = content.fetchUserProfile(userId)
                val tabs = mutableListOf(UserHomeTab.COMMENT, UserHomeTab.BOARD, UserHomeTab.POST)
                if (profile.writerCid > 0) tabs.add(0, UserHomeTab.COMIC)
                val page = content.fetchList(userId, tabs.first(), 1, PAGE_SIZE)
                _state.update {
                    it.copy(isLoading = false, profile = profile, tabs = tabs, selectedTab = tabs.first(), items = page.items, page = 1, hasMore = page.hasMore)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _state.update { it.copy(isLoading = false, errorMessage = errorMessage(e, "用户主页加载失败，请稍后重试")) }
            }
        }
    }

    /** Switches tab (not while the head loads): the list empties and page 1 of the tab loads. */
    fun selectTab(tab: UserHomeTab) {
        val current = _state.value
        if (current.selectedTab == tab || current.isLoading) return
        _state.update { it.copy(selectedTab = tab, items = emptyList(), page = 1, hasMore = false, isListLoading = true, listError = null) }
        loadTab(tab, true)
    }

    fun loadMore() {
        val s = _state.value
        if (s.hasMore && !s.isListLoading) loadTab(s.selectedTab, false)
    }

    fun loadTab(tab: UserHomeTab, reset: Boolean) {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            val page = if (reset) 1 else _state.value.page + 1
            _state.update { it.copy(isListLoading = true, listError = null) }
            try {
                val result = content.fetchList(userId, tab, page, PAGE_SIZE)
                _state.update { s ->
                    if (s.selectedTab != tab) s
                    else s.copy(isListLoading = false, items = if (reset) result.items else s.items + result.items, page = page, hasMore = result.hasMore)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _state.update { it.copy(isListLoading = false, listError = errorMessage(e, "${tab.label}加载失败")) }
            }
        }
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

    companion object {
        const val PAGE_SIZE = 15

        fun errorMessage(e: Throwable, default: String): String = when (e) {
            is ContentException -> e.message ?: default
            is IOException -> "网络连接失败，请稍后重试"
            else -> e.message?.takeIf { it.isNotBlank() } ?: default
        }
    }
}

class UserHomeViewModelFactory(private val userId: String, private val content: ContentRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UserHomeViewModel(userId, content) as T
}
