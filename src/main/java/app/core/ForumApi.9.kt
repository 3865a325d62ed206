package app.core

class ForumApi(
    val apiClient: ApiClient
) {

    suspend fun loadRank(
        tab: ComicRankTab,
        timeRange: ComicRankTimeRange,
        page: Int
    ): RankResult {
        // Page numbers below 1 are sent as page 1.
        val safePage = page.coerceAtLeast(1)
        val params = mutableMapOf<String, String>()
        // The Popular tab sorts by the chosen time range; every other tab sorts by its own key,
        // and the time range is ignored.
        params["sort"] = if (tab == ComicRankTab.Popular) timeRange.key else tab.sortKey
        tab.stateCode?.let { params["state"] = it.toString() }
        params["page"] = safePage.toString()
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
            val defaultHits = getStringOrEmpty(obj, "hits")
            // hits keeps the raw "hits" value, while hitsDisplay shows the figure the tab ranks
            // by. Gold and Reward have no fallback, so they can be empty.
            val hits = when (tab) {
                ComicRankTab.Popular -> getStringOrEmpty(obj, timeRange.key).ifBlank { defaultHits }
                ComicRankTab.Editor, ComicRankTab.BloodMoon -> getStringOrEmpty(obj, "yhits").ifBlank { defaultHits }
                ComicRankTab.Creation -> getStringOrEmpty(obj, "shits").ifBlank { defaultHits }
                ComicRankTab.Gold -> getStringOrEmpty(obj, "ticket_num")
                ComicRankTab.Reward -> getStringOrEmpty(obj, "gift_num")
            }
            comicList.add(
                ComicRankComic(
                    id = getStringOrEmpty(obj, "id"),
                    cid = getStringOrEmpty(obj, "cid"),
                    name = getStringOrEmpty(obj, "name"),
                    pic = getStringOrEmpty(obj, "pic"),
                    picx = getStringOrEmpty(obj, "picx"),
                    author = getStringOrEmpty(obj, "author"),
                    state = ComicStateParser.parseState(obj["state"]),
                    score = getStringOrEmpty(obj, "score"),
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
                    text = getStringOrEmpty(obj, "text"),
                    tags = when (val tagsElement = obj["tags"]) {
                        is JsonArray -> {
                            // Array tags are trimmed, and blank or non-primitive entries are
                            // dropped.
                            tagsElement.mapNotNull { tagElement ->
                                (tagElement as? JsonPrimitive)
                                    ?.let(JsonValues::contentOrNull)
                                    ?.trim()
                                    ?.takeIf { it.isNotBlank() }
                            }
                        }
                        is JsonPrimitive -> {
                            // A single string is split on ASCII comma, full-width comma, pipe or
                            // space. For example, "a，b|c" gives [a, b, c].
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
        // Page 9 is treated as the last page whatever the server reports, so hasMore is always
        // false from there on.
        val hasMore = if (safePage >= 9) {
            false
        } else {
            // pageload may come as a boolean, a number or a text flag
            val pageload = dataObj["pageload"] as? JsonPrimitive
            // The elvis chain binds tighter than &&, so a missing pageload gives false, and
            // otherwise the first readable form wins: boolean, then a positive number, then the
            // text "1", "yes" or "true".
            pageload != null && JsonValues.booleanOrNull(pageload)
                ?: JsonValues.intOrNull(pageload)?.let { it > 0 }
                ?: JsonValues.contentOrNull(pageload)?.lowercase()?.let { value ->
                    value == "1" || value == "yes" || value == "true"
                }
                ?: false
        }
        return RankResult(comics = comicList, hasMore = hasMore)
    }

    suspend fun loadReportTypes(): List<ReportType> {
        val response = apiClient.requestWithoutParams("report/type")
        if (response.code != 1) {
            throw ApiException(
                trimmedTextOrDefault(response.message, "举报分类加载失败")
            )
        }
        val data = response.data as? JsonObject
            ?: throw ApiException("举报分类数据格式不正确")

        val list = asArray(data["list"])
        // The index counts skipped entries too, so fallback ids follow the server order and can
        // have gaps.
        return list.mapIndexed { index, element ->
            when (element) {
                is JsonPrimitive -> {
                    val text = JsonValues.contentOrNull(element)?.trim().orEmpty()
                    if (text.isBlank()) null else ReportType(id = index, name = text)
                }
                is JsonObject -> {
                    // The name is taken from name, then title, then text. An object with none of
                    // these is dropped.
                    val name = getTextField(element, "name")
                        .ifBlank { getTextField(element, "title") }
                        .ifBlank { getTextField(element, "text") }
                    if (name.isBlank()) {
                        null
                    } else {
                        ReportType(
                            id = getIntValue(element, "id").takeIf { it > 0 } ?: index,
                            name = name
                        )
                    }
                }
                else -> null
            }
        }.filterNotNull().filter { it.name.isNotBlank() }
    }

}
