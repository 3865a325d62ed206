/*
 * Holds the account's titles for the title screen and sends wear requests through
 * IdentityTitleRepository. Both reload and wear call requireAccount before the repository call,
 * then write their result or error into the one state flow that the screen collects. Every
 * emission of the repository's titles flow triggers a reload, so a wear made elsewhere also shows
 * up here.
 */
package com.sybevel.compose.ui.screens.community.identity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CommunityException
import app.core.IdentityTitle
import app.core.IdentityTitleRepository
import app.core.TitleIdentityDraft
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The signed-in account's titles and the worn one; [requiresLogin] when only a login can help. */
data class CommunityTitleUiState(
    val loading: Boolean = true,
    val saving: Boolean = false,
    val identity: IdentityTitle? = null,
    val error: String? = null,
    val requiresLogin: Boolean = false,
) {
    /** A wear/unwear request is in flight ([saving]), as the validity card reads it. */
    val submitting: Boolean get() = saving
}

class CommunityTitleViewModel(val titleRepository: IdentityTitleRepository) : ViewModel() {
    private val mutableState = MutableStateFlow(CommunityTitleUiState())
    val state: StateFlow<CommunityTitleUiState> = mutableState.asStateFlow()

    /**
     * The first load starts here; later loads come from the titles flow below or from the screen's
     * retry button.
     */
    init {
        reload()
        // A wear made anywhere changes the selection: the list is loaded again.
        viewModelScope.launch { titleRepository.titles.collect { reload() } }
    }

    fun reload() {
        // Set before launching, so loading shows and the old error clears at once; the old
        // identity is kept, so a list already shown stays up.
        mutableState.value = mutableState.value.copy(loading = true, error = null, requiresLogin = false)
        viewModelScope.launch {
            // Success replaces the whole state with a fresh one holding the new titles, which
            // clears error and requiresLogin; each failure copies the current state, keeping the
            // last loaded identity.
            mutableState.value = try {
                val session = titleRepository.requireAccount()
                CommunityTitleUiState(loading = false, identity = titleRepository.loadTitles(session))
            } catch (e: CommunityException) {
                mutableState.value.copy(loading = false, error = e.message, requiresLogin = e.requiresLogin)
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException gets a fixed message instead of its own text.
                mutableState.value.copy(loading = false, error = "称号数据异常，请稍后重试")
            } catch (e: Exception) {
                // Cancellation, as when viewModelScope is cleared, is rethrown so it ends the
                // coroutine instead of appearing as an error on screen.
                if (e is kotlinx.coroutines.CancellationException) throw e
                mutableState.value.copy(loading = false, error = e.message ?: "称号加载失败")
            }
        }
    }

    /** Wears [titleId] (empty takes the worn title off), based on the selection revision shown. */
    fun wear(titleId: String) {
        val current = mutableState.value
        val identity = current.identity ?: return
        // Ignored when nothing is loaded, during a save or load, or when asked for the title
        // already worn; for example, wear("") does nothing while the selection id is already
        // empty.
        if (current.saving || current.loading || titleId == identity.selection.titleId) return
        mutableState.value = current.copy(saving = true, error = null)
        viewModelScope.launch {
            try {
                val session = titleRepository.requireAccount()
                // The draft pairs the requested id with the version of the selection that was
                // shown when the wear was asked for.
                val selection = titleRepository.fetchWearTitle(session, TitleIdentityDraft(titleId, identity.selection.version))
                // The returned selection is merged into the identity held now, not the one
                // captured above, so titles from a reload that finished meanwhile are kept.
                mutableState.value = mutableState.value.copy(saving = false, identity = mutableState.value.identity?.copy(selection = selection))
            } catch (e: CommunityException) {
                mutableState.value = mutableState.value.copy(saving = false, error = e.message, requiresLogin = e.requiresLogin)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                mutableState.value = mutableState.value.copy(saving = false, error = e.message ?: "称号操作未完成，请稍后重试")
            }
        }
    }
}
