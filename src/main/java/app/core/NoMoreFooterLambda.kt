/*
 * Lazy-list footer showing a centered, small, muted "no more" line; it holds no state, so one
 * object serves every list.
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

internal object NoMoreFooterLambda : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Full width lets TextAlign.Center center the text across the row instead of within its
        // own bounds.
        val modifier = Modifier.fillMaxWidth().padding(horizontal=0.dp, vertical=8.dp)
        Text("没有更多了", modifier, MaterialTheme.colorScheme.onSurfaceVariant, style=MaterialTheme.typography.bodySmall, textAlign=TextAlign.Center)
    }
}
