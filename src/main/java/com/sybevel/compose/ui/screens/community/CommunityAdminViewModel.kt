package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AdminAccess
import app.core.AdminPermission
import app.core.AppRefreshEvent
import app.core.CommandResult
import app.core.CommunityAdminClient
import app.core.CommunityAdminClient2
import app.core.CommunityAdminEvent
import app.core.CommunityAdminException
import app.core.CommunityAdminModerationItem
import app.core.CommunityAdminReport
import app.core.CommunityAdminUiState
import app.core.ConfirmRequest
import app.core.FailureCode
import app.core.ModerationDialogState
import app.core.ModerationFormatter
import app.core.ModerationObjectType
import app.core.MuteCoordinator
import app.core.NoSession
import app.core.OperationResult
import app.core.PendingMessage
import app.core.PreferenceFlow
import app.core.RefreshBus
import app.core.ReportDeleteTarget
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The admin capability the server grants and the confirmed operations sent under it. */
class CommunityAdminViewModel(
    private val repository: CommunityAdminClient,
    /** The admin session, dropped when the server ends it. */
    private val operationRuntime: MuteCoordinator,
    /** Told when an operation changed community content, so other screens reload. */
    private val eventHandler: RefreshBus,
    /** Looks up the outcome of an operation whose answer never arrived. */
    private val queryRepository: CommunityAdminClient2,
    private val clock: () -> Long = { System.currentTimeMillis() / 1000L },
) : ViewModel() {
    private val events = MutableSharedFlow<CommunityAdminEvent>(replay = 1, extraBufferCapacity = 16)
    private val state = MutableStateFlow(CommunityAdminUiState(isLoading = true, adminEvents = events))
    val uiState: StateFlow<CommunityAdminUiState> = state.asStateFlow()
    private val pendingSession = MutableStateFlow<Any?>(null)
    /** The account the loaded admin session belongs to. */
    val pendingSessionState: StateFlow<Any?> = pendingSession.asStateFlow()
    /** The last operation sent whose outcome is not known, kept for a safe retry under the same key. */
    private var unknownSend: Send? = null

    private class Send(val pending: ModerationDialogState, val next: String, val reason: String, val key: String)

    /** Loads the capability; with [filterFlow], once it names an account. */
    suspend fun loadSessionSnapshot(filterFlow: PreferenceFlow?) {
        state.update { it.copy(isLoading = true) }
        filterFlow?.filterNotNull()?.first()
        val record = runCatching { repository.fetchPermissions(clock(), UUID.randomUUID().toString()) }.getOrDefault(NoSession)
        pendingSession.value = (record as? AdminAccess)?.label
        state.update {
            it.copy(capability = record, isLoading = false, message = if (record == NoSession) "当前账号没有社区管理权限，或管理员会话已失效" else null)
        }
    }

    fun handleEvent(event: CommunityAdminEvent) {
        when (event) {
            is CommunityAdminEvent.AdminMutationApplied, CommunityAdminEvent.RefreshRequired -> events.tryEmit(event)
            is CommunityAdminEvent.EditAdmin -> accountAction("detail", "author_uid" to event.authorUid.toString())
            is CommunityAdminEvent.RevokeAdmin -> accountAction("revoke_admin", "account_id" to event.grantedAccount.toString(),
                "operator" to event.operator, "reason" to event.reason)
            is CommunityAdminEvent.FreezeAdmin -> accountAction("freeze", "author_uid" to event.authorUid.toString(), "reason" to event.reason)
            is CommunityAdminEvent.UnfreezeAdmin -> accountAction("unfreeze", "author_uid" to event.authorUid.toString(), "reason" to event.reason)
            is CommunityAdminEvent.ReportModeratedComment -> accountAction("report_comment", "comment_id" to event.comment.toString(), "reason" to event.reason)
            is CommunityAdminEvent.ReportModeratedAccount -> accountAction("report_account", "author_uid" to event.authorUid.toString(), "reason" to event.reason)
        }
    }

    /** Sends an admin-account action and shows the server's answer. */
    private fun accountAction(action: String, vararg fields: Pair<String, String>) {
        state.update { it.copy(isLoading = true, message = null) }
        viewModelScope.launch {
            val message = try {
                repository.accountAction(action, mapOf(*fields))["message"]?.toString()?.trim('"') ?: "操作已完成"
            } catch (e: CommunityAdminException) {
                refusal(e)
            }
            state.update { it.copy(isLoading = false, message = message) }
        }
    }

    fun select(item: CommunityAdminModerationItem, permission: AdminPermission, reviewDecision: ReportDeleteTarget?) {
        if (!state.value.isLoading) state.update { it.copy(pendingAction = ModerationDialogState(item, permission, reviewDecision), message = null) }
    }

    /** Asks to delete a report's target with the review: the target is read again first, so the decision names its real state. */
    fun selectReportDelete(report: CommunityAdminReport) {
        val type = ModerationObjectType.find(report.target.objectType) ?: return
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val target = try {
                queryRepository.getContent(type, report.target.objectId)
            } catch (e: CommunityAdminException) {
                state.update { it.copy(isLoading = false, message = "举报对象已变化或不存在，请刷新后重新确认") }
                return@launch
            }
            state.update { it.copy(isLoading = false) }
            select(
                CommunityAdminModerationItem("report", report.id, "举报 #${report.id}：${report.category}", report.state.value, report.stateVersion, null,
                    report.allowedActions.map { a -> a.key }.toSet()),
                AdminPermission.ReviewReport,
                ReportDeleteTarget(type.wire, target.contentId, target.moderationState, target.stateVersion, isDeleted = false),
            )
        }
    }

    fun dismiss() = state.update { it.copy(pendingAction = null) }

    /** Sends the picked action with the dialog's reason; a report review ends in its chosen state. */
    fun confirm(request: ConfirmRequest) {
        val pending = state.value.pendingAction ?: return
        val next = when (pending.permission) {
            AdminPermission.ReviewReport -> request.reportState
            AdminPermission.RestoreObject, AdminPermission.RestorePost -> "visible"
            AdminPermission.DeletePost -> "deleted"
            else -> "hidden"
        }
        send(Send(pending, next, request.reason, newKey()))
    }

    /** Retries the operation whose outcome is unknown: its result is looked up first, and only a send the server never saw goes again, under the same key. */
    fun retryUnknown() {
        val send = unknownSend ?: return
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val found = try {
                queryRepository.findResultByKey(send.key)
            } catch (e: CommunityAdminException) {
                state.update { it.copy(isLoading = false, message = "仍无法确认原操作结果，请稍后重试") }
                return@launch
            }
            if (found != null) applied(found) else send(send)
        }
    }

    private fun send(send: Send) {
        val pending = send.pending
        val item = pending.item
        state.update { it.copy(isLoading = true, pendingAction = null, operationState = PendingMessage.Sending, message = null) }
        viewModelScope.launch {
            try {
                // Deleting a report's target goes first; the review then records that it is gone.
                val decision = pending.reviewDecision?.let { target ->
                    val deleted = operate(AdminPermission.DeletePost, target.objectType, target.objectId, target.expectedState, "deleted",
                        target.expectedVersion, send.reason, send.key.reversed(), null)
                    if (deleted.status != "applied" && deleted.status != "idempotent") return@launch outcome(send, deleted)
                    target.copy(isDeleted = true)
                }
                outcome(send, operate(pending.permission, item.objectType, item.objectId, item.state, send.next, item.stateVersion,
                    send.reason, send.key, decision))
            } catch (e: CommunityAdminException) {
                val session = "SESSION" in e.code || "CAPABILITY" in e.code || e.code == FailureCode.SessionRequired.name
                if (session) operationRuntime.clear()
                val unknown = e.code == "COMMUNITY_ADMIN_NETWORK_UNAVAILABLE" || e.code.endsWith("RESPONSE_INVALID")
                unknownSend = if (unknown) send else null
                state.update {
                    it.copy(
                        isLoading = false,
                        operationState = CommandResult(if (unknown) "unknown" else "rejected", send.key),
                        capability = if (session) NoSession else it.capability,
                        message = refusal(e),
                    )
                }
            }
        }
    }

    private suspend fun operate(permission: AdminPermission, type: String, id: Int, current: String, next: String, version: Int,
        reason: String, key: String, decision: ReportDeleteTarget?): OperationResult =
        repository.performOperation(
            record = state.value.capability, requestedPermission = permission, objectType = type, objectID = id,
            expectedCurrentState = current, nextState = next, expectedStateVersion = version, reason = reason,
            requestId = UUID.randomUUID().toString(), idempotencyKey = key, now = clock(), relatedTarget = decision,
        )

    private fun outcome(send: Send, result: OperationResult) {
        if (result.status == "applied" || result.status == "idempotent") return applied(result)
        unknownSend = null
        state.update {
            it.copy(
                isLoading = false, requiresContentRefresh = true, operationState = CommandResult(result.status, send.key),
                message = if (result.status == "conflict") "内容状态已变化，请刷新后重新确认" else "服务器拒绝了本次操作，请刷新内容并检查权限",
            )
        }
    }

    private fun applied(result: OperationResult) {
        unknownSend = null
        val message = "操作已完成：${ModerationFormatter.stateLabel(result.state)}，审计编号 ${result.auditID}"
        val shown = result.copy(message = message)
        state.update {
            it.copy(isLoading = false, lastResult = shown, requiresContentRefresh = true,
                operationState = CommandResult(result.status, null), message = message)
        }
        events.tryEmit(CommunityAdminEvent.AdminMutationApplied(shown))
        eventHandler.handleEvent(AppRefreshEvent.PostsChanged)
    }

    private fun refusal(e: CommunityAdminException): String = when {
        "SESSION" in e.code || "CAPABILITY" in e.code || e.code == FailureCode.SessionRequired.name -> "管理员会话已失效，本次操作被拒绝，请重新进入管理页面"
        "PERMISSION" in e.code -> "管理员权限已取消或不足，本次操作被拒绝"
        "REASON" in e.code -> "操作原因不符合要求，本次未执行"
        "STATE" in e.code -> "内容状态不允许这项操作，请刷新后重新确认"
        e.code == "COMMUNITY_ADMIN_ACCOUNT_ACTION_REJECTED" -> "服务器拒绝了本次账号操作"
        else -> "操作结果待确认：服务器可能已经处理，请刷新后核对"
    }

    /** The applied operation has been handed to the detail that shows it: a later collector does not get it again. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun clearAdminMutation() = events.resetReplayCache()

    /** Lifts the refresh an operation asked for, once the detail has been reloaded. */
    fun clearRefreshRequired() = state.update { it.copy(requiresContentRefresh = false) }

    fun clearActionResult() = state.update { it.copy(lastResult = null, message = null, operationState = PendingMessage.Idle) }

    private fun newKey(): String = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }
}

class CommunityAdminViewModelFactory(
    private val repository: CommunityAdminClient,
    private val operationRuntime: MuteCoordinator,
    private val eventHandler: RefreshBus,
    private val queryRepository: CommunityAdminClient2,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CommunityAdminViewModel(repository, operationRuntime, eventHandler, queryRepository) as T
}
