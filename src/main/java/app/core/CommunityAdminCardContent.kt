/*
 * Renders a padded column with an error-coloured message and a text button. The button's click
 * goes through a BoundCallback built from the supplied handler, and the button label is a shared
 * singleton.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CommunityAdminCardContent(
    val text: String,
    val onClick: (Any?) -> Unit
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
    Column(Modifier.padding(16.dp)) {
      Text(this@CommunityAdminCardContent.text, color = MaterialTheme.colorScheme.error)
      val onClick = this@CommunityAdminCardContent.onClick
      // Keying remember on onClick reuses the same BoundCallback across recompositions and builds
      // a new one only when the handler changes.
      val onButtonClick = remember(onClick) { BoundCallback(onClick, 19) }
      TextButton(onClick = onButtonClick, content = AdminScreenSingletons.actionLabel)
    }
  }
}
