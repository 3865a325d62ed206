/*
 * A single-line comment entry box that is built as a composable function object. The constructor
 * captures the text, placeholder, flags and callbacks, and invoke draws them. A placeholder is
 * stacked under the text field and shows only while the text is empty. Pressing the keyboard's
 * Send key runs a CommentActions built from the same flags, text and both callbacks.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The field is controlled: BasicTextField shows only `value`. Typed text reaches the caller
 * through onValueChange, and it appears only once the caller passes the new string back in a new
 * instance.
 */
class CommentInputField(
    val value: String,
    val placeholder: String,
    val enabled: Boolean,
    val readOnly: Boolean,
    val onSendClick: () -> Unit,
    val onCancelClick: () -> Unit,
    val onValueChange: (String) -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 11.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The Box draws its children in order, so the text field lies above this placeholder.
            // CenterStart aligns both, so the hint sits where typed text would begin.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                // Editable only while enabled and not in the read-only state
                enabled = enabled && !readOnly,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(
                    onSend = remember(
                        enabled,
                        readOnly,
                        value,
                        onSendClick,
                        onCancelClick
                    ) { CommentActions(enabled, readOnly, value, onSendClick, onCancelClick) },
                ),
            )
        }
    }
}
