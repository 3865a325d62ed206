/*
 * Draws a centered status card: a primary-tinted icon, a semibold title, a muted subtitle and,
 * when both are supplied, one action button. The class is itself the composable lambda, so an
 * instance can be passed wherever a @Composable () -> Unit is expected, and Compose calls invoke
 * to emit the column. All content comes from the constructor, so changing what is shown means
 * building a new instance.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

class StateCardContent3(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val actionLabel: String?,
    val onAction: (() -> Unit)?
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.`spacedBy`(10.dp),
            horizontalAlignment = Alignment.`CenterHorizontally`
        ) {
            // A null contentDescription marks the icon as decorative to accessibility services, so
            // the title text carries the meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Text(
                text = title,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            val label: String? = actionLabel
            // The button shows only when the label and the callback are both non-null; a label
            // without a callback, or a callback without a label, shows no button.
            if (label != null && onAction != null) {
                Button(onClick = onAction) {
                    Text(text = label)
                }
            }
        }
    }
}
