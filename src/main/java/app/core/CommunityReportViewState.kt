package app.core

/** The report form of one target: its reasons, the chosen one, the text fields and the submit result. */
data class CommunityReportViewState(
    val reportTarget: ContentType,
    val title: String,
    val label: String,
    val targetId: String,
    val reasons: List<ReportType>,
    val reason: ReportType?,
    val detail: String,
    val contact: String,
    val reasonsLoading: Boolean,
    val error: String?,
    val submitting: Boolean,
    val success: String?,
)

/** One-off results of the report form. */
sealed interface CommunityReportEvent {
    /** The server took the report; [message] is its reply. */
    data class Submitted(val message: String) : CommunityReportEvent
}
