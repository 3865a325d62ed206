package app.core

/** 话题下漫画列表的一页结果。 */
data class CommunityTopicComicPage(
    val topic: PostSummary?,
    val list: java.util.ArrayList<*>,
    val hasMore: Boolean
)
