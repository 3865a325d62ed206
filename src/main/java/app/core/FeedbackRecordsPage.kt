package app.core

/**
 * One page of feedback issues; hasMore tells whether another page can be requested.
 */
data class FeedbackRecordsPage(
    val list: ArrayList<FeedbackRecordItem>,
    val hasMore: Boolean
)
