/*
 * Wraps the comment and contact endpoints of ApiClient. Each public suspend method sends one
 * request and throws ApiException, or ContactException for contacts, when the response code is not
 * 1. Otherwise it maps the JSON payload into page, item or message results. Both listing methods
 * pass every object in "list" through parseComment, which recurses into nested "reply" arrays and
 * inherits sid and did from its caller. Lenient helpers turn missing or mistyped fields into "", 0
 * or false, and textOrDefault replaces blank or "[lang:" messages with fixed text.
 */
package app.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * 评论域专用 API。
 *
 * 仅负责评论加载、回复、点赞、发布、删除和联系方式。
 */
class CommentApi(
    private val apiClient: ApiClient
) {
    /**
     * 加载评论分页列表。
     *
     * @param id 评论目标 ID。
     * @param page 页码，从 1 开始。
     * @param size 每页评论数量。
     * @param row 是否要求同时返回 row 附加信息。
     * @return 评论分页结果。
     */
    suspend fun loadComments(
        id: String,
        page: Int,
        size: Int = 10,
        row: Boolean = false
    ): CommentPage {
        val response = apiClient.requestWithParams(
            path = "comment/index",
            params = buildMap {
                put("id", id)
                // sid is fixed at "2", and parseComment gets the same 2 as its fallback so parsed
                // items match the request.
                put("sid", "2")
                // Page and size are clamped to at least 1, so 0 or -3 is sent as "1"; there is no
                // upper limit.
                put("page", page.coerceAtLeast(1).toString())
                put("size", size.coerceAtLeast(1).toString())
                // When row is false the key is left out rather than sent as "0".
                if (row) {
                    put("row", "1")
                }
            }
        )
        // Any code other than 1, such as 0 or 2, counts as failure; the server message is used
        // when it is usable.
        if (response.code != 1) {
            throw ApiException(textOrDefault(response.message, "评论加载失败"))
        }

        // Only a non-object payload is a format error; missing inner fields fall back to defaults
        // instead.
        val root = response.data as? JsonObject ?: throw ApiException("评论数据格式不正确")
        val rowObject = root["row"] as? JsonObject
        // subject is null when "row" is absent or not an object; any missing id, name or pic
        // becomes "".
        val currentUser = rowObject?.let {
            CommentAuthor2(
                id = getString(it, "id"),
                name = getString(it, "name"),
                pic = getString(it, "pic")
            )
        }
        // Non-object entries and comments without an id are dropped, so comments can be shorter
        // than the raw list and than totalCount.
        val comments = asArray(root["list"]).mapNotNull {
            val item = it as? JsonObject ?: return@mapNotNull null
            parseComment(sid = 2, fallbackDid = id, item = item)
        }
        // "nums" goes through getInt, so "12.0" gives 12; hasMore follows the toBoolean rules.
        return CommentPage(
            subject = currentUser,
            comments = ArrayList(comments),
            totalCount = getInt(root, "nums"),
            hasMore = root["pageload"].toBoolean()
        )
    }

    /**
     * 加载单条评论的回复列表。
     *
     * @param id 评论 ID。
     * @param page 回复页码，从 1 开始。
     * @param size 每页回复数量。
     * @return 回复分页结果。
     */
    suspend fun loadReplies(
        id: String,
        page: Int,
        size: Int
    ): CommentReplyPage {
        val response = apiClient.requestWithParams(
            path = "comment/reply",
            params = mapOf(
                "id" to id,
                "page" to page.coerceAtLeast(1).toString(),
                "size" to size.coerceAtLeast(1).toString()
            )
        )
        if (response.code != 1) {
            throw ApiException(textOrDefault(response.message, "评论详情加载失败"))
        }

        val root = response.data as? JsonObject ?: throw ApiException("评论详情数据格式不正确")
        // The root comment has no did to fall back on; replies inherit its sid and did, or 2 and
        // "" when it is absent or has no id.
        val root0 = (root["comment"] as? JsonObject)?.let { parseComment(sid = 2, fallbackDid = "", item = it) }
        val items = asArray(root["list"]).mapNotNull {
            val item = it as? JsonObject ?: return@mapNotNull null
            parseComment(
                sid = root0?.sid ?: 2,
                fallbackDid = root0?.did.orEmpty(),
                item = item
            )
        }
        return CommentReplyPage(
            root = root0,
            replies = items,
            count = getInt(root, "nums"),
            pageLoad = root["pageload"].toBoolean()
        )
    }

    /**
     * 加载后台配置的联系方式列表。
     *
     * @return 联系方式条目集合，已过滤纯语言占位符。
     */
    suspend fun loadContacts(): List<ContactInfoItem> {
        val response = apiClient.requestWithoutParams("init/contact")
        if (response.code != 1) {
            // This uses ifBlank, not textOrDefault, so a "[lang:" message reaches the exception
            // unchanged.
            throw ContactException(response.message.ifBlank { "联系方式加载失败" })
        }

        val root = response.data as? JsonObject ?: throw ContactException("联系方式数据格式不正确")
        return root["list"]
            ?.let { it as? JsonArray }
            ?.mapNotNull {
                val item = it as? JsonObject ?: return@mapNotNull null
                // The placeholder check runs before trim, so " [lang:x]" with a leading space is
                // kept as "[lang:x]".
                val name = item["name"].asRawString().takeUnless { value -> value.startsWith("[lang:") }.orEmpty().trim()
                val data = item["data"].asRawString().takeUnless { value -> value.startsWith("[lang:") }.orEmpty().trim()
                ContactInfoItem(name = name, value = data)
            }
            ?.filterNot { it.name.isBlank() && it.value.isBlank() }
            .orEmpty()
    }

    /**
     * 对评论点赞。
     *
     * @param id 评论 ID。
     * @return 后台返回的操作成功文案。
     */
    suspend fun likeComment(id: String): String {
        val response = apiClient.requestWithParams(
            path = "comment/zan",
            params = mapOf("id" to id)
        )
        if (response.code != 1) {
            throw ApiException(textOrDefault(response.message, "点赞失败"))
        }
        // On success the server message is returned if usable, otherwise "操作成功".
        return textOrDefault(response.message, "操作成功")
    }

    /**
     * 发布主评论或回复。
     *
     * @param sid 业务类型。
     * @param did 评论目标业务 ID。
     * @param fid 被回复主评论 ID，主评论可为空。
     * @param fuid 被回复用户 ID，主评论可为空。
     * @param text 评论内容。
     * @param successMessage UI 层传入的成功提示文案。
     * @return 后台返回的成功文案，缺失时使用 UI 层提示。
     */
    suspend fun addComment(
        sid: Int,
        did: String,
        fid: String,
        fuid: String,
        text: String,
        successMessage: String
    ): String {
        val response = apiClient.requestWithParams(
            path = "comment/add",
            params = buildMap {
                put("sid", sid.toString())
                put("did", did)
                put("text", text)
                // fid and fuid are sent only when not blank, so a main comment passes "" and both
                // keys are omitted.
                if (fid.isNotBlank()) {
                    put("fid", fid)
                }
                if (fuid.isNotBlank()) {
                    put("fuid", fuid)
                }
            }
        )
        if (response.code != 1) {
            throw ApiException(
                textOrDefault(response.message, successMessage.replace("成功", "失败"))
            )
        }
        return textOrDefault(response.message, successMessage)
    }

    /**
     * 删除评论。
     *
     * @param id 评论 ID。
     * @return 后台返回的成功文案，缺失时使用默认删除成功文案。
     */
    suspend fun deleteComment(id: String): String {
        val response = apiClient.requestWithParams(
            path = "comment/del",
            params = mapOf("id" to id)
        )
        if (response.code != 1) {
            throw ApiException(textOrDefault(response.message, "删除失败"))
        }
        return textOrDefault(response.message, "评论已删除")
    }

    /**
     * 解析单条评论及其内嵌回复；缺少 id 时返回 null。
     */
    private fun parseComment(
        sid: Int,
        fallbackDid: String,
        item: JsonObject
    ): CommentItem? {
        val id = getString(item, "id")
        // A null return also discards any nested replies of this item.
        if (id.isBlank()) return null
        // A sid that is 0, negative or missing falls back to the caller's sid.
        val finalSid = getInt(item, "sid").takeIf { it > 0 } ?: sid
        val finalDid = getString(item, "did").ifBlank { fallbackDid }
        val uid = getString(item, "uid")
        val fuid = getString(item, "fuid")
        val replyName = getString(item, "reply_nickname")
        val text = getString(item, "text")
        val zan = getInt(item, "zan")
        val addTime = getString(item, "addtime")
        val nickname = getString(item, "nickname")
        val upic = getString(item, "upic")
        val isZan = item["is_zan"].toBoolean()
        val isDel = item["is_del"].toBoolean()
        val replyNum = getInt(item, "reply_num")
        val replies = asArray(item["reply"]).mapNotNull {
            val reply = it as? JsonObject ?: return@mapNotNull null
            // Nested replies get this item's did when present, otherwise the inherited fallback,
            // which is finalDid; they also inherit finalSid.
            parseComment(sid = finalSid, fallbackDid = getString(item, "did").ifBlank { fallbackDid }, item = reply)
        }
        return CommentItem(
            id = id,
            sid = finalSid,
            did = finalDid,
            authorUserId = uid,
            replyToUserId = fuid,
            replyToName = replyName,
            text = text,
            likeCount = zan,
            addTime = addTime,
            authorName = nickname,
            authorAvatarUrl = upic,
            isLiked = isZan,
            canDelete = isDel,
            replyCount = replyNum,
            replies = ArrayList(replies)
        )
    }

    private fun getString(obj: JsonObject, key: String): String {
        return obj[key]?.asRawString().orEmpty()
    }

    /** 依次尝试整数、整数字符串、小数字符串，均失败时返回 0。 */
    private fun getInt(obj: JsonObject, key: String): Int {
        // Examples: 5 or "7" gives 7 for the string and 5 for the number, "3.9" gives 3 by
        // truncation, while "abc", JSON null or a non-primitive gives 0; a huge decimal string is
        // clamped to the Int range by toInt.
        val primitive = obj[key] as? JsonPrimitive ?: return 0
        return primitive.intOrNull
            ?: primitive.contentOrNull?.toIntOrNull()
            ?: primitive.contentOrNull?.toDoubleOrNull()?.toInt()
            ?: 0
    }

    /**
     * A non-primitive or JSON null gives ""; a number or boolean gives its text, so 5 becomes "5".
     */
    private fun JsonElement?.asRawString(): String = (this as? JsonPrimitive)?.contentOrNull.orEmpty()

    /** 接受布尔值、正整数以及 "1"/"yes"/"true"（不区分大小写）。 */
    private fun JsonElement?.toBoolean(): Boolean {
        val primitive = this as? JsonPrimitive ?: return false
        // Integers count as true only when above 0, so "2" is true and "0" or "-1" is false;
        // "1.0", "no" and JSON null are false.
        return primitive.booleanOrNull
            ?: primitive.intOrNull?.let { it > 0 }
            ?: when (primitive.contentOrNull?.lowercase()) {
                "1", "yes", "true" -> true
                else -> false
            }
    }

    /**
     * A missing or non-array element becomes an empty array, so the callers' mapNotNull yields an
     * empty list.
     */
    private fun asArray(element: JsonElement?): JsonArray = element as? JsonArray ?: JsonArray(emptyList())

    /** 去除首尾空白；为空或为语言占位符时返回默认值。 */
    private fun textOrDefault(message: String, default: String): String {
        val text = message.trim()
        // The trim comes first, so "  [lang:x] " becomes "[lang:x]" and then the default; any
        // other non-blank text is returned trimmed.
        return text.ifBlank { default }.takeUnless { it.startsWith("[lang:") } ?: default
    }
}
