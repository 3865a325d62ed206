/*
 * Lays out a reply field as three stacked layers in one box: a placeholder shown while the text is
 * blank, the editable field, and a length counter pinned to the bottom-right corner. The field is
 * controlled, so it shows only the value the caller passes in, and each edit goes out through
 * onValueChange for the caller to store.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun ReplyInputBarContent(
    value: String,
    placeholder: String,
    focusRequester: FocusRequester,
    enabled: Boolean,
    isSending: Boolean,
    onValueChange: (String) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Whitespace-only text also counts as blank, so the placeholder stays visible under spaces
        // the user has typed.
        if (value.isBlank()) {
            Text(
                text = placeholder,
                color = colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Editing is off while a send is in progress even if enabled is true. The 48dp end padding
        // keeps the text clear of the counter, and at most four lines are visible before the field
        // scrolls.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).padding(end = 48.dp),
            enabled = enabled && !isSending,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = colorScheme.onSurface),
            maxLines = 4,
            cursorBrush = SolidColor(colorScheme.primary),
        )
        // The counter is given value.length, which counts UTF-16 units rather than visible
        // characters, together with the fixed "/200" suffix.
        Text(
            text = formatCounter(value.length, "/200"),
            modifier = Modifier.align(Alignment.BottomEnd),
            color = colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
