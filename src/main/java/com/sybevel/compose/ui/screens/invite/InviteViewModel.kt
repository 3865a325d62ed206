package com.sybevel.compose.ui.screens.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppEvent
import app.core.ForumApi
import app.core.InviteLoader
import app.core.InviteRecord
import app.core.InviteState
import app.core.SessionStore
import app.core.errorMessageOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class InviteUiState(
    val invite: InviteState? = null,
    val parties: List<InviteRecord> = emptyList(),
    val step: Int = 1,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isDismissed: Boolean = false,
    val loginRequired: Boolean = false,
    val infoError: String? = null,
    val errorDetail: String? = null,
)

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
                .onFailure { error -> state.update { it.copy(isSubmitting = false, errorDetail = error.errorMessageOf()) } }
        }
    }

    fun copied() {
        viewModelScope.launch { events.emit(AppEvent.Message("邀请码已复制")) }
    }
}
