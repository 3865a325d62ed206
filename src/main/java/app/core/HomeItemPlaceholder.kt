/*
 * Shows a HomeSkeletonBlock sized 164 by 158 dp as content of a lazy list item.
 */
package app.core

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.HomeItemPlaceholder() {
    HomeSkeletonBlock(
        modifier = Modifier.width(164.dp).height(158.dp),
    )
}
