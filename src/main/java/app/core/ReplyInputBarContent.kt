/*
 * Renders a single-line bar showing which user a comment reply is addressed to. Beside it sits a
 * cancel button that calls onCancelReply and is disabled while isBusy is true.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
private fun ReplyInputBarContent(
    target: CommentReplyTarget,
    isBusy: Boolean,
    onCancelReply: () -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blank nicknames, including whitespace-only ones, fall back to the generic user label, so
        // the prompt never shows an empty handle.
        val name = target.nickname.ifBlank { "用户" }
        // Weight 1f gives the label the leftover width, so a long name is cut with an ellipsis
        // instead of pushing the cancel button out of the row.
        Text(
            text = "正在回复 @$name",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        TextButton(
            onClick = onCancelReply,
            enabled = !isBusy,
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
        ) { Text("取消") }
    }
}
