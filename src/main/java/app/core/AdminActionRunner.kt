/*
 * Runs one confirmed community admin operation, either as a first send or as a retry of an
 * operation that may already have reached the server. It waits for any restore job, fetches fresh
 * permissions and checks that the admin and session binding still match the request. It then
 * checks validity and required permissions, saves the request under the view model's mutex (first
 * sends only), calls performOperation and passes the response to handleSubmitResult. After each
 * suspending step it compares its captured sessionEpoch with the view model's and returns quietly
 * if they differ, so a run from an older session never writes UI state.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommunityAdminViewModel
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

/**
 * sessionEpoch is the view model's epoch captured for this run, and request is the operation the
 * user already confirmed.
 */
class AdminActionRunner(
    private val retryAllowed: Boolean,
    private val viewModel: CommunityAdminViewModel,
    private val sessionEpoch: Long,
    private val request: CommunityAdminConfirmedOperation,
) {
    suspend fun run() {
        val mutex = viewModel.mutex
        val stateHolder = viewModel.stateHolder
        val clock = viewModel.clock
        // 重试的原操作可能已经到达服务器，因此一开始就按“已发出”处理
        var dispatched = retryAllowed
        try {
            // Waits for any running restore job to finish before permissions and the session are
            // read.
            viewModel.restoreJob?.join()
            val capability = viewModel.adminApi.fetchPermissions(clock(), UUID.randomUUID().toString())
            // Every suspension point is followed by this epoch check, because the session may have
            // changed while suspended.
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            if (capability !is AdminAccess) {
                stateHolder.update { it.copy(capability = NoSession) }
                // On a first send nothing left the device, so the pending record is kept; on a
                // retry the original operation's outcome is still unknown.
                if (!retryAllowed) {
                    viewModel.setError("管理员权限暂不可用，本次尚未发送操作", clearPending = false)
                } else {
                    viewModel.showError(request, "无法确认管理员权限，原操作结果待确认；请重新检查权限")
                }
                return
            }
            val session = viewModel.sessionStore.currentSession()
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            // 账号或登录会话已变化：清除旧操作
            if (capability.adminId != request.adminId ||
                session?.adminId != request.adminId ||
                session.sessionBindingSha256 != request.sessionBindingSha256
            ) {
                mutex.withLock { viewModel.pendingOperationStore.clear() }
                // The epoch is checked again because withLock can suspend before the store is
                // cleared.
                if (sessionEpoch == viewModel.sessionEpoch) {
                    viewModel.pendingOperation = null
                    stateHolder.value = CommunityAdminUiState(
                        message = "管理员账号或登录会话已切换，旧操作已清除，请重新检查权限与内容",
                    )
                }
                return
            }
            // Both the request's validity at the current clock and every required permission must
            // hold; an empty permission list passes the second half.
            val permitted = request.isValidAt(clock()) &&
                request.requiredPermissions().all { ActionPermissions.allows(capability, it) }
            if (!permitted) {
                // On a retry the stored record is kept, since the original may already have been
                // applied.
                if (retryAllowed) {
                    stateHolder.update { it.copy(capability = capability) }
                    viewModel.showError(request, "原操作结果仍待确认；当前会话或权限不能重试，请查询原回执，不要新建重复操作")
                    return
                }
                mutex.withLock { viewModel.pendingOperationStore.clear() }
                if (sessionEpoch != viewModel.sessionEpoch) {
                    return
                }
                viewModel.setError("原会话已过期或操作权限已取消，请刷新内容后重新确认", clearPending = true)
                return
            }
            if (!retryAllowed) {
                // 发送前先保存操作记录
                mutex.withLock { viewModel.pendingOperationStore.upsert(request) }
            }
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            // From here on, any failure is reported as an unknown result rather than as not sent.
            dispatched = true
            val response = viewModel.adminApi.performOperation(
                capability,
                request.permission,
                request.objectType,
                request.objectId,
                request.expectedState,
                request.nextState,
                request.expectedVersion,
                request.reason,
                UUID.randomUUID().toString(),
                request.idempotencyKey,
                clock(),
                request.target,
                request.reviewDecision,
            )
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            viewModel.handleSubmitResult(request, response, sessionEpoch, retryAllowed)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine is not reported as a failed operation.
            throw e
        } catch (e: CommunityAdminException) {
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            val code = e.code
            // These codes mean the server refused the request outright.
            val adminRejection = setOf(
                "COMMUNITY_ADMIN_CAPABILITY_UNAVAILABLE",
                "COMMUNITY_ADMIN_SESSION_EXPIRED",
                "COMMUNITY_ADMIN_PERMISSION_DENIED",
                "COMMUNITY_ADMIN_OBJECT_TYPE_INVALID",
                "COMMUNITY_ADMIN_OPERATION_FIELDS_INVALID",
                "COMMUNITY_ADMIN_OPERATION_STATE_INVALID",
                "COMMUNITY_ADMIN_REASON_INVALID",
                "COMMUNITY_ADMIN_OPERATION_ID_INVALID",
                "COMMUNITY_ADMIN_SESSION_TOKEN_REQUIRED",
                "COMMUNITY_ADMIN_SESSION_IDENTITY_CHANGED",
            ).contains(code)
            // Any other code is treated like a network failure, where the outcome depends on
            // whether dispatch happened.
            if (!adminRejection) {
                reportFailure(dispatched)
                return
            }
            if (retryAllowed) {
                viewModel.showError(request, "本次重试未发出，原操作结果仍待确认。请重新检查管理员权限并核对内容")
                return
            }
            // Branch order matters: SESSION_IDENTITY_CHANGED matches the session branch,
            // OPERATION_STATE_INVALID the state branch, and OBJECT_TYPE_INVALID falls through to
            // else.
            viewModel.resetAdminSession()
            viewModel.setError(
                when {
                    "SESSION" in code || "CAPABILITY" in code ->
                        "管理员会话已失效，本次操作被拒绝，请重新登录并核对内容"
                    "PERMISSION" in code ->
                        "管理员权限已取消或不足，本次操作被拒绝，请重新检查权限"
                    "REASON" in code ->
                        "操作原因不符合要求，本次未执行，请修改后重新确认"
                    "STATE" in code || "VERSION" in code ->
                        "内容状态不允许这项操作，请刷新内容后重新确认"
                    else ->
                        "服务器明确拒绝了本次操作。请刷新内容并检查权限后再确认"
                },
                clearPending = true,
            )
        } catch (e: Throwable) {
            if (sessionEpoch != viewModel.sessionEpoch) {
                return
            }
            reportFailure(dispatched)
        }
    }

    /**
     * If dispatched, the stored request is kept and shown for a safe retry; otherwise the run
     * reports that nothing was sent and leaves the pending record as it was.
     */
    private fun reportFailure(dispatched: Boolean) {
        if (dispatched) {
            viewModel.showError(request, "操作结果待确认：服务器可能已经处理。请使用“安全重试原操作”确认，不要重新提交另一项操作")
        } else {
            viewModel.setError("无法安全保存操作记录，本次没有发送，请稍后重试", clearPending = false)
        }
    }
}
