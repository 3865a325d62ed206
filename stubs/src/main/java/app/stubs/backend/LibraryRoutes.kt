// Stand-in for the app's backend API: the signed-in user's library (cases/* bookshelf and groups, record/* history).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private const val LOGIN_REQUIRED = "请先登录"

/** Library state per account (a signed-in token's account, so it outlives the session), else per user token. */
class LibraryState(seed: JsonObject) {
    val library = seed["library"] as? JsonObject ?: JsonObject(emptyMap())
    /** The one comic catalog (seed "comics"), shared with the comic routes. */
    val comics: List<JsonObject> = (seed["comics"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
    val maxGroups: Int = library.long("max_groups")?.toInt() ?: 20

    class Favourite(val comicId: Long, var groupId: Long, val addTime: Long, var readTime: Long)
    class Group(val id: Long, var name: String, var sort: Int)
    class Record(val id: Long, val comicId: Long, var chapterId: Long, var page: Int, var time: Long)
    class User {
        val favourites = ArrayList<Favourite>()
        val groups = ArrayList<Group>()
        val records = ArrayList<Record>()
    }

    val users = HashMap<String, User>()
    /** The account a user token is signed in to (installLibraryRoutes reads the sessions). */
    var accountOf: (String) -> Long? = { null }
    private var nextId = 1L
    fun newId() = nextId++

    fun user(token: String): User = users.getOrPut(accountOf(token)?.toString() ?: token) { User() }
    fun comic(id: Long): JsonObject? = comics.find { it.long("id") == id }
    fun chapters(comic: JsonObject): List<JsonObject> = comicChapters(comic)

    /** What the reader records when a user reads a chapter (also used by tests). */
    fun recordRead(token: String, comicId: Long, chapterId: Long, page: Int, now: Long) {
        val user = user(token)
        val record = user.records.find { it.comicId == comicId }
            ?: Record(newId(), comicId, chapterId, page, now).also { user.records += it }
        record.chapterId = chapterId; record.page = page; record.time = now
        user.favourites.find { it.comicId == comicId }?.readTime = now
    }
}

/** Whether the request's user has the comic on their shelf. */
internal fun BackendServer.isFavourite(req: Request, comicId: Long?): Boolean =
    req.withUser(library) { user -> user.favourites.any { it.comicId == comicId } } == true

private fun <T> Request.withUser(lib: LibraryState, block: (LibraryState.User) -> T): T? {
    val token = userToken?.takeIf { it.isNotBlank() } ?: return null
    return synchronized(lib) { block(lib.user(token)) }
}

private fun ids(raw: String?): List<Long> = raw.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

private fun <T> page(list: List<T>, req: Request, defaultSize: Int = 20): Triple<List<T>, Int, Boolean> {
    val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val size = (req.param("size")?.toIntOrNull() ?: defaultSize).coerceIn(1, 100)
    val from = ((page - 1) * size).coerceAtMost(list.size)
    val to = (from + size).coerceAtMost(list.size)
    return Triple(list.subList(from, to), page, to < list.size)
}

internal fun BackendServer.installLibraryRoutes() {
    val lib = library
    lib.accountOf = { token -> synchronized(state.accounts) { state.accounts.sessions[token] } }

    router.add("cases/add") { req ->
        val id = req.param("id")?.toLongOrNull()
        req.withUser(lib) { user ->
            if (id == null || lib.comic(id) == null) return@withUser Reply.fail("漫画不存在")
            if (user.favourites.any { it.comicId == id }) return@withUser Reply(1, "已在书架中")
            val now = nowMillis() / 1000
            user.favourites += LibraryState.Favourite(id, 0, now, 0)
            Reply(1, "已加入书架")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/del") { req ->
        val ids = ids(req.param("ids"))
        req.withUser(lib) { user ->
            if (ids.isEmpty()) return@withUser Reply.fail("请选择要移出的漫画")
            user.favourites.removeAll { it.comicId in ids }
            Reply(1, "已移出书架")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/comic") { req ->
        req.withUser(lib) { user ->
            val key = req.param("key").orEmpty().trim()
            val group = req.param("group_id")?.toLongOrNull()
            val rows = user.favourites.mapNotNull { fav -> lib.comic(fav.comicId)?.let { fav to it } }
                .filter { (fav, _) -> group == null || fav.groupId == group }
                .filter { (_, c) -> key.isEmpty() || c.str("name").contains(key) || c.str("author").contains(key) }
                .sortedByDescending { (fav, c) ->
                    when (req.param("order")) {
                        "update" -> c.long("addtime") ?: 0
                        "add" -> fav.addTime
                        else -> maxOf(fav.readTime, fav.addTime)
                    }
                }
            val (slice, page, more) = page(rows, req)
            Reply.ok(buildJsonObject {
                put("total", rows.size)
                put("page", page)
                put("pageload", if (more) 1 else 0)
                put("list", JsonArray(slice.map { (fav, c) ->
                    val record = user.records.find { it.comicId == fav.comicId }
                    val chapters = lib.chapters(c)
                    buildJsonObject {
                        put("yid", fav.comicId)
                        put("did", fav.comicId.toString())
                        put("pic", c.str("pic"))
                        put("picx", c.str("picx"))
                        put("name", c.str("name"))
                        put("author", c.str("author"))
                        put("read_name", record?.let { r -> chapters.find { it.long("id") == r.chapterId }?.str("name") }.orEmpty())
                        put("chapter_news_name", chapters.lastOrNull()?.str("name").orEmpty())
                        put("group_id", fav.groupId)
                        put("is_update", if ((c.long("addtime") ?: 0) > maxOf(fav.readTime, fav.addTime)) 1 else 0)
                    }
                }))
            })
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/groups") { req ->
        req.withUser(lib) { user ->
            fun group(id: String, name: String, count: Int, sort: Int, system: Boolean) = buildJsonObject {
                put("id", id); put("name", name); put("count", count); put("sort_order", sort); put("is_system", if (system) 1 else 0)
            }
            Reply.ok(buildJsonObject {
                put("max_groups", lib.maxGroups)
                put("list", buildJsonArray {
                    add(group("all", "全部", user.favourites.size, -2, true))
                    add(group("0", "未分组", user.favourites.count { it.groupId == 0L }, -1, true))
                    user.groups.sortedBy { it.sort }.forEach { g ->
                        add(group(g.id.toString(), g.name, user.favourites.count { it.groupId == g.id }, g.sort, false))
                    }
                })
            })
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/group_add") { req ->
        val name = req.param("name").orEmpty().trim()
        req.withUser(lib) { user ->
            when {
                name.isEmpty() -> Reply.fail("分组名称不能为空")
                user.groups.size >= lib.maxGroups -> Reply.fail("分组数量已达上限")
                user.groups.any { it.name == name } -> Reply.fail("分组名称已存在")
                else -> {
                    user.groups += LibraryState.Group(lib.newId(), name, (user.groups.maxOfOrNull { it.sort } ?: 0) + 1)
                    Reply(1, "分组已创建")
                }
            }
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/group_edit") { req ->
        val name = req.param("name").orEmpty().trim()
        req.withUser(lib) { user ->
            val group = user.groups.find { it.id == req.param("id")?.toLongOrNull() }
            when {
                group == null -> Reply.fail("分组不存在")
                name.isEmpty() -> Reply.fail("分组名称不能为空")
                else -> { group.name = name; Reply(1, "分组已重命名") }
            }
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/group_sort") { req ->
        val order = ids(req.param("ids"))
        req.withUser(lib) { user ->
            user.groups.forEach { g -> order.indexOf(g.id).takeIf { it >= 0 }?.let { g.sort = it + 1 } }
            Reply(1, "分组顺序已保存")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/group_move") { req ->
        val ids = ids(req.param("ids"))
        val target = req.param("group_id")?.toLongOrNull()
        req.withUser(lib) { user ->
            if (target == null || (target != 0L && user.groups.none { it.id == target })) return@withUser Reply.fail("分组不存在")
            user.favourites.filter { it.comicId in ids }.forEach { it.groupId = target }
            Reply(1, if (target == 0L) "已移动到未分组" else "已移动到指定分组")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("cases/group_delete") { req ->
        val id = req.param("id")?.toLongOrNull()
        req.withUser(lib) { user ->
            if (!user.groups.removeAll { it.id == id }) return@withUser Reply.fail("分组不存在")
            user.favourites.filter { it.groupId == id }.forEach { it.groupId = 0 }
            Reply(1, "分组已删除，收藏已移至未分组")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("record/comic") { req ->
        req.withUser(lib) { user ->
            val rows = user.records.sortedByDescending { it.time }
            val (slice, _, more) = page(rows, req)
            Reply.ok(buildJsonObject {
                put("pageload", if (more) 1 else 0)
                put("list", JsonArray(slice.mapNotNull { r ->
                    val c = lib.comic(r.comicId) ?: return@mapNotNull null
                    val chapters = lib.chapters(c)
                    buildJsonObject {
                        // The app reads the record id under a blank key.
                        put("", r.id.toString())
                        put("did", r.comicId.toString())
                        put("page", r.page)
                        put("picx", c.str("picx"))
                        put("name", c.str("name"))
                        put("author", c.str("author"))
                        put("chapter_name", chapters.find { it.long("id") == r.chapterId }?.str("name").orEmpty())
                        put("new_chapter_name", chapters.lastOrNull()?.str("name").orEmpty())
                        put("addtime", r.time.toString())
                    }
                }))
            })
        } ?: Reply.fail(LOGIN_REQUIRED)
    }

    router.add("record/del") { req ->
        val ids = ids(req.param("ids"))
        req.withUser(lib) { user ->
            if (!user.records.removeAll { it.id in ids }) return@withUser Reply.fail("历史记录不存在")
            Reply(1, "已删除")
        } ?: Reply.fail(LOGIN_REQUIRED)
    }
}

internal fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()
