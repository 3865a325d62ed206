package app.core

/** The tabs of a public user home and what each lists. */
enum class UserHomeTab(val label: String) {
    COMIC("漫画"),
    COMMENT("评论"),
    BOARD("话题"),
    POST("帖子"),
}

/** One page of a user home tab. */
data class PageResult(val items: List<CommentContent>, val hasMore: Boolean)

class ContentException(message: String) : Exception(message)

/** A post on a user home (home/post). */
data class HomePost(
    override val id: String,
    val did: String,
    val communityName: String,
    val content: String,
    val addTime: String,
    val nickname: String,
    val avatar: String,
    val zanCount: Int,
    val commentCount: Int,
    val isZan: Boolean,
    val picUrls: List<String>,
    val relatedMovies: List<RelatedWork>,
    val relatedSubjectCount: Int,
    val relatedMusicCount: Int,
    /** Where it was posted and how often it was shared or collected: home/post sends none of them. */
    val location: String = "",
    val shareCount: Int = 0,
    val collectCount: Int = 0,
) : CommentContent {
    // The names the post card (UserHomePostCard) reads.
    val author: String get() = nickname
    val time: String get() = addTime
    val source: String get() = communityName
    val imageUrls: List<String> get() = picUrls
    val relatedWorks: List<RelatedWork> get() = relatedMovies
    val likeCount: Int get() = zanCount
}

/** The head of a user home (home/index). */
data class UserHomeHeaderState(
    val id: String,
    val nickname: String,
    val avatar: String,
    val topPic: String,
    val vip: Int,
    val sex: String,
    val readCount: String,
    val intro: String,
    val isMine: Boolean,
    val infoProgress: Int,
    val writerCid: Int,
)
