/*
 * Renders an end-of-list footer for a lazy list. It is one small, muted, centered line of text
 * spanning the full width, with 18dp of padding above and below.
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

internal object NoMoreFooter {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Exposed as a LazyItemScope extension, so it can be placed directly inside an item block.
        Text(
            "没有更多了",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 18.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
