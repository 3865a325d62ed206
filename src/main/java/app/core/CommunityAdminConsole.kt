package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminAccountViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminManagementViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/** What the admin view model is told: the console's own requests and the admin-account actions of the management page. */
sealed interface CommunityAdminEvent {
    /** An operation the server applied, for a detail shown elsewhere to take over. */
    data class AdminMutationApplied(val mutation: OperationResult) : CommunityAdminEvent
    data object RefreshRequired : CommunityAdminEvent
    data class EditAdmin(val authorUid: Int) : CommunityAdminEvent
    data class RevokeAdmin(val grantedAccount: Int, val operator: String, val reason: String) : CommunityAdminEvent
    data class FreezeAdmin(val authorUid: Int, val reason: String) : CommunityAdminEvent
    data class UnfreezeAdmin(val authorUid: Int, val reason: String) : CommunityAdminEvent
    data class ReportModeratedComment(val comment: Int, val reason: String) : CommunityAdminEvent
    data class ReportModeratedAccount(val authorUid: Int, val reason: String) : CommunityAdminEvent
}

/** What the management page asks of its route. */
sealed interface AdminListEvent {
    data class SelectTab(val tab: ManagementSectionType) : AdminListEvent
    /** Picks the content type shown in the content section. */
    data class ChangeVideoTab(val tab: String) : AdminListEvent
    /** Picks the report state shown in the report section. */
    data class ChangeGlobalTab(val tab: String) : AdminListEvent
    data class EditGlobalAccount(val authorUid: Int) : AdminListEvent
    data object NavigateBack : AdminListEvent
    data object NavigateToLogin : AdminListEvent
    data class SearchAccounts(val query: String) : AdminListEvent
    data object ClearAccountSearch : AdminListEvent
    data class AssignAccountAdmin(val account: AdminAccountRow) : AdminListEvent
    data class RevokeAdminFromPage(val grantedAccount: Int, val operator: String, val reason: String) : AdminListEvent
    data class FreezeAdminFromPage(val authorUid: Int, val reason: String) : AdminListEvent
    data class UnfreezeAdminFromPage(val authorUid: Int, val reason: String) : AdminListEvent
    data class ReportModeratedCommentFromPage(val comment: Int, val reason: String) : AdminListEvent
    data class ReportModeratedAccountFromPage(val authorUid: Int, val reason: String) : AdminListEvent
    data object DismissRefreshPrompt : AdminListEvent
    data object DismissActionResult : AdminListEvent
}

/** What the management view model is told: sections, filters, opening and closing one item. */
sealed interface CommunityAdminManagementEvent {
    data class ChangeTab(val tab: ManagementSectionType) : CommunityAdminManagementEvent
    data class ChangeVideoTab(val tab: String) : CommunityAdminManagementEvent
    data class ChangeGlobalTab(val tab: String) : CommunityAdminManagementEvent
    data object RefreshManagement : CommunityAdminManagementEvent
    data class Open(val row: CacheKey2) : CommunityAdminManagementEvent
    data object CloseDetail : CommunityAdminManagementEvent
}

/** The filter controls' events. */
sealed interface ManagementEvent : CommunityAdminManagementEvent {
    data class SetContentType(val value: String) : ManagementEvent
    data class SetReviewState(val value: String) : ManagementEvent
    data class SetModerationState(val value: String) : ManagementEvent
    data class SetReportState(val value: String) : ManagementEvent
    data class KeywordChanged(val value: String) : ManagementEvent
    data object SearchLocal : ManagementEvent
}

enum class ManagementSectionType(val label: String) { REPORTS("举报"), CONTENT("内容"), OPERATIONS("操作记录") }

/** The management console's section type under the name [Section] gives it. */
typealias SectionType = ManagementSectionType

typealias ManagementState = CommunityAdminManagementState
typealias AdminManagementUiState = CommunityAdminManagementState
typealias AdminCommunityContentType = ModerationObjectType
typealias AdminReviewState = ReviewState
typealias AdminModerationState = ModerationState
typealias AdminReportState = ReportState

/** The reports, content and own operations of the console, with the item opened from them. */
data class CommunityAdminManagementState(
    val sectionType: ManagementSectionType = ManagementSectionType.REPORTS,
    val filter: CommunityAdminContentFilter = CommunityAdminContentFilter(ModerationObjectType.Post, "", "", ""),
    val keyword: String = "",
    val reportState: ReportState? = null,
    val reports: List<ReportKey> = emptyList(),
    val contents: List<ContentKey> = emptyList(),
    val audits: List<AuditKey> = emptyList(),
    val detail: AdminDetailState = AdminDetailState(),
    val isLoading: Boolean = false,
    val error: String? = null,
    /** The open item was reloaded after an operation while its result still asks for a refresh. */
    val showRefreshPrompt: Boolean = false,
    /** Raised each time the server's data changed under the console; zero means never. */
    val reloadKey: Int = 0,
    /** The last page of the section's rows loaded, and whether the server has more. */
    val page: Int = 1,
    val hasMore: Boolean = false,
) {
    /** The rows of the current section; loaded content is narrowed by the applied keyword. */
    val rows: List<CacheKey2>
        get() = when (sectionType) {
            ManagementSectionType.REPORTS -> reports
            ManagementSectionType.CONTENT -> contents.filter { filter.query.isBlank() || ModerationFormatter.matches(it.content, filter.query) }
            ManagementSectionType.OPERATIONS -> audits
        }
}

/** The item open in the detail pane; as a paged list (LoadMoreFooter), the rows loaded and whether the last page is in. */
data class AdminDetailState(val isLoading: Boolean = false, val errorMessage: String? = null, val item: CacheKey2? = null,
    val items: List<CacheKey2> = emptyList(), val isEnd: Boolean = true)

sealed interface AdminDetailAction {
    data object CloseDetail : AdminDetailAction
    data object RefreshCurrentDetail : AdminDetailAction
    data object RunQuickDetailOperation : AdminDetailAction
    data class RequestActionFromEvidence(val evidence: ModerationEvidence, val action: ModerationAction) : AdminDetailAction
    data class RequestReportContainerDeleteFromEvidence(val item: ReportKey) : AdminDetailAction
}

/** A request the console's confirmation dialog answers. */
interface DialogRequest

/** A row of the console's lists; [key] tells rows apart. */
sealed interface CacheKey2 { val key: String }

data class ContentKey(val content: ModerationContent) : CacheKey2 {
    override val key: String = "content:${content.type.wire}:${content.contentId}"
}

/** An audit snapshot: the fields an operation changed, by name. */
data class AuditValues(val values: Map<String, String>)

data class AuditRecord(
    val id: String,
    /** The kind of object audited. */
    val kind: String,
    val actorId: String,
    val action: AdminPermission?,
    val targetId: Int,
    val before: AuditValues,
    val after: AuditValues,
    val reason: String,
    val createdAt: Long,
)

object HashMixer {
    /** Joins [parts] into one key. */
    fun mix(vararg parts: Any?): String = parts.joinToString("")
}

/** The server's outcome of the last operation, or a send whose outcome is not known yet. */
data class CommandResult(val status: String, val idempotencyKey: String?) : ReviewStatus2 {
    val unknown: Boolean get() = status == "unknown"
}

/** One action the server offers on an item; [available] is false when the server lists it as not possible now. */
data class ModerationAction(val permission: AdminPermission, val available: Boolean = true) {
    companion object {
        val ReviewReport = ModerationAction(AdminPermission.ReviewReport)
        val DeletePost = ModerationAction(AdminPermission.DeletePost)
    }
}

/** An item the admin may act on, with the actions the server offers on it. */
data class ModerationEvidence(val item: CommunityAdminModerationItem, val allowedActions: List<ModerationAction>)

fun ActionPermissions.allows(record: AdminRecord, action: ModerationAction): Boolean = allows(record, action.permission)

/** The actionable item behind [row]; audits are read-only. */
fun moderationItemOf(row: CacheKey2): ModerationEvidence? = when (row) {
    is ContentKey -> row.content.let { c ->
        ModerationEvidence(
            CommunityAdminModerationItem(c.type.wire, c.contentId, c.title, c.moderationState, c.stateVersion,
                ContentState(c.reviewState, c.moderationState), c.allowedActions.map { it.key }.toSet()),
            c.allowedActions.map { ModerationAction(it) },
        )
    }
    is ReportKey -> row.value.let { r ->
        ModerationEvidence(
            CommunityAdminModerationItem("report", r.id, "举报 #${r.id}：${r.category}", r.state.value, r.stateVersion, null,
                r.allowedActions.map { it.key }.toSet()),
            r.allowedActions.map { ModerationAction(it) },
        )
    }
    is AuditKey -> null
}

/** The words the console shows for rows, states and actions. */
object ModerationFormatter {
    /** One row of the moderation list: its title over its subtitle; a tap runs [onClick]. */
    @Composable
    operator fun invoke(row: CacheKey2, onClick: () -> Unit) {
        ListItem(headlineContent = { Text(titleOf(row)) }, supportingContent = { Text(subtitleOf(row)) }, modifier = Modifier.clickable(onClick = onClick))
    }

    fun titleOf(row: CacheKey2): String = when (row) {
        is ContentKey -> row.content.title.ifBlank { "未命名内容" }
        is ReportKey -> "举报 #${row.value.id}：${row.value.category}"
        is AuditKey -> "操作 #${row.value.id}：${row.value.action?.let(::permissionLabel) ?: "未知操作"}"
    }

    fun stateLabelOf(row: CacheKey2): String = when (row) {
        is ContentKey -> "审核：${stateLabel(row.content.reviewState)}　管理：${stateLabel(row.content.moderationState)}"
        is ReportKey -> "状态：${stateLabel(row.value.state.value)}"
        is AuditKey -> "${stateLabel(row.value.before.values["state"].orEmpty())} → ${stateLabel(row.value.after.values["state"].orEmpty())}"
    }

    fun subtitleOf(row: CacheKey2): String = when (row) {
        is ContentKey -> "${formatId(row.content.type.wire)} #${row.content.contentId} · ${stateLabel(row.content.moderationState)}"
        is ReportKey -> "${row.value.text} · ${stateLabel(row.value.state.value)}"
        is AuditKey -> "${formatId(row.value.kind)} #${row.value.targetId} · 原因：${row.value.reason}"
    }

    fun formatTimestamp(epochSeconds: Long): String =
        if (epochSeconds <= 0L) "未知" else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(epochSeconds * 1000L))

    /** The name of an object type. */
    fun formatId(type: String): String = when (type) {
        "topic" -> "话题"
        "post" -> "帖子"
        "comment" -> "社区回复"
        "reply" -> "漫画评论"
        "report" -> "举报"
        "comic" -> "漫画"
        else -> type
    }

    fun labelOf(action: ModerationAction): String = permissionLabel(action.permission)

    fun permissionLabel(permission: AdminPermission): String = when (permission) {
        AdminPermission.HideTopic, AdminPermission.HidePost, AdminPermission.HideComment -> "隐藏"
        AdminPermission.RestoreObject, AdminPermission.RestorePost -> "恢复隐藏"
        AdminPermission.DeletePost -> "删除"
        AdminPermission.ReviewReport -> "处理举报"
        AdminPermission.ApproveContent -> "审核通过"
        AdminPermission.RejectContent -> "审核不通过"
        AdminPermission.MuteUser -> "禁言作者"
        else -> permission.key
    }

    fun stateLabel(state: String): String = when (state) {
        "visible" -> "公开"
        "hidden" -> "已隐藏"
        "deleted" -> "已删除"
        "pending" -> "待处理"
        "handled" -> "已处理"
        "ignored" -> "已忽略"
        "duplicate" -> "重复举报"
        "target_deleted" -> "已删除关联内容"
        "approved" -> "通过"
        "rejected" -> "未通过"
        else -> state
    }

    /** Whether the loaded [content] holds [keyword] in its title, author or text. */
    fun matches(content: ModerationContent, keyword: String): Boolean = keyword.trim().let {
        it in content.title || it in content.text || it == content.authorUserId.toString()
    }
}

/** A detail shown elsewhere that takes over the operations applied here. */
interface AdminDetailSource {
    val detailState: StateFlow<LoadStatus>
    fun applyAdminMutation(mutation: OperationResult)
}

/** The admin view model's session, which operations reset, and where applied operations are announced. */
class AdminOperationRuntime(val eventHandler: MuteCoordinator, val auditSink: RefreshBus)

/** One account the admin account search found. */
data class AdminAccountRow(val accountId: Int, val name: String, val isAdmin: Boolean)

/** The admin account search: its query, whether the admin session allows it, what it found. */
data class AdminAccountState(
    val query: String = "",
    val enabled: Boolean = false,
    val accounts: List<AdminAccountRow> = emptyList(),
    val message: String? = null,
)

/** The section chips of the management page. */
fun LazyListScope.adminRowItems(state: AdminManagementUiState, onSelect: (Any?) -> Unit) {
    items(ManagementSectionType.entries, key = { it.name }) { section ->
        FilterChip(selected = state.sectionType == section, onClick = { onSelect(section) }, label = { Text(section.label) })
    }
}

/** The feedback of the last operation: sending, done, refused or not known, with what may follow. */
@Composable
fun CommunityAdminStatusCards(
    operationState: ReviewStatus2,
    isLoading: Boolean,
    requiresContentRefresh: Boolean,
    onQuickAction: () -> Unit,
    onRefreshDetail: () -> Unit,
    onReturnToList: () -> Unit,
) = CommunityAdminOperationStatusCard(operationState, requiresContentRefresh, isLoading, onQuickAction, onReturnToList, onRefreshDetail)

@Composable
fun OperationStatusCardContent(
    state: ReviewStatus2,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    onRetryUnknownOperation: () -> Unit,
    isLoading: Boolean,
    originComicId: Boolean,
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        when {
            state == PendingMessage.Sending -> Text("正在提交操作，请勿重复确认")
            state is CommandResult && state.unknown -> {
                Text("操作结果待确认：服务器可能已经处理")
                Button(onClick = onRetryUnknownOperation, enabled = !isLoading) { Text("安全重试原操作") }
            }
            state is CommandResult -> Text(if (state.status == "applied" || state.status == "idempotent") "操作已提交" else "操作未执行")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // After an operation the shown detail may be stale: it is reloaded before another action.
            if (originComicId) TextButton(onClick = onRefresh, enabled = !isLoading) { Text("刷新当前详情") }
            TextButton(onClick = onDismiss) { Text("返回列表") }
        }
    }
}

/**
 * The management page: account check, section chips, filters, the rows of the section, one item's
 * detail and the confirmation of an action. Route-level events go to [onEvent]; the lists and the
 * operation go to the route's own view models.
 */
@Composable
fun ManagementContent(
    state: CommunityAdminManagementState,
    adminState: CommunityAdminUiState,
    searchQuery: String,
    searchEnabled: Boolean,
    checkingState: LoadStatus?,
    onEvent: (AdminListEvent) -> Unit,
) {
    val admin: CommunityAdminViewModel = viewModel()
    val management: CommunityAdminManagementViewModel = viewModel()
    val account: CommunityAdminAccountViewModel = viewModel()
    val access = adminState.capability as? AdminAccess
    LaunchedEffect(access != null) { if (access != null) management.onEvent(CommunityAdminManagementEvent.RefreshManagement) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(4.dp)) {
            TextButton(onClick = { onEvent(AdminListEvent.NavigateBack) }) { Text("返回") }
            Text("社区管理", Modifier.padding(12.dp), style = MaterialTheme.typography.titleLarge)
        }
        if (checkingState == LoadStatus.Checking || adminState.isLoading || state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (checkingState == LoadStatus.Checking) return@Column
        val detail = state.detail
        if (detail.item != null || detail.isLoading || detail.errorMessage != null) {
            AdminDetailContent(detail, { action -> onDetailAction(action, management, admin, onEvent) }, adminState)
        } else {
            adminState.message?.let { Text(it, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.primary) }
            state.error?.let { Text(it, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.error) }
            if (access == null) {
                if (!adminState.isLoading) TextButton(onClick = { onEvent(AdminListEvent.NavigateToLogin) }, Modifier.padding(8.dp)) { Text("登录管理员账号") }
                return@Column
            }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                item(key = "sections") { AdminRowItemContent(state) { onEvent(AdminListEvent.SelectTab(it as ManagementSectionType)) } }
                item(key = "filters") {
                    val shown = remember { mutableStateOf(false) }
                    TextButton(onClick = { shown.value = !shown.value }) { Text(if (shown.value) "收起筛选" else "筛选条件") }
                    if (shown.value) CommunityAdminManagementFilters(state, management::onEvent)
                }
                val row = LazyItemsContent(state.rows, 3) { management.onEvent(CommunityAdminManagementEvent.Open(it as CacheKey2)) }
                items(state.rows.size) { row(this, it) }
                if (state.rows.isNotEmpty()) item(key = "more") {
                    LoadMoreFooter(AdminDetailState(items = state.rows, isEnd = !state.hasMore)) { management.loadMore() }
                }
                if (searchEnabled && state.sectionType == ManagementSectionType.OPERATIONS) item(key = "accounts") {
                    AdminAccountSearch(searchQuery, account.accountState.collectAsState().value, onEvent)
                }
            }
        }
    }
    adminState.pendingAction?.let { pending ->
        val remark = remember(pending) { mutableStateOf("") }
        val selected = remember(pending) { mutableStateOf(if (pending.reviewDecision != null) "target_deleted" else "handled") }
        val confirmed = remember(pending) { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = admin::dismiss,
            title = { Text(ModerationFormatter.permissionLabel(pending.permission)) },
            text = { AdminConfirmContent(pending, remark, selected, confirmed) },
            confirmButton = {
                TextButton(onClick = { admin.confirm(ConfirmRequest(remark.value, selected.value)) },
                    enabled = confirmed.value && remark.value.isNotBlank()) { Text("确认执行") }
            },
            dismissButton = { TextButton(onClick = admin::dismiss) { Text("取消") } },
        )
    }
}

private fun onDetailAction(
    action: AdminDetailAction,
    management: CommunityAdminManagementViewModel,
    admin: CommunityAdminViewModel,
    onEvent: (AdminListEvent) -> Unit,
) {
    when (action) {
        AdminDetailAction.CloseDetail -> {
            onEvent(AdminListEvent.DismissActionResult)
            management.onEvent(CommunityAdminManagementEvent.CloseDetail)
        }
        // A reload after an operation also lifts the refresh the result asked for.
        AdminDetailAction.RefreshCurrentDetail -> onEvent(AdminListEvent.DismissRefreshPrompt)
        AdminDetailAction.RunQuickDetailOperation -> admin.retryUnknown()
        is AdminDetailAction.RequestActionFromEvidence -> admin.select(action.evidence.item, action.action.permission, null)
        is AdminDetailAction.RequestReportContainerDeleteFromEvidence -> admin.selectReportDelete(action.item.value)
    }
}

/** Account search of the admin page: find an account and make it an admin. */
@Composable
private fun AdminAccountSearch(query: String, state: AdminAccountState, onEvent: (AdminListEvent) -> Unit) {
    val text = remember(query) { mutableStateOf(query) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("管理员账号", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = text.value, onValueChange = { text.value = it.take(100) }, modifier = Modifier.fillMaxWidth(),
            label = { Text("账号编号或昵称") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { onEvent(AdminListEvent.SearchAccounts(text.value)) }, enabled = text.value.isNotBlank()) { Text("查找账号") }
            TextButton(onClick = { text.value = ""; onEvent(AdminListEvent.ClearAccountSearch) }) { Text("清除") }
        }
        state.message?.let { Text(it) }
        state.accounts.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${row.name}（${row.accountId}）", Modifier.padding(top = 12.dp))
                if (row.isAdmin) OutlinedButton(onClick = { onEvent(AdminListEvent.EditGlobalAccount(row.accountId)) }) { Text("已是管理员") }
                else OutlinedButton(onClick = { onEvent(AdminListEvent.AssignAccountAdmin(row)) }) { Text("设为管理员") }
            }
        }
    }
}
