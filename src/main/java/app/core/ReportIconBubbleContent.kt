/*
 * Shows an icon centred in a 44 dp box, with the content description 举报.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun ReportIconBubbleContent(icon: ImageVector) {
    // The size comes before the padding, so the icon gets 44 minus 2 times 10, which is 24 dp.
    Box(
        modifier = Modifier
            .size(44.dp)
            .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, "举报")
    }
}
