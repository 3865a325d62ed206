package app.core

class AdminCapabilityTemplate(
    val appUserId: String,
    val operatorId: String,
    val createdAt: Long,
    val permissions: Set<String>,
    val limit: Long,
    val label: String?,
) {
    /**
     * A record always yields NoSession when no permission parses, unless the raw set holds
     * "community.user.mute".
     */
    fun resolveCapability(record: CommunityAdminSessionRecord): AdminRecord {
        val resolvedPermissions = permissions
            .mapNotNull(ComicStatus.parser::parsePermission)
            .toSet()
        if (resolvedPermissions.isEmpty() && !permissions.contains("community.user.mute")) {
            return NoSession
        }
        return AdminAccess(
            appUserId = operatorId,
            permissions = resolvedPermissions,
            expiresAt = minOf(limit, record.appUserId),
            fingerprint = ComicStateParser.fingerprintOf(record.username),
            canMuteUser = permissions.contains("community.user.mute"),
            requestedAppUserId = appUserId,
        )
    }

    /**
     * Throws IllegalArgumentException when label is null; several fields are stored under
     * differently named record fields.
     */
    fun createRecord(owner: AccountSnapshot): CommunityAdminSessionRecord =
        CommunityAdminSessionRecord(
            username = label ?: throw IllegalArgumentException("Required value was null."),
            password = operatorId,
            appUserId = limit,
            createdAt = createdAt,
            fingerprint = ComicStateParser.ownerFingerprint(owner),
            label = appUserId,
        )
}
