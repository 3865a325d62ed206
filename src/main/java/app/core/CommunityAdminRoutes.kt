package app.core

import kotlin.text.Regex

/**
 * Holds the admin API paths and the session header name. ready is true only when the config is
 * published and all three values match the fixed patterns, so the defaults pass but a header of
 * "X-Other" fails.
 */
data class CommunityAdminApiRouteConfig(
    val published: Boolean = true,
    val permissionsPath: String = "apiv1/community_admin/permissions",
    val operationPath: String = "apiv1/community_admin/operation",
    val sessionHeaderName: String = "X-Community-Admin-Session",
) {
    val ready: Boolean
        get() = published &&
            RUNTIME_PATH_PATTERN.matches(permissionsPath) &&
            RUNTIME_PATH_PATTERN.matches(operationPath) &&
            SESSION_HEADER_PATTERN.matches(sessionHeaderName)

    companion object {
        private val RUNTIME_PATH_PATTERN = Regex("^apiv1/community_admin/(permissions|operation)$")
        private val SESSION_HEADER_PATTERN = Regex("^X-Community-Admin-[A-Za-z0-9-]{1,60}$")
    }
}
