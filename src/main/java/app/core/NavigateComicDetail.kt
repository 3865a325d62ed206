package app.core

/**
 * Carries only the comic id to open; equality compares that id.
 *
 * Event to navigate to a comic detail screen.
 *
 * Navigation target for one comic, picked out by its id alone.
 *
 * @param comicId identifier of the comic to display.
 */
data class NavigateComicDetail(val comicId: String) :
    AdSlotListener, NavigationEvent, NavigationDestination, UiEvent {

    /**
     * Gives the same text a data class would generate for its single property.
     */
    override fun toString(): String = "NavigateComicDetail(comicId=$comicId)"
}
