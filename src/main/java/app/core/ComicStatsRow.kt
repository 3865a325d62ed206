/*
 * Adds a set of info chips for a related comic inside a flow row. The score, state and hits chips
 * appear only when their text is not blank. A related-count chip always appears last.
 */
package app.core

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.runtime.Composable

class ComicStatsRow(val summary: CommunityRelatedComic) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun FlowRowScope.invoke() {
        // A blank score skips the chip entirely rather than showing an empty label.
        if (summary.score.isNotBlank()) {
            ComicPostsInfoChip(
                text = "${summary.score} 分",
                icon = Icons.Outlined.StarBorder
            )
        }
        if (summary.state.isNotBlank()) {
            ComicPostsInfoChip(text = summary.state)
        }
        if (summary.hits.isNotBlank()) {
            ComicPostsInfoChip(
                text = "${summary.hits} 人气",
                icon = Icons.Outlined.LocalFireDepartment
            )
        }
        // Negative counts show as zero, e.g. relatedCount -3 gives "0 次关联".
        ComicPostsInfoChip(
            text = "${summary.relatedCount.coerceAtLeast(0)} 次关联"
        )
    }
}
