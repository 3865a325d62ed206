/*
 * Draws a full-width error card with a red warning icon, the given message and an outlined
 * retry-style button that calls onClick.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ErrorCardContent(
    text: String,
    onClick: () -> Unit,
) {
    // Children stay centered and sit 12dp apart inside 24dp padding on every side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null contentDescription makes the icon decorative, so accessibility services skip it
        // and read only the message text below.
        Icon(
            imageVector = Icons.Outlined.Warning,
            contentDescription = null,
            modifier = Modifier.size(34.dp),
            tint = MaterialTheme.colorScheme.error,
        )
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        // onClick runs on each tap; the card keeps no state of its own, so the caller decides what
        // a retry does.
        OutlinedButton(onClick = onClick) {
            // The label comes from AboutComposables and is not a parameter, so callers cannot
            // change the button text here.
            AboutComposables.buttonLabel()
        }
    }
}
