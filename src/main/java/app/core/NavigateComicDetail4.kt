/*
 * Navigation event carrying a comic id; its text form drops the trailing 4.
 */
package app.core

data class NavigateComicDetail4(val comicId: String) : NavigationEvent {
    override fun toString(): String = "NavigateComicDetail(comicId=$comicId)"
}
