/*
 * One page of feedback issues plus whether more pages remain.
 */
package app.core

data class FeedbackRecordsPage(
    val list: ArrayList<FeedbackIssue>,
    val hasMore: Boolean
)
