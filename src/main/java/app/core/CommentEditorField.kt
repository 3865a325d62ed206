/*
 * Shared parts of the comment editor. CommentPlaceholders holds one rounded shape with 8dp corners
 * for the comment screens' boxes. CommentEditorField is a BasicTextField that fills its parent
 * with a 12dp inset, takes its text and cursor colours from the theme, and is tied to the caller's
 * FocusRequester so the editor can focus it once composed.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

/** Shapes of the comment screens' boxes. */
object CommentPlaceholders {
    val shape = RoundedCornerShape(8.dp)
}

/** The multi-line comment text, filling its box; [focusRequester] lets the editor focus it when it opens. */
@Composable
internal fun CommentEditorField(value: String, focusRequester: FocusRequester, enabled: Boolean, onValueChange: (String) -> Unit) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxSize().padding(12.dp).focusRequester(focusRequester),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
    )
}
