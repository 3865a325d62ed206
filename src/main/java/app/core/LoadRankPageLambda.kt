/*
 * Builds a suspend block that, when run in a Scope, loads one tab page and writes the outcome into
 * the view model's uiState. It takes a token from the request tracker, marks the state as loading,
 * calls the repository, and applies the result only while that token is still the latest. Every
 * state write is a compare-and-set retry loop.
 */
package app.core

import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import java.util.concurrent.CancellationException

// Loads one page of a user home tab: a refresh starts again at page 1, otherwise the next page is appended.
fun loadUserHomePage(
    viewModel: UserHomeViewModel,
    isRefresh: Boolean,
    requestParams: UserHomeTab,
): suspend Scope.() -> Unit = block@{
    val uiState = viewModel.uiState
    val requestTracker = viewModel.requestTracker
    // The token is taken before any state change, so a later call to this function makes this
    // call's result stale.
    val token = requestTracker.newRequest()
    // This is read once, before the loop, so retries never change the page. For example, a current
    // page of 3 requests page 4, and a refresh always requests page 1.
    val nextPage = if (isRefresh) 1 else uiState.value.page + 1
    while (true) {
        val oldState = uiState.value
        // compareAndSet fails if another writer changed the value after it was read, so the copy
        // is rebuilt from the fresh value and tried again.
        if (uiState.compareAndSet(
                oldState,
                if (isRefresh) {
                    oldState.copy(
                        isLoading = true,
                        items = emptyList(),
                        page = 1,
                        hasMore = true,
                        errorMessage = null,
                    )
                } else {
                    oldState.copy(isLoadingMore = true, errorMessage = null)
                }
            )
        ) {
            break
        }
    }
    runCatching {
        // The page size is fixed at 15 items per request.
        viewModel.repository.fetchList(viewModel.userId, requestParams, nextPage, 15)
    }.onSuccess { pageData ->
        // a newer request has replaced this one
        if (!requestTracker.isLatest(token)) return@block
        while (true) {
            val oldState = uiState.value
            if (uiState.compareAndSet(
                    oldState,
                    oldState.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        items = if (isRefresh) pageData.items else oldState.items + pageData.items,
                        page = nextPage,
                        hasMore = pageData.hasMore,
                        errorMessage = null,
                    )
                )
            ) {
                break
            }
        }
    }.onFailure { error ->
        if (error is CancellationException) return@block
        if (!requestTracker.isLatest(token)) return@block
        val message = viewModel.errorMessageOf(
            error,
            requestParams.label + "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
        )
        while (true) {
            val oldState = uiState.value
            if (uiState.compareAndSet(
                    oldState,
                    if (isRefresh) {
                        oldState.copy(isLoading = false, errorMessage = message)
                    } else {
                        // A failed load-more keeps the loaded items and errorMessage, and reports
                        // the message through showMessage below.
                        oldState.copy(isLoadingMore = false)
                    }
                )
            ) {
                break
            }
        }
        if (!isRefresh) {
            viewModel.showMessage(message)
        }
    }
}
