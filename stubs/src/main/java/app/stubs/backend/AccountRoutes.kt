// Stand-in for the app's backend API: account routes (user/*: captcha, register, login, profile, uploads, security)
// and public user homes (home/index, home/post, home/bbs, home/comment) over the accounts and the community data.
package app.stubs.backend

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private const val CAPTCHA_TTL_MS = 300_000L
private val ACCOUNT_RULE = Regex("[A-Za-z0-9_]{3,32}")
private val CAPTCHA_RULE = Regex("[0-9]{4}")

/** One account; [fields] holds the profile as the API names it (nickname, text, sex, pic, toppic, cion, ...). */
class Account(val id: Long, val username: String, var password: String, val fields: MutableMap<String, JsonPrimitive>)

/** Accounts, captchas and sessions; guard with synchronized(this). */
class AccountStore(seed: JsonObject) {
    val accounts = ArrayList<Account>()
    /** captcha id -> (code, expires at ms). */
    val captchas = HashMap<String, Pair<String, Long>>()
    /** user token -> account id. */
    val sessions = HashMap<String, Long>()
    /** Tokens the server has invalidated, with the reason given to the app. */
    val revoked = HashMap<String, String>()
    /** Uploaded images: path -> bytes. */
    val uploads = HashMap<String, ByteArray>()
    private var nextId = 1000L

    init {
        (seed["accounts"] as? JsonArray)?.forEach { el ->
            val o = el.jsonObject
            val id = o.long("id") ?: ++nextId
            nextId = maxOf(nextId, id)
            val fields = o.filterKeys { it !in setOf("id", "username", "password") }
                .mapValues { it.value as JsonPrimitive }.toMutableMap()
            accounts += Account(id, (o["username"] as JsonPrimitive).content, (o["password"] as JsonPrimitive).content, fields)
        }
    }

    fun find(id: Long): Account? = accounts.find { it.id == id }

    fun register(username: String, password: String): Account =
        Account(++nextId, username, password, mutableMapOf("nickname" to JsonPrimitive(username))).also { accounts += it }

    /** Ends every session of [accountId] with [reason]; the app must log in again. */
    fun invalidate(accountId: Long, reason: String) {
        sessions.filterValues { it == accountId }.keys.forEach { sessions.remove(it); revoked[it] = reason }
    }
}

/** The account the request's user token belongs to, or null. */
internal fun BackendServer.currentAccount(req: Request): Account? {
    val token = req.userToken?.takeIf { it.isNotEmpty() } ?: return null
    return synchronized(state.accounts) { state.accounts.sessions[token]?.let(state.accounts::find) }
}

/** Runs [block] for the signed-in account; a missing or ended session gets code -1 and the reason. */
internal fun BackendServer.signedIn(req: Request, block: (Account) -> Reply): Reply {
    val account = currentAccount(req)
    if (account != null) return block(account)
    val reason = synchronized(state.accounts) { req.userToken?.let(state.accounts.revoked::get) }
    return Reply(-1, reason ?: "请先登录")
}

private fun Account.int(key: String) = fields[key]?.content?.toLongOrNull() ?: 0L
private fun Account.text(key: String) = fields[key]?.content.orEmpty()

private fun captchaPng(code: String): String {
    val image = BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(0xF2, 0xF2, 0xF2); g.fillRect(0, 0, 120, 48)
    g.color = Color(0x33, 0x33, 0x99); g.font = Font(Font.MONOSPACED, Font.BOLD, 32)
    g.drawString(code, 16, 36)
    g.dispose()
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

internal fun BackendServer.installAccountRoutes() {
    val store = state.accounts

    router.add("user/captcha") {
        val now = nowMillis()
        val id = UUID.randomUUID().toString()
        val code = "%04d".format(randomBytes(2).let { ((it[0].toInt() and 0xff) shl 8 or (it[1].toInt() and 0xff)) % 10000 })
        synchronized(store) {
            store.captchas.values.removeIf { it.second < now }
            store.captchas[id] = code to now + CAPTCHA_TTL_MS
        }
        Reply.ok(buildJsonObject {
            put("captcha_id", id)
            put("image", "data:image/png;base64," + captchaPng(code))
            put("expires_at", now + CAPTCHA_TTL_MS)
        })
    }

    /** Checks and spends the captcha (one try per captcha); null when it passes. */
    fun captchaError(req: Request): String? {
        val entry = synchronized(store) { store.captchas.remove(req.param("captcha_id").orEmpty()) }
        return when {
            entry == null || entry.second < nowMillis() -> "验证码已过期，请重新输入"
            entry.first != req.param("captcha_code") -> "验证码错误"
            else -> null
        }
    }

    router.add("user/register") { req ->
        val username = req.param("username").orEmpty()
        val password = req.param("password").orEmpty()
        if (!ACCOUNT_RULE.matches(username)) return@add Reply.fail("账号为 3–32 位字母、数字或下划线")
        if (password.isBlank()) return@add Reply.fail("请输入密码")
        if (!CAPTCHA_RULE.matches(req.param("captcha_code").orEmpty())) return@add Reply.fail("请输入 4 位数字验证码")
        captchaError(req)?.let { return@add Reply.fail(it) }
        synchronized(store) {
            if (store.accounts.any { it.username.equals(username, ignoreCase = true) }) return@add Reply.fail("账号已存在")
            store.register(username, password)
        }
        Reply(1, "注册成功")
    }

    router.add("user/login") { req ->
        val username = req.param("username").orEmpty()
        captchaError(req)?.let { return@add Reply.fail(it) }
        val account = synchronized(store) { store.accounts.find { it.username.equals(username, ignoreCase = true) } }
        if (account == null || account.password != req.param("password")) return@add Reply.fail("账号或密码错误")
        val token = randomHex(48)
        synchronized(store) { store.sessions[token] = account.id; account.fields["login_time"] = JsonPrimitive(java.time.Instant.ofEpochMilli(nowMillis()).toString().take(16).replace('T', ' ')) }
        Reply(1, "登录成功", buildJsonObject {
            put("token", token)
            put("id", account.id.toString())
            put("username", account.username)
        })
    }

    router.add("user/logout") { req ->
        synchronized(store) { req.userToken?.let(store.sessions::remove) }
        Reply(1, "已退出登录")
    }

    router.add("user/index") { req ->
        signedIn(req) { a ->
            Reply.ok(buildJsonObject {
                put("id", a.id.toString())
                put("nickname", a.text("nickname"))
                put("pic", a.text("pic"))
                put("text", a.text("text"))
                put("sex", a.int("sex"))
                listOf("jcion", "cion", "ticket", "read_time", "vip", "fid").forEach { put(it, a.int(it)) }
                put("invite_cion", inviteState.cion)
                put("viptime", a.text("viptime"))
                put("msg_num", a.int("msg_num"))
                put("invite_reward_name", a.text("invite_reward_name"))
                put("appstoreid", "")
            })
        }
    }

    router.add("user/info") { req ->
        signedIn(req) { a ->
            val filled = listOf("nickname", "text", "pic", "toppic").count { a.text(it).isNotBlank() } + (if (a.int("sex") > 0) 1 else 0)
            Reply.ok(buildJsonObject {
                put("id", a.id.toString())
                put("shortid", a.username)
                put("pic", a.text("pic"))
                put("toppic", a.text("toppic"))
                put("nickname", a.text("nickname"))
                put("text", a.text("text"))
                put("sex", a.int("sex"))
                put("info_progress", filled * 20)
                put("info_cion", 50)
            })
        }
    }

    router.add("user/security") { req ->
        signedIn(req) { a ->
            Reply.ok(buildJsonObject {
                put("id", a.id.toString())
                put("username", a.username)
                put("session_num", synchronized(store) { store.sessions.values.count { it == a.id } })
                put("login_time", a.text("login_time"))
            })
        }
    }

    router.add("user/edit") { req ->
        signedIn(req) { a ->
            val key = req.param("key").orEmpty()
            val value = req.param("val").orEmpty().trim()
            when (key) {
                "nickname" -> if (value.isEmpty() || value.length > 16) return@signedIn Reply.fail("昵称为 1–16 个字符")
                "text" -> if (value.length > 100) return@signedIn Reply.fail("简介不能超过 100 个字符")
                "sex" -> if (value !in setOf("0", "1", "2")) return@signedIn Reply.fail("性别不正确")
                else -> return@signedIn Reply.fail("不支持修改该资料")
            }
            synchronized(store) { a.fields[key] = JsonPrimitive(value) }
            Reply(1, "资料已保存")
        }
    }

    router.add("user/uppic") { req ->
        signedIn(req) { a ->
            val type = req.param("type").orEmpty()
            val bytes = req.files["file"] ?: return@signedIn Reply.fail("请选择图片")
            if (type !in setOf("pic", "toppic")) return@signedIn Reply.fail("上传类型不正确")
            val path = "uploads/${UUID.randomUUID()}.img"
            synchronized(store) { store.uploads[path] = bytes; a.fields[type] = JsonPrimitive(baseUrl + path) }
            Reply.ok(buildJsonObject { put("url", baseUrl + path) })
        }
    }
}

/** The public user homes: an account, or a community author known only by the community data. */
internal fun BackendServer.installHomeRoutes() {
    val store = state.accounts
    val c = state.community

    fun page(items: List<JsonObject>, req: Request): Reply {
        val page = (req.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (req.param("size")?.toIntOrNull() ?: 10).coerceIn(1, 100)
        val from = ((page - 1) * size).coerceAtMost(items.size)
        val to = (from + size).coerceAtMost(items.size)
        return Reply.ok(buildJsonObject { put("list", JsonArray(items.subList(from, to))); put("pageload", if (to < items.size) 1 else 0) })
    }

    fun author(uid: String): Pair<String, String>? =
        synchronized(store) { uid.toLongOrNull()?.let(store::find) }?.let { it.text("nickname") to it.text("pic") }
            ?: c.user(uid)?.let { it.nickname to it.upic }

    router.add("home/index") { req ->
        val uid = req.param("user_id").orEmpty()
        val account = synchronized(store) { uid.toLongOrNull()?.let(store::find) }
        val (nickname, pic) = author(uid) ?: return@add Reply.fail("用户不存在")
        Reply.ok(buildJsonObject {
            put("id", uid)
            put("nickname", nickname)
            put("pic", pic)
            put("toppic", account?.text("toppic").orEmpty())
            put("vip", account?.int("vip") ?: 0)
            put("sex", account?.int("sex") ?: 0)
            put("read_time", account?.int("read_time") ?: 0)
            put("text", account?.text("text").orEmpty())
            put("is_my", if (currentAccount(req)?.id?.toString() == uid) 1 else 0)
            put("info_progress", 0)
            put("writer_cid", 0)
        })
    }

    router.add("home/post") { req ->
        val uid = req.param("user_id").orEmpty()
        val (nickname, pic) = author(uid) ?: return@add Reply.fail("用户不存在")
        val posts = synchronized(c) { c.posts.filter { it.uid == uid && it.state == "visible" }.sortedByDescending { it.addtime } }
        page(posts.map { p ->
            buildJsonObject {
                put("id", p.id); put("did", p.did); put("bname", c.topics.find { it.id == p.did }?.name.orEmpty())
                put("text", p.text); put("addtime", p.addtime); put("nickname", nickname); put("upic", pic)
                put("zan_num", c.likers(3, p.id).size); put("comment_num", c.comments.count { it.pid == p.id })
                put("picarr", JsonArray(p.pics.map(::JsonPrimitive)))
                put("comic", JsonArray(p.comics.mapNotNull { c.comics[it] }))
            }
        }, req)
    }

    router.add("home/bbs") { req ->
        val uid = req.param("user_id").orEmpty()
        val (nickname, pic) = author(uid) ?: return@add Reply.fail("用户不存在")
        val topics = synchronized(c) { c.topics.filter { it.uid == uid } }
        page(topics.map { t ->
            buildJsonObject {
                put("id", t.id); put("name", t.name); put("text", t.text); put("addtime", t.addtime)
                put("nickname", nickname); put("upic", pic); put("post_num", c.posts.count { it.did == t.id })
            }
        }, req)
    }

    router.add("home/comment") { req ->
        val uid = req.param("user_id").orEmpty()
        val (nickname, pic) = author(uid) ?: return@add Reply.fail("用户不存在")
        val comments = synchronized(c) { c.comments.filter { it.uid == uid }.sortedByDescending { it.addtime } }
        page(comments.map { m ->
            buildJsonObject {
                put("id", m.id); put("sid", 4); put("did", m.pid); put("text", m.text); put("addtime", m.addtime)
                put("nickname", nickname); put("upic", pic); put("zan", c.likers(4, m.id).size)
                put("reply_num", c.comments.count { it.parent == m.id })
            }
        }, req)
    }
}
