// Stand-in for the app's backend API: community admin sessions and permissions (community_admin/*).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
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

/** Admin grants (seed "community_admins") and exchanged sessions; guard with synchronized(this). */
class AdminState(seed: JsonObject) {
    val grants = ArrayList<AdminGrant>()
    val sessions = HashMap<String, AdminSession>()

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

    router.add("community_admin/permissions") { req ->
        signedIn(req) { account ->
            synchronized(admin) {
                val session = admin.sessions[req.header("X-Community-Admin-Session").orEmpty()]
                    ?: return@synchronized refusal("COMMUNITY_ADMIN_SESSION_INVALID")
                if (session.accountId != account.id) return@synchronized refusal("COMMUNITY_ADMIN_SESSION_ACCOUNT_MISMATCH")
                if (session.expiresAt <= nowMillis() / 1000) {
                    admin.sessions.remove(session.token)
                    return@synchronized refusal("COMMUNITY_ADMIN_SESSION_EXPIRED")
                }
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
