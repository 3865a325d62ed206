package app.core

/**
 * Navigation target for one comic, picked out by its id alone.
 */
data class NavigateComicDetail(val comicId: String) : NavigationDestination
