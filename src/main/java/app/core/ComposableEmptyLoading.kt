/*
 * Renders a centred end-of-list notice as a lazy list item, using the theme's colour and small
 * body type so it follows the active MaterialTheme.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 列表底部的 "没有更多了" 提示.
 */
@Composable
fun LazyItemScope.ComposableEmptyLoading() {
    // fillMaxWidth is needed so that TextAlign.Center centres the text across the whole row, and
    // only 10dp of vertical padding is added.
    Text(
        text = "没有更多了",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 10.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center
    )
}
