/*
 * Holds one page of category references and whether another page follows.
 */
package app.core

import java.util.ArrayList

data class ComicMorePage(
    val list: ArrayList<CategoryRef>,
    val hasMore: Boolean,
)
