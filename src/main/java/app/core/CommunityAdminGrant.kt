/*
 * Describes an admin grant: identity kind, admin id, permission keys and expiry in epoch seconds.
 */
package app.core

data class CommunityAdminGrant(
    val identityKind: CommunityAdminIdentityKind,
    val adminId: String,
    val permissionKeys: Set<String>,
    val expiresAtEpochSeconds: Long
)
