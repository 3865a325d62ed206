package app.core

import com.sybevel.compose.ui.screens.invite.InviteViewModel
import kotlin.coroutines.cancellation.CancellationException

private suspend fun ActionScope.showNoCopyableCode(viewModel: InviteViewModel) {
    viewModel.events.emit(MessageEvent("暂无可复制的邀请码"))
}

private suspend fun ActionScope.copyInviteCode(viewModel: InviteViewModel) {
    val token = viewModel.sessionStore.readToken()
    // A non-blank stored token ends the call with CopySuccessEvent; a blank token falls through to
    // ActionClickEvent, the same event emitted on an auth error in loadInvite.
    if (token.isNotBlank()) {
        viewModel.events.emit(CopySuccessEvent)
        return
    }
    viewModel.events.emit(ActionClickEvent)
}

private suspend fun ActionScope.showCopied(viewModel: InviteViewModel) {
    viewModel.events.emit(MessageEvent("邀请码已复制"))
}

private suspend fun ActionScope.showHomeUnavailable(viewModel: InviteViewModel) {
    viewModel.events.emit(MessageEvent("暂时无法打开用户主页"))
}

private suspend fun ActionScope.loadInvite(viewModel: InviteViewModel) {
    // Returns before touching state, so a refused load leaves loading and errorMessage as they
    // were.
    if (!viewModel.canLoadInvite()) return
    val state = viewModel.state
    // Clears any earlier error so the screen does not show it during the new request.
    state.update { it.copy(loading = true, errorMessage = null) }
    try {
        // Always requests page 1, and the result replaces records rather than appending to them.
        val page = viewModel.forumApi.loadInviteRecords(page = 1)
        state.update {
            it.copy(
                loading = false,
                records = page.items,
                page = 1,
                hasMore = page.hasMore,
                errorMessage = null
            )
        }
    } catch (cancellation: CancellationException) {
        // This catch must come before the Throwable one, which would otherwise swallow
        // cancellation; rethrowing lets the coroutine finish cancelling after loading is cleared.
        state.update { it.copy(loading = false) }
        throw cancellation
    } catch (throwable: Throwable) {
        state.update { it.copy(loading = false, errorMessage = viewModel.toErrorMessage(throwable)) }
        if (viewModel.isAuthError(throwable)) viewModel.events.emit(ActionClickEvent)
    }
}
