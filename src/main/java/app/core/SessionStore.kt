/*
 * Reads and writes the signed-in session kept in a preferences-backed settings store. Four string
 * keys hold the user token, session token, version and expiry. sessionState combines their flows
 * into one Request2, and readSession builds the same value from a single read. Both fall back to 0
 * when a number does not parse. writeSession passes the previous and next values and the full
 * clear set to the store in one write.
 */
package app.core

import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SessionStore(
    val preferenceStore: SettingsStore
) {
    companion object {
        /**
         * setOf keeps insertion order, and sessionState reads values by index, so user_token must
         * stay first and the expiry key fourth.
         */
        val SESSION_KEYS = setOf(
            "user_token",
            "account_session_token",
            "account_session_version",
            "account_session_expires_at"
        )
        /** The session keys, for Java callers. */
        @JvmField val keys: Set<String> = SESSION_KEYS
        // 失效原因不参与会话状态流，但与会话一起清除。
        val CLEARED_KEYS = SESSION_KEYS +
            "account_session_invalidation_reason" +
            InvalidationKeys.KEYS +
            AccountKeys.KEYS
    }

    val userToken: PreferenceFlow = preferenceStore.getFlow(stringPreferencesKey("user_token"), "")
    /** The signed-in user's token ("" when signed out), as text. */
    val tokenFlow: kotlinx.coroutines.flow.Flow<String> = preferenceStore.stringFlow(stringPreferencesKey("user_token"), "")
    /** The signed-in user's token, null when signed out. */
    val loginProvider: kotlinx.coroutines.flow.Flow<String?> = tokenFlow.map { it.ifBlank { null } }

    /**
     * A stored version of "abc" becomes 0L. distinctUntilChanged skips emissions when the combined
     * value equals the previous one.
     */
    val sessionState: PreferenceFlow = combine(
        SESSION_KEYS.map { key -> preferenceStore.getFlow(stringPreferencesKey(key), "") }
    ) { values ->
        Request2(
            userToken = values[0],
            sessionToken = values[1],
            sessionVersion = values[2].toLongOrNull() ?: 0L,
            sessionExpiresAt = values[3].toLongOrNull() ?: 0L
        )
    }.distinctUntilChanged()

    val invalidationReason: ConfigStoreHolder = ConfigStoreHolder(
        7,
        preferenceStore.getFlow(stringPreferencesKey("account_session_invalidation_reason"), ""),
        InvalidationReasons.fromStored
    )

    suspend fun readSession(): Request2 {
        // All four keys come from one read, and a missing key becomes empty text or 0L.
        val values = preferenceStore.read(SESSION_KEYS)
        return Request2(
            userToken = values["user_token"].orEmpty(),
            sessionToken = values["account_session_token"].orEmpty(),
            sessionVersion = values["account_session_version"]
                ?.toLongOrNull()
                ?: 0L,
            sessionExpiresAt = values["account_session_expires_at"]
                ?.toLongOrNull()
                ?: 0L
        )
    }

    suspend fun writeSession(
        previous: Request2,
        next: Request2
    ) {
        // The previous session is converted with removeIfEmpty = true and the next one with false.
        // CLEARED_KEYS also carries the invalidation, invalidation-reason and account keys.
        preferenceStore.write(
            AccountPreferences.toPreferences(previous, removeIfEmpty = true),
            AccountPreferences.toPreferences(next, removeIfEmpty = false),
            CLEARED_KEYS
        )
    }

    /**
     * This performs a full session read to get only the token. tokenFlow is the way to observe the
     * token over time.
     */
    suspend fun readUserToken(): String = readSession().userToken
}
