/*
 * Shows a full-width progress bar as a lazy list item.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 列表项中占满宽度的线性加载进度条.
 */
@Composable
fun LazyItemScope.ComposableProgressBar() {
    // No progress value is passed, so the indicator animates without end.
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
}
