package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ActionSet
import app.core.ActionTarget
import app.core.AdminAccess
import app.core.AdminActionRunner
import app.core.AdminPermission
import app.core.AppRefreshEvent
import app.core.CommandResult
import app.core.CommunityAdminClient
import app.core.CommunityAdminClient2
import app.core.CommunityAdminConfirmedOperation
import app.core.CommunityAdminEvent
import app.core.CommunityAdminException
import app.core.CommunityAdminModerationItem
import app.core.CommunityAdminReport
import app.core.CommunityAdminSessionRecord
import app.core.CommunityAdminUiState
import app.core.ConfirmRequest
import app.core.FailureCode
import app.core.FailureException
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/** The admin capability the server grants and the confirmed operations sent under it, each through an [AdminActionRunner]. */
class CommunityAdminViewModel(
    private val repository: CommunityAdminClient,
    /** The admin session, dropped when the server ends it. */
    private val operationRuntime: MuteCoordinator,
    /** Told when an operation changed community content, so other screens reload. */
    private val eventHandler: RefreshBus,
    /** Reads a report's target again before it is deleted with the review. */
    private val queryRepository: CommunityAdminClient2,
    val clock: () -> Long = { System.currentTimeMillis() / 1000L },
) : ViewModel() {
    private val events = MutableSharedFlow<CommunityAdminEvent>(replay = 1, extraBufferCapacity = 16)
    val stateHolder = MutableStateFlow(CommunityAdminUiState(isLoading = true, adminEvents = events))
    val uiState: StateFlow<CommunityAdminUiState> = stateHolder.asStateFlow()
    private val pendingSession = MutableStateFlow<Any?>(null)
    /** The account the loaded admin session belongs to. */
    val pendingSessionState: StateFlow<Any?> = pendingSession.asStateFlow()
    val adminApi: CommunityAdminClient get() = repository
    val sessionStore: MuteCoordinator get() = operationRuntime
    /** Guards [pendingOperationStore]. */
    val mutex = Mutex()
    /** The operation stored before its first send, until its outcome is known. */
    val pendingOperationStore = PendingOperationStore()
    /** The operation whose outcome is not known, kept for a safe retry under the same key. */
    var pendingOperation: CommunityAdminConfirmedOperation? = null
    /** The capability load in progress; a run waits for it. */
    var restoreJob: Job? = null
    /** Raised when the admin session is loaded again or reset; a run begun under another epoch leaves the state alone. */
    var sessionEpoch = 0L
    /** The admin session the capability was loaded under; operations carry its binding. */
    private var sessionRecord: CommunityAdminSessionRecord? = null
    /** The review that follows the deletion of its report's target. */
    private var followingReview: CommunityAdminConfirmedOperation? = null

    /** Loads the capability; with [filterFlow], once it names an account. */
    suspend fun loadSessionSnapshot(filterFlow: PreferenceFlow?) {
        sessionEpoch++
        restoreJob = currentCoroutineContext()[Job]
        stateHolder.update { it.copy(isLoading = true) }
        filterFlow?.filterNotNull()?.first()
        val fetched = runCatching { repository.fetchPermissions(clock(), UUID.randomUUID().toString()) }
        fetched.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val record = fetched.getOrDefault(NoSession)
        sessionRecord = operationRuntime.currentSession()
        pendingSession.value = (record as? AdminAccess)?.label
        stateHolder.update {
            it.copy(capability = record, isLoading = false, message = if (record == NoSession) "当前账号没有社区管理权限，或管理员会话已失效" else null,
                adminEvents = events)
        }
        restoreJob = null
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
        stateHolder.update { it.copy(isLoading = true, message = null) }
        viewModelScope.launch {
            val message = try {
                repository.accountAction(action, mapOf(*fields))["message"]?.toString()?.trim('"') ?: "操作已完成"
            } catch (e: CommunityAdminException) {
                refusal(e)
            }
            stateHolder.update { it.copy(isLoading = false, message = message) }
        }
    }

    fun select(item: CommunityAdminModerationItem, permission: AdminPermission, reviewDecision: ReportDeleteTarget?) {
        if (!stateHolder.value.isLoading) stateHolder.update { it.copy(pendingAction = ModerationDialogState(item, permission, reviewDecision), message = null) }
    }

    /** Asks to delete a report's target with the review: the target is read again first, so the decision names its real state. */
    fun selectReportDelete(report: CommunityAdminReport) {
        val type = ModerationObjectType.find(report.target.objectType) ?: return
        stateHolder.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val target = try {
                queryRepository.getContent(type, report.target.objectId)
            } catch (e: FailureException) {
                stateHolder.update { it.copy(isLoading = false, message = "举报对象已变化或不存在，请刷新后重新确认") }
                return@launch
            }
            stateHolder.update { it.copy(isLoading = false) }
            select(
                CommunityAdminModerationItem("report", report.id, "举报 #${report.id}：${report.category}", report.state.value, report.stateVersion, null,
                    report.allowedActions.map { a -> a.key }.toSet()),
                AdminPermission.ReviewReport,
                ReportDeleteTarget(type.wire, target.contentId, target.moderationState, target.stateVersion, isDeleted = false),
            )
        }
    }

    fun dismiss() = stateHolder.update { it.copy(pendingAction = null) }

    /** Sends the picked action with the dialog's reason; a report review ends in its chosen state, after deleting its target when it does. */
    fun confirm(request: ConfirmRequest) {
        val pending = stateHolder.value.pendingAction ?: return
        val access = stateHolder.value.capability as? AdminAccess ?: return
        val item = pending.item
        val key = newKey()
        fun operation(type: String, id: Int, permission: AdminPermission, state: String, version: Int, next: String, opKey: String,
            decision: ReportDeleteTarget?) = CommunityAdminConfirmedOperation(access.adminId, sessionRecord?.sessionBindingSha256.orEmpty(), type, id,
            item.title.take(512), permission, state, version, next, request.reason.trim(), opKey, access.timestampMillis,
            ItemTransitions(state, request.reportState).takeIf { type != "report" }, decision)
        val review = operation(item.objectType, item.objectId, pending.permission, item.state, item.stateVersion,
            if (pending.reviewDecision != null) "target_deleted" else ItemTransitions(item.state, request.reportState).stateFor(pending.permission).target(),
            key, pending.reviewDecision?.copy(isDeleted = true))
        stateHolder.update { it.copy(isLoading = true, pendingAction = null, operationState = PendingMessage.Sending, message = null) }
        val target = pending.reviewDecision
        followingReview = review.takeIf { target != null }
        run(false, target?.let { operation(it.objectType, it.objectId, AdminPermission.DeletePost, it.expectedState, it.expectedVersion, "deleted", key.reversed(), null) } ?: review)
    }

    /** Retries the operation whose outcome is unknown under its own key, so the server applies it at most once. */
    fun retryUnknown() {
        val operation = pendingOperation ?: return
        stateHolder.update { it.copy(isLoading = true, operationState = PendingMessage.Sending) }
        run(true, operation)
    }

    private fun run(retry: Boolean, operation: CommunityAdminConfirmedOperation, epoch: Long = sessionEpoch) {
        viewModelScope.launch { AdminActionRunner(retry, this@CommunityAdminViewModel, epoch, operation).run() }
    }

    /** The server's answer to [request]: applied (then the review that follows a deleted target goes), or refused. */
    fun handleSubmitResult(request: CommunityAdminConfirmedOperation, result: OperationResult, epoch: Long, retried: Boolean) {
        pendingOperationStore.clear()
        pendingOperation = null
        if (result.status == "applied" || result.status == "idempotent") {
            val next = followingReview?.takeIf { request.reviewDecision == null && request.permission == AdminPermission.DeletePost }
            followingReview = null
            return if (next != null) run(false, next, epoch) else applied(result)
        }
        followingReview = null
        stateHolder.update {
            it.copy(
                isLoading = false, requiresContentRefresh = true, operationState = CommandResult(result.status, request.idempotencyKey),
                message = if (result.status == "conflict") "内容状态已变化，请刷新后重新确认" else "服务器拒绝了本次操作，请刷新内容并检查权限",
            )
        }
    }

    /** A refusal or failure before the outcome could be unknown; [clearPending] drops the stored operation too. */
    fun setError(message: String, clearPending: Boolean) {
        if (clearPending) {
            pendingOperationStore.clear()
            pendingOperation = null
        }
        followingReview = null
        stateHolder.update { it.copy(isLoading = false, operationState = PendingMessage.Failed, message = message) }
    }

    /** [request] may have been applied: it stays pending for a safe retry. */
    fun showError(request: CommunityAdminConfirmedOperation, message: String) {
        pendingOperation = request
        stateHolder.update { it.copy(isLoading = false, operationState = CommandResult("unknown", request.idempotencyKey), message = message) }
    }

    /** The server ended the admin session: it is dropped, and runs begun under it leave the state alone. */
    suspend fun resetAdminSession() {
        sessionEpoch++
        operationRuntime.clear()
        stateHolder.update { it.copy(capability = NoSession) }
    }

    private fun applied(result: OperationResult) {
        val message = "操作已完成：${ModerationFormatter.stateLabel(result.state)}，审计编号 ${result.auditID}"
        val shown = result.copy(message = message)
        stateHolder.update {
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
    fun clearRefreshRequired() = stateHolder.update { it.copy(requiresContentRefresh = false) }

    fun clearActionResult() = stateHolder.update { it.copy(lastResult = null, message = null, operationState = PendingMessage.Idle) }

    private fun newKey(): String = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }
}

/** The operation stored before it is first sent, so a send whose answer never came is retried and not made anew. */
class PendingOperationStore {
    var operation: CommunityAdminConfirmedOperation? = null
        private set

    fun upsert(operation: CommunityAdminConfirmedOperation) {
        this.operation = operation
    }

    fun clear() {
        operation = null
    }
}

/** An item's current state and the state each action leaves it in; a report review ends in [reportState]. */
private class ItemTransitions(private val current: String, private val reportState: String) : ActionSet {
    override fun currentState(): String = current

    override fun stateFor(permission: AdminPermission): ActionTarget = object : ActionTarget {
        override fun target(): String = when (permission) {
            AdminPermission.ReviewReport -> reportState
            AdminPermission.RestoreObject, AdminPermission.RestorePost -> "visible"
            AdminPermission.DeletePost -> "deleted"
            else -> "hidden"
        }
    }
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
