/*
 * Holds one page of shelf results, with a flag for further pages.
 */
package app.core

data class ShelfPage<T>(
    val list: ArrayList<T>,
    val hasMore: Boolean,
    val total: Int,
    val page: Int,
)
