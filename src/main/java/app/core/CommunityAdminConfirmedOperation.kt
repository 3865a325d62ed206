/*
 * Describes one confirmed admin moderation change on a topic, post, comment, reply or report, and
 * decides whether it may still run. isValid rejects malformed fields and expired confirmations. It
 * then either asks the given ActionSet whether the permission leads from expectedState to
 * nextState, or falls back to a fixed table of states, permissions and next states.
 */
package app.core

data class CommunityAdminConfirmedOperation(
    val adminId: String,
    val sessionBindingSha256: String,
    val objectType: String,
    val objectId: Int,
    val title: String,
    val permission: AdminPermission,
    val expectedState: String,
    val expectedVersion: Int,
    val nextState: String,
    val reason: String,
    val idempotencyKey: String,
    val expiresAtMillis: Long,
    val target: ActionSet?,
    val reviewDecision: ReportDeleteTarget?,
) {
    /**
     * Only the identifiers are printed; the session binding, idempotency key, reason, states and
     * title are left out of the string.
     */
    override fun toString(): String = "CommunityAdminConfirmedOperation(adminId=$adminId, objectType=$objectType, objectId=$objectId, sensitiveFields=[REDACTED])"

    /**
     * Example: ReviewReport with a reviewDecision gives {ReviewReport, DeletePost}, and without
     * one just {ReviewReport}.
     */
    fun requiredPermissions(): Set<AdminPermission> =
        setOf(permission) + if (reviewDecision == null) emptySet() else setOf(AdminPermission.DeletePost)

    /** [nowSeconds] is the admin clock's time, in seconds like the client's; the expiry is in milliseconds. */
    fun isValidAt(nowSeconds: Long): Boolean = isValid(nowSeconds * 1000L)

    fun isValid(nowMillis: Long): Boolean {
        if (adminId.isBlank() || adminId.length > 128 || !sessionBindingSha256.matches(Regex("^[a-f0-9]{64}$"))) return false
        // Expiry is exclusive, so expiresAtMillis equal to nowMillis already fails.
        if (objectType !in setOf("topic", "post", "comment", "reply", "report") ||
            objectId <= 0 ||
            title.length > 512 ||
            expectedVersion <= 0 ||
            reason.isBlank() || reason.length > 255 ||
            !idempotencyKey.matches(Regex("^[a-f0-9]{64}$")) ||
            expiresAtMillis <= nowMillis
        ) return false
        // A deletion decision is accepted only on a report review that ends in target_deleted and
        // whose decision is complete.
        if (reviewDecision != null && (objectType != "report" ||
                permission != AdminPermission.ReviewReport ||
                nextState != "target_deleted" ||
                !reviewDecision.isComplete)) return false
        if (target != null) {
            // With a target, its live state must equal expectedState, and reports never take this
            // path.
            if (objectType == "report" || target.currentState() != expectedState) return false
            // A permission the target offers no action for counts as invalid
            return runCatching {
                requireNotNull(target).stateFor(permission).target() == nextState
            }.getOrDefault(false)
        }
        // Without a target, expectedState picks the allowed permissions: a visible post may be
        // hidden or deleted, a hidden one restored or deleted, and a report only reviewed while
        // pending.
        val allowed = when {
            objectType == "report" -> if (expectedState == "pending") listOf(AdminPermission.ReviewReport) else emptyList()
            objectType in setOf("topic", "post", "comment", "reply") -> when (expectedState) {
                "visible" -> listOf(
                    AdminPermission.HidePost,
                    AdminPermission.DeletePost,
                )
                "hidden" -> listOf(
                    AdminPermission.RestorePost,
                    AdminPermission.DeletePost,
                )
                else -> emptyList()
            }
            else -> emptyList()
        }
        if (permission !in allowed) return false
        return if (permission == AdminPermission.ReviewReport) {
            if (reviewDecision == null) {
                // A plain review closes the report as handled, ignored or duplicate.
                nextState in setOf("handled", "ignored", "duplicate")
            } else {
                nextState == "target_deleted"
            }
        } else {
            // Each content permission has one fixed next state, so HidePost on a visible topic
            // passes only with nextState hidden.
            nextState == when (permission) {
                AdminPermission.DeletePost -> "deleted"
                AdminPermission.HidePost -> "hidden"
                AdminPermission.RestorePost -> "visible"
                AdminPermission.ReviewReport -> "handled"
                else -> throw IllegalStateException("Content dimensions are required; read permissions are not operations")
            }
        }
    }
}
