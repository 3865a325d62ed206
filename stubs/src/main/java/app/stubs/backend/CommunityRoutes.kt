// Stand-in for the app's backend API: community routes (bbs/*, report/*): topics, posts, comments, replies, likes, reports.
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val PAGE_SIZE = 10

/** sid values the app sends: 1 topic, 3 post, 4 comment. */
class CommunityData(private val seed: JsonObject?) {
    class User(val uid: String, val token: String, val nickname: String, val upic: String)
    class Topic(val id: String, val uid: String, val name: String, val text: String, val tags: List<String>, val addtime: String)
    class Post(val id: String, val did: String, val uid: String, val text: String, val comics: List<String>, val pics: List<String>, val addtime: String) {
        /** Moderation state ("visible", "hidden", "deleted") and its version, changed by admins (AdminRoutes.kt). */
        var state = "visible"
        var version = 1
    }
    class Comment(val id: String, val pid: String, val uid: String, val text: String, val addtime: String, val parent: String = "0", val replyUid: String = "")
    class Report(val sid: String, val did: String, val type: String, val text: String, val uid: String, val createdAt: Long = 0L) {
        /** Review state ("pending", "handled", "ignored", "duplicate") and its version, changed by admins. */
        var state = "pending"
        var version = 1
    }

    private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.content.orEmpty()
    private fun JsonObject.list(k: String) = (this[k] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
    private fun arr(k: String) = (seed?.get(k) as? JsonArray)?.map { it.jsonObject } ?: emptyList()

    val users = arr("users").map { User(it.s("uid"), it.s("token"), it.s("nickname"), it.s("upic")) }.toMutableList()
    val comics = arr("comics").associateBy { it.s("id") }
    val topics = arr("topics").map { Topic(it.s("id"), it.s("uid"), it.s("name"), it.s("text"), it.list("tags"), it.s("addtime")) }.toMutableList()
    val posts = arr("posts").map { Post(it.s("id"), it.s("did"), it.s("uid"), it.s("text"), it.list("comic"), it.list("pics"), it.s("addtime")) }.toMutableList()
    val comments = arr("comments").map { Comment(it.s("id"), it.s("pid"), it.s("uid"), it.s("text"), it.s("addtime")) }.toMutableList()
    val reportTypes = arr("report_types")
    /** A report's id is its position in this list plus one. */
    val reports = mutableListOf<Report>()
    /** Images uploaded with posts: file name -> bytes, served under /files/bbs/<name>. */
    val uploads = HashMap<String, ByteArray>()
    /** uid -> muted until (epoch seconds, 0 for no end time). */
    val mutes = HashMap<String, Long>()
    /** "sid:id" -> uids that liked it. */
    val likes = HashMap<String, MutableSet<String>>().apply {
        arr("posts").forEach { p -> getOrPut("3:${p.s("id")}") { HashSet() }.addAll(p.list("zan")) }
    }
    private var nextId = 1000

    fun newId() = (nextId++).toString()
    fun user(uid: String) = users.find { it.uid == uid }
    fun likers(sid: Int, id: String) = likes.getOrPut("$sid:$id") { HashSet() }
}

private fun <T> page(items: List<T>, req: Request): Pair<List<T>, Boolean> {
    val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val size = (req.param("size")?.toIntOrNull() ?: PAGE_SIZE).coerceIn(1, 100)
    val from = ((page - 1) * size).coerceAtMost(items.size)
    val to = (from + size).coerceAtMost(items.size)
    return items.subList(from, to) to (to < items.size)
}

private fun listReply(items: List<JsonObject>, more: Boolean) =
    Reply.ok(buildJsonObject { put("list", JsonArray(items)); put("pageload", if (more) 1 else 0) })

/** End of [uid]'s mute (0 for no end time), or null when not muted. */
internal fun BackendServer.mutedUntil(uid: String) = state.community.mutes[uid]?.takeIf { it == 0L || it > nowMillis() / 1000 }

internal fun BackendServer.installCommunityRoutes() {
    val c = state.community
    fun accountUser(a: Account?) = a?.let { CommunityData.User(it.id.toString(), "", it.fields["nickname"]?.content.orEmpty(), it.fields["pic"]?.content.orEmpty()) }
    fun me(req: Request) = c.users.find { !req.userToken.isNullOrBlank() && it.token == req.userToken } ?: accountUser(currentAccount(req))
    fun who(uid: String) = c.user(uid) ?: accountUser(synchronized(state.accounts) { uid.toLongOrNull()?.let(state.accounts::find) })
    fun now() = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(java.util.Date(nowMillis()))
    fun comicJson(id: String) = (c.comics[id] ?: state.comics.find { (it["id"] as? JsonPrimitive)?.content == id })?.let { obj -> buildJsonObject { obj.forEach { (k, v) -> put(k, v) }; put("nums", c.posts.count { id in it.comics }) } }
    fun postsOf(did: String) = c.posts.filter { it.did == did && it.state == "visible" }
    fun commentsOf(pid: String) = c.comments.filter { it.pid == pid && it.parent == "0" }
    fun postJson(p: CommunityData.Post, viewer: CommunityData.User?) = buildJsonObject {
        val author = who(p.uid)
        put("id", p.id); put("did", p.did); put("uid", p.uid); put("text", p.text)
        put("zan_num", c.likers(3, p.id).size); put("addtime", p.addtime)
        put("nickname", author?.nickname.orEmpty()); put("upic", author?.upic.orEmpty())
        put("is_zan", if (viewer != null && viewer.uid in c.likers(3, p.id)) 1 else 0)
        put("is_del", if (viewer != null && viewer.uid == p.uid) 1 else 0)
        put("is_admin", if (viewer != null && c.topics.find { it.id == p.did }?.uid == viewer.uid) 1 else 0)
        put("post_num", postsOf(p.did).size); put("comment_num", c.comments.count { it.pid == p.id })
        put("pics", buildJsonArray { p.pics.forEach { add(JsonPrimitive(it)) } })
        put("comic", buildJsonArray { p.comics.mapNotNull(::comicJson).forEach { add(it) } })
        put("book", JsonArray(emptyList())); put("listen", JsonArray(emptyList()))
        put("bname", c.topics.find { it.id == p.did }?.name.orEmpty())
    }
    fun sorted(list: List<CommunityData.Post>, order: String?) =
        if (order == "hot") list.sortedWith(compareByDescending<CommunityData.Post> { c.likers(3, it.id).size + c.comments.count { x -> x.pid == it.id } }.thenByDescending { it.id.toInt() })
        else list.sortedByDescending { it.id.toInt() }

    router.add("bbs/index") { req ->
        synchronized(state) {
            val key = req.param("key").orEmpty().trim()
            val (items, more) = page(c.topics.filter { key in it.name }.sortedByDescending { it.id.toInt() }, req)
            listReply(items.map { t ->
                buildJsonObject {
                    put("id", t.id); put("name", t.name); put("post_num", postsOf(t.id).size)
                    put("book_num", 0); put("comic_num", postsOf(t.id).flatMap { it.comics }.distinct().size)
                    put("listen_num", 0); put("upic", c.user(t.uid)?.upic.orEmpty())
                }
            }, more)
        }
    }

    router.add("bbs/details") { req ->
        synchronized(state) {
            val t = c.topics.find { it.id == req.param("id") } ?: return@add Reply.fail("话题不存在或已删除")
            val viewer = me(req)
            Reply.ok(buildJsonObject {
                put("id", t.id); put("uid", t.uid); put("name", t.name); put("text", t.text); put("addtime", t.addtime)
                put("tags", buildJsonArray { t.tags.forEach { add(JsonPrimitive(it)) } }); put("hits", "0")
                put("zan_num", c.likers(1, t.id).size); put("is_zan", if (viewer != null && viewer.uid in c.likers(1, t.id)) 1 else 0)
                put("nickname", who(t.uid)?.nickname.orEmpty()); put("upic", who(t.uid)?.upic.orEmpty())
                put("is_del", if (viewer?.uid == t.uid) 1 else 0); put("post_num", postsOf(t.id).size)
                put("book_num", 0); put("comic_num", postsOf(t.id).flatMap { it.comics }.distinct().size); put("listen_num", 0)
            })
        }
    }

    router.add("bbs/feed") { req ->
        synchronized(state) {
            val comic = req.param("comic_id")
            val all = c.posts.filter { it.state == "visible" && (comic.isNullOrBlank() || comic in it.comics) }
            val (items, more) = page(sorted(all, req.param("order")), req)
            listReply(items.map { postJson(it, me(req)) }, more)
        }
    }

    router.add("bbs/post") { req ->
        synchronized(state) {
            val (items, more) = page(sorted(postsOf(req.param("id").orEmpty()), req.param("order")), req)
            listReply(items.map { postJson(it, me(req)) }, more)
        }
    }

    fun commentJson(m: CommunityData.Comment, viewer: CommunityData.User?) = buildJsonObject {
        val author = who(m.uid)
        put("id", m.id); put("pid", m.pid); put("uid", m.uid); put("text", m.text); put("addtime", m.addtime)
        put("zan_num", c.likers(4, m.id).size); put("nickname", author?.nickname.orEmpty()); put("upic", author?.upic.orEmpty())
        put("is_zan", if (viewer != null && viewer.uid in c.likers(4, m.id)) 1 else 0)
        put("is_del", if (viewer != null && viewer.uid == m.uid) 1 else 0)
        val replies = c.comments.filter { it.parent == m.id }
        put("reply_num", replies.size)
        put("reply_list", buildJsonArray {
            replies.take(3).forEach { r ->
                add(buildJsonObject {
                    put("id", r.id); put("uid", r.uid); put("text", r.text); put("fuid", r.replyUid)
                    put("nickname", who(r.uid)?.nickname.orEmpty()); put("reply_nickname", who(r.replyUid)?.nickname.orEmpty())
                })
            }
        })
    }

    router.add("bbs/reply") { req ->
        synchronized(state) {
            val viewer = me(req)
            val root = c.comments.find { it.id == req.param("id") && it.parent == "0" } ?: return@add Reply.fail("评论不存在或已删除")
            fun json(m: CommunityData.Comment) = buildJsonObject {
                put("id", m.id); put("pid", m.pid); put("fid", if (m.parent == "0") "" else m.parent); put("uid", m.uid); put("fuid", m.replyUid)
                put("text", m.text); put("addtime", m.addtime); put("zan_num", c.likers(4, m.id).size); put("sid", 4)
                put("nickname", who(m.uid)?.nickname.orEmpty()); put("upic", who(m.uid)?.upic.orEmpty())
                put("reply_nickname", who(m.replyUid)?.nickname.orEmpty())
                put("is_zan", if (viewer != null && viewer.uid in c.likers(4, m.id)) 1 else 0)
                put("is_del", if (viewer?.uid == m.uid) 1 else 0)
            }
            val replies = c.comments.filter { it.parent == root.id }
            val (items, more) = page(replies, req)
            Reply.ok(buildJsonObject {
                put("comment", json(root)); put("list", JsonArray(items.map(::json)))
                put("nums", replies.size); put("pageload", if (more) 1 else 0)
            })
        }
    }

    router.add("bbs/post_details") { req ->
        synchronized(state) {
            val post = c.posts.find { it.id == req.param("id") && it.state == "visible" } ?: return@add Reply.fail("帖子不存在或已删除")
            Reply.ok(postJson(post, me(req)))
        }
    }

    router.add("bbs/comment") { req ->
        synchronized(state) {
            if (c.posts.none { it.id == req.param("id") }) return@add Reply.fail("帖子不存在或已删除")
            val (items, more) = page(commentsOf(req.param("id").orEmpty()).sortedByDescending { it.id.toInt() }, req)
            listReply(items.map { commentJson(it, me(req)) }, more)
        }
    }

    router.add("bbs/reply_add") { req ->
        synchronized(state) {
            val user = me(req) ?: return@add Reply.fail("请先登录")
            if (mutedUntil(user.uid) != null) return@add Reply.fail("您已被禁言，暂时不能发言")
            val text = req.param("text").orEmpty().trim()
            if (text.isEmpty()) return@add Reply.fail("请输入评论内容")
            val post = c.posts.find { it.id == req.param("pid") && it.state == "visible" } ?: return@add Reply.fail("帖子不存在或已删除")
            val fid = req.param("fid").orEmpty()
            if (fid.isNotBlank() && c.comments.none { it.id == fid }) return@add Reply.fail("评论不存在或已删除")
            c.comments.add(CommunityData.Comment(c.newId(), post.id, user.uid, text, now(), fid.ifBlank { "0" }, req.param("fuid").orEmpty()))
            Reply(1, if (fid.isBlank()) "评论成功" else "回复成功")
        }
    }

    router.add("bbs/del") { req ->
        synchronized(state) {
            val user = me(req) ?: return@add Reply.fail("请先登录")
            val id = req.param("id").orEmpty()
            if (req.param("sid") == "4") {
                val m = c.comments.find { it.id == id } ?: return@add Reply.fail("评论不存在或已删除")
                if (m.uid != user.uid) return@add Reply.fail("只能删除自己的评论")
                c.comments.removeAll { it.id == id || it.parent == id }
            } else {
                val p = c.posts.find { it.id == id } ?: return@add Reply.fail("帖子不存在或已删除")
                if (p.uid != user.uid && c.topics.find { it.id == p.did }?.uid != user.uid) return@add Reply.fail("只能删除自己的帖子")
                c.posts.remove(p)
                c.comments.removeAll { it.pid == id }
            }
            Reply(1, "删除成功")
        }
    }

    router.add("bbs/zan") { req ->
        synchronized(state) {
            val user = me(req) ?: return@add Reply.fail("请先登录")
            val sid = req.param("sid")?.toIntOrNull() ?: 3
            val likers = c.likers(sid, req.param("id").orEmpty())
            if (likers.remove(user.uid)) Reply(1, "已取消点赞") else { likers.add(user.uid); Reply(1, "点赞成功") }
        }
    }

    /** The signed-in account when its admin grant (the one community_admin/permissions answers with) holds the mute key. */
    fun moderator(req: Request) = currentAccount(req)?.takeIf { synchronized(admin) { admin.grant(it.id) }?.permissionKeys?.contains("community.user.mute") == true }
    fun muteJson(uid: String, mod: Account) = buildJsonObject {
        val until = mutedUntil(uid)
        put("uid", uid); put("muted", if (until != null) 1 else 0); put("endtime", until ?: 0L)
        put("admin", buildJsonObject {
            put("admin_id", mod.id.toString()); put("account_id", mod.id.toString()); put("name", mod.fields["nickname"]?.content.orEmpty())
            put("enabled", true); put("permission_keys", buildJsonArray { add(JsonPrimitive("community.user.mute")) })
        })
    }

    router.add("bbs/mute_status") { req ->
        synchronized(state) {
            val mod = moderator(req) ?: return@add Reply.fail("没有禁言权限")
            val uid = req.param("uid").orEmpty()
            if (who(uid) == null) return@add Reply.fail("用户不存在")
            Reply.ok(muteJson(uid, mod))
        }
    }

    router.add("bbs/mute") { req ->
        synchronized(state) {
            val mod = moderator(req) ?: return@add Reply.fail("没有禁言权限")
            val uid = req.param("uid").orEmpty()
            if (who(uid) == null) return@add Reply.fail("用户不存在")
            if (uid == mod.id.toString()) return@add Reply.fail("不能禁言自己")
            if (req.param("text").isNullOrBlank()) return@add Reply.fail("请填写禁言原因")
            val days = req.param("days")?.toLongOrNull()?.takeIf { it >= 0 } ?: return@add Reply.fail("禁言期限不正确")
            c.mutes[uid] = if (days == 0L) 0L else nowMillis() / 1000 + days * 86_400
            Reply(1, "禁言成功", muteJson(uid, mod))
        }
    }

    router.add("bbs/unmute") { req ->
        synchronized(state) {
            val mod = moderator(req) ?: return@add Reply.fail("没有禁言权限")
            val uid = req.param("uid").orEmpty()
            if (c.mutes.remove(uid) == null) return@add Reply.fail("该用户未被禁言")
            Reply(1, "已解除禁言", muteJson(uid, mod))
        }
    }

    files["bbs"] = { name -> synchronized(state) { c.uploads[name] } }

    router.add("bbs/tags") { _ ->
        synchronized(state) { Reply.ok(buildJsonObject { put("tags", buildJsonArray { c.topics.flatMap { it.tags }.distinct().forEach { add(JsonPrimitive(it)) } }) }) }
    }

    router.add("bbs/add") { req ->
        synchronized(state) {
            val user = me(req) ?: return@add Reply.fail("请先登录")
            if (mutedUntil(user.uid) != null) return@add Reply.fail("您已被禁言，暂时不能发言")
            val name = req.param("name").orEmpty().trim()
            if (name.isEmpty()) return@add Reply.fail("请输入话题名称")
            if (c.topics.any { it.name == name }) return@add Reply.fail("话题已存在")
            val tags = req.param("tags").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            c.topics.add(CommunityData.Topic(c.newId(), user.uid, name, req.param("text").orEmpty().trim(), tags, now()))
            Reply(1, "话题发布成功")
        }
    }

    router.add("bbs/post_add") { req ->
        synchronized(state) {
            val user = me(req) ?: return@add Reply.fail("请先登录")
            if (mutedUntil(user.uid) != null) return@add Reply.fail("您已被禁言，暂时不能发言")
            val topic = c.topics.find { it.id == req.param("bid") } ?: return@add Reply.fail("话题不存在或已删除")
            val text = req.param("text").orEmpty().trim()
            if (text.isEmpty()) return@add Reply.fail("请输入帖子内容")
            val book = runCatching { kotlinx.serialization.json.Json.parseToJsonElement(req.param("book").orEmpty().ifBlank { "[]" }).jsonArray }
                .getOrNull() ?: return@add Reply.fail("关联漫画格式不正确")
            val comics = book.mapNotNull { (it as? JsonObject)?.get("id")?.jsonPrimitive?.content }.distinct()
            if (comics.any { comicJson(it) == null }) return@add Reply.fail("关联漫画不存在")
            val pics = req.files.entries.sortedBy { it.key }.map { (_, bytes) ->
                val name = "${java.util.UUID.randomUUID()}.img"
                c.uploads[name] = bytes
                "http://127.0.0.1:$port/files/bbs/$name"
            }
            c.posts.add(CommunityData.Post(c.newId(), topic.id, user.uid, text, comics, pics, now()))
            Reply(1, "帖子发布成功")
        }
    }

    router.add("report/type") { _ -> Reply.ok(buildJsonObject { put("list", JsonArray(c.reportTypes)) }) }

    router.add("report/add") { req ->
        val account = currentAccount(req)?.id?.toString()
        synchronized(state) {
            val uid = me(req)?.uid ?: account ?: return@add Reply.fail("请先登录")
            val sid = req.param("sid").orEmpty()
            val did = req.param("did").orEmpty()
            val type = req.param("type").orEmpty().trim()
            if (c.reportTypes.none { t -> listOf("name", "id").any { (t[it] as? JsonPrimitive)?.content == type } }) return@add Reply.fail("请选择举报类型")
            val exists = when (sid) {
                "1" -> c.topics.any { it.id == did }
                "3" -> c.posts.any { it.id == did }
                "4" -> c.comments.any { it.id == did } || comicCommentExists(did)
                else -> false
            }
            if (!exists) return@add Reply.fail("举报内容不存在或已删除")
            if (c.reports.any { it.sid == sid && it.did == did && it.uid == uid }) return@add Reply.fail("您已举报过该内容，请等待处理")
            c.reports.add(CommunityData.Report(sid, did, type, req.param("text").orEmpty().trim(), uid, nowMillis() / 1000))
            Reply(1, "举报成功，我们会尽快处理")
        }
    }
}
