/*
 * Holds an admin session whose toString hides every field. isValid requires a 64-character
 * lowercase hex token, a positive integer admin id, and positive timestamps.
 */
package app.core

data class CommunityAdminSessionRecord(
    val sessionToken: String,
    val adminId: String,
    val createdAt: Long,
    val updatedAt: Long,
    val sessionBindingSha256: String?,
    val sessionVersion: String?
) {
    override fun toString(): String = "CommunityAdminSessionRecord(redacted)"

    // The binding hash and its version must be either both absent or both well-formed
    val isValid: Boolean
        get() = sessionToken.matches(HEX64_PATTERN) && adminId.matches(POSITIVE_INT_PATTERN) && createdAt > 0L && updatedAt > 0L &&
            ((sessionBindingSha256 == null && sessionVersion == null) || (sessionBindingSha256?.matches(HEX64_PATTERN) == true && sessionVersion?.matches(POSITIVE_INT_PATTERN) == true))

    companion object {
        val HEX64_PATTERN = Regex("^[a-f0-9]{64}$")
        // This matches "1" and "205" but not "0", "007" or "-3".
        val POSITIVE_INT_PATTERN = Regex("^[1-9][0-9]*$")
    }
}
