/*
 * Draws a centred status card in one padded column: a refresh icon, a title, a subtitle and an
 * optional action button.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun PostStateCardContent(
  title: String,
  subtitle: String,
  actionLabel: String?,
  onAction: (() -> Unit)?
) {
  // The 10 dp spacing separates each child, and the horizontal centring applies to the icon, both
  // texts and the button alike.
  Column(
    modifier = Modifier.padding(22.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // The icon is decorative: a null contentDescription makes accessibility services skip it,
    // leaving the title and subtitle to carry the message.
    Icon(
      imageVector = Icons.Outlined.Refresh,
      contentDescription = null,
      modifier = Modifier.size(34.dp),
      tint = MaterialTheme.colorScheme.primary
    )
    Text(
      text = title,
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center
    )
    Text(
      text = subtitle,
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      textAlign = TextAlign.Center
    )
    // Both the label and the handler are required. If either is null, the button is left out
    // entirely rather than shown disabled.
    if (actionLabel != null && onAction != null) {
      Button(onClick = onAction) {
        Text(text = actionLabel)
      }
    }
  }
}
