/*
 * AdUserInfo carrying the current and requested app id hashes, printed as RestartRequired.
 */
package app.core

data class RestartRequiredInfo(
    val currentAppIdHash: String,
    val requestedAppIdHash: String
) : AdUserInfo {
    override fun toString(): String =
        "RestartRequired(currentAppIdHash=$currentAppIdHash, requestedAppIdHash=$requestedAppIdHash)"
}
