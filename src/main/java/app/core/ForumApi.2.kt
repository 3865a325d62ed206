package app.core

// This file holds one part of the ForumApi class. The other parts hold its remaining members.
// This part holds the forum requests that load book pages, topic details, post lists, tags,
// index threads, category filters, and the group move call. Most of them call the shared API client
// and map the JSON reply to its model. The members used here and declared elsewhere are:
//   fun String.trimmedTextOrDefault(default: String): String
//   fun JsonObject.getStringField(key: String): String
//   fun JsonObject.getTextField(key: String): String
//   fun JsonObject.getInt(key: String): Int
//   fun JsonObject.getIntValue(key: String): Int
//   fun JsonObject.parseComment(): CommunityPost?
//   fun JsonObject.parseComic(): CommunityRelatedComic?
//   fun JsonElement?.parseBoolean(): Boolean
//   fun JsonElement?.isTrueValue(): Boolean
//   fun JsonElement?.parseStringList(): List<String>
//   fun JsonElement?.asArray(): JsonArray
//   fun JsonElement?.asJsonArray(): JsonArray
//   suspend fun sendRequest(path: String, params: Map<String, String>, message: String)
class ForumApi(
    private val apiClient: ApiClient
) {
    /**
     * page is raised to at least 1. size is clamped to 1..100, so 0 is sent as 1 and 500 is sent
     * as 100. The "sid" value is always "2".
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
        // Any code other than 1 counts as a failure. The server message is used when present,
        // otherwise the default text.
        if (response.code != 1) {
            throw ApiException(response.message.trimmedTextOrDefault("作品相关漫画加载失败"))
        }
        // A reply whose data is not an object is a format error. A missing "list" still goes
        // through asArray.
        val data = response.data as? JsonObject
            ?: throw ApiException("作品相关漫画数据格式不正确")
        val bbsObj = data["bbs"] as? JsonObject
        // topic is null when the reply has no "bbs" object. The list and the page flag are still
        // returned.
        return CommunityTopicComicPage(
            topic = bbsObj?.let {
                CommunityBook(
                    id = it.getTextField("id"),
                    name = it.getTextField("name"),
                    postNum = it.getIntValue("post_num")
                )
            },
            list = data["list"].asArray().mapNotNull { (it as? JsonObject)?.parseComic() },
            pageLoad = data["pageload"].isTrueValue()
        )
    }

    suspend fun fetchTopicDetail(id: String): Topic {
        val response = apiClient.requestWithParams("bbs/details", mapOf("id" to id))
        if (response.code != 1) {
            throw ApiException(response.message.ifBlank { "话题详情加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("话题详情数据格式不正确")
        return Topic(
            id = data.getTextField("id"),
            uid = data.getTextField("uid"),
            name = data.getTextField("name"),
            text = data.getTextField("text"),
            tags = data["tags"].parseStringList(),
            hits = data.getTextField("hits"),
            zanNum = data.getIntValue("zan_num"),
            addTime = data.getTextField("addtime"),
            nickname = data.getTextField("nickname"),
            upic = data.getTextField("upic"),
            isZan = data["is_zan"].isTrueValue(),
            isDel = data["is_del"].isTrueValue(),
            postNum = data.getIntValue("post_num"),
            bookNum = data.getIntValue("book_num"),
            comicNum = data.getIntValue("comic_num"),
            listenNum = data.getIntValue("listen_num")
        )
    }

    /**
     * page is raised to at least 1. order is sent as its value string.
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
            list = rawList["list"].asArray().mapNotNull { (it as? JsonObject)?.parseComment() },
            pageLoad = rawList["pageload"].isTrueValue()
        )
    }

    suspend fun fetchTags(): List<String> {
        val response = apiClient.requestWithoutParams("bbs/tags")
        if (response.code != 1) {
            throw ApiException(response.message.trimmedTextOrDefault("话题标签加载失败"))
        }
        val rawList = response.data as? JsonObject
            ?: throw ApiException("话题标签数据格式不正确")
        // The tags come from the "tags" field inside data, not from data itself.
        return rawList["tags"].parseStringList()
    }

    suspend fun fetchIndexThreads(page: Int = 1): CommunityTopicPage {
        val response = apiClient.requestWithParams(
            "bbs/index",
            mapOf("page" to page.coerceAtLeast(1).toString())
        )
        if (response.code != 1) {
            throw ApiException(response.message.ifBlank { "社区话题加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("社区话题数据格式不正确")
        return CommunityTopicPage(
            list = data["list"].asArray().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                val id = item.getTextField("id")
                val name = item.getTextField("name")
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
            },
            pageLoad = data["pageload"].isTrueValue()
        )
    }

    suspend fun fetchCategoryFilters(fid: Int): FilterPage {
        // fid is clamped to 1..2, so 0 is sent as 1 and 5 is sent as 2. Any other value always
        // ends up as one of these two.
        val response = apiClient.requestWithParams(
            "comic/type",
            mapOf("fid" to fid.coerceIn(1, 2).toString())
        )
        // This method throws FilterException where the other requests here throw ApiException.
        // Callers that catch only ApiException will not catch these failures.
        if (response.code != 1) {
            throw FilterException(response.message.ifBlank { "分类筛选加载失败" })
        }
        val data = response.data as? JsonObject
            ?: throw FilterException("分类筛选数据格式不正确")
        return FilterPage(
            type = data["list"].asJsonArray().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                val id = item.getInt("id")
                val name = item.getStringField("name")
                // Types with a non-positive id or a blank name are dropped, so the list can be
                // shorter than the reply.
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
            themes = data["themes"].asJsonArray().mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                // The key is lowercased before the hex check below, so an uppercase or mixed-case
                // key still passes and is stored in lowercase.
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
                        curated = item["curated"].parseBoolean(),
                        nums = item.getInt("nums").coerceAtLeast(0)
                    )
                }
            }
        )
    }

    /**
     * The ids are joined with commas, so ["7","9"] is sent as "7,9" and an empty list is sent as
     * an empty string. Group id "0" selects the ungrouped success message.
     */
    suspend fun moveToGroup(ids: List<String>, groupId: String) =
        sendRequest(
            "cases/group_move",
            mapOf("ids" to ids.joinToString(","), "group_id" to groupId),
            if (groupId == "0") "已移动到未分组" else "已移动到指定分组"
        )

}
