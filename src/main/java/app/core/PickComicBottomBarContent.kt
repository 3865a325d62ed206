/*
 * Lays out a full-width bottom bar for picking comics. The left column shows the selected count
 * and a hint line, and the right side holds a button. The caller supplies the count as ready-made
 * text and the click action. The bar reacts only through onClick and keeps no state of its own.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun PickComicBottomBarContent(
    selectedCount: String,
    onClick: () -> Unit
) {
    // The navigation-bar and keyboard insets come before the 16/10 dp padding. This keeps the bar
    // above the system bar and the soft keyboard, with the spacing inside that area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With weight 1f the text column takes all width the button leaves free, which pins the
        // button to the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The count arrives as a String and is appended unchanged to the fixed prefix, so any
            // formatting is the caller's job.
            Text(
                text = ComposeNodeHelper.joinText("已选 ", selectedCount),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "确认后返回发帖页",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Clicks pass straight to the caller. The button's inner content is a shared slot, not
        // built here.
        Button(
            onClick = onClick,
            content = PickComicAppBarSlots.buttonContent
        )
    }
}
