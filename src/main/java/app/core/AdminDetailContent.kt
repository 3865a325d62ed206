/*
 * Renders a scrollable admin detail screen for one moderation item and turns every tap into an
 * AdminDetailAction passed to onAction, never changing state itself. Data comes from two places:
 * AdminDetailState supplies the item, its loading flag and error, while CommunityAdminUiState
 * supplies the operation status, message and the capability record used for permission checks. The
 * item branch shows fields by kind (content, report or audit). It then lists only actions that are
 * both marked available and allowed by ActionPermissions, plus one combined delete-and-update
 * button for resolved report targets.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AdminDetailContent(
    state: AdminDetailState,
    onAction: (AdminDetailAction) -> Unit,
    info: CommunityAdminUiState
) {
    // Padding comes before verticalScroll, so the 20dp inset stays fixed while the content scrolls
    // inside it.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("管理详情", style = MaterialTheme.typography.titleLarge)
            TextButton(
                onClick = {
                    onAction(
                        AdminDetailAction.CloseDetail
                    )
                }
            ) { Text("返回列表") }
        }
        // This progress bar follows the detail load in state.isLoading, not info.isLoading, which
        // only gates the action buttons further down.
        if (state.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The refresh button is disabled while a load is running, so a second refresh cannot be
        // requested during one in flight.
        TextButton(
            onClick = { onAction(AdminDetailAction.RefreshCurrentDetail) },
            enabled = !state.isLoading
        ) {
            Text("刷新当前详情")
        }
        val message = info.message
        val operationState = info.operationState
        val record = info.capability
        if (message != null) {
            Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The status cards appear for any non-Idle operation state, and their callbacks reuse the
        // same actions as the header and refresh buttons, plus the quick detail operation.
        if (operationState != PendingMessage.Idle) {
            CommunityAdminStatusCards(
                operationState = operationState,
                isLoading = info.isLoading,
                requiresContentRefresh = info.requiresContentRefresh,
                onQuickAction = { onAction(AdminDetailAction.RunQuickDetailOperation) },
                onRefreshDetail = {
                    onAction(
                        AdminDetailAction.RefreshCurrentDetail
                    )
                },
                onReturnToList = {
                    onAction(
                        AdminDetailAction.CloseDetail
                    )
                }
            )
        }
        // When no item is loaded yet, or loading failed, everything below is skipped and only the
        // header, error and status area show.
        state.item?.let { item ->
            Text(ModerationFormatter.titleOf(item), style = MaterialTheme.typography.titleMedium)
            Text(ModerationFormatter.stateLabelOf(item), style = MaterialTheme.typography.labelLarge)
            Text(ModerationFormatter.subtitleOf(item))
            when (item) {
                is ContentKey -> {
                    val content = item.content
                    Text("作者用户编号：${content.authorUserId}　状态版本：${content.stateVersion}")
                    // The mute control is disabled while info is loading or once the operation
                    // state is a CommandResult. Unlike the moderation buttons, it does not also
                    // check requiresContentRefresh.
                    CommunityMuteAuthorAction(
                        authorId = content.authorUserId,
                        enabled = !info.isLoading && operationState !is CommandResult
                    )
                    Text(
                        "创建时间：${
                            ModerationFormatter.formatTimestamp(
                                content.createdAt
                            )
                        }"
                    )
                    // The following three lines appear only for positive values, so a zero or
                    // negative count or id hides that line entirely.
                    if (content.containerCount > 0) {
                        Text("所属内容：${ModerationFormatter.formatId(content.containerId)} #${content.containerCount}")
                    }
                    if (content.topicId > 0) {
                        Text("所属话题编号：${content.topicId}")
                    }
                    if (content.linkedCount > 0) {
                        Text("关联${ModerationFormatter.formatId(content.linkedId)}编号：${content.linkedCount}")
                    }
                    Text(
                        text = "审核与管理状态分别生效。审核通过不撤销人工隐藏；恢复隐藏不代表审核通过。上级话题或帖子不可见时，下级内容也不会公开。",
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                is ReportKey -> {
                    val report = item.value
                    val target = report.target
                    Text("举报用户编号：${report.reporterUserId}　状态版本：${report.stateVersion}")
                    Text("举报时间：${ModerationFormatter.formatTimestamp(report.createdAtEpochSeconds)}")
                    // Only the three known kind strings get specific wording, and any other kind
                    // value falls to the last branch.
                    val relation = when (target.kind) {
                        "resolved" -> "举报对象：${ModerationFormatter.formatId(target.objectType)} #${target.objectId}"
                        "ambiguous" -> "举报对象来源不明确，仅可记录处理结论，不能猜测后删除关联内容。"
                        "missing" -> "举报对象已不存在。"
                        else -> "旧举报类型暂不支持关联操作。"
                    }
                    Text(relation)
                    // A stateVersion of 0 only adds this note. Whether buttons appear still
                    // depends on allowedActions and permissions below.
                    if (report.stateVersion == 0) {
                        Text("这条历史举报尚未完成状态迁移，目前仅可查看。")
                    }
                    Text(
                        "处理举报只记录结论，不会自动删除关联内容。",
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                is AuditKey -> {
                    val audit = item.value
                    // Each map is rendered as key=value pairs joined by " · "; for example
                    // {hidden=false, reason=spam} becomes "hidden=false · reason=spam", and an
                    // empty map leaves only the label.
                    Text("处理前：${audit.before.values.entries.joinToString(" · ") { "${it.key}=${it.value}" }}")
                    Text("处理后：${audit.after.values.entries.joinToString(" · ") { "${it.key}=${it.value}" }}")
                    Text("审计编号：${audit.id}")
                    Text("管理员编号：${audit.actorId}（本人）")
                }
            }
            // If moderationItemOf returns null, no action area is drawn at all, including the
            // combined report button.
            moderationItemOf(item)?.let { moderationItem ->
                val actionEnabled =
                    !info.isLoading && !info.requiresContentRefresh && operationState !is CommandResult
                // An action must be both marked available by the item and permitted for the
                // capability record. One that fails either test is hidden rather than shown
                // disabled.
                val executableActions = moderationItem.allowedActions.filter {
                    it.available && ActionPermissions.allows(
                        record,
                        it
                    )
                }
                // The read-only note appears only when the filtered list is empty.
                if (executableActions.isEmpty()) Text("当前没有可执行动作，页面按服务器权限只读展示。")
                // Each button only requests the action with its item as evidence, and the action
                // is carried out elsewhere through onAction.
                executableActions.forEach { action ->
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        enabled = actionEnabled,
                        onClick = {
                            onAction(
                                AdminDetailAction.RequestActionFromEvidence(
                                    moderationItem,
                                    action
                                )
                            )
                        }
                    ) {
                        Text(ModerationFormatter.labelOf(action))
                    }
                }
                // Extra combined action: only for resolved, valid report targets when deleting is permitted
                if (item is ReportKey &&
                    item.value.target.kind == "resolved" &&
                    item.value.target.targetValid &&
                    executableActions.contains(ModerationAction.ReviewReport) &&
                    ActionPermissions.allows(
                        record,
                        ModerationAction.DeletePost
                    )
                ) {
                    // This button shares actionEnabled with the per-action buttons, so it locks
                    // under the same conditions.
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        enabled = actionEnabled,
                        onClick = {
                            onAction(
                                AdminDetailAction.RequestReportContainerDeleteFromEvidence(item)
                            )
                        }) { Text("删除关联内容并更新举报") }
                    Text(
                        "会先重新核对真实目标；确认后删除目标并更新举报，同一笔操作完成。",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
