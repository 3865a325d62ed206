/*
 * Shows two metric pills in a flow row: one for the comic count and one for the post count, which
 * comes from an optional post summary.
 */
package app.core

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CollectionsBookmark
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.runtime.Composable
import kotlin.ranges.coerceAtLeast

class PostCountRowContent(private val comicCount: Int,private val postSummary: PostSummary?,) {
    /**
     * Both counts are clamped at zero before formatting, so a comicCount of -3 shows as 0. A null
     * summary or a null count also shows 0.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable operator fun invoke(scope: FlowRowScope) { ComicPostsMetricPill(Icons.Outlined.CollectionsBookmark, "${comicCount.coerceAtLeast(0)} 部漫画"); ComicPostsMetricPill(Icons.Outlined.Forum, "${postSummary?.count?.coerceAtLeast(0) ?: 0} 条帖子") }
}
