/*
 * Draws the scrollable body of a moderation confirmation dialog: a summary naming the target item
 * (or a placeholder when its title is blank), a deletion warning, a report-outcome picker, a
 * free-text remark and a confirmation checkbox. The caller owns all three MutableState values, and
 * this composable only reads them and writes them back on user input.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AdminConfirmContent(dialogState: ModerationDialogState, remark: MutableState<String>, selectedAction: MutableState<String>, confirmed: MutableState<Boolean>) { Column(
  modifier = Modifier.verticalScroll(rememberScrollState()),
  verticalArrangement = Arrangement.spacedBy(12.dp)
) { Text(text = "将处理“${dialogState.item.title.ifBlank { "未命名内容" }}”。提交后会写入审计记录。", style = MaterialTheme.typography.bodyMedium)
  // Only post deletion gets this error-colored warning: the post cannot be brought back through
  // restore-hidden, and old images are not purged at once.
  if (dialogState.permission == AdminPermission.DeletePost) {
    Text(text = "删除后无法通过“恢复隐藏”找回，公开页面将不可见；历史图片不会立即物理清除。", color = MaterialTheme.colorScheme.error)
  }
  // The outcome picker appears only for report reviews, so other permissions never change
  // selectedAction.
  if (dialogState.permission == AdminPermission.ReviewReport) {
  Row(verticalAlignment = Alignment.CenterVertically) { Text(text = "选择处理结论"); CommunityAdminFieldHelp(title = "举报结论", explanation = "必选一项，默认已处理。已处理表示完成核查；忽略表示不采纳；重复表示已有同类举报。没有数字或单位。只记录结论，不会自动删除关联内容。选错会留下错误审计记录，请取消后重新核对。") }
  Text(text = "只记录举报结论，不会自动删除关联内容。")
  // Each pair maps a stored action code to its label. The code is what goes into selectedAction,
  // so a value other than these three codes leaves every radio unselected.
  listOf("handled" to "已处理", "ignored" to "忽略举报", "duplicate" to "重复举报").forEach {
                (action, label) ->
    Row(verticalAlignment = Alignment.CenterVertically) { RadioButton(selected = selectedAction.value == action, onClick = { selectedAction.value = action }); Text(text = label) } } }
  // Label, trailing icon and supporting text come from CommunityAdminConfirmComposables, and the
  // field is multi-line so long remarks wrap.
  OutlinedTextField(value = remark.value, onValueChange = { remark.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(CommunityAdminConfirmComposables.remarkLabel) }, singleLine = false, trailingIcon = CommunityAdminConfirmComposables.remarkTrailingIcon, supportingText = CommunityAdminConfirmComposables.remarkSupportingText)
  // The checkbox only records the flag in confirmed; acting on it is left to the caller.
  Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = confirmed.value, onCheckedChange = { confirmed.value = it }); Spacer(modifier = Modifier.width(4.dp)); Text(text = "我确认要执行这项操作") } } }
