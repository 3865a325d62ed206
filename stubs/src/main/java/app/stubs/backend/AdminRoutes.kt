// Stand-in for the app's backend API: community admin sessions, permissions, report and content review and operations
// on the community stand-in's posts and reports (community_admin/*).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** How long an exchanged admin session lasts. */
private const val ADMIN_SESSION_SECONDS = 3_600L

/** An admin grant for one account of AccountStore. */
class AdminGrant(val accountId: Long, val name: String, val permissionKeys: List<String>, var enabled: Boolean)

/** One exchanged admin session, bound to the account it was exchanged for; [checkedAt] is its last permissions answer. */
class AdminSession(val token: String, val accountId: Long, val expiresAt: Long, var checkedAt: Long = 0L)

/** One applied admin operation, kept under its idempotency key; its audit id is its position plus one. */
class AdminOperation(val key: String, val adminId: Long, val permissionKey: String, val objectType: String, val objectId: Int,
    val before: String, val after: String, val stateVersion: Int, val reason: String, val at: Long)

/** Admin grants (seed "community_admins") and exchanged sessions; guard with synchronized(this). */
class AdminState(seed: JsonObject) {
    val grants = ArrayList<AdminGrant>()
    val sessions = HashMap<String, AdminSession>()
    val operations = ArrayList<AdminOperation>()

    init {
        (seed["community_admins"] as? JsonArray)?.forEach { el ->
            val o = el.jsonObject
            grants += AdminGrant(o.long("account_id") ?: 0L, (o["name"] as JsonPrimitive).content,
                (o["permission_keys"] as JsonArray).map { (it as JsonPrimitive).content }, (o["enabled"] as? JsonPrimitive)?.content != "false")
        }
    }

    fun grant(accountId: Long): AdminGrant? = grants.find { it.accountId == accountId && it.enabled }
}

internal fun BackendServer.installAdminRoutes() {
    fun refusal(code: String) = Reply(0, code, buildJsonObject { put("status", "refused"); put("error_code", code) })

    router.add("community_admin/account/exchange") { req ->
        signedIn(req) { account ->
            synchronized(admin) {
                if (admin.grant(account.id) == null) return@synchronized refusal("COMMUNITY_ADMIN_PERMISSION_DENIED")
                val session = AdminSession(randomHex(64), account.id, nowMillis() / 1000 + ADMIN_SESSION_SECONDS)
                admin.sessions[session.token] = session
                Reply.ok(buildJsonObject { put("session", session.token); put("expires_at_epoch_seconds", session.expiresAt) })
            }
        }
    }

    // Revoking ends the session named in the header; the account's user session stays.
    router.add("community_admin/account/revoke") { req ->
        synchronized(admin) {
            val session = admin.sessions.remove(req.header("X-Community-Admin-Session").orEmpty())
            if (session == null) refusal("COMMUNITY_ADMIN_SESSION_INVALID")
            else Reply.ok(buildJsonObject { put("status", "revoked") })
        }
    }

    /** Admin-account actions under a live admin session: search accounts, assign, freeze, unfreeze, revoke an admin, read one. */
    for (action in listOf("search", "assign", "freeze", "unfreeze", "revoke_admin", "detail")) router.add("community_admin/account/$action") { req ->
        signedIn(req) { account ->
            // Same lock order as the review routes: state, then admin.
            synchronized(state) { synchronized(admin) {
                val session = admin.sessions[req.header("X-Community-Admin-Session").orEmpty()]
                if (session == null || session.accountId != account.id || session.expiresAt <= nowMillis() / 1000) {
                    return@synchronized refusal("COMMUNITY_ADMIN_SESSION_INVALID")
                }
                if (admin.grant(account.id) == null) return@synchronized refusal("COMMUNITY_ADMIN_PERMISSION_DENIED")
                val target = (req.param("account_id") ?: req.param("author_uid"))?.toLongOrNull()
                fun row(a: Account) = buildJsonObject {
                    put("account_id", a.id); put("name", a.fields["nickname"]?.content ?: a.username); put("is_admin", admin.grant(a.id) != null)
                }
                fun answer(message: String, rows: List<Account>) = Reply.ok(buildJsonObject {
                    put("message", message); putJsonArray("accounts") { rows.forEach { add(row(it)) } }
                })
                val found = target?.let { state.accounts.find(it) }
                val grant = admin.grants.find { it.accountId == target }
                when (action) {
                    "search" -> {
                        val q = req.param("query").orEmpty().trim()
                        answer("ok", state.accounts.accounts.filter { q.isNotEmpty() && (q == it.id.toString() || q in it.username || q in it.fields["nickname"]?.content.orEmpty()) })
                    }
                    "assign" -> if (found == null) refusal("COMMUNITY_ADMIN_ACCOUNT_NOT_FOUND") else {
                        if (grant == null) admin.grants += AdminGrant(found.id, found.username, listOf("community.content.read", "community.report.review"), true)
                        else grant.enabled = true
                        answer("已设为管理员", listOf(found))
                    }
                    "freeze", "unfreeze" -> if (grant == null || found == null) refusal("COMMUNITY_ADMIN_ACCOUNT_NOT_FOUND") else {
                        grant.enabled = action == "unfreeze"
                        if (!grant.enabled) admin.sessions.values.removeIf { it.accountId == grant.accountId }
                        answer(if (grant.enabled) "已解除冻结" else "已冻结管理员", listOf(found))
                    }
                    "revoke_admin" -> if (grant == null || found == null) refusal("COMMUNITY_ADMIN_ACCOUNT_NOT_FOUND") else {
                        admin.grants.remove(grant)
                        admin.sessions.values.removeIf { it.accountId == grant.accountId }
                        answer("已撤销管理员", listOf(found))
                    }
                    "detail" -> if (found == null) refusal("COMMUNITY_ADMIN_ACCOUNT_NOT_FOUND") else
                        answer(grant?.let { "权限：${it.permissionKeys.size} 项，${if (it.enabled) "正常" else "已冻结"}" } ?: "不是管理员", listOf(found))
                    else -> refusal("COMMUNITY_ADMIN_ACTION_UNSUPPORTED")
                }
            } }
        }
    }

    router.add("community_admin/permissions") { req ->
        signedIn(req) { account ->
            synchronized(admin) {
                val session = admin.sessions[req.header("X-Community-Admin-Session").orEmpty()]
                    ?: return@synchronized refusal("COMMUNITY_ADMIN_SESSION_INVALID")
                if (session.accountId != account.id) return@synchronized refusal("COMMUNITY_ADMIN_SESSION_ACCOUNT_MISMATCH")
                if (session.expiresAt <= nowMillis() / 1000) return@synchronized refusal("COMMUNITY_ADMIN_SESSION_EXPIRED")
                val grant = admin.grant(account.id) ?: return@synchronized refusal("COMMUNITY_ADMIN_PERMISSION_DENIED")
                session.checkedAt = nowMillis()
                Reply.ok(buildJsonObject {
                    put("status", "authorized")
                    put("admin_id", grant.accountId.toString())
                    put("account_id", account.id.toString())
                    put("name", grant.name)
                    put("enabled", grant.enabled)
                    put("expires_at_epoch_seconds", session.expiresAt)
                    putJsonArray("permission_keys") { grant.permissionKeys.forEach { add(JsonPrimitive(it)) } }
                })
            }
        }
    }
}

/** The next state an operation moves a post or a report to, by permission key; reviews name theirs. */
private val CONTENT_ACTIONS = mapOf(
    "visible" to listOf("community.topic.hide", "community.post.delete"),
    "hidden" to listOf("community.object.restore", "community.post.delete"),
)
private val CONTENT_NEXT = mapOf("community.topic.hide" to "hidden", "community.object.restore" to "visible", "community.post.delete" to "deleted")
private val REVIEW_NEXT = setOf("handled", "ignored", "duplicate")

internal fun BackendServer.installAdminReviewRoutes() {
    val c = state.community
    val listKeys = listOf("items", "page", "size", "has_more")

    /** The account's grant when the request carries its live admin session, else the refusal code. */
    fun grantFor(req: Request, account: Account): Pair<AdminGrant?, String> = synchronized(admin) {
        val session = admin.sessions[req.header("X-Community-Admin-Session").orEmpty()]
        when {
            session == null -> null to "COMMUNITY_ADMIN_SESSION_INVALID"
            session.accountId != account.id -> null to "COMMUNITY_ADMIN_SESSION_ACCOUNT_MISMATCH"
            session.expiresAt <= nowMillis() / 1000 -> null to "COMMUNITY_ADMIN_SESSION_EXPIRED"
            else -> admin.grant(account.id)?.let { it to "" } ?: (null to "COMMUNITY_ADMIN_PERMISSION_DENIED")
        }
    }

    /** Answers with exactly status, error_code and [keys]; a refusal leaves the other keys empty. */
    fun query(path: String, keys: List<String>, permission: String, body: (Request, AdminGrant) -> JsonObject?) {
        router.add("community_admin/$path") { req ->
            signedIn(req) { account ->
                synchronized(state) {
                    val (grant, error) = grantFor(req, account)
                    val refused = error.ifEmpty { if (permission in grant!!.permissionKeys) "" else "COMMUNITY_ADMIN_PERMISSION_DENIED" }
                    val data = if (refused.isEmpty()) body(req, grant!!) else null
                    Reply(if (refused.isEmpty()) 1 else 0, refused.ifEmpty { "ok" }, buildJsonObject {
                        put("status", if (refused.isNotEmpty()) "refused" else if (data == null) "not_found" else "ok")
                        put("error_code", refused)
                        keys.forEach { k -> put(k, data?.get(k) ?: if (k == "items") JsonArray(emptyList()) else if (k == "has_more") JsonPrimitive(false) else JsonNull) }
                    })
                }
            }
        }
    }

    fun pageOf(req: Request, items: List<JsonObject>): JsonObject {
        val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = req.param("size")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val from = ((page - 1) * size).coerceAtMost(items.size)
        val to = (from + size).coerceAtMost(items.size)
        return buildJsonObject {
            put("items", JsonArray(items.subList(from, to))); put("page", page); put("size", size); put("has_more", to < items.size)
        }
    }

    fun actions(grant: AdminGrant, keys: List<String>) = JsonArray(keys.filter { it in grant.permissionKeys }.map(::JsonPrimitive))

    fun postJson(p: CommunityData.Post, grant: AdminGrant) = buildJsonObject {
        put("object_id", p.id.toInt()); put("object_type", "post"); put("title", p.text.take(20)); put("text", p.text)
        put("author_user_id", p.uid.toInt()); put("review_state", "approved"); put("moderation_state", p.state)
        put("state_version", p.version); put("created_at_epoch_seconds", 0)
        put("allowed_actions", actions(grant, CONTENT_ACTIONS[p.state].orEmpty()))
    }

    fun reportJson(index: Int, r: CommunityData.Report, grant: AdminGrant) = buildJsonObject {
        val post = if (r.sid == "3") c.posts.find { it.id == r.did && it.state != "deleted" } else null
        put("report_id", index + 1); put("reporter_user_id", r.uid.toIntOrNull() ?: 0); put("text", r.text); put("category", r.type)
        put("created_at_epoch_seconds", r.createdAt); put("state", r.state); put("state_version", r.version)
        put("target", buildJsonObject {
            put("kind", if (post != null) "resolved" else "missing")
            put("object_type", if (r.sid == "3") "post" else if (r.sid == "4") "comment" else "topic")
            put("object_id", r.did.toIntOrNull() ?: 0); put("title", post?.text?.take(20).orEmpty())
        })
        put("allowed_actions", actions(grant, if (r.state == "pending") listOf("community.report.review") else emptyList()))
    }

    query("report_list", listKeys, "community.report.review") { req, grant ->
        val wanted = req.param("state")
        pageOf(req, c.reports.withIndex().filter { wanted == null || it.value.state == wanted }.reversed().map { reportJson(it.index, it.value, grant) })
    }
    query("report_detail", listOf("item"), "community.report.review") { req, grant ->
        val index = (req.param("report_id")?.toIntOrNull() ?: 0) - 1
        c.reports.getOrNull(index)?.let { buildJsonObject { put("item", reportJson(index, it, grant)) } }
    }
    /** A community comment as content: the stand-in's comments have no moderation, so it is visible and offers no action. */
    fun commentJson(m: CommunityData.Comment) = buildJsonObject {
        put("object_id", m.id.toInt()); put("object_type", "comment"); put("title", m.text.take(20)); put("text", m.text)
        put("author_user_id", m.uid.toIntOrNull() ?: 0); put("review_state", "approved"); put("moderation_state", "visible")
        put("state_version", 1); put("created_at_epoch_seconds", 0); put("allowed_actions", JsonArray(emptyList()))
    }
    query("content_list", listKeys, "community.content.read") { req, grant ->
        val text = req.param("query").orEmpty()
        val posts = if (req.param("object_type") != "post") emptyList() else c.posts.filter {
            it.state != "deleted" && text in it.text && req.param("moderation_state").let { s -> s == null || s == it.state } &&
                req.param("review_state").let { s -> s == null || s == "approved" }
        }
        // The community's replies are listed too, all visible and approved.
        val comments = c.comments.filter { req.param("object_type") == "comment" && text in it.text && req.param("moderation_state") in listOf(null, "visible") && req.param("review_state") in listOf(null, "approved") }
        pageOf(req, posts.sortedByDescending { it.id.toInt() }.map { postJson(it, grant) } + comments.sortedByDescending { it.id.toInt() }.map(::commentJson))
    }
    query("content_detail", listOf("item"), "community.content.read") { req, grant ->
        (c.posts.find { req.param("object_type") == "post" && it.id == req.param("object_id") && it.state != "deleted" }?.let { postJson(it, grant) }
            ?: c.comments.find { req.param("object_type") == "comment" && it.id == req.param("object_id") }?.let(::commentJson))
            ?.let { buildJsonObject { put("item", it) } }
    }
    fun operationJson(op: AdminOperation, status: String) = buildJsonObject {
        put("status", status); put("admin_id", op.adminId.toString()); put("permission_key", op.permissionKey)
        put("object_type", op.objectType); put("object_id", op.objectId); put("state", op.after); put("state_version", op.stateVersion)
        put("audit_id", (admin.operations.indexOf(op) + 1).toString()); put("idempotent", status == "idempotent"); put("error_code", "")
    }
    query("result", listOf("operation"), "community.content.read") { req, _ ->
        synchronized(admin) { admin.operations.find { it.key == req.param("idempotency_key") } }?.let { buildJsonObject { put("operation", operationJson(it, "applied")) } }
    }
    query("audit", listKeys, "community.audit.read") { req, _ ->
        val items = synchronized(admin) {
            admin.operations.withIndex().filter { req.param("object_type").let { t -> t == null || t == it.value.objectType } }.reversed().map { (i, op) ->
                buildJsonObject {
                    put("audit_id", (i + 1).toString()); put("admin_id", op.adminId.toString()); put("object_type", op.objectType)
                    put("object_id", op.objectId); put("permission_key", op.permissionKey); put("before_state", op.before)
                    put("after_state", op.after); put("reason", op.reason); put("created_at_epoch_seconds", op.at)
                }
            }
        }
        pageOf(req, items)
    }

    router.add("community_admin/operation") { req ->
        signedIn(req) { account ->
            synchronized(state) {
                val key = req.param("permission_key").orEmpty()
                val type = req.param("object_type").orEmpty()
                val id = req.param("object_id")?.toIntOrNull() ?: 0
                val next = req.param("next_state").orEmpty()
                fun answer(status: String, error: String, current: String = req.param("expected_current_state").orEmpty(), version: Int = 0) =
                    Reply(0, error, buildJsonObject {
                        put("status", status); put("admin_id", account.id.toString()); put("permission_key", key); put("object_type", type)
                        put("object_id", id); put("state", current); put("state_version", version); put("audit_id", ""); put("idempotent", false)
                        put("error_code", error)
                    })
                val (grant, error) = grantFor(req, account)
                if (grant == null) return@synchronized answer("rejected", error)
                if (key !in grant.permissionKeys) return@synchronized answer("rejected", "COMMUNITY_ADMIN_PERMISSION_DENIED")
                if (req.param("confirmation") != "true" || req.param("reason").isNullOrBlank()) return@synchronized answer("rejected", "COMMUNITY_ADMIN_REASON_INVALID")
                val idempotency = req.param("idempotency_key").orEmpty()
                synchronized(admin) { admin.operations.find { it.key == idempotency } }?.let { return@synchronized Reply(1, "ok", operationJson(it, "idempotent")) }
                val post = c.posts.find { type == "post" && it.id == id.toString() }
                val report = c.reports.getOrNull(id - 1)?.takeIf { type == "report" }
                val current = post?.state ?: report?.state ?: return@synchronized answer("rejected", "COMMUNITY_ADMIN_OBJECT_NOT_FOUND")
                val version = post?.version ?: report!!.version
                val allowed = if (post != null) CONTENT_NEXT[key] == next && key in CONTENT_ACTIONS[current].orEmpty()
                    else key == "community.report.review" && current == "pending" &&
                        (next in REVIEW_NEXT || next == "target_deleted" && c.posts.any { it.id == report?.did && it.state == "deleted" })
                if (!allowed) return@synchronized answer("rejected", "COMMUNITY_ADMIN_OPERATION_STATE_INVALID", current, version)
                if (req.param("expected_current_state") != current || req.param("expected_state_version") != version.toString()) {
                    return@synchronized answer("conflict", "COMMUNITY_ADMIN_STATE_VERSION_CONFLICT", current, version)
                }
                post?.apply { state = next; this.version++ }
                report?.apply { state = next; this.version++ }
                val op = AdminOperation(idempotency, account.id, key, type, id, current, next, version + 1, req.param("reason")!!.trim(), nowMillis() / 1000)
                synchronized(admin) { admin.operations += op }
                Reply(1, "ok", operationJson(op, "applied"))
            }
        }
    }
}
