package com.sybevel.compose.data.repository

/** The category screen's names for the comic list item and its sort order. */
typealias ComicSearchComic = app.core.CategoryRef

typealias ComicCategorySortMode = app.core.SortMode
