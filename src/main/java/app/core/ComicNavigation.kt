/*
 * A navigation route to a comic, whose text form shows its id.
 */
package app.core

internal data class ComicNavigation(val id: String) : NavRoute {
    override fun toString(): String =
        ComposeNodeHelper.concat("NavigateComic(id=", id, ")")
}
