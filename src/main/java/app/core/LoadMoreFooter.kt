/*
 * Draws a full-width row with the number of loaded items at one end and a load-more button at the
 * other. The button calls onLoadMore(false) and is disabled once state.isEnd is true.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * 列表底部：左侧显示已加载条数，右侧为加载更多按钮。
 */
@Composable
fun LoadMoreFooter(state: AdminDetailState, onLoadMore: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            "已加载 ${state.items.size} 条",
            style = MaterialTheme.typography.labelLarge
        )
        // The callback always receives false here; the caller decides what that flag means.
        TextButton(onClick = { onLoadMore(false) }, enabled = !state.isEnd) {
            Text("加载更多")
        }
    }
}
