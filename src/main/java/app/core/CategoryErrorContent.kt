/*
 * Renders a category error state as an object that can be passed wherever composable content is
 * expected. The message and retry callback are captured at construction. Each invoke draws, top to
 * bottom, a refresh icon, the message centred, and a retry button whose label comes from
 * ComicCategoryComposables.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class CategoryErrorContent(
    private val message: String,
    private val onRetry: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 38.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The null contentDescription makes the icon decorative, so accessibility services
            // announce only the message text.
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // Because onRetry is passed straight to onClick and the button is never disabled here,
            // every tap calls it again, including repeated taps.
            Button(
                onClick = onRetry,
                content = ComicCategoryComposables.retryButtonLabel,
            )
        }
    }
}
