/*
 * Builds the body of a per-comment action sheet. It shows an inline admin action bound to the
 * comment when the id qualifies, then a title made from the label, then either delete or report
 * depending on canDelete, and finally a cancel button. Choosing an admin action and cancelling
 * both call onDismiss.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.text.toIntOrNull

@Composable
fun CommentActionSheetContent(
    commentId: String,
    label: String,
    canDelete: Boolean,
    onDelete: () -> Unit,
    onReport: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Admin actions only get a target when the id is a positive number.
        val targetType = ModerationObjectType.find("comment")
        // The regex rejects "0", "012" and "-5", and toIntOrNull also drops ids too large for Int,
        // so "42" becomes a target but "9999999999" leaves adminTarget null; a missing comment
        // type does the same.
        val adminTarget = if (targetType != null && Regex("[1-9][0-9]*").matches(commentId)) {
            commentId.toIntOrNull()?.takeIf { it > 0 }?.let { AdminContext(AdminContext.Target(targetType.wire, "$it")) }
        } else {
            null
        }
        CommunityInlineManageAction(
            adminContext = adminTarget,
            onSelected = onDismiss,
        )
        Text(
            text = label + "操作",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        if (canDelete) {
            OutlinedButton(
                onClick = onDelete,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // DeleteButtonContent returns a composable piece that is invoked here with the
                // button's row scope as its receiver; the report branch works the same way.
                DeleteButtonContent(label)(this)
            }
        } else {
            OutlinedButton(
                onClick = onReport,
                modifier = Modifier.fillMaxWidth(),
            ) {
                ReportButtonContent(label)(this)
            }
        }
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
        ) {
            CancelReplyButtonContent()
        }
    }
}
