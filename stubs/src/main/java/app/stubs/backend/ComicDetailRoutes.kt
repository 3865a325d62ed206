// Stand-in for the app's backend API: comic detail, chapters, chapter pages and page images, favourites
// (the shelf's, LibraryRoutes.kt), scores and comic comments (comic/info, comic/chapter, comic/score, comment/*), on the seed comics.
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** One stored comment; [fid] is the top comment a reply belongs to ("" for a top comment). */
private class StoredComment(
    val id: Long, val sid: Int, val did: String, val uid: String, val fid: String, val fuid: String,
    val text: String, val addtime: Long, val likes: MutableSet<String> = HashSet(),
)

/** In-memory state of this area: scores per user, comments. */
private class DetailStore {
    val scores = HashMap<Long, MutableMap<String, Int>>()
    val comments = ArrayList<StoredComment>()
    var nextCommentId = 1L
}

/** A seed comic's chapters: [chapter_num] of them; a paid comic's chapters after the third are paid. */
internal fun comicChapters(comic: JsonObject): List<JsonObject> {
    val id = comic.long("id") ?: 0L
    val paid = comic.long("pay") == 1L
    return (1..(comic.long("chapter_num") ?: 0L).toInt()).map { n ->
        buildJsonObject {
            put("id", (id * 1000 + n).toString())
            put("did", id.toString())
            put("xid", n)
            put("name", "第${n}话")
            put("pay", if (paid && n > 3) 1 else 0)
            put("pages", 3 + n % 3)
        }
    }
}

/** A user is known by the user token the app sends; the stand-in derives a stable id from it. */
internal fun userIdOf(req: Request): String? = req.userToken?.takeIf { it.isNotBlank() }?.let { "u" + it.hashCode().toUInt() }

internal fun BackendServer.installComicDetailRoutes() {
    val store = DetailStore()
    comicCommentExists = { id -> synchronized(store) { store.comments.any { it.id.toString() == id } } }
    fun comic(id: String?): JsonObject? = state.comics.firstOrNull { it.long("id")?.toString() == id }

    fun scoreOf(comic: JsonObject): Pair<String, Int> {
        val ratings = store.scores[comic.long("id")].orEmpty().values
        val seed = comic.text("score").toDoubleOrNull() ?: 0.0
        if (ratings.isEmpty()) return comic.text("score") to 0
        return "%.1f".format((seed + ratings.sum()) / (ratings.size + 1)) to ratings.size
    }

    router.add("comic/info") { req ->
        val c = comic(req.param("id")) ?: return@add Reply.fail("漫画不存在或已下架")
        val uid = userIdOf(req)
        val (score, count) = synchronized(store) { scoreOf(c) }
        val row = JsonObject(c + mapOf(
            "score" to JsonPrimitive(score),
            "score_num" to JsonPrimitive(count),
            "fav" to JsonPrimitive(if (isFavourite(req, c.long("id"))) 1 else 0),
            "my_score" to JsonPrimitive(synchronized(store) { store.scores[c.long("id")]?.get(uid) } ?: 0),
        ))
        Reply.ok(buildJsonObject { put("row", row) })
    }

    router.add("comic/chapter") { req ->
        val c = comic(req.param("id")) ?: return@add Reply.fail("漫画不存在或已下架")
        val all = comicChapters(c).let { if (req.param("sort") == "desc") it.reversed() else it }
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 50).coerceIn(1, 100)
        val from = ((page - 1) * size).coerceAtMost(all.size)
        val to = (from + size).coerceAtMost(all.size)
        Reply.ok(buildJsonObject {
            put("list", JsonArray(all.subList(from, to)))
            put("nums", all.size)
            put("pageload", if (to < all.size) 1 else 0)
        })
    }

    router.add("comic/score") { req ->
        val uid = userIdOf(req) ?: return@add Reply.fail("请先登录")
        val c = comic(req.param("id")) ?: return@add Reply.fail("漫画不存在或已下架")
        val value = req.param("score")?.toIntOrNull()?.takeIf { it in 1..10 } ?: return@add Reply.fail("评分无效")
        synchronized(store) {
            val byUser = store.scores.getOrPut(c.long("id")!!) { HashMap() }
            if (byUser.containsKey(uid)) return@add Reply.fail("你已经评过分了")
            byUser[uid] = value
        }
        Reply(1, "评分成功")
    }

    fun commentJson(s: StoredComment, uid: String?, withReplies: Boolean): JsonObject = buildJsonObject {
        val replies = store.comments.filter { it.fid == s.id.toString() }
        put("id", s.id.toString()); put("sid", s.sid); put("did", s.did); put("uid", s.uid); put("fuid", s.fuid)
        put("reply_nickname", if (s.fuid.isBlank()) "" else "用户${s.fuid.takeLast(4)}")
        put("text", s.text); put("zan", s.likes.size); put("addtime", s.addtime.toString())
        put("nickname", "用户${s.uid.takeLast(4)}"); put("upic", "")
        put("is_zan", if (uid != null && uid in s.likes) 1 else 0)
        put("is_del", if (uid == s.uid) 1 else 0)
        put("reply_num", replies.size)
        if (withReplies) put("reply", JsonArray(replies.take(2).map { commentJson(it, uid, false) }))
    }

    fun page(list: List<StoredComment>, req: Request, uid: String?): Pair<JsonArray, Int> {
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 10).coerceIn(1, 50)
        val from = ((page - 1) * size).coerceAtMost(list.size)
        val to = (from + size).coerceAtMost(list.size)
        return JsonArray(list.subList(from, to).map { commentJson(it, uid, true) }) to (if (to < list.size) 1 else 0)
    }

    router.add("comment/index") { req ->
        val uid = userIdOf(req)
        val sid = req.param("sid")?.toIntOrNull() ?: 2
        val did = req.param("id").orEmpty()
        synchronized(store) {
            val top = store.comments.filter { it.sid == sid && it.did == did && it.fid.isEmpty() }.sortedByDescending { it.id }
            val (list, more) = page(top, req, uid)
            Reply.ok(buildJsonObject {
                put("list", list); put("nums", top.size); put("pageload", more)
                if (req.param("row") == "1" && uid != null) put("row", buildJsonObject { put("id", uid); put("name", "用户${uid.takeLast(4)}"); put("pic", "") })
            })
        }
    }

    router.add("comment/reply") { req ->
        val uid = userIdOf(req)
        synchronized(store) {
            val root = store.comments.firstOrNull { it.id.toString() == req.param("id") } ?: return@add Reply.fail("评论不存在或已删除")
            val replies = store.comments.filter { it.fid == root.id.toString() }
            val (list, more) = page(replies, req, uid)
            Reply.ok(buildJsonObject {
                put("comment", commentJson(root, uid, false)); put("list", list); put("nums", replies.size); put("pageload", more)
            })
        }
    }

    router.add("comment/add") { req ->
        val uid = userIdOf(req) ?: return@add Reply.fail("请先登录")
        // A community mute (CommunityRoutes.kt) covers comic comments too.
        if (currentAccount(req)?.let { a -> synchronized(state) { mutedUntil(a.id.toString()) } } != null) return@add Reply.fail("您已被禁言，暂时不能发言")
        val text = req.param("text").orEmpty().trim()
        if (text.isEmpty()) return@add Reply.fail("评论内容不能为空")
        val fid = req.param("fid").orEmpty()
        synchronized(store) {
            if (fid.isNotEmpty() && store.comments.none { it.id.toString() == fid }) return@add Reply.fail("评论不存在或已删除")
            store.comments += StoredComment(store.nextCommentId++, req.param("sid")?.toIntOrNull() ?: 2, req.param("did").orEmpty(),
                uid, fid, req.param("fuid").orEmpty(), text.take(200), nowMillis() / 1000)
        }
        Reply(1, if (fid.isEmpty()) "评论成功" else "回复成功")
    }

    router.add("comment/zan") { req ->
        val uid = userIdOf(req) ?: return@add Reply.fail("请先登录")
        synchronized(store) {
            val c = store.comments.firstOrNull { it.id.toString() == req.param("id") } ?: return@add Reply.fail("评论不存在或已删除")
            if (c.likes.add(uid)) Reply(1, "点赞成功") else { c.likes.remove(uid); Reply(1, "已取消点赞") }
        }
    }

    router.add("comment/del") { req ->
        val uid = userIdOf(req) ?: return@add Reply.fail("请先登录")
        synchronized(store) {
            val c = store.comments.firstOrNull { it.id.toString() == req.param("id") } ?: return@add Reply.fail("评论不存在或已删除")
            if (c.uid != uid) return@add Reply.fail("只能删除自己的评论")
            store.comments.removeAll { it === c || it.fid == c.id.toString() }
        }
        Reply(1, "评论已删除")
    }
}

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()
