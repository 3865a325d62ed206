/*
 * Wraps ApiClient calls for comic search, hotkeys, reading records, tag lists, message history,
 * reader chapters and VIP info, and turns each JSON envelope into typed page or result objects.
 * Most public methods send one request, throw a domain exception when the envelope code is not 1
 * or the data is not a JSON object, and then map the "list" array item by item, skipping entries
 * that are not objects. Paging is reported through the "pageload" flag, read by asBoolean. The
 * private JsonObject and String extensions at the bottom do the lenient field reading and
 * placeholder-text handling that every mapper shares. The repository keeps no state of its own
 * beyond the client.
 */
package app.core

import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the client, so every method's result depends only on its arguments and the server's
 * reply.
 */
class ComicRepository(
    private val apiClient: ApiClient,
) {

    /**
     * Returns the hotkey strings in server order and drops entries that are not primitives or are
     * blank. A missing or non-array list gives an empty list rather than an error, but data that
     * is not an object still throws.
     */
    suspend fun fetchHotkeys(): List<String> {
        val envelope = apiClient.requestWithoutParams("comic/hotkey")
        if (envelope.code != 1) {
            throw SearchException(envelope.message.ifBlank { "" })
        }
        val data = envelope.data as? JsonObject ?: throw SearchException("")
        val list = data["list"] as? JsonArray ?: return emptyList()
        return list.mapNotNull { element ->
            val text = (element as? JsonPrimitive)?.stringOrNull()
            text?.takeIf { it.isNotBlank() }
        }
    }
    /**
     * Returns the same page type as the other list calls. A blank key returns an empty page with
     * hasMore false before any request is sent.
     */
    suspend fun searchComics(
        key: String,
        page: Int,
        size: Int,
    ): SearchPage {
        if (key.isBlank()) {
            return SearchPage(items = emptyList(), hasMore = false)
        }
        // Page is raised to at least 1 and size is clamped to 1..100, so page 0 is sent as 1 and
        // size 500 is sent as 100.
        val envelope = apiClient.requestWithParams(
            path = "comic/data",
            params = mapOf(
                "key" to key,
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceIn(1, 100).toString(),
            ),
        )
        if (envelope.code != 1) {
            throw SearchException(envelope.message.ifBlank { "" })
        }
        val data = envelope.data as? JsonObject ?: throw SearchException("")
        val items = (data["list"] as? JsonArray)
            ?.mapNotNull { element ->
                val item = element as? JsonObject ?: return@mapNotNull null
                // Text fields fall back to an empty string when their key is missing or not a
                // primitive, so an object entry is never dropped for missing fields. chapter_num
                // is tried as a number first, then as a string parsed to Int, and is otherwise 0.
                CategoryRef(
                    id = item.getText("") ?: "",
                    cid = item.getText("") ?: "",
                    name = item.getText("name") ?: "",
                    pic = item.getText("") ?: "",
                    picx = item.getText("picx") ?: "",
                    author = item.getText("author") ?: "",
                    state = ComicStateParser.parse(item["state"]),
                    score = item.getText("score") ?: "",
                    tags = tagsOf(item["tags"]),
                    hits = item.getText("hits") ?: "",
                    chapterNum = (item["chapter_num"] as? JsonPrimitive)?.let { primitive ->
                        primitive.numberOrNull()?.toInt() ?: primitive.stringOrNull()?.toIntOrNull()
                    } ?: 0,
                    text = item.getText("text") ?: "",
                )
            }
            .orEmpty()
        // A missing pageload means no further pages.
        val hasMore = data["pageload"]?.asBoolean() == true
        return SearchPage(items = items, hasMore = hasMore)
    }

    /** One page (SEARCH_PAGE_SIZE comics) of the search result list [resultSet] names, the list its ads belong to. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun searchComics(key: String, page: Int, resultSet: BusinessListResultSetSnapshot): List<CategoryRef> =
        searchComics(key, page, SEARCH_PAGE_SIZE).items

    /**
     * Unlike searchComics, page is sent exactly as given, with no clamping.
     */
    suspend fun fetchRecordComics(page: Int): RecordPage {
        val envelope = apiClient.requestWithParams(
            path = "record/comic",
            params = mapOf(
                "page" to page.toString(),
            ),
        )
        if (envelope.code != 1) {
            throw RecordException(envelope.message.ifBlank { "" })
        }
        val data = envelope.data as? JsonObject ?: throw RecordException("")
        val items = (data["list"] as? JsonArray)
            ?.mapNotNull { element ->
                val item = element as? JsonObject ?: return@mapNotNull null
                // id is read once so that didIndex can fall back to it when "did" is blank.
                val id = item.getStringOrEmpty("")
                // page keeps only values above 1, so a missing, zero, negative or unparsable page
                // becomes 1; for example, 3 stays 3 and 0 becomes 1. picx falls back to another
                // field when blank, and isNew goes through asBoolean.
                RecordItem(
                    id = id,
                    didIndex = item.getStringOrEmpty("did").ifBlank { id },
                    dname = item.getStringOrEmpty(""),
                    page = (item["page"] as? JsonPrimitive)?.let { primitive ->
                        primitive.numberOrNull()?.toInt() ?: primitive.stringOrNull()?.toIntOrNull()
                    }?.takeIf { it > 1 } ?: 1,
                    picx = item.getStringOrEmpty("picx").ifBlank {
                        item.getStringOrEmpty("")
                    },
                    name = item.getStringOrEmpty("name"),
                    author = item.getStringOrEmpty("author"),
                    chapterName = item.getStringOrEmpty("chapter_name").ifBlank {
                        ""
                    },
                    newChapterName = item.getStringOrEmpty("new_chapter_name").ifBlank {
                        ""
                    },
                    addtime = item.getStringOrEmpty("addtime"),
                    isNew = item[""]?.asBoolean() == true,
                )
            }
            .orEmpty()
        val hasMore = data["pageload"]?.asBoolean() == true
        return RecordPage(items = items, hasMore = hasMore)
    }

    /**
     * primaryTag is used only to build the error text. The query itself comes entirely from
     * primaryFilters plus paging.
     */
    suspend fun fetchComicList(
        primaryTag: String,
        primaryFilters: Map<String, String>,
        page: Int,
    ): ComicPage<TagHolder> {
        // The filters are copied first, so the page and size written after them override any
        // filter keys with the same names. size is always 16 for this list.
        val params = buildMap {
            putAll(primaryFilters)
            put("page", page.coerceAtLeast(1).toString())
            put("size", "16")
        }
        val envelope = apiClient.requestWithParams(
            path = "comic/data",
            params = params,
        )
        if (envelope.code != 1) {
            // When the server message is blank, the exception text is built from primaryTag.
            throw ComicException(envelope.message.ifBlank { primaryTag.ifBlank { "" } + "" })
        }
        val data = envelope.data as? JsonObject ?: throw ComicException("")
        val items = (data["list"] as? JsonArray)
            ?.mapNotNull { element ->
                val item = element as? JsonObject ?: return@mapNotNull null
                // chapterNum here uses getIntField, which also accepts decimal strings, unlike the
                // inline parsing in searchComics.
                TagHolder(
                    id = item.getText("") ?: "",
                    dbid = item.getText("") ?: "",
                    name = item.getText("name") ?: "",
                    book = item.getText("") ?: "",
                    bookUrl = item.getText("picx") ?: "",
                    author = item.getText("author") ?: "",
                    state = ComicStateParser.parse(item["state"]),
                    score = item.getText("score") ?: "",
                    hits = item.getText("hits") ?: "",
                    chapterNum = item.getIntField("chapter_num"),
                    zname = item.getText("zname") ?: "",
                    text = item.getText("text") ?: "",
                    tags = tagsOf(item["tags"]),
                )
            }
            .orEmpty()
        val hasMore = data["pageload"]?.asBoolean() == true
        return ComicPage(items = items, hasMore = hasMore)
    }

    /**
     * The endpoint comes from type.path, so one method serves every HistoryType. page and size are
     * clamped the same way as in searchComics.
     */
    suspend fun fetchHistoryPage(
        type: HistoryType,
        page: Int,
        size: Int,
    ): HistoryPage {
        val envelope = apiClient.requestWithParams(
            path = type.path,
            params = mapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceIn(1, 100).toString(),
            ),
        )
        if (envelope.code != 1) {
            // A blank message, or one that is still a "[lang:" placeholder, is replaced by text
            // built from type.label.
            throw HistoryException(envelope.message.textOrFallback(type.label + ""))
        }
        val data = envelope.data as? JsonObject ?: throw HistoryException("")
        val items = (data["list"] as? JsonArray)
            ?.mapNotNull { element ->
                val item = element as? JsonObject ?: return@mapNotNull null
                // The when is used as a value with no else branch, so it must cover every
                // HistoryType. Adding a type will not compile until a branch is added here.
                when (type) {
                    HistoryType.System -> {
                        // System items carry only id, text and time, and itemType is fixed at 0.
                        // All text is trimmed, and the message text passes through
                        // localizeMessage.
                        ActivityItem(
                            id = item.getText("")?.trim().orEmpty(),
                            type = type,
                            itemType = 0,
                            text = item.getText("text")?.trim().orEmpty().localizeMessage(),
                            addtime = item.getText("addtime")?.trim().orEmpty(),
                        )
                    }

                    // Comment and Topic share one mapping. The user, comment and data sub-objects
                    // become null when they are absent or not objects. A nickname falls back when
                    // it is blank or an untranslated placeholder.
                    HistoryType.Comment, HistoryType.Topic -> {
                        ActivityItem(
                            id = item.getText("")?.trim().orEmpty(),
                            type = type,
                            itemType = item.getIntField(""),
                            text = item.getText("text")?.trim().orEmpty().localizeMessage(),
                            addtime = item.getText("addtime")?.trim().orEmpty(),
                            user = item["user"]?.let { value ->
                                val user = value as? JsonObject ?: return@let null
                                CommentUser(
                                    id = user.getText("")?.trim().orEmpty(),
                                    nickname = user.getText("nickname")?.trim().orEmpty().textOrFallback(""),
                                    avatar = user.getText("")?.trim().orEmpty(),
                                )
                            },
                            message = item["comment"]?.let { value ->
                                val comment = value as? JsonObject ?: return@let null
                                MessageQuote(
                                    id = comment.getText("")?.trim().orEmpty(),
                                    text = comment.getText("text")?.trim().orEmpty().localizeMessage(),
                                )
                            },
                            data = item["data"]?.let { value ->
                                val data = value as? JsonObject ?: return@let null
                                HistoryData(
                                    id = data.getText("")?.trim().orEmpty(),
                                    name = data.getText("name")?.trim().orEmpty().localizeMessage(),
                                    picx = data.getText("")?.trim().orEmpty(),
                                    author = data.getText("author")?.trim().orEmpty(),
                                    bookNum = data.getText("book_num")?.trim().orEmpty().localizeMessage(),
                                )
                            },
                            targetType = item.getText("target_type")?.trim().orEmpty(),
                            targetId = item.getText("target_id")?.trim().orEmpty(),
                            sourceType = item.getText("source_type")?.trim().orEmpty(),
                            sourceId = item.getText("source_id")?.trim().orEmpty(),
                            parentId = item.getText("parent_id")?.trim().orEmpty(),
                            openUrl = item.getText("open_url")?.trim().orEmpty(),
                        )
                    }

                    // Activity builds HistoryData from the item's own top-level fields rather than
                    // from a nested object, with author and bookNum left empty. The "name" field
                    // feeds both title and data.name.
                    HistoryType.Activity -> {
                        ActivityItem(
                            id = item.getText("")?.trim().orEmpty(),
                            type = type,
                            itemType = item.getIntField(""),
                            text = item.getText("text")?.trim().orEmpty().localizeMessage(),
                            addtime = item.getText("addtime")?.trim().orEmpty(),
                            title = item.getText("name")?.trim().orEmpty().localizeMessage(),
                            url = item.getText("")?.trim().orEmpty(),
                            imgurl = item.getText("url")?.trim().orEmpty(),
                            readed = item.getIntField(""),
                            data = HistoryData(
                                id = item.getText("did")?.trim().orEmpty(),
                                name = item.getText("name")?.trim().orEmpty().localizeMessage(),
                                picx = item.getText("")?.trim().orEmpty(),
                                author = "",
                                bookNum = "",
                            ),
                            targetType = item.getText("target_type")?.trim().orEmpty(),
                            targetId = item.getText("target_id")?.trim().orEmpty(),
                            sourceType = item.getText("source_type")?.trim().orEmpty(),
                            sourceId = item.getText("source_id")?.trim().orEmpty(),
                            parentId = item.getText("parent_id")?.trim().orEmpty(),
                            openUrl = item.getText("open_url")?.trim().orEmpty(),
                        )
                    }
                }
            }
            .orEmpty()
        val hasMore = data["pageload"]?.asBoolean() == true
        // counts is null when "nums" is absent or not an object. Each count inside defaults to 0
        // through getIntField.
        val nums = data["nums"] as? JsonObject
        return HistoryPage(
            items = items,
            hasMore = hasMore,
            counts = nums?.let {
                HistoryCounts(
                    all = it.getIntField(""),
                    comment = it.getIntField("comment"),
                    topic = it.getIntField(""),
                    activity = it.getIntField("activity"),
                )
            },
        )
    }

    /**
     * The two batch loads run in order only after the mark request succeeds, and their pages are
     * not kept. An exception from either one propagates to the caller instead of the success
     * message.
     */
    suspend fun markAllMessagesRead(): String {
        val envelope = apiClient.requestWithoutParams("msg/state")
        if (envelope.code != 1) {
            throw HistoryException(envelope.message.textOrFallback("全部已读失败"))
        }
        fetchMessagesBatch(HistoryType.System)
        fetchMessagesBatch(HistoryType.Activity)
        return envelope.message.textOrFallback("已全部标记为已读")
    }

    /**
     * Blank ids are rejected before any request. Otherwise ids is passed through unchanged, and
     * the type is always comic.
     */
    suspend fun deleteHistory(ids: String): String {
        if (ids.isBlank()) {
            throw RecordException("历史记录信息不完整，暂时不能删除")
        }
        val envelope = apiClient.requestWithParams(
            path = "record/del",
            params = mapOf(
                "type" to "comic",
                "ids" to ids,
            ),
        )
        if (envelope.code != 1) {
            throw RecordException(envelope.message.ifBlank { "" })
        }
        return envelope.message.ifBlank { "" }
    }

    /** All chapters of [comicId] in reading order (comic/chapter, page by page). */
    suspend fun fetchReaderChapters(comicId: String): List<ChapterItem> {
        // A new ComicDetailApi is built on the same client for each call.
        val api = ComicDetailApi(apiClient)
        val chapters = ArrayList<ChapterItem>()
        var page = 1
        do {
            // page++ passes the current value and then advances it, so requests go to page 1, 2, 3
            // and so on.
            val result = api.fetchChapters(comicId, ChapterFilter.IMPORTANCE, page++)
            chapters += result.chapters
        } while (result.hasMore && result.chapters.isNotEmpty())
        return chapters
    }

    /** One chapter's pages (comic/down_chapter); a chapter the user may not read comes without images. */
    suspend fun fetchReaderChapter(chapterId: String): JsonObject {
        // Returns the raw data object, so parsing pages and images is left to the caller.
        val envelope = apiClient.requestWithParams("comic/down_chapter", mapOf("zid" to chapterId))
        if (envelope.code != 1) throw ReaderLoadException(envelope.message.ifBlank { "章节加载失败" })
        return envelope.data as? JsonObject ?: throw ReaderLoadException("章节数据格式不正确")
    }

    /**
     * Any non-1 code or a non-object data raises the general ApiException rather than a
     * domain-specific one.
     */
    suspend fun fetchVipInfo(): VipBenefitsResult {
        val envelope = apiClient.requestWithParams(
            path = "pay/index",
            params = mapOf(
                "type" to "vip",
            ),
        )
        if (envelope.code != 1) {
            throw ApiException(
                envelope.message.ifBlank { "会员信息加载失败" },
            )
        }
        val data = envelope.data as? JsonObject ?: throw ApiException("会员信息数据格式不正确")

        // nickname, avatar and vipTime are trimmed, and vip is parsed leniently by getInt.
        // payments maps each paytype key to true only when its value is the string "1"; numbers
        // and other strings give false.
        return VipBenefitsResult(
            nickname = data.getStringOrEmpty("nickname").trim().ifBlank { "" },
            avatar = data.getStringOrEmpty("").trim(),
            vip = data.getInt("vip"),
            vipTime = data.getStringOrEmpty("viptime").trim(),
            options = (data["list"] as? JsonArray)?.mapNotNull { value ->
                val item = value as? JsonObject ?: return@mapNotNull null
                // An option with no positive day and a blank title is dropped. If only one of the
                // two is present the option is kept, and a blank title is shown as "--".
                val day = item.getInt("day")
                val title = item.getStringOrEmpty("").trim()
                if (day <= 0 && title.isBlank()) {
                    return@mapNotNull null
                }
                VipBenefit(
                    name = item.getStringOrEmpty("txt").trim().ifBlank {
                        // When txt is blank, the name is derived from day if day is positive.
                        if (day > 0) day.toString() + "" else ""
                    },
                    title = title.ifBlank { "--" },
                    day = day,
                    price = item.getStringOrEmpty("appleid").trim(),
                )
            }.orEmpty(),
            benefits = (data["text"] as? JsonArray)
                ?.mapNotNull { value ->
                    (value as? JsonPrimitive)?.stringOrNull()?.trim()?.toString()
                }
                ?.mapNotNull { raw ->
                    val text = raw
                        .removePrefix("1.")
                        .removePrefix("2.")
                        .removePrefix("3.")
                        .trim()
                    // The prefixes are removed in sequence and each only once, so "2. Free reads"
                    // becomes "Free reads". The blank check looks at raw, and entries that mention
                    // Apple in any letter case are dropped.
                    when {
                        raw.isBlank() -> null
                        text.contains("Apple", ignoreCase = true) -> null
                        text.contains("") -> null
                        text.contains("") -> null
                        text.contains("") -> "更多会员阅读权益将逐步开放。"
                        else -> text
                    }
                }
                .orEmpty()
                .ifEmpty {
                    // If no entries survive the filtering, or the text array is missing, these two
                    // lines are used, so benefits is never empty.
                    listOf(
                        "更多会员权益将逐步开放。",
                        "会员开通服务暂未上线，当前可查看会员权益与套餐信息。",
                    )
                },
            payments = (data["paytype"] as? JsonObject)
                ?.entries
                ?.associate { (key, value) ->
                    key to ((value as? JsonPrimitive)?.stringOrNull() == "1")
                }
                .orEmpty(),
        )
    }

    // Reads up to 20 pages of 100 messages, stopping early when no more pages are reported.
    suspend fun fetchMessagesBatch(type: HistoryType) {
        // The pages fetched here are discarded, so the method is called only for the requests it
        // makes.
        var page = 1
        var loadedPages = 0
        while (true) {
            val result = fetchHistoryPage(type = type, page = page, size = 100)
            // Because || short-circuits, loadedPages increases only when the page had items and
            // more pages follow. If every page reports hasMore, the counter reaches 20 right after
            // page 20 loads, so at most 20 requests are made.
            if (!result.hasMore || result.items.isEmpty() || ++loadedPages >= 20) {
                break
            }
            page += 1
        }
    }

    /**
     * Moves the call onto Dispatchers.IO and returns whatever apiClient.request returns. No
     * envelope code check is done here, unlike the other methods.
     */
    suspend fun requestInBackground(
        path: String,
        params: Map<String, String>,
        name: String,
        payload: RequestPayload,
    ) = withContext(Dispatchers.IO) {
        apiClient.request(path, params, name, payload)
    }

    /**
     * Array entries are trimmed and blank entries are dropped. A single primitive is split, and
     * its parts are trimmed and filtered the same way. Null or any other element gives an empty
     * list.
     */
    private fun tagsOf(element: JsonElement?): List<String> = when (element) {
        is JsonArray -> element.mapNotNull { tag ->
            (tag as? JsonPrimitive)?.stringOrNull()?.trim()?.takeIf { it.isNotBlank() }
        }

        is JsonPrimitive -> (element.stringOrNull() ?: "")
            .split(*charArrayOf())
            .mapNotNull { tag -> tag.trim().takeIf { it.isNotBlank() } }

        else -> emptyList()
    }

    /**
     * Returns null when the key is missing or its value is not a primitive, which lets callers
     * choose their own default.
     */
    private fun JsonObject.getText(key: String): String? =
        (this[key] as? JsonPrimitive)?.stringOrNull()

    /**
     * Same lookup as getText, but a missing value becomes an empty string.
     */
    private fun JsonObject.getStringOrEmpty(key: String): String =
        (this[key] as? JsonPrimitive)?.stringOrNull() ?: ""

    /**
     * Tries a number first, then an integer string, then a decimal string truncated toward zero,
     * so "7.9" gives 7. Anything else, including a missing key, gives 0.
     */
    private fun JsonObject.getInt(key: String): Int {
        val primitive = this[key] as? JsonPrimitive ?: return 0
        return primitive.numberOrNull()?.toInt()
            ?: primitive.stringOrNull()?.toIntOrNull()
            ?: primitive.stringOrNull()?.toDoubleOrNull()?.toInt()
            ?: 0
    }

    /**
     * Uses exactly the same parsing as getInt, so "7.9" gives 7 and unparsable values give 0.
     */
    private fun JsonObject.getIntField(key: String): Int {
        val primitive = this[key] as? JsonPrimitive ?: return 0
        return primitive.numberOrNull()?.toInt()
            ?: primitive.stringOrNull()?.toIntOrNull()
            ?: primitive.stringOrNull()?.toDoubleOrNull()?.toInt()
            ?: 0
    }

    // Accepts booleans, positive numbers and the strings "1", "yes" and "true".
    private fun JsonElement.asBoolean(): Boolean {
        // The checks run in order. A JSON boolean is returned as is. A number counts as true only
        // if it is above 0 after truncation, so 0.5 is false. Locale.ROOT keeps the lowercase step
        // independent of the device locale.
        val primitive = this as? JsonPrimitive ?: return false
        primitive.booleanOrNull()?.let { return it }
        primitive.numberOrNull()?.let { return it.toInt() > 0 }
        return when (primitive.stringOrNull()?.lowercase(Locale.ROOT)) {
            "1", "yes", "true" -> true
            else -> false
        }
    }

    // Falls back when the text is blank or still an untranslated "[lang:" placeholder.
    private fun String.textOrFallback(fallback: String): String =
        if (isNotBlank() && !startsWith("[lang:")) trim() else fallback

    // Replaces the server's "[lang:...]" placeholders with display text.
    private fun String.localizeMessage(): String {
        // The api_msg_1 placeholder carries its text after "str=" up to the closing bracket. For
        // example, "[lang:api_msg_1 str=Hi]" yields text built from "Hi", and a missing or blank
        // capture returns empty.
        val text = trim()
        if (text.startsWith("[lang:api_msg_1")) {
            val value = Regex("str=([^\\]]+)").find(text)?.groupValues?.getOrNull(1) ?: ""
            if (value.isBlank()) {
                return ""
            }
            return "" + value + ""
        }
        // The four like-notification placeholders map to fixed text. Any other "[lang:"
        // placeholder becomes empty, and plain text passes through trimmed.
        return when (text) {
            "[lang:api_msg_2]" -> "赞了你的评论"
            "[lang:api_msg_3]" -> "赞了你的话题"
            "[lang:api_msg_4]" -> "赞了你的帖子"
            "[lang:api_msg_5]" -> "赞了你的回复"
            else -> if (text.startsWith("[lang:")) "" else text
        }
    }

}
