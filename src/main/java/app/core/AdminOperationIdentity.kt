/*
 * Pairs an admin id with the hash of its session binding.
 */
package app.core

data class CommunityAdminOperationIdentity(val adminId: String, val sessionBindingSha256: String)
