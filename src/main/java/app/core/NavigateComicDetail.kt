package app.core

/**
 * Carries only the comic id to open; equality compares that id.
 */
data class NavigateComicDetail(val comicId: String) :
    AdSlotListener
