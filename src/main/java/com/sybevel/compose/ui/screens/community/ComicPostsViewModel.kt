/*
 * Pages the comics linked to one topic, twenty per request, keeping only CommunityRelatedComic
 * items and one entry per id. A refresh trigger built from the refresh bus and the session store
 * forces a reload of page 1 whenever it fires, and each refresh marks it handled. First-page and
 * next-page loads share loadJob: a forced refresh cancels whatever runs, while loadNextPage starts
 * only when nothing runs. Favouriting, publishing and opening a comic report through a buffered
 * event flow, and guests are sent to login.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.ComicPostsEvent
import app.core.ComicPostsMessage
import app.core.ComicPostsUiState
import app.core.CommunityRelatedComic
import app.core.ForumApi
import app.core.RefreshBus
import app.core.SessionStore
import app.core.refreshTriggerOf
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The comics that a topic's posts name (bbs/book), paged, with favouriting. */
class ComicPostsViewModel(
    private val topicId: String,
    val api: ForumApi,
    private val userTokenStore: SessionStore,
    refreshBus: RefreshBus,
) : ViewModel() {
    val state = MutableStateFlow(ComicPostsUiState(topicId = topicId))
    val uiState: StateFlow<ComicPostsUiState> = state.asStateFlow()
    /**
     * Up to 8 pending events for a slow collector; emit suspends beyond that.
     */
    private val eventFlow = MutableSharedFlow<ComicPostsEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<ComicPostsEvent> = eventFlow.asSharedFlow()
    var loadJob: Job? = null
    private val trigger = refreshTriggerOf(refreshBus, userTokenStore)

    init {
        refresh(false)
        // Trigger-driven reloads are forced, so they replace any running load.
        trigger.observe(viewModelScope) { refresh(true) }
    }

    /** Loads page 1 again; without [force] a load already running is left to finish. */
    fun refresh(force: Boolean) {
        if (!force && loadJob?.isActive == true) return
        trigger.markHandled()
        loadJob?.cancel()
        // The current comics stay on screen during the reload and are replaced only when page 1
        // arrives; a failure keeps them and adds the error.
        state.update { it.copy(isInitialLoading = true, isNextPageLoading = false, errorMessage = null) }
        loadJob = viewModelScope.launch {
            try {
                val result = api.fetchBookPage(topicId, 1, 20)
                // A response without a topic keeps the topic already shown; the list is rebuilt
                // from page 1 alone.
                state.update {
                    it.copy(
                        topic = result.topic ?: it.topic,
                        comics = result.list.filterIsInstance<CommunityRelatedComic>().distinctBy { comic -> comic.id },
                        page = 1,
                        hasMore = result.hasMore,
                        isInitialLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(isInitialLoading = false, errorMessage = errorText(e, "作品相关加载失败")) }
            }
        }
    }

    fun retry() = refresh(true)

    /** Appends the next page; never overlaps the first load or another page. A failed page keeps its error for the footer's retry. */
    fun loadNextPage() {
        val current = state.value
        if (current.isInitialLoading || current.isNextPageLoading || !current.hasMore || loadJob?.isActive == true) return
        // Taken from the state before launch. page is stored only on success, so a failed page is
        // asked for again.
        val nextPage = current.page + 1
        state.update { it.copy(isNextPageLoading = true) }
        loadJob = viewModelScope.launch {
            try {
                val result = api.fetchBookPage(topicId, nextPage, 20)
                state.update {
                    it.copy(
                        comics = (it.comics + result.list.filterIsInstance<CommunityRelatedComic>()).distinctBy { comic -> comic.id },
                        page = nextPage,
                        hasMore = result.hasMore,
                        isNextPageLoading = false,
                        errorMessage = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(isNextPageLoading = false, errorMessage = errorText(e, "下一页加载失败，请稍后重试")) }
                // Also sent once as a message, in addition to the error kept in state.
                eventFlow.emit(ComicPostsMessage(errorText(e, "下一页加载失败，请稍后重试")))
            }
        }
    }

    fun onComicClick(comic: CommunityRelatedComic) {
        viewModelScope.launch { eventFlow.emit(ComicPostsEvent.OpenComic(comic)) }
    }

    /** Adds the comic to the shelf once; a comic already favourite, or one being added, is not sent again. */
    fun onFavoriteClick(comic: CommunityRelatedComic) {
        val comicId = comic.id
        // A comic whose id is already in favoriteLoadingIds matches no branch, so nothing happens.
        when {
            comicId.isBlank() -> viewModelScope.launch { eventFlow.emit(ComicPostsMessage("漫画信息不完整，暂时无法收藏")) }
            comic.isFavorite -> viewModelScope.launch { eventFlow.emit(ComicPostsMessage("已收藏")) }
            comicId !in state.value.favoriteLoadingIds -> viewModelScope.launch {
                // The login check comes before the id is marked loading, so a guest leaves no id
                // behind.
                if (userTokenStore.readUserToken().isBlank()) {
                    eventFlow.emit(ComicPostsEvent.NavigateLogin)
                    return@launch
                }
                state.update { it.copy(favoriteLoadingIds = it.favoriteLoadingIds + comicId) }
                // note holds the server's reply on success or the error text on failure; either is
                // shown after the loading mark is cleared.
                val note = try {
                    // Only the clicked comic's entry is replaced, with its favorite() copy; the
                    // list is not reloaded.
                    api.addFavorite(comicId).also { _ ->
                        state.update { it.copy(comics = it.comics.map { c -> if (c.id == comicId) c.favorite() else c }) }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    errorText(e, "收藏失败")
                } finally {
                    state.update { it.copy(favoriteLoadingIds = it.favoriteLoadingIds - comicId) }
                }
                eventFlow.emit(ComicPostsMessage(note))
            }
        }
    }

    fun onPublishClick() {
        viewModelScope.launch {
            // Guests are sent to login; signed-in users get CreatePost.
            eventFlow.emit(if (userTokenStore.readUserToken().isBlank()) ComicPostsEvent.NavigateLogin else ComicPostsEvent.CreatePost)
        }
    }

    /**
     * Server errors show their own non-blank message and IO failures a fixed network message. Any
     * other exception shows only the fallback, never its own message.
     */
    fun errorText(e: Throwable, fallback: String): String = when (e) {
        is ApiException -> e.message?.takeIf { it.isNotBlank() } ?: fallback
        is IOException -> "网络连接失败，请稍后重试"
        else -> fallback
    }
}
