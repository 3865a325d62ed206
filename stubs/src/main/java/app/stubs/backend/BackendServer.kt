// Stand-in for the app's backend API: server core (HTTP, request parsing, reply envelope, in-memory state).
package app.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** One API call: [path] relative to the API root (e.g. "init/index"), query + form params, headers (lower-case names). */
class Request(val path: String, val params: Map<String, String>, val headers: Map<String, String>, val files: Map<String, ByteArray> = emptyMap(), val body: ByteArray = ByteArray(0)) {
    fun param(name: String): String? = params[name]
    fun header(name: String): String? = headers[name.lowercase()]
    val userToken: String? get() = header("X-User-Token")
    val sessionToken: String? get() = header("X-Session-Token")
    val deviceId: String? get() = header("X-Device-Id")
}

/** The reply envelope: {"code", "msg", "data"}; always sent with HTTP 200. */
class Reply(val code: Int, val msg: String, val data: JsonElement = JsonNull) {
    fun toJson(): JsonObject = buildJsonObject {
        put("code", JsonPrimitive(code))
        put("msg", JsonPrimitive(msg))
        put("data", data)
    }

    companion object {
        fun ok(data: JsonElement = JsonNull) = Reply(1, "ok", data)
        fun fail(msg: String) = Reply(0, msg)
        fun notFound() = Reply(404, "not found")
    }
}

typealias Handler = (Request) -> Reply

/** Path -> handler. Paths are relative to the API root, without leading/trailing slashes. */
class Router {
    private val routes = ConcurrentHashMap<String, Handler>()
    fun add(path: String, handler: Handler) { routes[path.trim('/')] = handler }
    fun handle(req: Request): Reply = routes[req.path]?.invoke(req) ?: Reply.notFound()
}

/** All mutable backend state; guard access with synchronized(state). */
class BackendState(seed: JsonObject) {
    @Volatile var initConfig: JsonObject = seed["init"] as? JsonObject ?: JsonObject(emptyMap())
    var notices: List<JsonObject> = (seed["notices"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
    val comics: List<JsonObject> = (seed["comics"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
    val comicTypes: List<JsonObject> = (seed["comic_types"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
    /** challenge_id -> (challenge, expires_at ms). */
    val challenges = HashMap<String, Pair<String, Long>>()
    /** challenge_id -> the device public key registered with it (DeviceProofCheck.kt). */
    val challengeKeys = HashMap<String, java.security.PublicKey>()
    /** Acknowledged (notice id, revision) pairs. */
    val ackedNotices = HashSet<Pair<Long, Long>>()
    /** Per-server HMAC key for access-token response bindings. */
    val hmacKey: ByteArray = randomBytes(32)
    /** Community topics, posts, comments, likes and reports (CommunityRoutes.kt). */
    val community = CommunityData(seed["community"] as? JsonObject)
    val accounts = AccountStore(seed)
    val rewards = RewardState()
}

class BackendServer(seed: JsonObject = defaultSeed()) {
    val state = BackendState(seed)
    val library = LibraryState(seed)
    val settingsArea = SettingsAreaState(seed)
    /** Community admin grants and sessions (AdminRoutes.kt). */
    val admin = AdminState(seed)
    val titles = TitleState(seed)
    val inviteState = InviteState(seed)
    val messageState = MessageState(seed)
    val router = Router()
    /** Binary files under /files/<kind>/...: kind -> bytes for the rest of the path, null when absent (DownloadRoutes.kt). */
    val files = ConcurrentHashMap<String, (String) -> ByteArray?>()
    /** Whether a comic comment (ComicDetailRoutes.kt) has this id: report/add takes sid 4 for comic and community comments. */
    @Volatile var comicCommentExists: (String) -> Boolean = { false }
    /** Clock in epoch milliseconds; tests may replace it. */
    @Volatile var nowMillis: () -> Long = System::currentTimeMillis

    /** The "init" object returned by init/index; tests may replace it (e.g. set "maintenance"). */
    var initConfig: JsonObject
        get() = state.initConfig
        set(value) { state.initConfig = value }

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        installInitRoutes()
        installNoticeRoutes()
        installComicRoutes()
        installCommunityRoutes()
        installAccountRoutes()
        installHomeRoutes()
        installComicDetailRoutes()
        installLibraryRoutes()
        installDownloadRoutes()
        installRewardRoutes()
        installDownloadRewardRoutes()
        installSettingsRoutes()
        installAdminRoutes()
        installAdminReviewRoutes()
        installInviteRoutes()
        installMessageRoutes()
        installTopicComicRoutes()
        installTitleRoutes()
    }

    val port: Int get() = server?.address?.port ?: error("BackendServer not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/index.php/apiv1/"

    fun start(port: Int = 0): BackendServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        http.createContext("/") { ex -> ex.use { serve(it) } }
        http.createContext("/files/") { ex -> ex.use { serveFile(it) } }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun serveFile(ex: HttpExchange) {
        val rest = ex.requestURI.path.removePrefix("/files/")
        val bytes = files[rest.substringBefore('/')]?.invoke(rest.substringAfter('/'))
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1)
            return
        }
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun serve(ex: HttpExchange) {
        val reply = try {
            router.handle(parseRequest(ex))
        } catch (e: Exception) {
            Reply.fail("服务器内部错误: ${e.message}")
        }
        val bytes = reply.toJson().toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parseRequest(ex: HttpExchange): Request {
        val params = LinkedHashMap<String, String>()
        parseForm(ex.requestURI.rawQuery, params)
        val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val bytes = ex.requestBody.readBytes()
        if (contentType.isEmpty() || contentType.contains("x-www-form-urlencoded")) parseForm(bytes.toString(Charsets.UTF_8), params)
        val files = HashMap<String, ByteArray>()
        if (contentType.startsWith("multipart/form-data")) parseMultipart(bytes, contentType.substringAfter("boundary=").trim('"'), params, files)
        val headers = ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.firstOrNull().orEmpty() }
        return Request(apiPath(ex.requestURI.path), params, headers, files, bytes)
    }

    companion object {
        const val API_PREFIX = "/index.php/apiv1/"

        fun defaultSeed(): JsonObject {
            val stream = BackendServer::class.java.getResourceAsStream("/backend-seed.json")
                ?: error("backend-seed.json not on the class path")
            return Json.parseToJsonElement(stream.use { it.readBytes().toString(Charsets.UTF_8) }).jsonObject
        }

        internal fun apiPath(rawPath: String): String = rawPath.removePrefix(API_PREFIX).trim('/')

        /** Splits a multipart/form-data body: parts with a filename go to [files], the others to [params]. */
        internal fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
            val text = String(body, Charsets.ISO_8859_1) // byte-preserving
            for (part in text.split("--$boundary").drop(1)) {
                if (part.startsWith("--")) break
                val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
                val head = part.substring(0, headerEnd)
                val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                if (head.contains("filename=")) files[name] = content.toByteArray(Charsets.ISO_8859_1)
                else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }

        internal fun parseForm(raw: String?, into: MutableMap<String, String>) {
            if (raw.isNullOrEmpty()) return
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val key = if (i < 0) pair else pair.substring(0, i)
                val value = if (i < 0) "" else pair.substring(i + 1)
                into[URLDecoder.decode(key, Charsets.UTF_8)] = URLDecoder.decode(value, Charsets.UTF_8)
            }
        }
    }
}

private val random = SecureRandom()

internal fun randomBytes(n: Int): ByteArray = ByteArray(n).also { random.nextBytes(it) }

internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/** Random lower-case hex string of [chars] characters (chars must be even). */
internal fun randomHex(chars: Int): String = randomBytes(chars / 2).toHex()

internal fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.let { it.longOrNull ?: it.content.toLongOrNull() }
