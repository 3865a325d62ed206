package app.core

/** The signed-in user as comment/index reports it with row=1. */
data class CommentAuthor2(val id: String, val name: String, val pic: String)

/** One page of a comment's replies, with the comment itself as [root]. */
data class CommentReplyPage(val root: CommentItem?, val replies: List<CommentItem>, val count: Int, val pageLoad: Boolean)

class ContactException(message: String) : Exception(message)

/** Anything shown as one entry of a comment-style list, known by its id. */
interface CommentContent {
    val id: String
}

/** A comic linked to a comment or post. */
data class RelatedWork(
    val id: Int,
    val relationId: String,
    val title: String,
    val cover: String,
    val author: String,
    val score: String,
    val subTitle: String,
    val chapterName: String,
    val readCount: String,
    val isFollowed: Boolean,
)
