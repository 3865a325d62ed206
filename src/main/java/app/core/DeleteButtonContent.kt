/*
 * Composable row content for a delete button: an 18 dp outlined delete icon, a 6 dp gap, then the
 * label after a fixed text prefix.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DeleteButtonContent(
    private val label: String,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(Icons.Outlined.DeleteOutline, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // The label is appended directly to the prefix with no separator between them.
        Text("\u5220\u9664$label")
    }
}
