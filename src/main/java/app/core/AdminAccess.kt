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
    val label: String?
) : AdminRecord
