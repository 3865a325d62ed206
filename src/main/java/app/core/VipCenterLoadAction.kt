/*
 * Loads VIP membership info into the view model's UI state, taking the session token, repository,
 * state and event stream from the view model it wraps. loadVipInfo moves the state to
 * login-required, or to loading and then to loaded or error. notifyNotReleased only emits a fixed
 * message event.
 */
package app.core

import com.sybevel.compose.ui.screens.vip.VipCenterViewModel
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

class VipCenterLoadAction(private val viewModel: VipCenterViewModel) {
    suspend fun notifyNotReleased() {
        viewModel.events.emit(ShowMessageEvent("会员开通功能暂未上线，请关注后续版本"))
    }

    suspend fun loadVipInfo() {
        val token = viewModel.sessionStore.readUserToken()
        // A blank token stops here with loginRequired set, so no fetch is attempted.
        if (token.isBlank()) {
            viewModel.uiState.update {
                it.copy(loading = false, errorMessage = null, loginRequired = true)
            }
            return
        }
        // Clears any earlier error and login flag before the fetch starts.
        viewModel.uiState.update {
            it.copy(loading = true, errorMessage = null, loginRequired = false)
        }
        try {
            val vipInfo = viewModel.repository.fetchVipInfo()
            // indices.firstOrNull() is 0 for a non-empty list and null for an empty one, so the
            // default index is 0 either way.
            val defaultIndex = vipInfo.items.indices.firstOrNull() ?: 0
            viewModel.uiState.update {
                it.copy(
                    benefits = vipInfo,
                    selectedIndex = defaultIndex,
                    loading = false,
                    errorMessage = null
                )
            }
        } catch (error: Throwable) {
            // Cancellation is rethrown so the coroutine still stops and the state is not marked as
            // failed.
            if (error is CancellationException) throw error
            // An API error shows its own message and an IOException shows a network message. Any
            // other error except cancellation shows its message, or a generic one if that message
            // is null or blank.
            val message = when (error) {
                is ApiException -> error.message
                is IOException -> "网络连接失败，请稍后重试"
                else -> error.message?.takeIf { it.isNotBlank() } ?: "会员信息加载失败"
            }
            // Earlier benefits and selectedIndex stay in place, and only loading and the message
            // change.
            viewModel.uiState.update { it.copy(loading = false, errorMessage = message) }
        }
    }
}
