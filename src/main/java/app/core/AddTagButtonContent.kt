/*
 * Draws an add-tag button's contents, a plus icon then its label, inside the caller's row.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.AddTagButtonContent() {
    // The null content description marks the 18dp icon as decorative, so screen readers announce
    // only the label that follows.
    Icon(
        Icons.Outlined.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Text(
        "选择标签",
        modifier = Modifier.padding(start = 6.dp)
    )
}
