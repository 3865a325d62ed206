/*
 * Clears the local store, runs a session revoke task, maps its outcome to a message and posts it
 * to the view model state; ordinary failures are swallowed, but cancellation is rethrown.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommunityAdminAccountViewModel
import java.util.concurrent.CancellationException

suspend fun AdminLogoutCleanupLambda(viewModel: CommunityAdminAccountViewModel) {
    // Whether the stored operation records were cleared
    val localCleared = try {
        viewModel.sessionCleaner.clearStore()
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        false
    }
    val localMsg =
        "管理员退出未能完成，请重新尝试；当前管理页面已关闭"
    val revokeMsg = try {
        val urlDownloader = viewModel.requestHandler
        // A failed cast or a throw from waitThenPoll falls through to localMsg.
        val outcome = RevokeSessionTask(
            urlDownloader.payload as AdRuntime,
            AdEventHandler(urlDownloader, 4),
            urlDownloader.extra as EpochClock
        ).waitThenPoll()
        when (outcome) {
            LocalLogoutState -> "本机已退出管理员账号，普通账号未退出"
            SessionRevokedState -> "管理员会话已退出并撤销，普通账号未退出"
            RevokeUnknownState -> "本机已退出管理员账号；服务器撤销结果暂不确定，普通账号未退出"
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        localMsg
    }
    // The suffix is appended only when clearing failed, after whichever revoke message was chosen.
    viewModel.state.updateState(null, SearchState2(revokeMsg + if (localCleared) "" else "。旧操作记录清理失败，重新登录后不会跨会话重放", 1))
}
