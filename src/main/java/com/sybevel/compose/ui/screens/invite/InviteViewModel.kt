package com.sybevel.compose.ui.screens.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppEvent
import app.core.ForumApi
import app.core.InviteLoader
import app.core.InviteRecord
import app.core.InviteUiState
import app.core.SessionStore
import app.core.errorMessageOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Invite friends: the user's code and counters (invite/index) and the invited users (invite/lists, paged). */
class InviteViewModel(val api: ForumApi, val sessionStore: SessionStore) : ViewModel() {
    val state = MutableStateFlow(InviteUiState())
    val events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 4)
    private val loader = InviteLoader(this)

    init {
        loadInvite()
    }

    /** Without a signed-in user nothing is requested and the screen asks for a login. */
    suspend fun ensureSession(): Boolean {
        val signedIn = sessionStore.readUserToken().isNotBlank()
        state.update { it.copy(loginRequired = !signedIn) }
        return signedIn
    }

    fun loadInvite() {
        viewModelScope.launch { loader.load() }
    }

    fun refresh() = loadInvite()

    fun loadMore() {
        val current = state.value
        if (current.isLoading || current.isSubmitting || !current.hasMore) return
        state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            val next = current.page + 1
            runCatching { api.loadInviteRecords(next) }
                .onSuccess { page -> state.update { it.copy(parties = it.parties + page.list, page = next, hasMore = page.hasMore, isSubmitting = false) } }
                .onFailure { error ->
                    state.update { it.copy(isSubmitting = false, errorDetail = error.errorMessageOf()) }
                    // The list draws its error only while it has no rows: a failed next page tells why here.
                    events.emit(AppEvent.Message(error.errorMessageOf()))
                }
        }
    }

    fun copied(code: String) {
        viewModelScope.launch { events.emit(AppEvent.Message(if (code.isBlank()) "暂无可复制的邀请码" else "邀请码已复制")) }
    }

    /** An invite record names no user id, so no user home opens from it. */
    fun recordClicked() {
        viewModelScope.launch { events.emit(AppEvent.Message("暂时无法打开用户主页")) }
    }
}
