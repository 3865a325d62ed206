/*
 * Builds an empty-state card body as a ColumnScope lambda: a bold title over a muted hint, with
 * noMatch choosing which pair of texts appears.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

fun pickComicEmptyCardContent(noMatch: Boolean): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // True means a search found nothing; false means there are no favorited comics to link.
        Text(
            text = if (noMatch) "没有找到相关漫画" else "暂无可关联的收藏漫画",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        // The false-case hint points to the search above and says a text-only post can still be
        // published.
        Text(
            text = if (noMatch) "换个关键词再试试。" else "可以用上方搜索查找漫画，不影响直接发布纯文字帖子。",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
