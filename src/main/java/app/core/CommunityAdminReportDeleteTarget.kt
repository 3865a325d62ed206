/*
 * Identifies a reported object to delete, with the state and version it is expected to have.
 */
package app.core

data class CommunityAdminReportDeleteTarget(
    val objectType: String,
    val objectId: Int,
    val title: String,
    val expectedState: String,
    val expectedVersion: Int,
) {
    /**
     * All five checks must hold; an empty title passes, while objectId 0 fails.
     */
    fun isValid(): Boolean {
        return objectType in setOf("topic", "post", "reply", "comment") &&
            objectId > 0 &&
            title.length <= 512 &&
            expectedState in setOf("visible", "hidden") &&
            expectedVersion > 0
    }
}
