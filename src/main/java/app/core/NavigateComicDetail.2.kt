package app.core

/**
 * Event to navigate to a comic detail screen.
 *
 * @param comicId identifier of the comic to display.
 */
data class NavigateComicDetail(val comicId: String) : NavigationEvent
