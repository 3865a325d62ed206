/*
 * Holds one community report for admin review: its content, state with version, target, and
 * permitted admin actions.
 */
package app.core

data class CommunityAdminReport(
    val id: Int,
    val reporterUserId: Int,
    val text: String,
    val category: String,
    val createdAtEpochSeconds: Long,
    val state: ReportState,
    val stateVersion: Int,
    val target: CommunityAdminReportTarget,
    val allowedActions: Set<AdminPermission>
)
