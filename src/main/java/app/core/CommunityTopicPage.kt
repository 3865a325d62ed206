package app.core

/**
 * One page of topics; hasMore says whether another page can be requested.
 */
data class CommunityTopicPage(
    val list: ArrayList<*>,
    val hasMore: Boolean,
)
