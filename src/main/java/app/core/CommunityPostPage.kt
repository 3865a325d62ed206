/*
 * Pairs one page's untyped item list with a flag saying whether more pages follow.
 */
package app.core

import java.util.ArrayList

data class CommunityPostPage(
    @JvmField val list: ArrayList<Any?>,
    @JvmField val hasMore: Boolean
)
