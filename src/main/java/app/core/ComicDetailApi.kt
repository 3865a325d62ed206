package app.core

import app.core.ForumApi.Companion.getTextField
import app.core.ForumApi.Companion.isTrueValue

/** One comic as the detail screen shows it; [myScore] is the user's own score out of 10 (0: none yet). */
data class ComicDetail(
    val id: String,
    val title: String,
    val author: String,
    val cover: String,
    val intro: String,
    val state: String,
    val score: String,
    val reviewCount: Int,
    val tags: List<String>,
    val chapterCount: Int,
    val isFavorite: Boolean,
    val myScore: Int,
) {
    /** One score per comic: once the user has scored, scoring is complete. */
    val completed: Boolean get() = myScore > 0

    fun userScore(): Float? = myScore.takeIf { it > 0 }?.toFloat()
}

data class ComicDetailData(val comic: ComicDetail)

/** A chapter of the list under the names the detail sheet, chapter row and reader give it. */
typealias ComicChapter = ChapterItem
typealias ChapterEntry = ChapterItem
typealias ChapterListItem = ChapterItem

/** One chapter; pay 1, 2 and 4 and above mark a paid chapter. */
data class ChapterItem(val id: String, val comicId: String, val title: String, val index: Int, val pay: Int) {
    val isLocked: Boolean get() = pay == 1 || pay == 2 || pay >= 4

    // The reader's chapter drawer names.
    val chapterId: String get() = id
    val chapterIndex: Int get() = index
    val vip: Boolean get() = isLocked
    val updateText: String get() = ""
    val subtitle: String get() = updateText
}

/** The name the first commit's chapter rows give [ChapterItem]. */
typealias ChapterInfo2 = ChapterItem

data class ChapterPage(val chapters: List<ChapterItem>, val hasMore: Boolean)

/** The chapter order under the reader screen's name. */
typealias ChapterSort = ChapterFilter

/** The chapter order: IMPORTANCE reads from the first chapter, LATEST from the newest. */
enum class ChapterFilter(val label: String, val param: String) { IMPORTANCE("正序", "asc"), LATEST("倒序", "desc") }

/** The comic detail endpoints: comic/info, comic/chapter, comic/score. */
class ComicDetailApi(private val apiClient: ApiClient) {

    suspend fun getComicInfo(id: String): ComicDetailData {
        val response = apiClient.requestWithParams("comic/info", mapOf("id" to id))
        if (response.code != 1) throw ApiException(response.message.ifBlank { "漫画详情加载失败" })
        val row = (response.data as? JsonObject)?.get("row") as? JsonObject ?: throw ApiException("漫画详情数据格式不正确")
        return ComicDetailData(
            ComicDetail(
                id = row.getTextField("id").ifBlank { id },
                title = row.getTextField("name"),
                author = row.getTextField("author"),
                cover = row.getTextField("pic").ifBlank { row.getTextField("picx") },
                intro = row.getTextField("text"),
                state = ComicState.fromValue(row.getTextField("state")).label,
                score = row.getTextField("score"),
                reviewCount = row.getTextField("score_num").toIntOrNull() ?: 0,
                tags = (row["tags"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content?.takeIf(String::isNotBlank) }.orEmpty(),
                chapterCount = row.getTextField("chapter_num").toIntOrNull() ?: 0,
                isFavorite = isTrueValue(row["fav"]),
                myScore = row.getTextField("my_score").toIntOrNull() ?: 0,
            )
        )
    }

    suspend fun fetchChapters(comicId: String, sort: ChapterFilter, page: Int): ChapterPage {
        val response = apiClient.requestWithParams(
            "comic/chapter",
            mapOf("id" to comicId, "sort" to sort.param, "page" to page.coerceAtLeast(1).toString(), "size" to "50"),
        )
        if (response.code != 1) throw ApiException(response.message.ifBlank { "章节加载失败" })
        val data = response.data as? JsonObject ?: throw ApiException("章节数据格式不正确")
        val chapters = (data["list"] as? JsonArray).orEmpty().mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            ChapterItem(
                id = obj.getTextField("id").ifBlank { return@mapNotNull null },
                comicId = obj.getTextField("did").ifBlank { comicId },
                title = obj.getTextField("name").ifBlank { "第${obj.getTextField("xid")}话" },
                index = obj.getTextField("xid").toIntOrNull() ?: 0,
                pay = obj.getTextField("pay").toIntOrNull() ?: 0,
            )
        }
        return ChapterPage(chapters, isTrueValue(data["pageload"]))
    }

    /** Sends [score] out of 10; the server takes one score per user and comic. */
    suspend fun submitScore(comicId: String, score: Int): String {
        val response = apiClient.requestWithParams("comic/score", mapOf("id" to comicId, "score" to score.toString()))
        if (response.code != 1) throw ApiException(response.message.ifBlank { "评分失败" })
        return response.message.ifBlank { "评分成功" }
    }
}
