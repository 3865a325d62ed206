package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdminPermission
import app.core.CommunityAdminClient
import app.core.CommunityAdminException
import app.core.CommunityAdminModerationItem
import app.core.CommunityAdminUiState
import app.core.FailureCode
import app.core.ModerationDialogState
import app.core.NoSession
import app.core.PendingMessage
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The admin capability the server grants and the confirmed operations sent under it. */
class CommunityAdminViewModel(
    private val repository: CommunityAdminClient,
    private val clock: () -> Long = { System.currentTimeMillis() / 1000L },
) : ViewModel() {
    private val state = MutableStateFlow(CommunityAdminUiState(isLoading = true))
    val uiState: StateFlow<CommunityAdminUiState> = state.asStateFlow()

    fun load() {
        state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val record = runCatching { repository.fetchPermissions(clock(), UUID.randomUUID().toString()) }.getOrDefault(NoSession)
            state.update {
                it.copy(capability = record, isLoading = false, message = if (record == NoSession) "当前账号没有社区管理权限，或管理员会话已失效" else null)
            }
        }
    }

    fun select(item: CommunityAdminModerationItem, permission: AdminPermission) {
        if (!state.value.isLoading) state.update { it.copy(pendingAction = ModerationDialogState(item, permission, null), message = null) }
    }

    fun dismiss() = state.update { it.copy(pendingAction = null) }

    /** Sends the picked action with [reason]; a report review ends in [reviewState]. */
    fun confirm(reason: String, reviewState: String) {
        val pending = state.value.pendingAction ?: return
        val item = pending.item
        val next = when (pending.permission) {
            AdminPermission.ReviewReport -> reviewState
            AdminPermission.RestoreObject, AdminPermission.RestorePost -> "visible"
            AdminPermission.DeletePost -> "deleted"
            else -> "hidden"
        }
        state.update { it.copy(isLoading = true, pendingAction = null, operationState = PendingMessage.Sending) }
        viewModelScope.launch {
            try {
                val result = repository.performOperation(
                    record = state.value.capability, requestedPermission = pending.permission, objectType = item.objectType,
                    objectID = item.objectId, expectedCurrentState = item.state, nextState = next, expectedStateVersion = item.stateVersion,
                    reason = reason, requestId = UUID.randomUUID().toString(), idempotencyKey = newKey(), now = clock(),
                )
                val applied = result.status == "applied" || result.status == "idempotent"
                state.update {
                    it.copy(
                        isLoading = false, lastResult = result, requiresContentRefresh = true,
                        operationState = if (applied) PendingMessage.Done else PendingMessage.Failed,
                        message = if (applied) "操作已完成：${stateLabel(result.state)}，审计编号 ${result.auditID}"
                            else if (result.status == "conflict") "内容状态已变化，请刷新后重新确认" else "服务器拒绝了本次操作，请刷新内容并检查权限",
                    )
                }
            } catch (e: CommunityAdminException) {
                val session = "SESSION" in e.code || "CAPABILITY" in e.code || e.code == FailureCode.SessionRequired.name
                state.update {
                    it.copy(
                        isLoading = false, operationState = PendingMessage.Failed,
                        capability = if (session) NoSession else it.capability,
                        message = when {
                            session -> "管理员会话已失效，本次操作被拒绝，请重新进入管理页面"
                            "PERMISSION" in e.code -> "管理员权限已取消或不足，本次操作被拒绝"
                            "REASON" in e.code -> "操作原因不符合要求，本次未执行"
                            "STATE" in e.code -> "内容状态不允许这项操作，请刷新后重新确认"
                            else -> "操作结果待确认：服务器可能已经处理，请刷新后核对"
                        },
                    )
                }
            }
        }
    }

    /** Clears the result once the detail has been reloaded. */
    fun clearRefreshRequired() = state.update { it.copy(requiresContentRefresh = false) }

    private fun newKey(): String = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }

    companion object {
        fun stateLabel(state: String): String = when (state) {
            "visible" -> "公开"
            "hidden" -> "已隐藏"
            "deleted" -> "已删除"
            "pending" -> "待处理"
            "handled" -> "已处理"
            "ignored" -> "已忽略"
            "duplicate" -> "重复举报"
            else -> state
        }
    }
}
