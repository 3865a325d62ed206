// Stand-in for the app's backend API: the signed-in user's messages (msg/system, msg/comment, msg/topic, msg/activity) and msg/state (all read).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Messages per AccountStore user; seed key "messages": [{"id", "uid" (receiver), "type" (system, comment, topic,
 * activity), "from" (sender account id), "text", "comment" (quoted text), "target_type" (comic, topic, post, comment),
 * "target_id", "name" (activity name), "addtime", "read"}]. Guard with synchronized(this).
 */
class MessageState(seed: JsonObject) {
    class Message(val fields: JsonObject, var read: Boolean) {
        fun s(key: String) = (fields[key] as? JsonPrimitive)?.content.orEmpty()
        val id get() = s("id")
        val uid get() = s("uid").toLongOrNull()
        val type get() = s("type")
    }

    val messages: List<Message> = (seed["messages"] as? JsonArray)?.map {
        val o = it.jsonObject
        Message(o, o["read"]?.jsonPrimitive?.content == "1")
    } ?: emptyList()

    fun of(accountId: Long) = messages.filter { it.uid == accountId }
}

internal fun BackendServer.installMessageRoutes() {
    val box = messageState
    val c = state.community

    /** The title of the content a message leads to, read from the catalog and the community as they are now. */
    fun targetName(type: String, id: String): String = when (type) {
        "comic" -> state.comics.find { it.long("id")?.toString() == id }?.get("name")?.jsonPrimitive?.content
        "topic" -> synchronized(c) { c.topics.find { it.id == id }?.name }
        "post" -> synchronized(c) { c.posts.find { it.id == id }?.text }
        "comment" -> synchronized(c) { c.comments.find { it.id == id }?.text }
        else -> null
    }.orEmpty()

    fun json(m: MessageState.Message): JsonObject = buildJsonObject {
        put("", JsonPrimitive(m.id))
        put("text", JsonPrimitive(m.s("text")))
        put("addtime", JsonPrimitive(m.s("addtime")))
        put("target_type", JsonPrimitive(m.s("target_type")))
        put("target_id", JsonPrimitive(m.s("target_id")))
        if (m.type == "activity") {
            put("name", JsonPrimitive(m.s("name")))
            put("did", JsonPrimitive(m.s("target_id")))
        }
        if (m.type == "comment" || m.type == "topic") {
            val sender = synchronized(state.accounts) { m.s("from").toLongOrNull()?.let(state.accounts::find) }
            put("user", buildJsonObject {
                put("", sender?.fields?.get("pic") ?: JsonPrimitive(""))
                put("nickname", sender?.fields?.get("nickname") ?: JsonPrimitive(sender?.username.orEmpty()))
            })
            if (m.s("comment").isNotBlank()) put("comment", buildJsonObject { put("", JsonPrimitive(m.id)); put("text", JsonPrimitive(m.s("comment"))) })
            put("data", buildJsonObject {
                put("", JsonPrimitive(m.s("target_id")))
                put("name", JsonPrimitive(targetName(m.s("target_type"), m.s("target_id"))))
            })
        }
    }

    fun unread(mine: List<MessageState.Message>, type: String? = null) = mine.count { !it.read && (type == null || it.type == type) }

    for (type in listOf("system", "comment", "topic", "activity")) {
        router.add("msg/$type") { req ->
            signedIn(req) { account ->
                val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = req.param("size")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
                val (rows, more, nums) = synchronized(box) {
                    val mine = box.of(account.id)
                    val list = mine.filter { it.type == type }.sortedByDescending { it.s("addtime") }
                    val nums = buildJsonObject {
                        put("", JsonPrimitive(unread(mine)))
                        put("comment", JsonPrimitive(unread(mine, "comment")))
                        put("activity", JsonPrimitive(unread(mine, "activity")))
                    }
                    Triple(list.drop((page - 1) * size).take(size), page * size < list.size, nums)
                }
                Reply.ok(buildJsonObject {
                    put("list", JsonArray(rows.map(::json)))
                    put("pageload", JsonPrimitive(if (more) 1 else 0))
                    put("nums", nums)
                })
            }
        }
    }

    router.add("msg/state") { req ->
        signedIn(req) { account ->
            synchronized(box) { box.of(account.id).forEach { it.read = true } }
            synchronized(state.accounts) { account.fields["msg_num"] = JsonPrimitive(0) }
            Reply(1, "已全部标记为已读")
        }
    }
}
