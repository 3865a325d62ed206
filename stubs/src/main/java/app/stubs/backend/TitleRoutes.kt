// Stand-in for the app's backend API: community identity titles ("titles", "wear", "batch") over the accounts
// (AccountStore); the titles each account holds come from the seed key "titles" (account id -> list).
package app.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** A title an account holds; [expiresAt] 0 never expires. */
class HeldTitle(val id: String, val label: String, val palette: String, val expiresAt: Long)

/** Titles per account and the worn one (id, revision); guard with synchronized(this). */
class TitleState(seed: JsonObject) {
    val held = HashMap<Long, List<HeldTitle>>()
    val worn = HashMap<Long, Pair<String, Long>>()

    init {
        (seed["titles"] as? JsonObject)?.forEach { (accountId, list) ->
            held[accountId.toLong()] = (list as JsonArray).map { el ->
                val o = el.jsonObject
                HeldTitle(o.s("title_id"), o.s("label"), o.s("palette"), o.s("expires_at_epoch_seconds").toLong())
            }
        }
    }

    fun selection(accountId: Long): Pair<String, Long> = worn[accountId] ?: ("" to 0L)

    /** The worn title while the account still holds it unexpired, else null. */
    fun wornTitle(accountId: Long, now: Long): HeldTitle? =
        selection(accountId).first.takeIf { it.isNotEmpty() }
            ?.let { id -> held[accountId].orEmpty().find { it.id == id && (it.expiresAt == 0L || it.expiresAt > now) } }
}

private fun JsonObject.s(key: String) = (get(key) as JsonPrimitive).content

private const val IDENTITY_SECONDS = 120L

internal fun BackendServer.installTitleRoutes() {
    fun failure(code: String) = Reply(0, code, buildJsonObject { put("error_code", code) })
    fun selectionJson(sel: Pair<String, Long>) = buildJsonObject { put("title_id", sel.first); put("version", sel.second) }

    router.add("titles") { req ->
        signedIn(req) { account ->
            synchronized(titles) {
                Reply.ok(buildJsonObject {
                    put("status", "current")
                    put("selection", selectionJson(titles.selection(account.id)))
                    put("titles", buildJsonArray {
                        titles.held[account.id].orEmpty().forEach { t ->
                            add(buildJsonObject {
                                put("title_id", t.id); put("label", t.label); put("palette", t.palette)
                                put("expires_at_epoch_seconds", t.expiresAt)
                            })
                        }
                    })
                })
            }
        }
    }
    // Wears title_id (empty takes it off) if version is the current revision; the revision then goes up by one.
    router.add("wear") { req ->
        signedIn(req) { account ->
            val titleId = req.param("title_id").orEmpty()
            val version = req.param("version")?.toLongOrNull() ?: return@signedIn failure("COMMUNITY_TITLE_REVISION_CONFLICT")
            val now = nowMillis() / 1000
            synchronized(titles) {
                val current = titles.selection(account.id)
                when {
                    version != current.second -> failure("COMMUNITY_TITLE_REVISION_CONFLICT")
                    titleId.isNotEmpty() && titles.held[account.id].orEmpty()
                        .none { it.id == titleId && (it.expiresAt == 0L || it.expiresAt > now) } -> failure("COMMUNITY_TITLE_NOT_AVAILABLE")
                    else -> {
                        val next = titleId to current.second + 1
                        titles.worn[account.id] = next
                        Reply.ok(buildJsonObject { put("status", "current"); put("selection", selectionJson(next)) })
                    }
                }
            }
        }
    }
    // Public identities of up to 100 users: administrator / VIP flags and the worn title.
    router.add("batch") { req ->
        val ids = req.param("user_ids").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.distinct()
        if (ids.size > 100) return@add failure("COMMUNITY_TITLE_BATCH_TOO_LARGE")
        val now = nowMillis() / 1000
        val identities = buildJsonArray {
            ids.forEach { id ->
                val account = synchronized(state.accounts) { state.accounts.find(id) } ?: return@forEach
                val worn = synchronized(titles) { titles.wornTitle(id, now) }
                val vip = (account.fields["vip"]?.content?.toLongOrNull() ?: 0L) > 0L
                val administrator = synchronized(admin) { admin.grant(id) != null }
                add(buildJsonObject {
                    put("app_user_id", id)
                    put("identity", buildJsonObject {
                        put("schema_version", 1)
                        put("valid_until_epoch_seconds", now + IDENTITY_SECONDS)
                        put("administrator", administrator)
                        put("vip", vip)
                        put("worn_title", worn?.let { t ->
                            buildJsonObject {
                                put("id", t.id); put("label", t.label); put("palette", t.palette)
                                put("expires_at_epoch_seconds", t.expiresAt); put("active", true)
                            }
                        } ?: JsonNull)
                    })
                })
            }
        }
        Reply.ok(buildJsonObject { put("status", "current"); put("identities", identities) })
    }
}
