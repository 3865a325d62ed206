/*
 * Loads paged user-home lists, comic lists and a user profile through ApiClient.requestWithParams,
 * then maps loose JSON into view models. Each public fetch sends an endpoint path with string
 * parameters. It throws when the response code is not 1 or data is not a JSON object, and reads
 * fields through the private getText, getInt, getBoolean, getTags and toListOrEmpty helpers, which
 * turn absent or mistyped values into empty strings, 0, false or empty lists instead of failing.
 * The class keeps no state of its own besides the client reference.
 */
package app.core

class ContentRepository(
    private val apiClient: ApiClient,
) {
    /**
     * Picks the path and parameter names for the tab, maps each list element to that tab's model,
     * and reads hasMore from data's pageload flag. Elements that are not objects are dropped
     * silently, and a missing or non-array list yields an empty page rather than an error.
     */
    @Throws(ContentException::class)
    suspend fun fetchList(
        userId: String,
        tab: UserHomeTab,
        page: Int,
        size: Int,
    ): PageResult {
        // These two whens and the one in the mapping are exhaustive over UserHomeTab, so a new tab
        // must be handled in all three places.
        val apiPath = when (tab) {
            UserHomeTab.COMIC -> "comic/data"
            UserHomeTab.COMMENT -> "home/comment"
            UserHomeTab.BOARD -> "home/bbs"
            UserHomeTab.POST -> "home/post"
        }
        val params = when (tab) {
            // The comic endpoint takes the user as "uid", while every other tab sends "user_id".
            UserHomeTab.COMIC -> mapOf("uid" to userId, "page" to page.toString(), "size" to size.toString())
            else -> mapOf("user_id" to userId, "page" to page.toString(), "size" to size.toString())
        }

        val response = apiClient.requestWithParams(apiPath, params)
        if (response.code != 1) {
            throw ContentException(response.message.ifBlank { "${tab.label}加载失败" })
        }

        // A null or non-object data field is an error, but a missing "list" inside it is not.
        val data = response.data as? JsonObject ?: throw ContentException("${tab.label}数据为空")
        val rawList = toListOrEmpty(data["list"])

        val mapped = rawList.mapNotNull { raw ->
            val obj = raw as? JsonObject ?: return@mapNotNull null
            when (tab) {
                UserHomeTab.COMIC -> {
                    val cname = getText(obj, "cname").trimOrDefault("")
                    val stateText = ComicState.fromValue(getText(obj, "state")).label
                    // Tags are ordered category name, state label, then server tags, and are
                    // deduplicated before the first four are kept. For example, cname A, state B
                    // and tags "A,C,D,E" give [A,B,A,C,D,E], then [A,B,C,D,E], then [A,B,C,D].
                    val tags = buildList {
                        if (cname.isNotBlank()) add(cname)
                        if (stateText.isNotBlank()) add(stateText)
                        addAll(getTags(obj["tags"]))
                    }
                    // The id falls back to "did" when "id" is blank, and latestChapter falls back
                    // to "chapter_name" when "zname" is blank.
                    Comic(
                        id = getText(obj, "id").ifBlank { getText(obj, "did") },
                        name = getText(obj, "name").trimOrDefault("未命名漫画"),
                        coverUrl = getText(obj, "pic"),
                        author = getText(obj, "author").trimOrDefault("未知作者"),
                        score = getText(obj, "score"),
                        state = stateText,
                        hits = getText(obj, "hits"),
                        tags = tags.distinct().take(4),
                        latestChapter = getText(obj, "zname").ifBlank { getText(obj, "chapter_name") },
                    )
                }

                // relatedWork is built only when "data" is an object, and the comment's own sid is
                // passed as that work's id.
                UserHomeTab.COMMENT -> Comment(
                    id = getText(obj, "id"),
                    sid = getInt(obj, "sid"),
                    did = getText(obj, "did"),
                    text = getText(obj, "text").trimOrDefault("这条评论没有内容"),
                    addTime = getText(obj, "addtime"),
                    authorName = getText(obj, "nickname").trimOrDefault("社区用户"),
                    authorAvatarUrl = getText(obj, "upic"),
                    likeCount = getInt(obj, "zan"),
                    replyCount = getInt(obj, "reply_num"),
                    isLiked = getBoolean(obj, "is_zan"),
                    relatedWork = (obj["data"] as? JsonObject)?.let { payload ->
                        parseComic(payload, getInt(obj, "sid"))
                    },
                )

                // Each related comic object is parsed with the fixed id 2. The book and listen
                // arrays only contribute their sizes, and a non-array counts as 0.
                UserHomeTab.POST -> HomePost(
                    id = getText(obj, "id"),
                    did = getText(obj, "did"),
                    communityName = getText(obj, "bname").trimOrDefault("社区帖子"),
                    content = getText(obj, "text").trimOrDefault("这条帖子没有内容"),
                    addTime = getText(obj, "addtime"),
                    nickname = getText(obj, "nickname").trimOrDefault("社区用户"),
                    avatar = getText(obj, "upic"),
                    zanCount = getInt(obj, "zan_num"),
                    commentCount = getInt(obj, "comment_num"),
                    isZan = getBoolean(obj, "is_zan"),
                    picUrls = getTags(obj["picarr"]),
                    relatedMovies = toListOrEmpty(obj["comic"]).mapNotNull { item ->
                        (item as? JsonObject)?.let { parseComic(it, 2) }
                    },
                    relatedSubjectCount = toListOrEmpty(obj["book"]).size,
                    relatedMusicCount = toListOrEmpty(obj["listen"]).size,
                )

                // book_num wins only when positive. For example, book_num 0 or absent with
                // comic_num 5 gives 5.
                UserHomeTab.BOARD -> Topic2(
                    hits = getInt(obj, "hits"),
                    postCount = getInt(obj, "post_num"),
                    relatedComicCount = getInt(obj, "book_num").takeIf { it > 0 } ?: getInt(obj, "comic_num"),
                    id = getText(obj, "id"),
                    name = getText(obj, "name").trimOrDefault("未命名话题"),
                    text = getText(obj, "text").trimOrDefault("暂无简介"),
                    addTime = getText(obj, "addtime"),
                    authorName = getText(obj, "nickname").trimOrDefault("社区用户"),
                    authorAvatarUrl = getText(obj, "upic"),
                )
            }
        }

        // pageload goes through getBoolean, which accepts fewer forms than the pageload parsing in
        // fetchComicList.
        return PageResult(
            items = mapped,
            hasMore = getBoolean(data, "pageload"),
        )
    }

    /**
     * Fetches one page of the comic catalogue filtered by tab. On failure it throws
     * ComicListException, not ContentException.
     */
    suspend fun fetchComicList(
        tab: ComicMoreType,
        page: Int,
    ): ComicListPage {
        // Pages below 1 are clamped, so 0 or -3 both request page "1".
        val safePage = page.coerceAtLeast(1)
        // The map is mutable so that each tab can add exactly one filter parameter alongside the
        // page.
        val params = mutableMapOf("page" to safePage.toString())
        when (tab) {
            ComicMoreType.ALL -> params["sort"] = "id"
            ComicMoreType.RECOMMEND -> params["reco"] = "1"
            ComicMoreType.COMPLETED -> params["state"] = "2"
        }

        val response = apiClient.requestWithParams("comic/data", params)
        if (response.code != 1) {
            throw ComicListException(response.message.ifBlank { "${tab.label}加载失败" })
        }

        val data = response.data as? JsonObject ?: throw ComicListException("${tab.label}数据格式不正确")
        val list = toListOrEmpty(data["list"]).mapNotNull { raw ->
            val obj = raw as? JsonObject ?: return@mapNotNull null
            // chapterNum tries a JSON number, then an integer string, then a decimal string
            // truncated toward zero. For example, "12.7" gives 12, and anything else gives 0.
            CategoryRef2(
                chapterNum = (obj["chapter_num"] as? JsonPrimitive)?.let { primitive ->
                    JsonValues.asNumber(primitive)?.toInt()
                        ?: JsonValues.asString(primitive)?.toIntOrNull()
                        ?: JsonValues.asString(primitive)?.toDoubleOrNull()?.toInt()
                } ?: 0,
                id = getText(obj, "id"),
                cid = getText(obj, "cid"),
                name = getText(obj, "name"),
                pic = getText(obj, "pic"),
                picx = getText(obj, "picx"),
                author = getText(obj, "author"),
                state = ComicStateParser.parse(obj["state"]),
                score = getText(obj, "score"),
                hits = getText(obj, "hits"),
                text = getText(obj, "text"),
                tags = when (val tags = obj["tags"]) {
                    is JsonArray -> {
                        // Only primitive array items are kept, trimmed, with blanks removed.
                        // Object items are ignored here, unlike in getTags.
                        tags.mapNotNull { item ->
                            (item as? JsonPrimitive)
                                ?.let { (JsonValues.asString(it))?.trim() }
                                ?.takeIf { it.isNotBlank() }
                        }
                    }

                    is JsonPrimitive -> {
                        // Splits on comma, full-width comma, pipe and space at once, so "a, b|c"
                        // gives "a", "", "b", "c", which the blank filter reduces to [a, b, c].
                        // Unlike getTags, this path does not drop "[lang:" values.
                        val value = JsonValues.asString(tags).orEmpty()
                        value.split(",", "，", "|", " ")
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                    }

                    else -> emptyList()
                },
            )
        }

        return ComicListPage(
            items = list,
            hasMore = (data["pageload"] as? JsonPrimitive)?.let { primitive ->
                JsonValues.asBoolean(primitive)
                    ?: JsonValues.asNumber(primitive)?.let { it.toInt() > 0 }
                    ?: run {
                        // Lowercasing lets "TRUE" and "Yes" match. A null string gives a null
                        // marker and therefore false.
                        val marker = JsonValues.asString(primitive)?.lowercase()
                        marker == "1" || marker == "yes" || marker == "true"
                    }
            } ?: false,
        )
    }

    /**
     * Builds the profile header from a single home/index request. A blank read_time shows as "0",
     * and text fields other than nickname and intro are passed through untrimmed.
     */
    @Throws(ContentException::class)
    suspend fun fetchUserProfile(userId: String): UserHomeHeaderState {
        val response = apiClient.requestWithParams("home/index", mapOf("user_id" to userId))
        if (response.code != 1) {
            throw ContentException(response.message.ifBlank { "用户资料加载失败" })
        }
        val data = response.data as? JsonObject ?: throw ContentException("用户资料为空")

        return UserHomeHeaderState(
            id = getText(data, "id"),
            nickname = getText(data, "nickname").trimOrDefault("社区用户"),
            avatar = getText(data, "pic"),
            topPic = getText(data, "toppic"),
            vip = getInt(data, "vip"),
            sex = getText(data, "sex"),
            readCount = getText(data, "read_time").ifBlank { "0" },
            intro = getText(data, "text").trimOrDefault("这个人还没有填写简介"),
            isMine = getBoolean(data, "is_my"),
            infoProgress = getInt(data, "info_progress"),
            writerCid = getInt(data, "writer_cid"),
        )
    }

    /**
     * The id comes from the caller, not from obj. relationId prefers "did" over "id", the reverse
     * of the comic mapping in fetchList, and the state label is carried as subTitle.
     */
    private fun parseComic(obj: JsonObject, id: Int): RelatedWork {
        return RelatedWork(
            id = id,
            relationId = getText(obj, "did").ifBlank { getText(obj, "id") },
            title = getText(obj, "name").trimOrDefault("未命名作品"),
            cover = getText(obj, "pic"),
            author = getText(obj, "author").trimOrDefault("未知作者"),
            score = getText(obj, "score"),
            subTitle = ComicState.fromValue(getText(obj, "state")).label,
            chapterName = getText(obj, "cname"),
            readCount = getText(obj, "hits"),
            isFollowed = getBoolean(obj, "fav"),
        )
    }

    /**
     * An absent key or an object or array value gives an empty string. The result is not trimmed.
     */
    private fun getText(obj: JsonObject, key: String): String {
        return (obj[key] as? JsonPrimitive)?.let(JsonValues::asString).orEmpty()
    }

    /**
     * JSON numbers are truncated by toInt, but strings must be whole integers. For example, "3.5"
     * gives 0 here, while chapterNum parsing would give 3.
     */
    private fun getInt(obj: JsonObject, key: String): Int {
        return (obj[key] as? JsonPrimitive)?.let { primitive ->
            JsonValues.asNumber(primitive)?.toInt() ?: JsonValues.asString(primitive)?.toIntOrNull() ?: 0
        } ?: 0
    }

    /**
     * Besides real booleans, only the strings "1" and "true" in any case count as true, so "yes"
     * or "2" give false.
     */
    private fun getBoolean(obj: JsonObject, key: String): Boolean {
        return (obj[key] as? JsonPrimitive)?.let { primitive ->
            JsonValues.asBoolean(primitive)
                ?: JsonValues.asString(primitive)?.let { it == "1" || it.equals("true", ignoreCase = true) }
        } ?: false
    }

    /**
     * Array items may be strings or objects, where an object's name is used with url as the
     * fallback. A string value is split on the same four separators as in fetchComicList. Every
     * piece passes through trimOrDefault with an empty default, so "[lang:" values are removed by
     * the blank filter.
     */
    private fun getTags(element: JsonElement?): List<String> {
        return when (element) {
            is JsonArray -> {
                element.mapNotNull { item ->
                    when (item) {
                        is JsonPrimitive -> JsonValues.asString(item)?.trimOrDefault("")
                        is JsonObject -> getText(item, "name").ifBlank { getText(item, "url") }.trimOrDefault("")
                        else -> null
                    }
                }.filter { it.isNotBlank() }
            }

            is JsonPrimitive -> {
                JsonValues.asString(element)
                    ?.split(",", "，", "|", " ")
                    ?.map { it.trimOrDefault("") }
                    ?.filter { it.isNotBlank() }
                    ?: emptyList()
            }

            else -> emptyList()
        }
    }

    /**
     * Any non-array value, including null, becomes an empty list, so malformed list fields never
     * throw.
     */
    private fun toListOrEmpty(value: JsonElement?): List<JsonElement> {
        return (value as? JsonArray)?.toList().orEmpty()
    }

    // Blank values and values starting with "[lang:" fall back to the default.
    private fun String.trimOrDefault(default: String): String {
        val value = this.trim()
        return if (value.isBlank() || value.startsWith("[lang:")) default else value
    }
}
