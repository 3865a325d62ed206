/*
 * Renders one small muted text line at the foot of a lazy grid, styled as secondary to the grid
 * content.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.grid.LazyGridItemScope

/**
 * 列表底部的“没有更多了”提示
 */
@Composable
fun LazyGridItemScope.NoMoreFooterItem() {
    // fillMaxWidth plus TextAlign.Center centers the text across the item's width, with 10dp
    // vertical padding and none horizontally.
    Text(
        "没有更多了",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 10.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
