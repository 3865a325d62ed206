/*
 * Renders a centered, vertically scrollable status card with a refresh icon, a bold title and a
 * muted subtitle. When a composable slot is supplied, it is drawn below them. The class keeps the
 * two texts and the optional slot as constructor state, and Content must be called from a
 * composable scope to emit the column.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Suppress("FunctionNaming")
class ComicDetailStateCardContent(
    private val title: String,
    private val subtitle: String,
    private val content: (@Composable () -> Unit)? = null,
) {
    @Composable
    fun Content() {
        // Padding comes before verticalScroll, so the 24 dp inset stays outside the scrolling
        // area, and a long subtitle or tall extra content scrolls instead of being clipped.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The icon is decorative, so a null contentDescription keeps accessibility services
            // from announcing it.
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // With a null slot the 16 dp gap is skipped as well, so the card ends at the subtitle
            // without trailing space.
            if (content != null) {
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
                content()
            }
        }
    }
}
