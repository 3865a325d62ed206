package app.core

/** Failures of the comic repository's calls; the message is shown to the user. */
class SearchException(message: String) : Exception(message)

class RecordException(message: String) : Exception(message)

class ComicException(message: String) : Exception(message)

class HistoryException(message: String) : Exception(message)

/** One page of search results (comic/data with a keyword). */
data class SearchPage(val items: List<CategoryRef>, val hasMore: Boolean)

/** One page of the reading history (record/comic). */
data class RecordPage(val items: List<RecordItem>, val hasMore: Boolean)

/** A comic in the reading history with the chapter and page last read. */
data class RecordItem(
    val id: String,
    val didIndex: String,
    val dname: String,
    val page: Int,
    val picx: String,
    val name: String,
    val author: String,
    val chapterName: String,
    val newChapterName: String,
    val addtime: String,
    val isNew: Boolean,
)

/** A custom list's comic under the name its ui state gives it. */
typealias ComicStreamItem = TagHolder

/** A comic in a filtered comic list (comic/data), with its latest chapter name. */
data class TagHolder(
    val id: String,
    val dbid: String,
    val name: String,
    val book: String,
    val bookUrl: String,
    val author: String,
    val state: String,
    val score: String,
    val hits: String,
    val chapterNum: Int,
    val zname: String,
    val text: String,
    val tags: List<String>,
)

/** The message tabs and the path each is listed from. */
enum class HistoryType(val path: String, val label: String) {
    System("msg/system", "系统"),
    Comment("msg/comment", "评论"),
    Topic("msg/topic", "话题"),
    Activity("msg/activity", "活动"),
}

data class HistoryPage(val items: List<ActivityItem>, val hasMore: Boolean, val counts: HistoryCounts?)

data class HistoryCounts(val all: Int, val comment: Int, val topic: Int, val activity: Int)

data class CommentUser(val id: String, val nickname: String, val avatar: String)

data class HistoryData(val id: String, val name: String, val picx: String, val author: String, val bookNum: String)

/** One message: who did what, on which item, and where it opens. */
data class ActivityItem(
    val id: String,
    val type: HistoryType,
    val itemType: Int,
    val text: String,
    val addtime: String,
    val user: CommentUser? = null,
    val message: MessageQuote? = null,
    val data: HistoryData? = null,
    val targetType: String = "",
    val targetId: String = "",
    val sourceType: String = "",
    val sourceId: String = "",
    val parentId: String = "",
    val openUrl: String = "",
    val title: String = "",
    val url: String = "",
    val imgurl: String = "",
    val readed: Int = 0,
) {
    /** The detail's label for a non-activity message: 漫画 for a comic's, else its tab. */
    fun category(): String = if (targetType == "comic" || targetType == "comic_comment") "漫画" else type.label
    val imageUrl: String get() = imgurl
    fun imageDescription(): String = title.ifBlank { type.label }
    val body: String get() = text
    val quote: MessageQuote? get() = message
    /** What the message leads to; none without a target id. */
    val target: MessageTarget? get() = targetId.takeIf { it.isNotBlank() }?.let { MessageTarget(targetType, it, data?.name.orEmpty(), data?.author.orEmpty()) }
    /** A message whose content is gone (no target id) shows no target. */
    fun isHidden(): Boolean = targetId.isBlank()
    val kind: Int get() = itemType
}

/** The VIP centre's data (pay/index?type=vip). */
data class VipBenefitsResult(
    val nickname: String,
    val avatar: String,
    val vip: Int,
    val vipTime: String,
    val options: List<VipBenefit>,
    val benefits: List<String>,
    val payments: Map<String, Boolean>,
) {
    /** The packages (the screen's rows, the load's default pick). */
    val packages: List<VipPackageUi> get() = options
    val items: List<VipPackageUi> get() = options
}

data class VipBenefit(val name: String, val title: String, val day: Int, val price: String) {
    /** The list key: the package's name (its days when the server gives no text). */
    val id: String get() = name
}

typealias VipPackageUi = VipBenefit

/** A file sent with a request as one multipart part. */
class RequestPayload(val filename: String, val contentType: String, val content: ByteArray)

/** Posts the fields with the payload as the multipart part called [name]. */
suspend fun ApiClient.request(path: String, params: Map<String, String>, name: String, payload: RequestPayload): ApiResponse =
    requestWithFiles(path, params, listOf(MultipartPart(name, payload.filename, payload.contentType, payload.content)))
