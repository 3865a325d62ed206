package com.sybevel.compose.ui.screens.comic

/** One-off effects of the search screen. */
sealed interface SearchEffect

/** One-off effects of the search result screen. */
sealed interface SearchResultIntent {
    data class OpenDetail(val comicId: String) : SearchResultIntent
}
