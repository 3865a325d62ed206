/*
 * Backs the screen where comics are chosen to link to a post. It searches comics by keyword, page
 * by page, and keeps a selection of at most 10 comics, matched by id. Every search goes through
 * search(page, keyword, append), which cancels the running search, so only the newest request
 * writes results. Page 1 replaces the list and later pages are appended. Creation runs a search
 * with the empty query. loadMore continues the keyword stored by the last successful search rather
 * than the text now typed, and the limit message goes out on the events flow.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicListState
import app.core.CommunityRelatedComic
import app.core.ForumApi
import app.core.SessionStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PickComicForPostViewModel(
    initialSelectedComics: List<CommunityRelatedComic>,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore
) : ViewModel() {
    private var searchJob: Job? = null

    /**
     * The passed selection loses repeated ids and is cut to its first 10, so it starts within the
     * limit that toggle enforces; 12 distinct comics passed in leave the first 10.
     */
    private val _state = MutableStateFlow(
        ComicListState(
            "",
            "",
            false,
            emptyList(),
            initialSelectedComics.distinctBy { it.id }.take(10),
            1,
            false,
            false,
            false,
            null
        )
    )
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    init {
        search()
    }

    fun search(page: Int, keyword: String?, append: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // A fresh search shows the full loading state and an appended page shows only
            // loadingMore; either one clears the previous error.
            _state.update { it.copy(loading = !append, loadingMore = append, error = null) }
            try {
                val result = repository.searchComics(keyword.orEmpty(), page)
                _state.update {
                    it.copy(
                        comics = if (append) it.comics + result.items else result.items,
                        keyword = keyword.orEmpty(),
                        hasMore = result.hasMore,
                        searched = true,
                        page = page,
                        loading = false,
                        loadingMore = false
                    )
                }
            } catch (error: CancellationException) {
                // A search cancelled by a newer one leaves the flags to that newer search.
                throw error
            } catch (error: Throwable) {
                _state.update { it.copy(loading = false, loadingMore = false, error = error.message) }
            }
        }
    }

    fun search() {
        // A blank query becomes null, which searchComics receives as the empty string.
        val keyword = _state.value.query.trim()
        search(page = 1, keyword = keyword.ifBlank { null }, append = false)
    }

    /** Queries are capped at 40 characters. */
    fun onQueryChange(query: String) {
        // Text past 40 characters is dropped, so a 45-character paste keeps its first 40.
        _state.update { it.copy(query = query.take(40)) }
    }

    /**
     * At most 10 comics may be selected; a new pick at the limit shows a message instead, while
     * deselecting is always allowed.
     */
    fun toggle(comic: CommunityRelatedComic) {
        val selected = _state.value.selectedComics.any { it.id == comic.id }
        if (!selected && _state.value.selectedComics.size >= 10) {
            viewModelScope.launch { _events.emit("最多只能关联 10 部漫画") }
        } else _state.update {
            it.copy(selectedComics = if (selected) it.selectedComics.filterNot { c -> c.id == comic.id } else it.selectedComics + comic)
        }
    }

    /** The next page reuses the searched keyword; nothing happens while a page is loading or none is left. */
    fun loadMore() {
        val current = _state.value
        if (!current.loading && !current.loadingMore && current.hasMore) {
            search(page = current.page + 1, keyword = current.keyword.ifBlank { null }, append = true)
        }
    }
}
