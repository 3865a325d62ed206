// Stand-in for the app's backend API: settings-area routes (init/contact, feedback/*, pay/index).
package app.stubs.backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** State of the settings-area routes; seed keys "contacts", "help", "feedback_types", "feedbacks". Guard with synchronized(this). */
class SettingsAreaState(seed: JsonObject) {
    private fun list(key: String, seed: JsonObject) = (seed[key] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

    /** The about page's contacts: {"name", "data"}. */
    @Volatile var contacts: List<JsonObject> = list("contacts", seed)
    /** Help categories: {"name", "list": [{"ask", "answer"}]}. */
    @Volatile var help: List<JsonObject> = list("help", seed)
    val feedbackTypes: List<JsonObject> = list("feedback_types", seed)
    /** Every user's feedback: {"id", "uid", "cid", "cname", "text", "contact", "addtime", "reply_text", "reply_time", "picarr"}. */
    val feedbacks: MutableList<JsonObject> = list("feedbacks", seed).toMutableList()
    /** pay/index?type=vip: {"list": packages, "text": benefit lines, "paytype": {name: "0"/"1"}}. */
    val vip: JsonObject = seed["vip"] as? JsonObject ?: JsonObject(emptyMap())
}

private fun JsonObject.num(key: String): Long? = (this[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.content.toLongOrNull() }

internal fun BackendServer.installSettingsRoutes() {
    val area = settingsArea
    router.add("init/contact") { Reply.ok(buildJsonObject { put("list", JsonArray(area.contacts)) }) }

    router.add("pay/index") { req ->
        signedIn(req) { account ->
            if (req.param("type") != "vip") return@signedIn Reply.fail("不支持的支付类型")
            Reply.ok(JsonObject(area.vip + buildJsonObject {
                put("nickname", account.fields["nickname"] ?: JsonPrimitive(account.username))
                put("vip", account.fields["vip"] ?: JsonPrimitive(0))
                put("viptime", account.fields["viptime"] ?: JsonPrimitive(""))
            }))
        }
    }

    router.add("feedback/index") { Reply.ok(buildJsonObject { put("list", JsonArray(area.help)) }) }

    router.add("feedback/type") { Reply.ok(buildJsonObject { put("list", JsonArray(area.feedbackTypes)) }) }

    router.add("feedback/add") { req ->
        signedIn(req) { account ->
            val text = req.param("text")?.trim().orEmpty()
            if (text.isEmpty()) return@signedIn Reply.fail("请填写反馈内容")
            val cid = req.param("cid")?.toLongOrNull() ?: 0L
            val type = area.feedbackTypes.find { it.num("id") == cid } ?: return@signedIn Reply.fail("请选择反馈类型")
            synchronized(area) {
                val id = (area.feedbacks.maxOfOrNull { it.num("id") ?: 0L } ?: 0L) + 1
                val pictures = req.files.keys.sorted().mapIndexed { i, _ -> JsonPrimitive("/upload/feedback/${id}_$i.jpg") }
                area.feedbacks += buildJsonObject {
                    put("id", JsonPrimitive(id))
                    put("uid", JsonPrimitive(account.id))
                    put("cid", JsonPrimitive(cid))
                    put("cname", type["name"] ?: JsonPrimitive(""))
                    put("text", JsonPrimitive(text))
                    put("contact", JsonPrimitive(req.param("contact").orEmpty()))
                    put("addtime", JsonPrimitive(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(Date(nowMillis()))))
                    put("reply_text", JsonPrimitive(""))
                    put("reply_time", JsonPrimitive(""))
                    put("picarr", JsonArray(pictures))
                }
            }
            Reply(1, "反馈提交成功")
        }
    }

    router.add("feedback/lists") { req ->
        signedIn(req) { account ->
            val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val size = (req.param("size")?.toIntOrNull() ?: 20).coerceIn(1, 100)
            val mine = synchronized(area) { area.feedbacks.filter { it.num("uid") == account.id }.sortedByDescending { it.num("id") ?: 0L } }
            val from = ((page - 1).toLong() * size).coerceAtMost(mine.size.toLong()).toInt()
            val to = (from + size).coerceAtMost(mine.size)
            Reply.ok(buildJsonObject {
                put("list", JsonArray(mine.subList(from, to)))
                put("pageload", JsonPrimitive(to < mine.size))
            })
        }
    }

    router.add("feedback/show") { req ->
        signedIn(req) { account ->
            val id = req.param("id")?.toLongOrNull()
            val feedback = synchronized(area) { area.feedbacks.find { id != null && it.num("id") == id && it.num("uid") == account.id } }
            if (feedback == null) Reply.fail("反馈记录不存在") else Reply.ok(feedback)
        }
    }
}
