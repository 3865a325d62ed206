package app.core

/** The signed-in account's session as stored: all blank or zero when signed out. */
data class Request2(
    val userToken: String,
    val sessionToken: String,
    val sessionVersion: Long,
    val sessionExpiresAt: Long,
) {
    companion object {
        val LOGGED_OUT = Request2("", "", 0L, 0L)
    }
}

/** Keys that describe why the last session ended. */
object InvalidationKeys {
    val KEYS: Set<String> = setOf("account_session_invalidated_at")
}

/** Keys of data that belong to one signed-in account. */
object AccountKeys {
    val KEYS: Set<String> = setOf("account_fingerprint")
}

object InvalidationReasons {
    /** A stored reason code; blank means the session was not invalidated. */
    val fromStored: (String) -> String? = { raw -> raw.trim().takeIf { it.isNotEmpty() } }
}

object AccountPreferences {
    /** The session's keys and values; with [removeIfEmpty] an empty value maps to null, which removes the key. */
    fun toPreferences(session: Request2, removeIfEmpty: Boolean): Map<String, String?> = mapOf(
        "user_token" to session.userToken,
        "account_session_token" to session.sessionToken,
        "account_session_version" to session.sessionVersion.takeIf { it > 0L }?.toString().orEmpty(),
        "account_session_expires_at" to session.sessionExpiresAt.takeIf { it > 0L }?.toString().orEmpty(),
    ).mapValues { (_, value) -> value.takeUnless { removeIfEmpty && it.isEmpty() } }
}
