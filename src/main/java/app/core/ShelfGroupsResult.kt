/*
 * Favorites groups returned together with the maxGroups limit.
 */
package app.core

data class ShelfGroupsResult(
    val groups: ArrayList<FavoritesGroupInfo>,
    val maxGroups: Int,
)
