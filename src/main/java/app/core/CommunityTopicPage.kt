package app.core

/**
 * One page of topics; hasMore says whether another page can be requested.
 */
data class CommunityTopicPage(
    val list: ArrayList<*>,
    val hasMore: Boolean,
) {
    /** The topics of the page. */
    val topics: List<TopicEvent> get() = list.filterIsInstance<TopicEvent>()
}
