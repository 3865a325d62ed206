/*
 * Shows a one-line reply banner naming the author being answered, beside a text button whose
 * content is CancelReplyButtonContent.
 */
package app.core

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

/**
 * 回复某条评论时的提示条：显示正在回复的用户，并附带一个操作按钮（提交中时不可用）。
 */
@Composable
fun ReplyHeaderBar(
    author: CommentAuthor,
    onClick: () -> Unit,
    submitting: Boolean,
) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val name = author.name
        // A blank author name falls back to a generic community-user label. weight(1f) lets the
        // text take the leftover width and ellipsize before the button.
        Text(
            "正在回复 @${name.ifBlank { "社区用户" }}",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The button is disabled while submitting, so onClick cannot fire during a submit.
        TextButton(onClick, enabled = !submitting, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) {
            CancelReplyButtonContent()
        }
    }
}
