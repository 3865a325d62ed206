/*
 * Suspend helpers that finish deferred work. One refetches community admin permissions and applies
 * the result only if the session epoch still matches. One emits a request event. Two act as ad
 * load timeouts that report a failure only if loading is still in progress.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommunityAdminViewModel
import com.sybevel.compose.ui.screens.download.DownloadSelectViewModel
import java.util.UUID
import kotlinx.coroutines.flow.update

/**
 * 等待挂起的清理结束后重新获取管理员权限；会话已变化时丢弃结果。
 */
suspend fun refreshCommunityAdminSession(vm: CommunityAdminViewModel, timeoutMillis: Long) {
    // Waits for any pending exit cleanup, so the fetch starts only after it completes; with no
    // cleanup job the safe call skips the wait.
    vm.exitCleanup?.awaitCompletion()
    val fetchPermissions = vm.client::fetchPermissions
    val timeout = vm.sessionTimeoutMillis()
    val record = fetchPermissions(
        timeout,
        UUID.randomUUID().toString(),
    )
    // The fetch suspends, so the epoch is checked afterwards; if timeoutMillis no longer equals
    // sessionEpochValue, the result is dropped without touching state.
    if (timeoutMillis != vm.sessionEpochValue) {
        return
    }
    if (record is CommunityAdminAccess) {
        CommunityAdminViewModel.applyAccess(vm, record, timeoutMillis)
    } else {
        // Any other result is kept as lastResult with a message, and requiresContentRefresh is
        // cleared.
        vm.stateContainer.update { state ->
            state.copy(
                requiresContentRefresh = false,
                lastResult = record,
                message = "暂时无法确认管理员权限，请重新检查；未确认操作会保留，不会自动重试",
            )
        }
    }
}

/**
 * 发出携带给定 ID 的请求。
 */
suspend fun emitDownloadSelectRefresh(vm: DownloadSelectViewModel, timeoutMillis: Long) {
    vm.requestEvents.emit(ComicIdRequest(id = timeoutMillis))
}

/**
 * 等待给定时长后若广告仍在 LOADING 状态，则以 AD_LOAD_TIMEOUT 上报失败
 */
suspend fun resetDownloadRewardAdTimeout(coordinator: DownloadRewardAdCoordinator, timeoutMillis: Long) {
    DelayHelper.waitMillis(timeoutMillis)
    var shouldReport = false
    // The state is only read under stateLock; the failure is reported after the lock is released.
    synchronized(coordinator.stateLock) {
        if (coordinator.state == CoordinatorState.LOADING) {
            shouldReport = true
        }
    }
    if (shouldReport) {
        coordinator.reportFailure(
            reason = "AD_LOAD_TIMEOUT",
        )
    }
}

/**
 * 普通阅读激励广告加载超时保护
 */
suspend fun resetNormalReaderRewardAdTimeout(loader: NormalReaderRewardAdCoordinator, timeoutMillis: Long) {
    DelayHelper.waitMillis(timeoutMillis)
    var shouldReport = false
    synchronized(loader.stateLock) {
        if (loader.state == RewardAdLoadState.LOADING) {
            shouldReport = true
        }
    }
    if (shouldReport) {
        loader.failWith("AD_LOAD_TIMEOUT")
    }
}
