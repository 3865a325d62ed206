package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** What a community action sheet acts on: a post or a comment by id. */
typealias CommunityActionTarget = ContentRef

/** A dialog's dismiss that does nothing while the dialog's operation is running. */
class ToggleAction(private val busy: Boolean, private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (!busy) action()
    }
}

/** The more sheet's rows: report, delete where the viewer may, cancel; none acts without a target or while busy. */
@Composable
fun CommunityMoreActionSheet(
    title: String,
    subtitle: String,
    target: CommunityActionTarget?,
    canDelete: Boolean,
    isDialogBusy: Boolean,
    onDeleteClick: () -> Unit,
    onReportClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Text(title, Modifier.padding(16.dp, 12.dp), style = MaterialTheme.typography.titleMedium)
        if (subtitle.isNotBlank()) Text(subtitle, Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall)
        val ready = target != null && !isDialogBusy
        CommunityActionRow(Icons.Outlined.Flag, "举报", "向管理员举报这条$title", ready, onReportClick)
        if (canDelete) CommunityActionRow(Icons.Outlined.Delete, "删除", "删除后无法恢复", ready, onDeleteClick, isError = true)
        CommunityActionRow(Icons.Outlined.Close, "取消", "", !isDialogBusy, onDismiss)
    }
}

/** The delete dialog's icon and warning. */
object ActionContent {
    val iconSlot: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, contentDescription = null) }
    val textSlot: @Composable () -> Unit = { Text("删除后无法恢复，确定删除吗？") }
}

/** A dialog's title; kind 3 is the delete dialog's, naming what is deleted. */
fun ContactFieldLabelContent(text: String, kind: Int): @Composable () -> Unit = {
    Text(if (kind == 3) "删除$text" else text)
}

/** The delete dialog's buttons: kind 0 confirms (its label shows the running delete), kind 1 cancels; both are off while busy. */
fun DialogContentLambda(onClick: () -> Unit, inProgress: Boolean, kind: Int = 0): @Composable () -> Unit = {
    TextButton(onClick = onClick, enabled = !inProgress) {
        Text(if (kind == 1) "取消" else if (inProgress) "删除中…" else "删除")
    }
}
