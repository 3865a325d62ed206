/*
 * Renders one feedback entry as a lazy-list item: kind picks the content or detail field, and
 * onAction is passed to the rendered field unchanged.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FeedbackItemContent(
    private val feedback: FeedbackState,
    private val onAction: (String) -> Unit,
    private val kind: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // kind 0 renders the content field, any other value the detail field
        when (kind) {
            0 -> { contentField(null, feedback.content, onAction) }
            else -> { detailField(null, feedback.detail, onAction) }
        }
    }
}
