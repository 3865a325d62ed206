package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

// Report, publishing, bookshelf and comic-filter requests of the forum API.
// Helpers used here and declared elsewhere in this class:
//   fun trimmedTextOrDefault(text: String, default: String): String
//   fun JsonObject.getStringField(key: String): String
//   fun JsonObject.getValueString(key: String): String
//   fun JsonObject.getInt(key: String): Int
//   fun JsonElement?.parseBoolean(): Boolean
//   fun JsonObject.getIntField(key: String): Int
//   fun JsonElement?.readBoolean(): Boolean
//   fun JsonElement?.asArray(): JsonArray
class ForumApi(val apiClient: ApiClient) {

    suspend fun submitReport(contentType: ContentType, did: String, type: String, text: String, contact: String): String {
        val params = mapOf("sid" to contentType.id.toString(), "did" to did, "type" to type, "text" to text, "contact" to contact)
        val response = apiClient.requestWithParams("report/add", params)
        if (response.code != 1) {
            throw ApiException(trimmedTextOrDefault(response.msg, "举报提交失败"))
        }
        return trimmedTextOrDefault(response.msg, "举报提交成功")
    }

    suspend fun publishPost(bid: String, text: String, comics: List<RelatedComic>, images: List<PostImage>): String {
        if (images.isNotEmpty()) {
            // Any selected image aborts the post before a request is made, so the caller must
            // clear images to publish.
            throw PostException("社区发帖暂时不支持上传图片，请移除已选图片后再发布")
        }
        val book = if (comics.isEmpty()) {
            "[]"
        } else {
            // Each linked comic is sent as {"id": <id>, "sid": 2}; the sid is fixed at 2
            // regardless of the comic. No comics sends the literal "[]" rather than omitting the
            // field.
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
            throw ApiException(trimmedTextOrDefault(data.msg, "帖子发布失败"))
        }
        return trimmedTextOrDefault(data.msg, "帖子发布成功，列表会自动刷新")
    }

    suspend fun getBookshelf(page: Int, key: String, groupId: String, order: ShelfGroupType, size: Int): ShelfPage {
        val params = mutableMapOf<String, String>()
        // Page is clamped to at least 1 and size to 1..100, so 0 becomes page 1 and size 500
        // becomes 100.
        params["page"] = page.coerceAtLeast(1).toString()
        params["size"] = size.coerceIn(1, 100).toString()
        // A blank or whitespace-only key is left out entirely instead of being sent empty.
        if (key.trim().isNotBlank()) params["key"] = key.trim()
        // The "all" group means no group filter, so group_id is only sent for a specific group.
        if (groupId != "all") params["group_id"] = groupId
        params["order"] = order.value

        val response = apiClient.requestWithParams("cases/comic", params)
        if (response.code != 1) {
            // Unlike the report and publish calls, the server message is used as is when not
            // blank, without trimming.
            throw ShelfException(response.msg.ifBlank { "书架加载失败" })
        }
        val data = response.data as? JsonObject ?: throw ShelfException("书架数据格式不正确")
        // A missing or non-array "list" yields an empty page instead of an error; non-object
        // entries are skipped.
        val listArray = data["list"] as? JsonArray ?: JsonArray(emptyList())
        val items = listArray.mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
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
                isUpdate = obj["is_update"].readBoolean()
            )
        }
        return ShelfPage(
            total = data.getIntField("total"),
            page = data.getIntField("page").coerceAtLeast(1),
            list = items,
            pageload = data["pageload"].readBoolean()
        )
    }

    suspend fun getComicsByFilter(filter: ComicFilter): ComicFilterResult {
        val params = mapOf(
            "fid" to 1.coerceIn(1, 2).toString(), // fid is always 1
            "cid" to filter.cid.coerceAtLeast(0).toString(),
            "state" to filter.state.coerceIn(0, 2).toString(),
            "pay" to filter.pay.coerceIn(0, 3).toString(),
            "page" to filter.page.coerceAtLeast(1).toString(),
            "reco" to filter.sortOption.value.toString(),
            "sort" to filter.sortOption.order,
            "theme" to filter.theme
        )
        val response = apiClient.requestWithParams("comic/data", params)
        if (response.code != 1) {
            throw FilterException(response.msg.ifBlank { "漫画分类加载失败" })
        }
        val data = response.data as? JsonObject ?: throw FilterException("漫画分类数据格式不正确")
        val list = data["list"].asArray().mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            // Tags come either as an array of strings or as one delimited string.
            val tagsElement = obj["tags"]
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
        // The more-pages flag comes from "pageload"; a missing value is handed to parseBoolean as
        // null.
        return ComicFilterResult(list, data["pageload"].parseBoolean())
    }
}
