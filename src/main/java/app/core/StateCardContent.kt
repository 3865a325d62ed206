/*
 * Lays out a centered status card in one padded column: a semibold title, a muted subtitle and,
 * when one is given, an action composable. The class holds these three values, and its invoke
 * renders them, so an instance can be called like a composable lambda.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Centered card content: title, message and an optional action below them.
 */
class StateCardContent
    (
    val title: String,
    val subtitle: String,
    val action: (@Composable () -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both texts also center their own lines, because the column's alignment centers only
            // each child's box.
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            // The 18 dp gap is added only when there is an action, so a card without one ends
            // right after the subtitle.
            if (action != null)
                Spacer(Modifier.height(18.dp))
            action?.invoke()
        }
    }
}
