package app.core

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.FormBody

/**
 * The community admin session: exchanged for the signed-in account, kept in the DataStore
 * community_admin_session and sent as X-Community-Admin-Session. The server decides what it grants.
 */
class MuteCoordinator(
    private val apiClient: ApiClient,
    private val store: DataStore<Preferences>,
    /** The signed-in account the admin session is bound to. */
    private val owner: suspend () -> AccountSnapshot,
) {
    private val exchangeLock = Mutex()

    /** The stored admin session, as it changes. */
    val session: Flow<String?> = store.data.map { it[SESSION] }

    suspend fun read(): String? = store.data.first()[SESSION]

    /** The admin session last granted, while its token is still the stored one; null otherwise. */
    private var granted: CommunityAdminSessionRecord? = null

    suspend fun currentSession(): CommunityAdminSessionRecord? = granted?.takeIf { it.sessionToken == read() }

    suspend fun clear() {
        store.edit { it.remove(SESSION) }
    }

    /** The capability the server grants now; a guest, a refusal or a network failure give [NoSession]. */
    suspend fun loadRecord(now: Long): AdminRecord {
        val account = owner()
        if (account.session.userToken.isBlank()) return NoSession
        // One exchange at a time: loads running together (the access host and the admin console) share one session.
        val session = exchangeLock.withLock { read() ?: exchange() } ?: return NoSession
        val body = FormBody.Builder().add("request_id", UUID.randomUUID().toString()).build()
        val reply = call { apiClient.post("community_admin/permissions", body, mapOf(HEADER to session)) } ?: return NoSession
        val data = reply.data as? JsonObject
        if (reply.code != 1 || data?.text("status") != "authorized") {
            // A session the server no longer accepts is dropped, unless a load beside this one has already exchanged its
            // successor; the next load exchanges a new one.
            if (data?.text("error_code").orEmpty().startsWith("COMMUNITY_ADMIN_SESSION_")) store.edit { if (it[SESSION] == session) it.remove(SESSION) }
            // One left by the account signed in before is no session of this account's: this load exchanges its own.
            if (data?.text("error_code") == "COMMUNITY_ADMIN_SESSION_ACCOUNT_MISMATCH") return loadRecord(now)
            return NoSession
        }
        val expiresAt = (data["expires_at_epoch_seconds"] as? JsonPrimitive)?.longOrNull ?: 0L
        if (expiresAt <= now) return NoSession
        val template = AdminCapabilityTemplate(
            appUserId = data.text("account_id").orEmpty(),
            operatorId = data.text("admin_id").orEmpty(),
            createdAt = now,
            permissions = data["permission_keys"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content }.toSet(),
            limit = expiresAt * 1000L,
            label = session,
        )
        return template.resolveCapability(template.createRecord(account).also { granted = it })
    }

    /** Asks the server for an admin session for the signed-in account; null when it refuses. */
    private suspend fun exchange(): String? {
        val reply = call { apiClient.request("community_admin/account/exchange") } ?: return null
        val session = (reply.data as? JsonObject)?.text("session")
        if (reply.code != 1 || session == null || !session.matches(Regex("^[a-f0-9]{64}$"))) return null
        store.edit { it[SESSION] = session }
        return session
    }

    /** Null when the request fails; cancellation still propagates. */
    private suspend fun call(block: suspend () -> ApiResponse): ApiResponse? =
        try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { null }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private companion object {
        val SESSION = stringPreferencesKey("session_token")
        const val HEADER = "X-Community-Admin-Session"
    }
}
