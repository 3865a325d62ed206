/*
 * Builds a lazy-list item that draws a padded "常用功能" entry group with two rows: reading history
 * and offline chapter cache.
 */
package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each row's own onClick is the matching history or download callback, while onEntryClick goes to
 * the group, so both paths reach the caller. The row list is built again on every composition of
 * the item.
 */
fun mineQuickLinksItem(
    onHistoryClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onEntryClick: (EntryRowModel) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val quickLinks = listOf(
        EntryRowModel(
            title = "阅读历史",
            subtitle = "继续上次看到的位置",
            icon = Icons.Outlined.History,
            onClick = onHistoryClick,
        ),
        EntryRowModel(
            title = "离线缓存",
            subtitle = "管理已下载漫画章节",
            icon = Icons.Outlined.Download,
            onClick = onDownloadClick,
        ),
    )

    mineEntryGroup(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        title = "常用功能",
        rows = quickLinks,
        onEntryClick = onEntryClick,
    )
}
