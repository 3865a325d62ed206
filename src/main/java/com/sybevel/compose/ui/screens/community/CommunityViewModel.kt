/*
 * Drives the forum topic list: creation starts a first-page load, and the callback registered with
 * userSession.observe forces another. load and loadMore both write into one CommunityState flow.
 * load always restarts from page 1 and cancels any running load or loadMore job, so an older
 * response cannot be merged into the fresh list. loadMore appends the next page only when the
 * state says more exist. Both paths drop repeated topic ids and turn failures into error text
 * through errorMessage, while cancellation passes through untouched.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.RefreshBus
import app.core.ApiException
import app.core.CommunityState
import app.core.ForumApi
import app.core.SessionStore
import app.core.AdItemBase
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommunityViewModel(
    private val repository: ForumApi,
    private val refreshBus: RefreshBus,
    userTokenStore: SessionStore
) : ViewModel() {

    /**
     * Starts with no topics on page 1 and no error; the load(false) in init then marks it as
     * loading.
     */
    private val _state = MutableStateFlow(CommunityState(emptyList(), 1, false, true, false, null))
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    private val logTag = "Community:${hashCode()}"
    private val userSession = AdItemBase.createUserSession(refreshBus, userTokenStore)

    init {
        load(false)
        viewModelScope.launch {
            refreshBus.events.collect { }
        }
        userSession.observe(viewModelScope) {
            load(true)
        }
    }

    fun load(force: Boolean) {
        userSession.reset()
        loadJob?.cancel()
        loadMoreJob?.cancel()

        loadJob = viewModelScope.launch {
            _state.update {
                it.copy(
                    page = 1,
                    loading = true,
                    hasMore = true,
                    endReached = false,
                    error = null
                )
            }

            try {
                val result = repository.getTopics(page = 1, query = null, force = force)
                _state.update {
                    it.copy(
                        topics = result.topics.distinctBy { topic -> topic.id },
                        page = 1,
                        loading = false,
                        hasMore = result.hasMore,
                        endReached = !result.hasMore,
                        error = null
                    )
                }
            } catch (error: Throwable) {
                // Rethrown so that a load cancelled by a newer load() ends as cancelled instead of
                // writing an error over the newer state.
                if (error is CancellationException) throw error
                _state.update {
                    it.copy(
                        loading = false,
                        error = errorMessage(error, "")
                    )
                }
            }
        }
    }

    fun loadMore() {
        val current = _state.value
        // The snapshot taken here fixes which page is asked for: with page 2 shown, the request is
        // for page 3. No loading flag is set for the extra page, so the active-job check below is
        // what stops a second request.
        if (current.loading || current.endReached || !current.hasMore) return
        if (loadMoreJob?.isActive == true) return

        loadMoreJob = viewModelScope.launch {
            val nextPage = current.page + 1
            try {
                val result = repository.getTopics(page = nextPage, query = null, force = false)
                _state.update {
                    it.copy(
                        topics = (it.topics + result.topics).distinctBy { topic -> topic.id },
                        page = nextPage,
                        hasMore = result.hasMore,
                        endReached = !result.hasMore,
                        error = null
                    )
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                // page is left unchanged, so the next loadMore asks for the same page again.
                _state.update { it.copy(error = errorMessage(error, "")) }
            }
        }
    }

    /**
     * An ApiException gives its userMessage and an IOException gives a fixed network-failure
     * notice. Anything else gives its own non-blank message, or else the fallback, which is empty
     * at both calls here.
     */
    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) {
            return error.userMessage
        }
        if (error is IOException) {
            return "网络连接失败，请稍后重试"
        }
        return error.message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
