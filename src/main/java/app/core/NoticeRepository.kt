/*
 * Loads notices through ApiClient, turns their JSON objects into NoticeItem values, and keeps two
 * string entries in SettingsStore: a JSON copy of the current notice and a map from notice id to
 * the highest read revision. Each getCurrentNotice reply that parses either rewrites or removes
 * the stored copy, so getCurrentNoticeSafely can fall back to it when the request throws.
 * markNoticeRead updates the revision map, which hasRevisionAtLeast then reads. Lenient field
 * readers accept numbers sent as strings and turn missing fields into zero or empty text.
 */
package app.core

import androidx.datastore.preferences.core.edit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Times are Unix seconds, as getCachedNotice compares them with the clock divided by 1000, and 0
 * means the bound is unset.
 */
data class NoticeItem(
    val id: Int,
    val title: String,
    val summary: String,
    val content: String,
    val pic: String,
    val revision: Int,
    val priority: Int,
    val startTime: Long,
    val endTime: Long,
    val publishTime: Long,
    val publishText: String,
)

data class NoticePage(
    val total: Int,
    val page: Int,
    val list: List<NoticeItem>,
    val hasMore: Boolean,
)

class NoticeRepository(
    private val apiClient: ApiClient,
    private val settingsStore: SettingsStore,
) {
    /**
     * Only used to parse the stored preference strings back into JSON trees.
     */
    private val noticeCache = Json { ignoreUnknownKeys = true }

    /**
     * A reply code other than 1 throws, using the server message, or fixed text when that is
     * blank.
     */
    suspend fun getCurrentNotice(): NoticeItem? {
        val reply = apiClient.requestWithoutParams("notice/current")
        if (reply.code != 1) {
            throw NoticeException(reply.message.ifBlank { "公告暂时无法加载" })
        }
        val data = reply.data as? JsonObject ?: throw NoticeException("公告数据格式不正确")
        val notice = (data["notice"] as? JsonObject)?.let(::parseNotice)
        if (notice != null) {
            // The keys match the ones parseNotice reads, so the stored copy parses back into an
            // equal NoticeItem.
            val cached = buildJsonObject {
                put("id", JsonPrimitive(notice.id))
                put("title", JsonPrimitive(notice.title))
                put("summary", JsonPrimitive(notice.summary))
                put("content", JsonPrimitive(notice.content))
                put("pic", JsonPrimitive(notice.pic))
                put("revision", JsonPrimitive(notice.revision))
                put("priority", JsonPrimitive(notice.priority))
                put("start_time", JsonPrimitive(notice.startTime))
                put("end_time", JsonPrimitive(notice.endTime))
                put("publish_time", JsonPrimitive(notice.publishTime))
                put("publish_text", JsonPrimitive(notice.publishText))
            }
            settingsStore.writeString(NoticePreferenceKeys.CURRENT_NOTICE, cached.toString())
        } else {
            // With no valid notice (missing, or id below 1) the stored copy is removed, so the
            // fallback cannot show a notice the server no longer returns.
            settingsStore.dataStore.edit { preferences -> preferences.remove(NoticePreferenceKeys.CURRENT_NOTICE) }
        }
        return notice
    }

    // Falls back to the cached notice when loading the current one fails.
    suspend fun getCurrentNoticeSafely(): NoticeItem? =
        runCatching { getCurrentNotice() }.getOrElse { getCachedNotice() }

    suspend fun getNoticeDetail(id: Int): NoticeItem {
        val reply = apiClient.requestWithParams("notice/detail", mapOf("id" to id.toString()))
        if (reply.code != 1) {
            throw NoticeException(reply.message.ifBlank { "公告详情加载失败" })
        }
        val data = reply.data as? JsonObject ?: throw NoticeException("公告详情数据格式不正确")
        // A missing notice and one with id below 1 both end in the same exception.
        return (data["notice"] as? JsonObject)?.let(::parseNotice)
            ?: throw NoticeException("公告不存在或已下线")
    }

    suspend fun getNoticeList(page: Int, pageSize: Int): NoticePage {
        // Page 0 or a negative page is sent as page 1.
        val safePage = page.coerceAtLeast(1)
        val reply = apiClient.requestWithParams(
            "notice/lists",
            mapOf("page" to safePage.toString(), "size" to pageSize.toString()),
        )
        if (reply.code != 1) {
            throw NoticeException(reply.message.ifBlank { "公告列表加载失败" })
        }
        val data = reply.data as? JsonObject ?: throw NoticeException("公告列表数据格式不正确")
        val list = (data["list"] as? JsonArray).orEmpty().mapNotNull { element ->
            (element as? JsonObject)?.let(::parseNotice)
        }
        val pageload = data["pageload"] as? JsonPrimitive
        // A JSON true, or text "1", "yes" or "true" in any case, means more pages; "0", other text
        // or a missing field gives false.
        val hasMore = pageload?.booleanOrNull
            ?: pageload?.contentOrNull?.lowercase()?.let { it == "1" || it == "yes" || it == "true" }
            ?: false
        return NoticePage(
            total = data.getInt("total"),
            page = data.getInt("page").takeIf { it > 0 } ?: safePage,
            list = list,
            hasMore = hasMore,
        )
    }

    suspend fun markNoticeRead(notice: NoticeItem) {
        val readRevisions = getReadRevisions().toMutableMap()
        val key = notice.id.toString()
        // Keeps the highest revision seen, so with 3 stored, marking revision 2 leaves 3.
        readRevisions[key] = maxOf(readRevisions[key] ?: 0, notice.revision)
        val serialized = JsonObject(
            readRevisions.mapValues { (_, revision) -> JsonPrimitive(revision) },
        )
        settingsStore.writeString(NoticePreferenceKeys.READ_REVISIONS, serialized.toString())
        // The local record is written first, and an acknowledgement that fails is ignored, so a
        // notice counts as read even offline.
        runCatching {
            apiClient.requestWithParams(
                "notice/ack",
                mapOf("id" to notice.id.toString(), "revision" to notice.revision.toString()),
            )
        }
    }

    private suspend fun getReadRevisions(): Map<String, Int> {
        val raw = settingsStore.readPreferences(listOf(NoticePreferenceKeys.READ_REVISIONS))[NoticePreferenceKeys.READ_REVISIONS].orEmpty()
        if (raw.isBlank()) {
            return emptyMap()
        }
        // Malformed JSON gives an empty map, and entries whose values are not integers are
        // skipped.
        return runCatching {
            (noticeCache.parseToJsonElement(raw) as? JsonObject)?.mapNotNull { (key, value) ->
                (value as? JsonPrimitive)?.intOrNull?.let { key to it }
            }?.toMap().orEmpty()
        }.getOrDefault(emptyMap())
    }

    private suspend fun getCachedNotice(): NoticeItem? {
        val raw = settingsStore.readPreferences(listOf(NoticePreferenceKeys.CURRENT_NOTICE))[NoticePreferenceKeys.CURRENT_NOTICE].orEmpty()
        if (raw.isBlank()) {
            return null
        }
        val notice = runCatching { (noticeCache.parseToJsonElement(raw) as? JsonObject)?.let(::parseNotice) }
            .getOrNull() ?: return null
        val now = System.currentTimeMillis() / 1000L
        // A cached notice is dropped if it has not started yet or has already ended.
        return notice.takeUnless { (it.startTime > 0 && it.startTime > now) || (it.endTime > 0 && it.endTime < now) }
    }

    suspend fun hasRevisionAtLeast(noticeId: Int, revision: Int): Boolean {
        // An id with no record gives false; with revision 2 stored, asking for 3 gives false and
        // asking for 2 gives true.
        val readRevision = getReadRevisions()[noticeId.toString()] ?: return false
        return readRevision >= revision
    }

    private fun parseNotice(data: JsonObject): NoticeItem? {
        val id = data.getInt("id")
        // Ids below 1, including a missing id read as 0, mark the object as no notice.
        if (id < 1) {
            return null
        }
        return NoticeItem(
            id = id,
            title = data.getString("title"),
            summary = data.getString("summary"),
            content = data.getString("content"),
            pic = data.getString("pic"),
            revision = data.getInt("revision").coerceAtLeast(1),
            priority = data.getInt("priority"),
            startTime = data.getLong("start_time"),
            endTime = data.getLong("end_time"),
            publishTime = data.getLong("publish_time"),
            publishText = data.getString("publish_text"),
        )
    }

    /**
     * Accepts 5 or "5"; text that is not a number, nested values and missing keys give 0.
     */
    private fun JsonObject.getInt(key: String): Int = (this[key] as? JsonPrimitive)?.let { primitive ->
        primitive.intOrNull ?: primitive.contentOrNull?.toIntOrNull()
    } ?: 0

    private fun JsonObject.getLong(key: String): Long = (this[key] as? JsonPrimitive)?.let { primitive ->
        primitive.longOrNull ?: primitive.contentOrNull?.toLongOrNull()
    } ?: 0L

    /**
     * JSON null and non-primitive values become an empty string, and surrounding whitespace is
     * trimmed.
     */
    private fun JsonObject.getString(key: String): String = (this[key] as? JsonPrimitive)
        ?.contentOrNull
        .orEmpty()
        .trim()
}
