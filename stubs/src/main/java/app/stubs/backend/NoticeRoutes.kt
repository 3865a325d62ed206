// Stand-in for the app's backend API: announcement routes (notice/*).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val NOT_FOUND = "公告不存在"

internal fun BackendServer.installNoticeRoutes() {
    router.add("notice/current") {
        val now = nowMillis() / 1000
        val current = synchronized(state) {
            state.notices
                .filter { n ->
                    val start = n.long("start_time") ?: 0
                    val end = n.long("end_time") ?: 0
                    start <= now && (end == 0L || now <= end) &&
                        (n.long("id") ?: -1L) to (n.long("revision") ?: 0L) !in state.ackedNotices
                }
                .maxWithOrNull(compareBy<JsonObject>({ it.long("priority") ?: 0 }, { it.long("publish_time") ?: 0 }))
        }
        Reply.ok(buildJsonObject { put("notice", current ?: JsonNull) })
    }

    router.add("notice/ack") { req ->
        val id = req.param("id")?.toLongOrNull()
        synchronized(state) {
            val notice = state.notices.find { id != null && it.long("id") == id }
                ?: return@add Reply.fail(NOT_FOUND)
            val revision = req.param("revision")?.toLongOrNull() ?: notice.long("revision") ?: 0L
            state.ackedNotices += id!! to revision
        }
        Reply.ok(buildJsonObject { put("id", id) })
    }

    router.add("notice/lists") { req ->
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val sorted = synchronized(state) { state.notices.sortedByDescending { it.long("publish_time") ?: 0 } }
        val from = ((page - 1).toLong() * size).coerceAtMost(sorted.size.toLong()).toInt()
        val to = (from + size).coerceAtMost(sorted.size)
        Reply.ok(buildJsonObject {
            put("total", sorted.size)
            put("page", page)
            put("list", JsonArray(sorted.subList(from, to)))
            put("pageload", to < sorted.size)
        })
    }

    router.add("notice/detail") { req ->
        val id = req.param("id")?.toLongOrNull()
        val notice = synchronized(state) { state.notices.find { id != null && it.long("id") == id } }
        if (notice == null) Reply.fail(NOT_FOUND) else Reply.ok(buildJsonObject { put("notice", notice) })
    }
}
