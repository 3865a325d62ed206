/*
 * Loads the signed-in account's security summary on creation and on each `refresh`. A blank token
 * ends the attempt with loading off and a SecurityLoginRequired event, with no request made.
 * Otherwise the summary is fetched into `uiState`. A failure sets a typed message, and also sends
 * it as an event when a summary is already on screen.
 */
package com.sybevel.compose.ui.screens.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AccountApiException
import app.core.AccountRepository
import app.core.SecurityEvent
import app.core.SecurityLoginRequired
import app.core.SecurityUiState
import app.core.SessionStore
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the signed-in account's security summary; without a session it asks for the login. */
class SecurityViewModel(
    val accountRepository: AccountRepository,
    val tokenStore: SessionStore,
) : ViewModel() {
    /**
     * Starts loading with no summary, matching the `refresh` called from `init`.
     */
    val uiState = MutableStateFlow(SecurityUiState(securityInfo = null, isLoading = true, errorMessage = null))
    /**
     * With no replay, only collectors active at emit time get an event. The extra buffer of 8 lets
     * `emit` return without waiting on slow collectors.
     */
    val events = MutableSharedFlow<SecurityEvent>(extraBufferCapacity = 8)

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The token is checked on every refresh, so a sign-out between refreshes leads to the
            // login event.
            if (tokenStore.readUserToken().isBlank()) {
                uiState.update { it.copy(isLoading = false, errorMessage = null) }
                events.emit(SecurityLoginRequired)
                return@launch
            }
            uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val info = accountRepository.getSecurityInfo()
                // A positional copy: the summary, `isLoading` false and no error.
                uiState.update { it.copy(info, false, null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // An AccountApiException shows its `displayMessage`. An IOException gets a network
                // text. Anything else uses its non-blank message or a fixed fallback.
                val message = when (e) {
                    is AccountApiException -> e.displayMessage
                    is IOException -> "网络连接失败，请稍后重试"
                    else -> e.message?.takeIf { it.isNotBlank() } ?: "账号安全信息加载失败"
                }
                // The error is stored even when an older summary stays in the state.
                uiState.update { it.copy(isLoading = false, errorMessage = message) }
                // The screen keeps showing the loaded summary, so a failed refresh tells why in the snackbar.
                if (uiState.value.securityInfo != null) events.emit(SecurityEvent.StringEvent(message))
            }
        }
    }
}

class SecurityViewModelFactory(
    private val accountRepository: AccountRepository,
    private val tokenStore: SessionStore,
) : ViewModelProvider.Factory {
    /**
     * `modelClass` is not checked; every call builds a `SecurityViewModel`.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SecurityViewModel(accountRepository, tokenStore) as T
}
