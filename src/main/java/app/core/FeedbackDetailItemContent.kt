/*
 * Renders one feedback detail list item: mode 0 shows the header card for the host state, and any
 * other mode shows the host's images.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.FeedbackDetailItemContent(state: FeedbackDetailHost, mode: Int) {
    when (mode) {
        0 -> FeedbackDetailHeaderCard(state, null)
        else -> FeedbackDetailImages(state.images, null)
    }
}
