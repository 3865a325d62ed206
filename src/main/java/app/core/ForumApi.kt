/*
 * Wraps the forum, bookshelf, comic filter, rank, feedback, invite, profile and report endpoints
 * of apiClient. Most methods build a map of string parameters with page and size clamped, call one
 * of apiClient's request methods, and treat any response code other than 1 as failure. On failure
 * they throw a domain exception carrying the server message or a fixed fallback text. On success
 * they require data to be a JsonObject and map its fields into model objects through the
 * companion's lenient readers, where a missing or non-primitive field becomes "", 0 or false. The
 * only mutable state is muteTarget and the topic page cache that getTopics reads and fills.
 */
package app.core

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

class ForumApi(
    val apiClient: ApiClient,
    // Not stored; every variant keeps the same client.
    variant: Int
) {
    /**
     * Stateless JSON readers and parsers shared by every instance. Members here can be passed as
     * function references such as ::parseComic inside the request methods.
     */
    companion object {
        // Text that is blank or starts with "[lang:" is replaced by the default.
        fun String.trimmedTextOrDefault(default: String): String {
            // Trims before testing, so "  [lang:x] " yields the default and "  ok " yields "ok".
            val trimmed = trim()
            return if (trimmed.isBlank() || trimmed.startsWith("[lang:")) default else trimmed
        }

        /**
         * Tests before trimming, unlike trimmedTextOrDefault. "  [lang:x]" does not start with the
         * tag, so it comes back as "[lang:x]", while "[lang:x]  " yields the default.
         */
        fun String.textOrDefault(default: String): String {
            return if (isBlank() || startsWith("[lang:")) default else this.trim()
        }

        /**
         * Reads only a JsonPrimitive under key. An absent key, a JsonObject, a JsonArray or a
         * primitive whose string reading is null all give "", and the text is not trimmed.
         */
        fun JsonObject.getStringField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * Same reading as getStringField: an untrimmed primitive string, or "" for anything else.
         */
        fun JsonObject.getStringOrEmpty(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * Same reading as getStringField. This is the reader used by parseComment, parseComic and
         * the topic, reply and post parsers.
         */
        fun JsonObject.getTextField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * Like getStringField but trims the result, so " 12 " becomes "12" and a missing key stays
         * "".
         */
        fun JsonObject.getTrimmedString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        /**
         * Same trimmed reading as getTrimmedString.
         */
        fun JsonObject.getTrimmedField(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        /**
         * Same trimmed reading as getTrimmedString. getNormalizedNumber builds on it.
         */
        fun JsonObject.getTrimmedValue(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull()?.trim() ?: ""
        }

        /**
         * Same untrimmed reading as getStringField.
         */
        fun JsonObject.getValueString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * Same untrimmed reading as getStringField. getNormalizedOptionalNumber and the profile
         * loaders use it.
         */
        fun JsonObject.getOptionalString(key: String): String {
            return (this[key] as? JsonPrimitive)?.asStringOrNull() ?: ""
        }

        /**
         * Returns a number as display text, dropping a zero fraction. A blank or missing value
         * gives "0", "12.0" gives "12", "12.5" stays "12.5", and text that is not a number, such
         * as "abc", is returned unchanged.
         */
        fun JsonObject.getNormalizedNumber(key: String): String {
            val value = getTrimmedValue(key).ifBlank { return "0" }
            val number = value.toDoubleOrNull() ?: return value
            return if (number % 1.0 == 0.0) {
                number.toLong().toString()
            } else {
                value
            }
        }

        /**
         * Same normalisation as getNormalizedNumber, but the input is read without trimming. A
         * blank value still gives "0" and "7.0" gives "7".
         */
        fun JsonObject.getNormalizedOptionalNumber(key: String): String {
            val value = getOptionalString(key).ifBlank { return "0" }
            val number = value.toDoubleOrNull() ?: return value
            return if (number % 1.0 == 0.0) {
                number.toLong().toString()
            } else {
                value
            }
        }

        /**
         * Maps one post object, returning null when "id" is blank so that mapNotNull callers drop
         * it. Comic entries that are not objects or that parseComic rejects are left out. The
         * "book" and "listen" arrays are only counted, never parsed.
         */
        fun parseComment(obj: JsonObject): CommunityPost? {
            val id = obj.getTextField("id")
            if (id.isBlank()) return null
            return CommunityPost(
                id = id,
                topicId = obj.getTextField("did"),
                authorUserId = obj.getTextField("uid"),
                text = obj.getTextField("text"),
                likeCount = obj.getIntValue("zan_num"),
                addTime = obj.getTextField("addtime"),
                authorName = obj.getTextField("nickname"),
                authorAvatarUrl = obj.getTextField("upic"),
                isLiked = isTrueValue(obj["is_zan"]),
                canDelete = isTrueValue(obj["is_del"]),
                isTopicOwner = isTrueValue(obj["is_admin"]),
                postCount = obj.getIntValue("post_num"),
                commentCount = obj.getIntValue("comment_num"),
                pictures = parseStringList(obj["pics"]),
                comics = ArrayList(obj["comic"].asArrayOrEmpty().mapNotNull { el -> (el as? JsonObject)?.let { parseComic(it) } }),
                bookCount = obj["book"].asArrayOrEmpty().size,
                listenCount = obj["listen"].asArrayOrEmpty().size,
                topicName = obj.getTextField("bname")
            )
        }

        /**
         * Tries the primitive's int reading first, then its string through toIntOrNull. There is
         * no Double step, so text that neither accepts ends at 0. Absent keys and non-primitives
         * also give 0.
         */
        fun JsonObject.getInt(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> {
                    element.asIntOrNull()
                        ?: element.asStringOrNull()?.toIntOrNull()
                        ?: 0
                }
                else -> 0
            }
        }

        /**
         * The id falls back from "id" to "did" and the cover from "pic" to "picx". The comic is
         * rejected (null) when the id or the name is still blank. The state is stored as the label
         * of ComicState.fromValue for the raw "state" text.
         */
        fun parseComic(obj: JsonObject): CommunityRelatedComic? {
            val id = obj.getTextField("id").ifBlank { obj.getTextField("did") }
            val name = obj.getTextField("name")
            if (id.isBlank() || name.isBlank()) return null
            return CommunityRelatedComic(
                id = id,
                name = name,
                coverUrl = obj.getTextField("pic").ifBlank { obj.getTextField("picx") },
                author = obj.getTextField("author"),
                score = obj.getTextField("score"),
                state = ComicState.fromValue(obj.getTextField("state")).label,
                hits = obj.getTextField("hits"),
                isFavorite = isTrueValue(obj["fav"]),
                relatedCount = obj.getIntValue("nums")
            )
        }

        fun JsonObject.getIntValue(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> element.asIntOrNull()
                    ?: element.asStringOrNull()?.toIntOrNull()
                    ?: element.asStringOrNull()?.toDoubleOrNull()?.toInt()
                    ?: 0
                else -> 0
            }
        }

        /**
         * Tries the primitive as a boolean, then as an int that counts as true when above 0. Next
         * it tries its lowercased text, where only "1", "true" or "yes" count as true. null,
         * objects, arrays and anything else give false.
         */
        fun parseBoolean(element: JsonElement?): Boolean {
            return when (element) {
                null -> false
                is JsonPrimitive -> {
                    element.asBooleanOrNull()
                        ?: element.asIntOrNull()?.let { it > 0 }
                        ?: element.asStringOrNull()?.lowercase()?.let { value -> value == "1" || value == "true" || value == "yes" }
                        ?: false
                }
                else -> false
            }
        }

        /**
         * Same three-step integer chain as getIntValue, including the truncating Double step.
         */
        fun JsonObject.getIntOrZero(key: String): Int {
            val element = this[key] ?: return 0
            return when (element) {
                is JsonPrimitive -> {
                    element.asIntOrNull()
                        ?: element.asStringOrNull()?.toIntOrNull()
                        ?: element.asStringOrNull()?.toDoubleOrNull()?.toInt()
                        ?: 0
                }
                else -> 0
            }
        }

        /**
         * Same flag rules as parseBoolean. A null element falls into the else branch and gives
         * false.
         */
        fun isTrueValue(el: JsonElement?): Boolean {
            return when (el) {
                is JsonPrimitive -> {
                    el.asBooleanOrNull()
                        ?: el.asIntOrNull()?.let { it > 0 }
                        ?: el.asStringOrNull()?.lowercase()?.let { it == "1" || it == "true" || it == "yes" }
                        ?: false
                }
                else -> false
            }
        }

        /**
         * Int reading, then the string via toIntOrNull, else 0. There is no Double step, so "3.5"
         * yields 0 unless the int reading accepts it.
         */
        fun JsonObject.getIntField(key: String): Int {
            return (this[key] as? JsonPrimitive)?.asIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toIntOrNull()
                ?: 0
        }

        /**
         * An extension on a nullable element, so data["key"].asBooleanFlag() works on absent keys.
         * It applies the same boolean, positive-int and "1"/"true"/"yes" rules as parseBoolean.
         */
        fun JsonElement?.asBooleanFlag(): Boolean {
            return when (val prim = this ?: return false) {
                is JsonPrimitive -> prim.asBooleanOrNull()
                    ?: prim.asIntOrNull()?.let { it > 0 }
                    ?: prim.asStringOrNull()?.lowercase()?.let { it == "1" || it == "true" || it == "yes" }
                    ?: false
                else -> false
            }
        }

        fun JsonObject.getIntLenient(key: String): Int {
            return (this[key] as? JsonPrimitive)?.asIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toIntOrNull()
                ?: (this[key] as? JsonPrimitive)?.asStringOrNull()?.toDoubleOrNull()?.toInt()
                ?: 0
        }

        /**
         * Same flag rules as parseBoolean, written with early returns. Both null and non-primitive
         * elements give false.
         */
        fun readBoolean(element: JsonElement?): Boolean {
            if (element == null) return false
            if (element is JsonPrimitive) {
                return element.asBooleanOrNull()
                    ?: element.asIntOrNull()?.let { it > 0 }
                    ?: element.asStringOrNull()?.lowercase()
                        ?.let { it == "1" || it == "true" || it == "yes" }
                    ?: false
            }
            return false
        }

        /**
         * Accepts either a JSON array of strings or one delimited string, and always returns
         * trimmed, non-blank entries. For example "a, b|c|" becomes [a, b, c]. An array like [" x
         * ", "", 3] keeps "x" and whatever string reading the number gives.
         */
        fun parseStringList(element: JsonElement?): List<String> {
            if (element is JsonArray) {
                return element.mapNotNull { (it as? JsonPrimitive)?.asStringOrNull()?.trim()?.takeIf { value -> value.isNotBlank() } }
            }
            if (element is JsonPrimitive) {
                return element.asStringOrNull().orEmpty()
                    .split(',', '\uff0c', '|')
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
            }
            return emptyList()
        }

        /**
         * Entries are split on "\n", "\r\n" or "|", trimmed, and passed through textOrDefault("").
         * This turns "[lang:" placeholders into "" so the blank filter removes them. For example
         * "rule one|[lang:k]\n rule two" gives [rule one, rule two].
         */
        fun parseLineList(element: JsonElement?): List<String> {
            if (element is JsonArray) {
                return element.mapNotNull { (it as? JsonPrimitive)?.asStringOrNull()?.trim().orEmpty().textOrDefault("") }
                    .filter { it.isNotBlank() }
            }
            if (element is JsonPrimitive) {
                return element.asStringOrNull().orEmpty()
                    .split("\n", "\r\n", "|")
                    .map { it.trim().textOrDefault("") }
                    .filter { it.isNotBlank() }
            }
            return emptyList()
        }

        /**
         * Lets callers iterate or take size without null checks. An absent key or a non-array
         * value such as an object gives a fresh empty array.
         */
        fun JsonElement?.asArrayOrEmpty(): JsonArray {
            return (this as? JsonArray) ?: JsonArray(emptyList())
        }

        /**
         * Same behaviour as asArrayOrEmpty. The category filter parser uses it.
         */
        fun JsonElement?.arrayOrEmpty(): JsonArray {
            return (this as? JsonArray) ?: JsonArray(emptyList())
        }

    }

    /**
     * Loads one page of comics linked to a work, with sid fixed to "2". The page is at least 1 and
     * the size is clamped to 1..100, so 0 becomes 1 and 250 becomes 100.
     */
    suspend fun fetchBookPage(id: String, page: Int = 1, size: Int = 30): CommunityTopicComicPage {
        val response = apiClient.requestWithParams(
            "bbs/book",
            mapOf(
                "id" to id,
                "sid" to "2",
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceIn(1, 100).toString()
            )
        )
        if (response.code != 1) {
            // trimmedTextOrDefault also replaces a "[lang:" placeholder message with the fixed
            // fallback, not only a blank one.
            throw ApiException(response.message.trimmedTextOrDefault("作品相关漫画加载失败"))
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("作品相关漫画数据格式不正确")
        // The topic summary is optional: when "bbs" is absent or not an object, topic is null
        // rather than an error. Only a missing data object throws.
        val bbsObj = data["bbs"] as? JsonObject
        return CommunityTopicComicPage(
            topic = bbsObj?.let {
                PostSummary(
                    id = it.getTextField("id"),
                    name = it.getTextField("name"),
                    count = it.getIntValue("post_num")
                )
            },
            list = ArrayList(data["list"].asArrayOrEmpty().mapNotNull { (it as? JsonObject)?.let(::parseComic) }),
            hasMore = isTrueValue(data["pageload"])
        )
    }

    /**
     * Loads a single topic. Any field missing from data becomes "", 0 or false rather than an
     * error. The id is passed through without a blank check.
     */
    suspend fun fetchTopicDetail(id: String): Topic {
        val response = apiClient.requestWithParams("bbs/details", mapOf("id" to id))
        if (response.code != 1) {
            // ifBlank keeps a "[lang:" server message as is, unlike the trimmedTextOrDefault
            // fallbacks used elsewhere.
            throw ApiException(response.message.ifBlank { "话题详情加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("话题详情数据格式不正确")
        return Topic(
            id = data.getTextField("id"),
            uid = data.getTextField("uid"),
            name = data.getTextField("name"),
            text = data.getTextField("text"),
            tags = parseStringList(data["tags"]),
            hits = data.getTextField("hits"),
            zanNum = data.getIntValue("zan_num"),
            addTime = data.getTextField("addtime"),
            nickname = data.getTextField("nickname"),
            upic = data.getTextField("upic"),
            isZan = isTrueValue(data["is_zan"]),
            isDel = isTrueValue(data["is_del"]),
            postNum = data.getIntValue("post_num"),
            bookNum = data.getIntValue("book_num"),
            comicNum = data.getIntValue("comic_num"),
            listenNum = data.getIntValue("listen_num")
        )
    }

    /**
     * Loads one page of posts under a topic, sorted by order.value. Entries that fail
     * parseComment, such as those without an id, are dropped, and hasMore follows the "pageload"
     * flag.
     */
    suspend fun fetchPostList(page: Int, id: String, order: SortOrder): CommunityPostPage {
        val response = apiClient.requestWithParams(
            "bbs/post",
            mapOf(
                "id" to id,
                "page" to page.coerceAtLeast(1).toString(),
                "order" to order.value
            )
        )
        if (response.code != 1) {
            throw ApiException(response.message.ifBlank { "帖子列表加载失败" })
        }
        val rawList = response.data as? JsonObject
            ?: throw ApiException("帖子列表数据格式不正确")
        return CommunityPostPage(
            list = ArrayList(rawList["list"].asArrayOrEmpty().mapNotNull { (it as? JsonObject)?.let(::parseComment) }),
            hasMore = isTrueValue(rawList["pageload"])
        )
    }

    /**
     * Returns the tag list whether the server sends "tags" as an array or as one delimited string.
     * Both forms go through parseStringList, so an absent key gives an empty list.
     */
    suspend fun fetchTags(): List<String> {
        val response = apiClient.requestWithoutParams("bbs/tags")
        if (response.code != 1) {
            throw ApiException(response.message.trimmedTextOrDefault("话题标签加载失败"))
        }
        val rawList = response.data as? JsonObject
            ?: throw ApiException("话题标签数据格式不正确")
        return parseStringList(rawList["tags"])
    }

    /** The user a mute screen's repository acts on (CommunityMuteApi.kt); null for the app's shared one. */
    var muteTarget: CommunityMuteTarget? = null

    /** Topic pages already loaded, by query and page; a forced load drops those of its query first. */
    private val topicPages = HashMap<Pair<String?, Int>, CommunityTopicPage>()

    /** A page of the topic index ([query] narrows it by name); without [force] a page loaded before is served again. */
    suspend fun getTopics(page: Int, query: String?, force: Boolean): CommunityTopicPage {
        // A forced call first drops every cached page of the same query, so page 1 with force also
        // clears page 2 and later. A normal call returns a cached page directly and skips the
        // network.
        synchronized(topicPages) {
            if (force) topicPages.keys.removeAll { it.first == query } else topicPages[query to page]?.let { return it }
        }
        // The lock is released while fetching, so two concurrent misses for the same key both
        // fetch. Whichever finishes last is the one stored.
        return fetchIndexThreads(page, query).also { synchronized(topicPages) { topicPages[query to page] = it } }
    }

    /**
     * The "key" parameter is added only when query is not null. An empty string query is still
     * sent as key="". Page is at least 1, so page 0 requests page 1.
     */
    suspend fun fetchIndexThreads(page: Int = 1, query: String? = null): CommunityTopicPage {
        val response = apiClient.requestWithParams(
            "bbs/index",
            mapOf("page" to page.coerceAtLeast(1).toString()) + listOfNotNull(query?.let { "key" to it })
        )
        if (response.code != 1) {
            throw ApiException(response.message.ifBlank { "社区话题加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("社区话题数据格式不正确")
        return CommunityTopicPage(
            list = ArrayList(data["list"].asArrayOrEmpty().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                val id = item.getTextField("id")
                val name = item.getTextField("name")
                // Topics with a blank id or name are skipped. Count fields that are missing read
                // as 0.
                if (id.isBlank() || name.isBlank()) null else {
                    TopicEvent(
                        id = id,
                        name = name,
                        postNum = item.getIntValue("post_num"),
                        bookNum = item.getIntValue("book_num"),
                        comicNum = item.getIntValue("comic_num"),
                        listenNum = item.getIntValue("listen_num"),
                        upic = item.getTextField("upic")
                    )
                }
            }),
            hasMore = isTrueValue(data["pageload"])
        )
    }

    /**
     * fid is clamped into 1..2, so 0 is sent as 1 and 5 as 2. Failures throw FilterException
     * rather than ApiException.
     */
    suspend fun fetchCategoryFilters(fid: Int): FilterPage {
        val response = apiClient.requestWithParams(
            "comic/type",
            mapOf("fid" to fid.coerceIn(1, 2).toString())
        )
        if (response.code != 1) {
            throw FilterException(response.message.ifBlank { "分类筛选加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw FilterException("分类筛选数据格式不正确")
        return FilterPage(
            type = data["list"].arrayOrEmpty().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                // A type needs a positive id and a non-blank name. An id of "0" or a non-numeric
                // id reads as 0 and drops the entry.
                val id = item.getInt("id")
                val name = item.getStringField("name")
                if (id <= 0 || name.isBlank()) {
                    null
                } else {
                    ComicType(
                        id = id,
                        fid = item.getInt("fid"),
                        name = name
                    )
                }
            },
            themes = data["themes"].arrayOrEmpty().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                // The key is lowercased before the pattern test, so an uppercase hex key of the
                // right length passes and is stored lowercase.
                val key = item.getStringField("key").lowercase()
                val name = item.getStringField("name")
                // Theme keys must be 64-character lowercase hex strings
                if (!"^[a-f0-9]{64}$".toRegex().matches(key) || name.isBlank()) {
                    null
                } else {
                    ThemeFilter(
                        key = key,
                        name = name,
                        group = item.getStringField("group"),
                        curated = parseBoolean(item["curated"]),
                        nums = item.getInt("nums").coerceAtLeast(0)
                    )
                }
            }
        )
    }

    /**
     * Moves shelf items by joining their ids with commas, so ["3", "8"] becomes "3,8". A groupId
     * of "0" picks the unassigned-group success text. Failures surface as ShelfException from
     * sendRequest.
     */
    suspend fun moveToGroup(ids: List<String>, groupId: String) =
        sendRequest(
            "cases/group_move",
            mapOf("ids" to ids.joinToString(","), "group_id" to groupId),
            if (groupId == "0") "已移动到未分组" else "已移动到指定分组"
        )

    /** A topic given by its name alone, with no introduction or tags. */
    suspend fun publishTopic(content: String): String = publishTopic(content, "", emptyList())

    /**
     * The tags are joined with commas before sending. On success it returns the server message, or
     * the fallback text when that message is blank or a "[lang:" placeholder.
     */
    suspend fun publishTopic(name: String, text: String, tags: List<String>): String {
        val response = apiClient.requestWithParams(
            path = "bbs/add",
            params = mapOf(
                "name" to name,
                "text" to text,
                "tags" to tags.joinToString(","),
            ),
        )
        val message = response.message
        if (response.code != 1) throw ApiException(message.trimmedTextOrDefault("话题发布失败"))
        return message.trimmedTextOrDefault("话题发布成功，列表会自动刷新")
    }

    /**
     * Searches comic/data by keyword and parses entries with parseComic, so items without an id or
     * name are dropped. loadRank and getComicsByFilter use the same path with their own parsing.
     */
    suspend fun searchComics(key: String, page: Int): ComicPage<CommunityRelatedComic> {
        val response = apiClient.requestWithParams(
            path = "comic/data",
            params = mapOf(
                "key" to key,
                "page" to page.coerceAtLeast(1).toString(),
            ),
        )
        if (response.code != 1) throw ApiException(response.message.trimmedTextOrDefault("漫画搜索失败"))
        val payload = response.data as? JsonObject ?: throw ApiException("漫画搜索数据格式不正确")
        val comics = payload["list"].asArrayOrEmpty().mapNotNull { item -> (item as? JsonObject)?.let(::parseComic) }
        val hasMore = isTrueValue(payload["pageload"])
        return ComicPage(comics, hasMore)
    }

    /**
     * Shared helper for simple actions. It returns the server message, or fallback when that is
     * blank, and throws ShelfException with a generic text whatever the path was.
     */
    suspend fun sendRequest(path: String, data: Map<String, String>, fallback: String): String {
        val response = apiClient.requestWithParams(path, data)
        return if (response.code == 1) {
            response.message.ifBlank { fallback }
        } else {
            throw ShelfException(response.message.ifBlank { "操作失败，请稍后重试" })
        }
    }

    /**
     * Sends fid on every call, and a blank fuid is sent as "0". postComment posts to the same
     * endpoint but omits both fields unless both are set.
     */
    suspend fun replyToPost(pid: String, fid: String, fuid: String, text: String): String {
        val response = apiClient.requestWithParams(
            path = "bbs/reply_add",
            params = mapOf(
                "pid" to pid,
                "fid" to fid,
                "fuid" to fuid.ifBlank { "0" },
                "text" to text,
            ),
        )
        val message = response.message
        if (response.code != 1) throw ApiException(message.ifBlank { "回复发布失败" })
        return message.ifBlank { "回复已发布" }
    }

    /**
     * Failure throws FeedbackException. The messages go through textOrDefault, which tests for
     * "[lang:" before trimming.
     */
    suspend fun submitFeedback(cid: Int, text: String, contact: String): String {
        val form = mapOf(
            "cid" to cid.toString(),
            "text" to text,
            "contact" to contact,
        )
        val response = apiClient.requestWithParams(path = "feedback/add", params = form)
        if (response.code != 1) throw FeedbackException(response.message.textOrDefault("反馈提交失败"))
        return response.message.textOrDefault("反馈提交成功")
    }

    suspend fun submitFeedbackWithFiles(
        cid: Int,
        text: String,
        contact: String,
        files: ArrayList<FeedbackAttachment>,
    ): String {
        // With no attachments this delegates to submitFeedback, so the plain form request is used
        // instead of an upload.
        if (files.isEmpty()) return submitFeedback(cid, text, contact)
        val form = mapOf(
            "cid" to cid.toString(),
            "text" to text,
            "contact" to contact,
        )
        // Builds one multipart part per attachment, naming it from ComposeHelper.partName with the
        // file's index and "file". The file name, content type and bytes are copied from the
        // attachment.
        val parts = buildList<MultipartPart> {
            files.forEachIndexed { index, file ->
                add(
                    MultipartPart(
                        name = ComposeHelper.partName(index, "file"),
                        filename = file.fileName,
                        contentType = file.contentType,
                        content = file.content,
                    ),
                )
            }
        }
        // 附件上传在 IO 调度器上执行
        val response = withContext(Dispatchers.IO) {
            apiClient.requestWithFiles("feedback/add", form, parts)
        }
        if (response.code != 1) throw FeedbackException(response.message.textOrDefault("反馈提交失败"))
        return response.message.textOrDefault("反馈提交成功")
    }

    /**
     * InviteException carries the response code as well as the message, so callers can react to
     * specific codes.
     */
    suspend fun sendInvite(inviteId: String): String {
        val response = apiClient.requestWithParams(
            path = "invite/send",
            params = mapOf("inviteid" to inviteId),
        )
        if (response.code != 1) throw InviteException(response.code, response.message.ifBlank { "邀请码提交失败" })
        return response.message.ifBlank { "邀请码提交成功" }
    }

    /**
     * Only pid and text are always sent. The reply target fields are added under the condition
     * noted below.
     */
    suspend fun postComment(
        pid: String,
        text: String,
        fid: String? = null,
        fuid: String? = null,
    ): String {
        val data = mutableMapOf<String, String>()
        data["pid"] = pid
        data["text"] = text
        // fid 和 fuid 都不为空时才一并提交
        if (!fid.isNullOrBlank() && !fuid.isNullOrBlank()) {
            data["fid"] = fid
            data["fuid"] = fuid
        }
        val response = apiClient.requestWithParams(
            path = "bbs/reply_add",
            params = data,
        )
        if (response.code != 1) throw ApiException(response.message.ifBlank { "评论发布失败" })
        return response.message.ifBlank { "评论已发布" }
    }

    /**
     * The report type and category go as sid (from contentType.id), did and type. Messages are
     * read from response.msg with "[lang:" placeholders replaced by the fallbacks.
     */
    suspend fun submitReport(contentType: ContentType, did: String, type: String, text: String, contact: String): String {
        val params = mapOf("sid" to contentType.id.toString(), "did" to did, "type" to type, "text" to text, "contact" to contact)
        val response = apiClient.requestWithParams("report/add", params)
        if (response.code != 1) {
            throw ApiException(response.msg.trimmedTextOrDefault("举报提交失败"))
        }
        return response.msg.trimmedTextOrDefault("举报提交成功")
    }

    /** A post of text and linked comics, without images. */
    suspend fun createPost(bid: String, text: String, comics: List<CommunityRelatedComic>): String = publishPost(bid, text, comics, emptyList())

    /**
     * Any selected image makes this throw PostException before a request is made. Only text and
     * linked comics reach the server.
     */
    suspend fun publishPost(bid: String, text: String, comics: List<CommunityRelatedComic>, images: List<PostImage>): String {
        if (images.isNotEmpty()) {
            throw PostException("社区发帖暂时不支持上传图片，请移除已选图片后再发布")
        }
        // Linked comics are sent as a JSON array string in "book", each with sid 2. For example
        // ids "5" and "9" give [{"id":"5","sid":2},{"id":"9","sid":2}], and no comics give "[]".
        val book = if (comics.isEmpty()) {
            "[]"
        } else {
            JsonArray(comics.map { comic ->
                JsonObject(mapOf("id" to JsonPrimitive(comic.id), "sid" to JsonPrimitive(2)))
            }).toString()
        }
        val baseParams = mapOf("bid" to bid, "text" to text, "book" to book)
        // Posts with images are sent as an upload on the IO dispatcher.
        val data = if (images.isEmpty()) {
            apiClient.requestWithParams("bbs/post_add", baseParams)
        } else {
            val files = images.map { image -> image.file }
            withContext(Dispatchers.IO) {
                apiClient.requestWithFiles("bbs/post_add", baseParams, files)
            }
        }
        if (data.code != 1) {
            throw ApiException(data.msg.trimmedTextOrDefault("帖子发布失败"))
        }
        return data.msg.trimmedTextOrDefault("帖子发布成功，列表会自动刷新")
    }

    /**
     * Loads one shelf page. Page is at least 1 and size is clamped to 1..100. Optional filters are
     * added only when they narrow the result.
     */
    suspend fun getBookshelf(page: Int, key: String, groupId: String, order: ShelfGroupType, size: Int): ShelfPage<GridItemModel> {
        val params = mutableMapOf<String, String>()
        params["page"] = page.coerceAtLeast(1).toString()
        params["size"] = size.coerceIn(1, 100).toString()
        // The key is trimmed once for the test and again for the value. A key of only spaces sends
        // no "key" at all.
        if (key.trim().isNotBlank()) params["key"] = key.trim()
        // The "all" group id means no group filter, so "group_id" is left out.
        if (groupId != "all") params["group_id"] = groupId
        params["order"] = order.value

        val response = apiClient.requestWithParams("cases/comic", params)
        if (response.code != 1) {
            throw ShelfException(response.msg.ifBlank { "书架加载失败" })
        }
        val data = response.data as? JsonObject ?: throw ShelfException("书架数据格式不正确")
        val listArray = data["list"] as? JsonArray ?: JsonArray(emptyList())
        val items = listArray.mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            // groupId goes through getIntField and back to text, so a missing or non-numeric
            // group_id becomes "0".
            GridItemModel(
                yid = obj.getIntField("yid"),
                did = obj.getValueString("did"),
                pic = obj.getValueString("pic"),
                picx = obj.getValueString("picx"),
                name = obj.getValueString("name"),
                author = obj.getValueString("author"),
                readName = obj.getValueString("read_name"),
                chapterNewsName = obj.getValueString("chapter_news_name"),
                groupId = obj.getIntField("group_id").toString(),
                isUpdate = readBoolean(obj["is_update"])
            )
        }
        // page is floored at 1 even if the server reports 0. total defaults to 0 when absent.
        return ShelfPage(
            total = data.getIntField("total"),
            page = data.getIntField("page").coerceAtLeast(1),
            list = ArrayList(items),
            hasMore = readBoolean(data["pageload"])
        )
    }

    /**
     * Clamps the query: cid at least 0, state 0..2, pay 0..3 and page at least 1. For example a
     * pay of 7 is sent as 3. The theme key is always sent, even when empty.
     */
    suspend fun getComicsByFilter(filter: ComicCategoryQuery): ComicFilterResult {
        val params = mapOf(
            "fid" to 1.coerceIn(1, 2).toString(), // fid is always 1
            "cid" to filter.cid.coerceAtLeast(0).toString(),
            "state" to filter.state.coerceIn(0, 2).toString(),
            "pay" to filter.pay.coerceIn(0, 3).toString(),
            "page" to filter.page.coerceAtLeast(1).toString(),
            "reco" to filter.sortMode.value.toString(),
            "sort" to filter.sortMode.order,
            "theme" to filter.sourceThemeKey
        )
        val response = apiClient.requestWithParams("comic/data", params)
        if (response.code != 1) {
            throw FilterException(response.msg.ifBlank { "漫画分类加载失败" })
        }
        val data = response.data as? JsonObject ?: throw FilterException("漫画分类数据格式不正确")
        val list = data["list"].asArrayOrEmpty().mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            // Tags come either as an array of strings or as one delimited string.
            val tagsElement = obj["tags"]
            // The text form here also splits on spaces, unlike parseStringList, so "a b,c" gives
            // [a, b, c].
            val tags = when (tagsElement) {
                is JsonArray -> tagsElement.mapNotNull { tag ->
                    (tag as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
                }
                is JsonPrimitive -> (tagsElement.contentOrNull ?: "")
                    .split(',', '，', '|', ' ')
                    .mapNotNull { part -> part.trim().takeIf { it.isNotBlank() } }
                else -> emptyList()
            }
            CategoryRef(
                chapterNum = obj.getInt("chapter_num"),
                id = obj.getStringField("id"),
                cid = obj.getStringField("cid"),
                name = obj.getStringField("name"),
                pic = obj.getStringField("pic"),
                picx = obj.getStringField("picx"),
                author = obj.getStringField("author"),
                state = ComicStateParser.parse(obj["state"]),
                score = obj.getStringField("score"),
                tags = tags,
                hits = obj.getStringField("hits"),
                text = obj.getStringField("text")
            )
        }
        // Failures and a missing data object both throw FilterException. hasMore reads "pageload"
        // through parseBoolean.
        return ComicFilterResult(list, parseBoolean(data["pageload"]))
    }

    /**
     * Loads one page of a reply thread: the root comment plus its replies. Blank reply-to names
     * are filled in from authors seen on the same page. replyCount is used only as a fallback for
     * the total.
     */
    suspend fun loadReplies(
        id: String,
        page: Int,
        replyCount: Int
    ): CommentThreadPage {
        val response = apiClient.request(
            path = "bbs/reply",
            params = mapOf(
                "id" to id,
                "page" to page.coerceAtLeast(1).toString()
            )
        )
        if (response.code != 1) {
            throw ApiException(
                response.message.ifBlank { "回复列表加载失败" }
            )
        }
        val root = response.data as? JsonObject
            ?: throw ApiException("回复数据格式不正确")
        // The root comment is required. A page whose "comment" is missing or not an object throws,
        // even if "list" holds replies.
        val rootComment = root["comment"] as? JsonObject
            ?: throw ApiException("根评论数据格式不正确")
        val rootId = rootComment.getTextField("id")
        val rootPid = rootComment.getTextField("pid")
        val rootUid = rootComment.getTextField("uid")
        val rootText = rootComment.getTextField("text")
        // Likes come from "zan_num" when positive, otherwise from "zan". For example zan_num 0 and
        // zan 5 give 5.
        val rootLikes = rootComment.getIntValue("zan_num").takeIf { it > 0 }
            ?: rootComment.getIntValue("zan")
        val rootTime = rootComment.getTextField("addtime")
        val rootNickname = rootComment.getTextField("nickname")
        val rootAvatar = rootComment.getTextField("upic")
        val rootIsLiked = isTrueValue(rootComment["is_zan"])
        val rootCanDelete = isTrueValue(rootComment["is_del"])
        // 4 is the fallback sid when the response gives none
        val rootSid = rootComment.getIntValue("sid").takeIf { it > 0 } ?: 4
        val comment = CommunityThreadComment(
            id = rootId,
            postId = rootPid,
            authorUserId = rootUid,
            text = rootText,
            likeCount = rootLikes,
            addTime = rootTime,
            authorName = rootNickname,
            authorAvatarUrl = rootAvatar,
            isLiked = rootIsLiked,
            canDelete = rootCanDelete,
            reportSid = rootSid
        )
        val rawReplies = mutableListOf<CommunityThreadReply>()
        // Builds the raw replies in server order. Non-object entries and entries without an id are
        // skipped.
        for (item in root["list"].asArrayOrEmpty()) {
            val obj = item as? JsonObject ?: continue
            val replyId = obj.getTextField("id")
            if (replyId.isBlank()) continue
            // A reply without "fid" is attached to the root comment's id. A missing or
            // non-positive sid defaults to 4, as for the root.
            rawReplies += CommunityThreadReply(
                id = replyId,
                postId = obj.getTextField("pid"),
                rootCommentId = obj.getTextField("fid")
                    .ifBlank { comment.id },
                authorUserId = obj.getTextField("uid"),
                replyToUserId = obj.getTextField("fuid"),
                replyToName = obj.getTextField("reply_nickname"),
                text = obj.getTextField("text"),
                likeCount = obj.getIntValue("zan_num").takeIf { it > 0 } ?: obj.getIntValue("zan"),
                addTime = obj.getTextField("addtime"),
                authorName = obj.getTextField("nickname"),
                authorAvatarUrl = obj.getTextField("upic"),
                isLiked = isTrueValue(obj["is_zan"]),
                canDelete = isTrueValue(obj["is_del"]),
                reportSid = obj.getIntValue("sid").takeIf { it > 0 } ?: 4
            )
        }
        // Maps user id to nickname from the root comment and then every reply. For a user seen
        // more than once, the last reply's name wins.
        val replyNameByAuthor = mutableMapOf<String, String>()
        if (comment.authorUserId.isNotBlank() && comment.authorName.isNotBlank()) {
            replyNameByAuthor[comment.authorUserId] = comment.authorName
        }
        for (item in rawReplies) {
            if (item.authorUserId.isNotBlank() && item.authorName.isNotBlank()) {
                replyNameByAuthor[item.authorUserId] = item.authorName
            }
        }
        // A blank reply-to name is looked up by replyToUserId unless that id is blank or "0". For
        // example fuid "42" with no "reply_nickname" takes the name of a reply written by user 42
        // on this page, or "" if none is present.
        val replies = rawReplies.map { reply ->
            val replyToName = reply.replyToName
            if (replyToName.isNotBlank()) {
                reply
            } else if (reply.replyToUserId.isNotBlank() && reply.replyToUserId != "0") {
                reply.copy(replyToName = replyNameByAuthor[reply.replyToUserId].orEmpty())
            } else {
                reply
            }
        }
        // The total comes from "nums" when positive, otherwise from replyCount when positive,
        // otherwise from the parsed replies. For example nums 0, replyCount 0 and three replies
        // give 3.
        return CommentThreadPage(
            rootComment = comment,
            replies = ArrayList(replies),
            totalCount = root.getIntValue("nums").takeIf { it > 0 } ?: replyCount.takeIf { it > 0 } ?: replies.size,
            hasMore = isTrueValue(root["pageload"])
        )
    }

    /**
     * Likes any content through the same endpoint, with sid taken from kind.id. On success it
     * returns the server message or a generic fallback.
     */
    suspend fun likeReply(
        replyId: String,
        kind: ContentKind
    ): String {
        val response = apiClient.request(
            path = "bbs/zan",
            params = mapOf(
                "id" to replyId,
                "sid" to kind.id.toString()
            )
        )
        if (response.code != 1) {
            throw ApiException(
                response.message.ifBlank { "点赞失败" }
            )
        }
        return response.message.ifBlank { "操作成功" }
    }

    /**
     * The id is trimmed and a blank one throws FeedbackException before any request. The trimmed
     * id is both sent and stored in the result.
     */
    suspend fun loadFeedback(feedbackId: String): FeedbackDetailHost {
        val normalized = feedbackId.trim()
        if (normalized.isBlank()) {
            throw FeedbackException("反馈记录不存在")
        }
        val response = apiClient.request(
            path = "feedback/show",
            params = mapOf("id" to normalized)
        )
        if (response.code != 1) {
            throw FeedbackException(response.message.textOrDefault("反馈详情加载失败"))
        }
        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈详情数据格式不正确")
        // The title falls back to a fixed label when "cname" is blank. The other text fields stay
        // "" when missing.
        val title = data.getTrimmedString("cname").ifBlank { "反馈" }
        val content = data.getTrimmedString("text")
        val createdAt = data.getTrimmedString("addtime")
        val repliedAt = data.getTrimmedString("reply_time")
        val reply = data.getTrimmedString("reply_text")
        // Only string entries of "picarr" are kept, trimmed, with blanks dropped. A missing or
        // non-array "picarr" gives an empty list.
        val imageUrls = (data["picarr"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { item ->
                (item as? JsonPrimitive)?.stringOrNull()?.trim()
                    ?.takeIf { it.isNotBlank() }
            }
        return FeedbackDetailHost(
            feedbackId = normalized,
            title = title,
            content = content,
            createdAt = createdAt,
            repliedAt = repliedAt,
            reply = reply,
            imageUrls = imageUrls
        )
    }

    /**
     * Saves one profile field as a key/val pair. Failure throws AppException carrying the response
     * code.
     */
    suspend fun saveProfileField(
        field: ProfileFieldTarget,
        value: String
    ): String {
        val response = apiClient.request(
            path = "user/edit",
            params = mapOf(
                "key" to field.key,
                "val" to value
            )
        )
        if (response.code != 1) {
            throw AppException(
                response.code,
                response.message.ifBlank { "资料保存失败" }
            )
        }
        return response.message.ifBlank { "资料已保存" }
    }

    /**
     * Page is at least 1 and size is clamped to 1..100. Failures and bad data throw
     * FeedbackException.
     */
    suspend fun loadFeedbackList(page: Int, size: Int): FeedbackRecordsPage {
        val response = apiClient.request(
            path = "feedback/lists",
            params = mapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceIn(1, 100).toString()
            )
        )
        if (response.code != 1) {
            throw FeedbackException(response.message.textOrDefault("反馈记录加载失败"))
        }
        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈记录数据格式不正确")
        val items = (data["list"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { item ->
                val obj = item as? JsonObject ?: return@mapNotNull null
                // Records are not filtered, so an entry with a blank id is still listed. Its title
                // falls back to the fixed label.
                FeedbackRecordItem(
                    id = obj.getTrimmedString("id"),
                    title = obj.getTrimmedString("cname").ifBlank { "反馈" },
                    content = obj.getTrimmedString("text"),
                    createdAt = obj.getTrimmedString("addtime"),
                    repliedAt = obj.getTrimmedString("reply_time")
                )
            }
        // pageload may come as a boolean, a number or a text flag
        val pageload = data["pageload"] as? JsonPrimitive
        // A boolean is taken as is. A numeric reading is truncated to Int before the > 0 test.
        // Text counts as true only for "1", "yes" or "true" after lowercasing with Locale.ROOT. An
        // absent or non-primitive pageload gives false.
        val hasMore = if (pageload != null) {
            pageload.booleanOrNull()
                ?: pageload.numberOrNull()?.let { it.toInt() > 0 }
                ?: when (pageload.stringOrNull()?.lowercase(Locale.ROOT)) {
                    "1", "yes", "true" -> true
                    else -> false
                }
        } else {
            false
        }
        return FeedbackRecordsPage(
            list = ArrayList(items),
            hasMore = hasMore
        )
    }

    /**
     * Uploads one image as a multipart part named "file", with the upload type as form data. It
     * returns the image URL and a message.
     */
    suspend fun uploadImage(
        uploadType: UploadType,
        fileName: String,
        mimeType: String,
        bytes: ByteArray,
    ): ImageUploadResult {
        val response = apiClient.requestMultipart(
            apiPath = "user/uppic",
            data = mapOf("type" to uploadType.value),
            file = MultipartPart(
                name = "file",
                filename = fileName,
                contentType = mimeType,
                content = bytes,
            ),
        )

        if (response.code != 1) {
            throw AppException(
                response.code,
                response.message.takeIf(String::isNotBlank) ?: "图片上传失败",
            )
        }

        val data = response.data as? JsonObject
            ?: throw AppException(response.code, "图片上传返回格式不正确")
        val url = data.getOptionalString("url")
        // A success code without a "url" still throws. The AppException then carries code 1, as
        // does the bad-format error above.
        if (url.isBlank()) {
            throw AppException(response.code, "图片上传成功，但后端没有返回图片地址")
        }

        return ImageUploadResult(
            url = url,
            message = response.message.ifBlank { "图片已上传" },
        )
    }

    /**
     * Loads the feedback categories. Failures throw FeedbackException.
     */
    suspend fun fetchFeedbackTypes(): List<FeedbackType> {
        val response = apiClient.requestWithoutParams("feedback/type")

        if (response.code != 1) {
            throw FeedbackException(response.message.textOrDefault("反馈分类加载失败"))
        }

        val data = response.data as? JsonObject
            ?: throw FeedbackException("反馈分类数据格式不正确")
        // A missing or non-array "list" gives an empty list rather than an error.
        val list = data["list"] as? JsonArray ?: return emptyList()

        return list.mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            FeedbackType(
                // The id may arrive as a number or as a numeric string.
                id = (item["id"] as? JsonPrimitive)?.let { primitive ->
                    primitive.intOrNull ?: primitive.contentOrNull?.toIntOrNull()
                } ?: 0,
                name = item.getTrimmedString("name").textOrDefault("反馈分类"),
            )
        }.filter { it.id > 0 && it.name.isNotBlank() }
    }

    /**
     * Loads the shelf groups. The system flag is read with readBoolean, and counts and sort order
     * with getIntField.
     */
    suspend fun fetchShelfGroups(): ShelfGroupsResult {
        val response = apiClient.requestWithoutParams("cases/groups")

        if (response.code != 1) {
            throw ShelfException(response.message.ifBlank { "书架分组加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw ShelfException("书架分组数据格式不正确")
        val list = data["list"] as? JsonArray ?: JsonArray(emptyList())

        val groups = list.mapNotNull { element ->
            val item = element as? JsonObject ?: return@mapNotNull null
            ShelfGroup(
                id = item.getValueString("id"),
                name = item.getValueString("name"),
                count = item.getIntField("count"),
                sortOrder = item.getIntField("sort_order"),
                isSystem = readBoolean(item["is_system"]),
            )
        }

        // maxGroups falls back to 20 when "max_groups" is missing, non-numeric or not positive.
        return ShelfGroupsResult(
            groups = ArrayList(groups),
            maxGroups = data.getIntField("max_groups").takeIf { it > 0 } ?: 20,
        )
    }

    /**
     * Builds the help tree of categories and questions from "feedback/index". Failures throw
     * HelpContentException.
     */
    suspend fun fetchHelpContent(): List<HelpCategory> {
        val response = apiClient.requestWithoutParams("feedback/index")

        if (response.code != 1) {
            throw HelpContentException(response.message.ifBlank { "帮助内容加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw HelpContentException("帮助内容数据格式不正确")
        val list = data["list"] as? JsonArray ?: JsonArray(emptyList())

        // The indexes count every raw element, including skipped non-objects, so an id stays tied
        // to the element's position in the server array.
        return list.mapIndexedNotNull { categoryIndex, element ->
            val category = element as? JsonObject ?: return@mapIndexedNotNull null
            val questions = category["list"] as? JsonArray ?: JsonArray(emptyList())
            val parsedQuestions = questions.mapIndexedNotNull { qIndex, questionElement ->
                val question = questionElement as? JsonObject ?: return@mapIndexedNotNull null
                val ask = question.getTrimmedField("ask")
                val answer = question.getTrimmedField("answer")
                // The id joins the category index, question index and question text. For example
                // category 1, question 0, ask "Login" gives "question_1_0_Login".
                HelpQuestion(
                    id = "question_${categoryIndex}_${qIndex}_$ask",
                    question = ask,
                    answer = answer,
                )
            }.filter { it.question.isNotBlank() || it.answer.isNotBlank() }

            // A category is kept when it has a name or at least one question. Within it, a
            // question is kept when either its ask or its answer is non-blank.
            HelpCategory(
                id = "category_${categoryIndex}_${category.getTrimmedField("name")}",
                name = category.getTrimmedField("name"),
                questions = parsedQuestions,
            )
        }.filter { it.name.isNotBlank() || it.questions.isNotEmpty() }
    }

    /**
     * Loads invite reward settings. Numbers come back as normalised text and flags through
     * asBooleanFlag.
     */
    suspend fun fetchInviteInfo(): InvitationCodeItem {
        val response = apiClient.requestWithoutParams("invite/code")

        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请码信息加载失败" })
        }

        val data = response.data as? JsonObject
            ?: throw InviteException(response.code, "邀请码信息数据格式不正确")

        val inviteCoins = data.getNormalizedNumber("invite_cion")
        val rewardNameRaw = data.getStringField("reward_name")
        // A blank "reward_name" is built from the coin count. For example invite_cion "10.0" gives
        // "10 金币".
        val rewardName = rewardNameRaw.ifBlank {
            val coinNumber = data.getNormalizedNumber("invite_cion")
            "$coinNumber 金币"
        }

        val effectiveEnabled = data["effective_enabled"].asBooleanFlag()
        val effectiveRuleText = data.getStringField("effective_rule_text")

        val inviteeRewardEnabled = data["invitee_reward_enabled"].asBooleanFlag()
        val inviteeRewardType = data.getStringField("invitee_reward_type")
        val inviteeRewardValue = data.getNormalizedNumber("invitee_reward_value")
        val inviteeRewardName = data.getStringField("invitee_reward_name")
        val inviteeRewardRuleText = data.getStringField("invitee_reward_rule_text")

        // Rule lines may arrive as an array or as text separated by newlines or "|". Placeholder
        // lines are removed by parseLineList.
        val inviteRules = parseLineList(data["invite_rule"])

        return InvitationCodeItem(
            inviteCoins = inviteCoins,
            rewardName = rewardName,
            effectiveEnabled = effectiveEnabled,
            effectiveRuleText = effectiveRuleText,
            inviteeEnabled = inviteeRewardEnabled,
            inviteeRewardType = inviteeRewardType,
            inviteeRewardValue = inviteeRewardValue,
            inviteeRewardName = inviteeRewardName,
            inviteeRuleText = inviteeRewardRuleText,
            inviteRules = inviteRules,
        )
    }

    /**
     * Loads the invite dashboard: code, texts, counters, reward settings and reward tiers. Missing
     * counters read as "0" through getNormalizedNumber.
     */
    suspend fun loadInviteInfo(): InviteState {
        val response = apiClient.requestWithoutParams("invite/index")
        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请信息加载失败" })
        }
        val data = response.data as? JsonObject ?: throw InviteException(response.code, "邀请信息数据格式不正确")
        val rawInviteTexts = parseLineList(data["invite_txt"])
        val rawSkillTexts = parseLineList(data["invite_skills"])
        val inviteReward = data.getNormalizedNumber("invite_cion")
        return InviteState(
            inviteCode = data.getValueString("invite_code"),
            inviteDescription = rawInviteTexts,
            validityText = rawSkillTexts,
            inviteReward = inviteReward,
            successfulInvites = data.getNormalizedNumber("invite_num"),
            totalClaimable = data.getNormalizedNumber("obtain_cion"),
            effectiveEnabled = data["effective_enabled"].asBooleanFlag(),
            effectiveRuleText = data.getValueString("effective_rule_text"),
            effectiveInviteNum = data.getNormalizedNumber("effective_invite_num"),
            pendingInviteNum = data.getNormalizedNumber("pending_invite_num"),
            issuedRewardNum = data.getNormalizedNumber("issued_reward_num"),
            claimRewardType = data.getValueString("reward_type"),
            claimRewardValue = data.getNormalizedNumber("reward_value"),
            claimRewardName = data.getValueString("reward_name").ifBlank { "${data.getNormalizedNumber("invite_cion")} 金币" },
            inviteeRewardEnabled = data["invitee_reward_enabled"].asBooleanFlag(),
            inviteeRewardType = data.getValueString("invitee_reward_type"),
            inviteeRewardValue = data.getNormalizedNumber("invitee_reward_value"),
            inviteeRewardName = data.getValueString("invitee_reward_name"),
            inviteeRewardRuleText = data.getValueString("invitee_reward_rule_text"),
            effectiveTiers =
                ((data["effective_tiers"] ?: data["list"]) as? JsonArray ?: JsonArray(emptyList())).mapNotNull { item ->
                    val obj = item as? JsonObject ?: return@mapNotNull null
                    // Tiers come from "effective_tiers", or from "list" when that is absent. The
                    // minimum uses "target_count" unless it normalises to "0", then "num".
                    // completed requires init == 1, and available is true when "enabled" is
                    // missing or equals 1, so "enabled": 0 marks a tier unavailable.
                    RewardRule(
                        reward = obj.getNormalizedNumber("cion"),
                        minReadMinutes = obj.getNormalizedNumber("target_count").takeIf { it != "0" } ?: obj.getNormalizedNumber("num"),
                        label = obj.getValueString("reward_name").ifBlank { "${obj.getNormalizedNumber("cion")} 金币" },
                        completed = obj.getIntOrZero("init") == 1,
                        available = !obj.containsKey("enabled") || obj.getIntOrZero("enabled") == 1,
                    )
                },
        )
    }

    /**
     * Loads one page of invite records. Page is at least 1 and hasMore reads "pageload" through
     * asBooleanFlag.
     */
    suspend fun loadInviteRecords(page: Int): InvitePage {
        val response =
            apiClient.requestWithParams(
                "invite/lists",
                mapOf("page" to page.coerceAtLeast(1).toString()),
            )
        if (response.code != 1) {
            throw InviteException(response.code, response.message.ifBlank { "邀请记录加载失败" })
        }
        val data = response.data as? JsonObject ?: throw InviteException(response.code, "邀请记录数据格式不正确")
        return InvitePage(
            list =
                (data["list"] as? JsonArray ?: JsonArray(emptyList())).mapNotNull { item ->
                    val obj = item as? JsonObject ?: return@mapNotNull null
                    // The nickname is replaced by a fixed label when blank or when it contains
                    // "[lang:" anywhere, not only at the start. inviteeRewardValue is read as an
                    // Int, while the other amounts stay normalised text.
                    InviteRecord(
                        id = obj.getValueString("id"),
                        pic = obj.getValueString("pic"),
                        nickname = obj.getValueString("nickname").trim().let { if (it.isBlank() || it.contains("[lang:")) "书友" else it },
                        addtime = obj.getValueString("addtime"),
                        cion = obj.getNormalizedNumber("cion"),
                        invite_status = obj.getValueString("invite_status"),
                        invite_status_text = obj.getValueString("invite_status_text"),
                        reward_status = obj.getValueString("reward_status"),
                        reward_status_text = obj.getValueString("reward_status_text"),
                        readMinutes = obj.getNormalizedNumber("read_minutes"),
                        targetMinutes = obj.getNormalizedNumber("target_minutes"),
                        rewardName = obj.getValueString("reward_name"),
                        reasonText = obj.getValueString("reason_text"),
                        inviteeRewardStatus = obj.getValueString("invitee_reward_status"),
                        inviteeRewardStatusText = obj.getValueString("invitee_reward_status_text"),
                        inviteeRewardType = obj.getValueString("invitee_reward_type"),
                        inviteeRewardValue = obj.getIntOrZero("invitee_reward_value"),
                        inviteeRewardName = obj.getValueString("invitee_reward_name"),
                        inviteeRewardReasonText = obj.getValueString("invitee_reward_reason_text"),
                    )
                },
            hasMore = data["pageload"].asBooleanFlag(),
        )
    }

    /**
     * Loads the signed-in user's summary. Placeholder nickname and intro texts depend on whether
     * the id looks like a signed-in user.
     */
    suspend fun loadUserProfile(): UserProfile {
        val response = apiClient.requestWithoutParams("user/index")
        if (response.code != 1) {
            throw AppException(response.code, response.message.ifBlank { "用户信息加载失败" })
        }
        val data = response.data as? JsonObject ?: throw AppException(response.code, "用户信息数据格式不正确")

        val id = data.getOptionalString("id")
        // A numeric id means signed in only when positive. A non-numeric id means signed in when
        // non-blank. For example "0" gives false, "" gives false and "u1" gives true.
        val isLoggedIn = id.toIntOrNull()?.let { it > 0 } ?: (id.isNotBlank())
        val rawNickname = data.getOptionalString("nickname")
        val rawIntro = data.getOptionalString("text")

        // A nickname or intro that is blank or contains "[lang:" is replaced by one of two texts
        // chosen by isLoggedIn. A signed-out user gets the login prompts.
        return UserProfile(
            id = id,
            nickname = rawNickname.takeIf { it.isNotBlank() && !it.contains("[lang:") } ?: if (isLoggedIn) "未设置昵称" else "登录/注册",
            pic = data.getOptionalString("pic"),
            intro = rawIntro.takeIf { it.isNotBlank() && !it.contains("[lang:") } ?: if (isLoggedIn) "这个人很懒，还没有写简介" else "登录后同步书架和阅读历史",
            sex = data.getIntLenient("sex"),
            jcion = data.getNormalizedOptionalNumber("jcion"),
            cion = data.getNormalizedOptionalNumber("cion"),
            ticket = data.getNormalizedOptionalNumber("ticket"),
            readTime = data.getNormalizedOptionalNumber("read_time"),
            vip = data.getIntLenient("vip"),
            viptime = data.getOptionalString("viptime"),
            fid = data.getIntLenient("fid"),
            msgNum = data.getIntLenient("msg_num"),
            inviteCion = data.getNormalizedOptionalNumber("invite_cion"),
            inviteRewardName = data.getOptionalString("invite_reward_name").ifBlank { "${data.getNormalizedOptionalNumber("invite_cion")} 金币" },
            appstoreid = data.getOptionalString("appstoreid"),
        )
    }

    /**
     * Loads one page of comments, each with its inline replies. Failures throw CommentException.
     */
    suspend fun loadComments(
        id: String,
        page: Int,
    ): CommunityCommentPage {
        val response =
            apiClient.requestWithParams(
                "bbs/comment",
                mapOf(
                    "id" to id,
                    "page" to page.coerceAtLeast(1).toString(),
                ),
            )
        if (response.code != 1) {
            throw CommentException(response.message.ifBlank { "评论加载失败" })
        }
        val data = response.data as? JsonObject ?: throw CommentException("评论数据格式不正确")
        val items =
            data["list"].asArrayOrEmpty().mapNotNull { item ->
                val obj = item as? JsonObject ?: return@mapNotNull null
                val commentId = obj.getTextField("id")
                // Comments without an id are skipped. Their nested replies are read below with no
                // such check.
                if (commentId.isBlank()) return@mapNotNull null
                CommunityComment(
                    id = commentId,
                    authorUserId = obj.getTextField("uid"),
                    text = obj.getTextField("text"),
                    likeCount = obj.getIntValue("zan_num"),
                    addTime = obj.getTextField("addtime"),
                    authorName = obj.getTextField("nickname"),
                    authorAvatarUrl = obj.getTextField("upic"),
                    isLiked = isTrueValue(obj["is_zan"]),
                    canDelete = isTrueValue(obj["is_del"]),
                    replyCount = obj.getIntValue("reply_num"),
                    replies =
                        ArrayList(obj["reply_list"].asArrayOrEmpty().mapNotNull { reply ->
                            val replyObj = reply as? JsonObject ?: return@mapNotNull null
                            // Inline replies are read with getStringField. An entry with a blank
                            // id is still kept, and only non-object entries are dropped.
                            CommunityReply(
                                id = replyObj.getStringField("id"),
                                nickname = replyObj.getStringField("nickname"),
                                text = replyObj.getStringField("text"),
                                replyUid = replyObj.getStringField("fuid"),
                                replyNickname = replyObj.getStringField("reply_nickname"),
                                replyRealUid = replyObj.getStringField("uid"),
                            )
                        }),
                )
            }
        return CommunityCommentPage(
            list = items,
            hasMore = isTrueValue(data["pageload"]),
        )
    }

    /**
     * Loads one post. Comic entries pass through parseComic, while "book" and "listen" are only
     * counted.
     */
    suspend fun fetchPostDetail(postId: String): PostDetail {
        val response = apiClient.requestWithParams(
            path = "bbs/post_details",
            params = mapOf("id" to postId)
        )
        if (response.code != 1) {
            throw ApiException(message = response.message.ifBlank { "帖子详情加载失败" })
        }

        val data = response.data as? JsonObject ?: throw ApiException(message = "帖子详情数据格式不正确")
        return PostDetail(
            postId = data.getTextField("id"),
            sectionId = data.getTextField("did"),
            bookTitle = data.getTextField("bname"),
            remark = data.getIntValue("post_num"),
            userId = data.getTextField("uid"),
            body = data.getTextField("text"),
            likeCount = data.getIntValue("zan_num"),
            timeText = data.getTextField("addtime"),
            userName = data.getTextField("nickname"),
            avatarUrl = data.getTextField("upic"),
            liked = isTrueValue(data["is_zan"]),
            deleted = isTrueValue(data["is_del"]),
            commentCount = data.getIntValue("comment_num"),
            imageUrls = parseStringList(data["pics"]),
            relatedComics = data["comic"].asArrayOrEmpty().mapNotNull { it as? JsonObject }.mapNotNull { parseComic(it) },
            relatedBookCount = data["book"].asArrayOrEmpty().size,
            relatedListenCount = data["listen"].asArrayOrEmpty().size
        )
    }

    /**
     * "comic_id" is added only when comicId is non-blank, so null and "" both request the
     * unfiltered feed.
     */
    suspend fun fetchCommunityFeed(page: Int, comicId: String?, order: SortOrder): CommunityPostPage {
        val params = buildMap {
            put("page", page.coerceAtLeast(1).toString())
            put("order", order.value)
            if (!comicId.isNullOrBlank()) put("comic_id", comicId)
        }
        val response = apiClient.requestWithParams(path = "bbs/feed", params = params)
        if (response.code != 1) {
            throw ApiException(message = response.message.ifBlank { "社区帖子加载失败" })
        }
        val data = response.data as? JsonObject ?: throw ApiException(message = "社区帖子数据格式不正确")
        return CommunityPostPage(
            list = ArrayList(data["list"].asArrayOrEmpty().mapNotNull { (it as? JsonObject)?.let(::parseComment) }),
            hasMore = isTrueValue(data["pageload"])
        )
    }

    /**
     * Adds a comic to the shelf. In both the error and success texts, every "书架" is replaced by
     * "收藏", including in the fallbacks.
     */
    suspend fun addFavorite(comicId: String): String {
        val response = apiClient.requestWithParams(
            path = "cases/add",
            params = mapOf(
                "type" to "comic",
                "id" to comicId
            )
        )
        if (response.code != 1) {
            throw ApiException(message = response.message.trimmedTextOrDefault("收藏失败").replace("书架", "收藏"))
        }
        return response.message.trimmedTextOrDefault("已收藏").replace("书架", "收藏")
    }

    /**
     * sid comes from ref, and ref.label is placed in both fallback messages.
     */
    suspend fun deletePost(postId: String, ref: CommentRef): String {
        val response = apiClient.requestWithParams(
            path = "bbs/del",
            params = mapOf(
                "id" to postId,
                "sid" to ref.sid.toString()
            )
        )
        if (response.code != 1) {
            throw ApiException(message = response.message.trimmedTextOrDefault("${ref.label}删除失败"))
        }
        return response.message.trimmedTextOrDefault("${ref.label}已删除")
    }

    /**
     * Reads the same "cases/comic" path as getBookshelf but parses entries with parseComic. Items
     * without an id or name are dropped and only the page is sent.
     */
    suspend fun fetchFavoriteComics(page: Int): ComicPage<CommunityRelatedComic> {
        val response = apiClient.requestWithParams(
            path = "cases/comic",
            params = mapOf("page" to page.coerceAtLeast(1).toString())
        )
        if (response.code != 1) {
            throw ApiException(message = response.message.trimmedTextOrDefault("收藏漫画加载失败"))
        }
        val data = response.data as? JsonObject ?: throw ApiException(message = "收藏漫画数据格式不正确")
        return ComicPage(
            comics = data["list"].asArrayOrEmpty().mapNotNull { (it as? JsonObject)?.let(::parseComic) },
            hasNext = isTrueValue(data["pageload"])
        )
    }

    /**
     * Loads the editable profile. infoProgress is clamped to 0..100, so 120 becomes 100.
     */
    suspend fun fetchUserInfo(): UserProfile2 {
        val response = apiClient.requestWithoutParams(path = "user/info")
        if (response.code != 1) {
            throw AppException(
                code = response.code,
                displayMessage = response.message.ifBlank { "个人资料加载失败" }
            )
        }
        val data = response.data as? JsonObject
            ?: throw AppException(code = response.code, displayMessage = "个人资料数据格式不正确")

        return UserProfile2(
            sex = data.getIntLenient("sex"),
            infoProgress = data.getIntLenient("info_progress").coerceIn(0, 100),
            infoCoin = data.getIntLenient("info_cion"),
            id = data.getOptionalString("id"),
            shortId = data.getOptionalString("shortid"),
            avatarUrl = data.getOptionalString("pic"),
            backgroundUrl = data.getOptionalString("toppic"),
            nickname = data.getOptionalString("nickname"),
            intro = data.getOptionalString("text")
        )
    }

    /**
     * Loads one rank page of at most 11 comics from "comic/data". The sort key, the optional state
     * and the hits field shown all depend on the tab.
     */
    suspend fun loadRank(
        tab: ComicRankTab,
        timeRange: ComicRankTimeRange,
        page: Int
    ): RankResult {
        val safePage = page.coerceAtLeast(1)
        val params = mutableMapOf<String, String>()
        // The Popular tab sorts by the time range's key. Every other tab uses its own sortKey, and
        // the time range is then ignored.
        params["sort"] = if (tab == ComicRankTab.Popular) timeRange.key else tab.sortKey
        tab.stateCode?.let { params["state"] = it.toString() }
        params["page"] = safePage.toString()
        // The page size is fixed at 11 for every tab.
        params["size"] = "11"
        val response = apiClient.requestWithParams("comic/data", params)
        if (response.code != 1) {
            throw RankLoadException(response.message.ifBlank { "排行榜加载失败" })
        }
        val dataObj = response.data as? JsonObject
            ?: throw RankLoadException("排行榜数据格式不正确")
        val listArr = dataObj["list"] as? JsonArray ?: JsonArray(emptyList())
        val comicList = mutableListOf<ComicRankComic>()
        listArr.forEach { element ->
            val obj = element as? JsonObject ?: return@forEach
            val defaultHits = obj.getStringOrEmpty("hits")
            // The figure shown differs by tab. Popular reads the field named by timeRange.key,
            // Editor and BloodMoon read "yhits", and Creation reads "shits", each falling back to
            // "hits" when blank. Gold and Reward read their counts with no fallback.
            val hits = when (tab) {
                ComicRankTab.Popular -> obj.getStringOrEmpty(timeRange.key).ifBlank { defaultHits }
                ComicRankTab.Editor, ComicRankTab.BloodMoon -> obj.getStringOrEmpty("yhits").ifBlank { defaultHits }
                ComicRankTab.Creation -> obj.getStringOrEmpty("shits").ifBlank { defaultHits }
                ComicRankTab.Gold -> obj.getStringOrEmpty("ticket_num")
                ComicRankTab.Reward -> obj.getStringOrEmpty("gift_num")
            }
            comicList.add(
                ComicRankComic(
                    id = obj.getStringOrEmpty("id"),
                    cid = obj.getStringOrEmpty("cid"),
                    name = obj.getStringOrEmpty("name"),
                    pic = obj.getStringOrEmpty("pic"),
                    picx = obj.getStringOrEmpty("picx"),
                    author = obj.getStringOrEmpty("author"),
                    state = ComicStateParser.parse(obj["state"]),
                    score = obj.getStringOrEmpty("score"),
                    hits = defaultHits,
                    hitsDisplay = hits,
                    tabName = tab.tabName,
                    chapterNum = (obj["chapter_num"] as? JsonPrimitive)?.let { primitive ->
                        JsonValues.intOrNull(primitive)
                            ?: JsonValues.contentOrNull(primitive)?.toIntOrNull()
                            ?: JsonValues.contentOrNull(primitive)
                                ?.toDoubleOrNull()
                                ?.toInt()
                    } ?: 0,
                    text = obj.getStringOrEmpty("text"),
                    tags = when (val tagsElement = obj["tags"]) {
                        is JsonArray -> {
                            tagsElement.mapNotNull { tagElement ->
                                (tagElement as? JsonPrimitive)
                                    ?.let(JsonValues::contentOrNull)
                                    ?.trim()
                                    ?.takeIf { it.isNotBlank() }
                            }
                        }
                        is JsonPrimitive -> {
                            JsonValues.contentOrNull(tagsElement)
                                .orEmpty()
                                .split(',', '，', '|', ' ')
                                .map { it.trim() }
                                .filter { it.isNotBlank() }
                        }
                        else -> emptyList()
                    }
                )
            )
        }
        // From page 9 on, hasMore is false whatever "pageload" says. For example page 8 follows
        // the flag, and pages 9 and 10 stop paging.
        val hasMore = if (safePage >= 9) {
            false
        } else {
            // pageload may come as a boolean, a number or a text flag
            val pageload = dataObj["pageload"] as? JsonPrimitive
            // The elvis chain binds tighter than &&, so it runs only when pageload is present. A
            // boolean, a positive int or the text "1"/"yes"/"true" gives true, and anything else
            // gives false.
            pageload != null && JsonValues.booleanOrNull(pageload)
                ?: JsonValues.intOrNull(pageload)?.let { it > 0 }
                ?: JsonValues.contentOrNull(pageload)?.lowercase()?.let { value ->
                    value == "1" || value == "yes" || value == "true"
                }
                ?: false
        }
        return RankResult(comics = comicList, hasMore = hasMore)
    }

    /**
     * Loads report categories, which may be plain strings or objects. Failures throw ApiException
     * with "[lang:" placeholders replaced.
     */
    suspend fun loadReportTypes(): List<ReportType> {
        val response = apiClient.requestWithoutParams("report/type")
        if (response.code != 1) {
            throw ApiException(
                response.message.trimmedTextOrDefault("举报分类加载失败")
            )
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("举报分类数据格式不正确")

        val list = data["list"].asArrayOrEmpty()
        // A string entry takes its array index as the id. An object takes its positive "id", or
        // else its index, and its name from "name", "title" or "text". For example ["Spam",
        // {"id":7,"name":"Abuse"}] gives (0, Spam) and (7, Abuse), and blank entries are dropped.
        return list.mapIndexed { index, element ->
            when (element) {
                is JsonPrimitive -> {
                    val text = JsonValues.contentOrNull(element)?.trim().orEmpty()
                    if (text.isBlank()) null else ReportType(id = index, name = text)
                }
                is JsonObject -> {
                    val name = element.getTextField("name")
                        .ifBlank { element.getTextField("title") }
                        .ifBlank { element.getTextField("text") }
                    if (name.isBlank()) {
                        null
                    } else {
                        ReportType(
                            id = element.getIntValue("id").takeIf { it > 0 } ?: index,
                            name = name
                        )
                    }
                }
                else -> null
            }
        }.filterNotNull().filter { it.name.isNotBlank() }
    }
}
