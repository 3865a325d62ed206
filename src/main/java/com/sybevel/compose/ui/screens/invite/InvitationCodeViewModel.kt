/*
 * Holds the invitation-code screen's state in one MutableStateFlow and sends one-shot texts
 * through a SharedFlow. Creation starts load, which checks the stored token and then fetches
 * invite info from rulesForum. onCodeChange keeps the code to digits. submit sends the code
 * through invitationForum and marks the state submitted, so later submits return early.
 */
package com.sybevel.compose.ui.screens.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ForumApi
import app.core.InvitationCodeState
import app.core.SessionStore
import app.core.errorMessageOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Entering the inviter's 8-digit code: the rules (invite/code), then invite/send once. */
class InvitationCodeViewModel(val invitationForum: ForumApi, val rulesForum: ForumApi, val sessionStore: SessionStore) : ViewModel() {
    val uiState = MutableStateFlow(InvitationCodeState())
    val state get() = uiState
    /**
     * There is no replay: a message emitted while nobody collects is dropped, and up to 4 are
     * buffered for a slow collector.
     */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 4)

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // A blank token stops here without any request. The next update clears loginRequired,
            // so calling load again after a login shows the form.
            if (sessionStore.readUserToken().isBlank()) {
                uiState.update { it.copy(isLoading = false, loginRequired = true) }
                return@launch
            }
            // Old errors are cleared before the request, so a retry does not keep showing the
            // previous failure.
            uiState.update { it.copy(isLoading = true, errorMessage = null, errorCause = null, loginRequired = false) }
            runCatching { rulesForum.fetchInviteInfo() }
                .onSuccess { item -> uiState.update { it.copy(isLoading = false, item = item) } }
                .onFailure { error -> uiState.update { it.copy(isLoading = false, errorMessage = error.errorMessageOf()) } }
        }
    }

    /** Keeps only digit characters, then the first 8; "ab12-34 5678 90" becomes "12345678". */
    fun onCodeChange(input: String) {
        val digits = buildString { input.forEach { if (it.isDigit()) append(it) } }.take(n = 8)
        uiState.update { it.copy(code = digits, codeError = null) }
    }

    fun submit() {
        // Captured once, so the code sent and the code stored as existingCode are the ones present
        // at the tap, even if the field changes during the request.
        val current = uiState.value
        // A second submit while one is in flight is ignored.
        if (current.isSubmitting || current.code.length != 8 || current.submitted) return
        uiState.update { it.copy(submitting = true, codeError = null) }
        viewModelScope.launch {
            runCatching { invitationForum.sendInvite(current.code) }
                .onSuccess { message ->
                    uiState.update { it.copy(submitting = false, submitted = true, existingCode = current.code) }
                    // Emitted after the state update, so the form already shows the submitted
                    // state when the server's message arrives as a snackbar.
                    events.emit(message)
                }
                .onFailure { error -> uiState.update { it.copy(submitting = false, codeError = error.errorMessageOf()) } }
        }
    }
}
