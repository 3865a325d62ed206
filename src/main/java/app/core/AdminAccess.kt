package app.core

/**
 * This is not a data class, so equality compares identity rather than fields.
 */
class AdminAccess(
    val adminId: String,
    val permissions: Set<AdminPermission>,
    val timestampMillis: Long,
    val name: String?,
    val isEnabled: Boolean,
    val label: String?,
) : AdminRecord {
    /** SHA-256 of the session token the record was loaded with (kept in [name]); null when not bound to one. */
    val sessionDigest: String? get() = name

    val expiresAtEpochSeconds: Long get() = timestampMillis / 1000L
}
