/*
 * Backs the search entry screen: on creation it loads the saved history, then the hot keywords,
 * into one StateFlow. Submitting a keyword puts it first in the JSON history stored in
 * SettingsStore, clears the query and publishes the new list.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicRepository
import app.core.SearchHistoryKey
import app.core.SearchState
import app.core.SettingsStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray

class ComicSearchViewModel(
    private val repository: ComicRepository,
    private val settingsStore: SettingsStore
) : ViewModel() {

    /**
     * loading stays true until the history read finishes, not until the hot keywords arrive.
     */
    private val uiState = MutableStateFlow(
        SearchState(
            query = "",
            history = emptyList(),
            suggestions = emptyList(),
            loading = true,
            errorMessage = null
        )
    )

    val uiStateWrapper = uiState.asStateFlow()

    private val searchChannel = MutableSharedFlow<SearchEffect>()
    val searchFlow = searchChannel.asSharedFlow()

    init {
        viewModelScope.launch {
            val history = loadSearchHistory()
            // Clearing loading before the network call shows the history without waiting for the
            // hot keywords.
            uiState.update { it.copy(history = history, loading = false) }
            val hotkeys = runCatching { repository.fetchHotkeys() }
            // On failure the suggestions are empty and the exception message is shown; on success
            // errorMessage is reset to null.
            uiState.update { it.copy(suggestions = hotkeys.getOrDefault(emptyList()), errorMessage = hotkeys.exceptionOrNull()?.message) }
        }
    }

    /**
     * Unlike the results screen, saves are not locked here, so two overlapping submits can each
     * read the same old list. Worked case: saved ["a","b"] with "b" gives ["b","a"].
     */
    suspend fun saveSearchHistory(keyword: String) {
        val saved = loadSearchHistory()
        // Newest keyword first, without duplicates
        val history = listOf(keyword) + saved.filter { it != keyword }
        settingsStore.write(SearchHistoryKey.key, JsonArray(history.map { JsonPrimitive(it) }).toString())
        uiState.update { it.copy(query = "", history = history) }
    }

    fun submitSearch(keyword: String) {
        val normalizedKeyword = keyword.trim()
        // Keywords are only trimmed here, and a blank one is neither saved nor cleared from the
        // query.
        if (normalizedKeyword.isBlank()) return
        viewModelScope.launch {
            saveSearchHistory(normalizedKeyword)
        }
    }

    suspend fun loadSearchHistory(): List<String> {
        val raw = settingsStore.read(SearchHistoryKey.key, "").first()
        if (raw.isBlank()) {
            return emptyList()
        }
        // History is stored as a JSON array of strings; unreadable data yields an empty list
        return runCatching {
            // Entries are trimmed, and nulls, blanks and non-primitive entries are dropped; a
            // stored value that is not a JSON array reads as an empty list.
            Json.parseToJsonElement(raw).jsonArray.mapNotNull { element ->
                (element as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
            }
        }.getOrDefault(emptyList())
    }
}
