/*
 * Navigation route that opens a post by its id.
 */
package app.core

data class NavigatePost(val id: String) : NavRoute
