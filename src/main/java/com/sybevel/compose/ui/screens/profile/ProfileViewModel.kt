/*
 * Loads the signed-in user's profile and saves single fields or images. Everything the screen
 * draws lives in one ProfileState flow, and toasts and the login request go out through a
 * SharedFlow. refresh runs at creation and again after every successful save or upload, so the
 * local change shown at once is then replaced by the server's copy. An editor opens through
 * showEditDialog or showSexDialog, the draft changes through updateDraftText, the value goes out
 * through saveTextEdit or updateSex into updateProfileField, and dismissDialog closes it. The
 * saving flag turns back a second save or upload while one runs.
 */
package com.sybevel.compose.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AppException
import app.core.ForumApi
import app.core.ProfileDefault
import app.core.ProfileEvent
import app.core.ProfileFieldKind
import app.core.ProfileFieldTarget
import app.core.ProfileLoginRequired
import app.core.ProfileMessage
import app.core.ProfileState
import app.core.SessionStore
import app.core.TextEditor
import app.core.UploadType
import app.core.UserProfile2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/** Loads the signed-in user's profile (user/info) and saves its fields (user/edit, user/uppic). */
class ProfileViewModel(
    val repository: ForumApi,
    val tokenStore: SessionStore,
) : ViewModel() {
    val state = MutableStateFlow(ProfileState())
    val uiState: StateFlow<ProfileState> = state.asStateFlow()
    /**
     * There is no replay: a toast sent while the screen is not collecting is lost.
     */
    val events = MutableSharedFlow<ProfileEvent>(extraBufferCapacity = 8)

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // With no token, loading stops and the screen is asked to open the login.
            if (tokenStore.readUserToken().isBlank()) {
                // Any loading indicator is stopped before the login request goes out.
                state.update { it.copy(isLoading = false, isRefreshing = false, errorMessage = null) }
                // emit suspends when the 8-slot buffer is full with a slow collector, unlike the
                // tryEmit in showToast.
                events.emit(ProfileLoginRequired)
                return@launch
            }
            state.update { it.copy(isLoading = true, isRefreshing = false, errorMessage = null) }
            try {
                val profile = repository.fetchUserInfo()
                state.update { it.copy(profile = profile, isLoading = false, errorMessage = null) }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not turned into an error message.
                throw e
            } catch (e: Throwable) {
                // errorMessage is set whether or not a profile was already loaded.
                state.update { it.copy(isLoading = false, errorMessage = errorMessageOf(e)) }
                // The screen keeps drawing a loaded profile, so a failed refresh tells why in a message.
                if (state.value.profile != null) showToast(errorMessageOf(e))
            }
        }
    }

    /**
     * Example: an IOException with any message gives the fixed network text, and a plain exception
     * with a blank message gives the default load-failure text.
     */
    fun errorMessageOf(e: Throwable): String = when (e) {
        is AppException -> e.displayMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> e.message?.takeIf { it.isNotBlank() } ?: "个人资料加载失败"
    }

    fun showSexDialog() {
        // Only field changes; the draft and dialogError left by a previous editor are kept.
        state.update { it.copy(field = ProfileDefault) }
    }

    fun updateSex(value: Int) {
        // Only 1 and 2 are accepted; any other value shows a toast and leaves the profile untouched.
        if (value != 1 && value != 2) {
            showToast("请选择正确的性别")
            return
        }
        // Sent to the server as "1" or "2"; on success the local profile gets the same number.
        updateProfileField(ProfileFieldTarget.Sex, value.toString()) { it.copy(sex = value) }
    }

    fun showEditDialog(kind: ProfileFieldKind) {
        // Without a loaded profile the editor is not opened.
        val profile = state.value.profile ?: return
        val raw = when (kind) {
            ProfileFieldKind.Nickname -> profile.nickname
            ProfileFieldKind.Intro -> profile.intro
        }
        // A blank value, or one containing "[lang:", opens an empty editor. Otherwise the value is
        // cut to the kind's maxLength, so an over-long nickname opens already shortened.
        state.update {
            it.copy(
                field = TextEditor(kind),
                draft = raw.takeUnless { v -> v.isBlank() || "[lang:" in v }.orEmpty().take(kind.maxLength),
                dialogError = null,
            )
        }
    }

    fun updateDraftText(text: String) {
        // Input is dropped when no text editor is open, because the length limit comes from its kind.
        val kind = (state.value.field as? TextEditor)?.kind ?: return
        // Typing past maxLength keeps only the first maxLength characters.
        state.update { it.copy(draft = text.take(kind.maxLength), dialogError = null) }
    }

    fun saveTextEdit() {
        val kind = (state.value.field as? TextEditor)?.kind ?: return
        // Trimmed before the check, so spaces alone count as blank and a saved value carries no
        // outer spaces.
        val value = state.value.draft.trim()
        // A blank value sets a field-specific error and is never saved.
        if (value.isBlank()) {
            state.update { it.copy(dialogError = if (kind == ProfileFieldKind.Nickname) "昵称不能为空" else "简介不能为空") }
            return
        }
        when (kind) {
            ProfileFieldKind.Nickname -> updateProfileField(ProfileFieldTarget.Nickname, value) { it.copy(nickname = value) }
            ProfileFieldKind.Intro -> updateProfileField(ProfileFieldTarget.Intro, value) { it.copy(intro = value) }
        }
    }

    fun dismissDialog() {
        // The dialog stays open while a save is running.
        if (state.value.saving) return
        // Closing drops the draft, so reopening starts from the profile again.
        state.update { it.copy(field = null, draft = "", dialogError = null) }
    }

    fun updateProfileField(target: ProfileFieldTarget, value: String, success: (UserProfile2) -> UserProfile2) {
        // viewModelScope runs on Dispatchers.Main.immediate. Called from the main thread, the
        // coroutine sets saving before this call returns, so a second call is turned back here.
        if (state.value.saving) return
        viewModelScope.launch {
            state.update { it.copy(saving = true, dialogError = null) }
            try {
                val message = repository.saveProfileField(target, value)
                // success is applied only when a profile is loaded. The editor closes and the
                // draft is cleared.
                state.update { s -> s.copy(profile = s.profile?.let(success), saving = false, field = null, draft = "") }
                showToast(message)
                // Re-reads the profile so the server's values replace the local change.
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // The editor stays open with its draft, so the user can save again.
                state.update { it.copy(saving = false) }
                showToast(errorMessageOf(e))
            }
        }
    }

    /** Uploads a picked avatar or background and shows the new address once the server has it. */
    fun uploadImage(type: UploadType, fileName: String, mimeType: String, bytes: ByteArray) {
        if (state.value.saving) return
        viewModelScope.launch {
            state.update { it.copy(saving = true) }
            try {
                val result = repository.uploadImage(type, fileName, mimeType, bytes)
                state.update { s ->
                    s.copy(
                        saving = false,
                        profile = s.profile?.let {
                            // Any type other than Avatar updates backgroundUrl.
                            if (type == UploadType.Avatar) it.copy(avatarUrl = result.url) else it.copy(backgroundUrl = result.url)
                        },
                    )
                }
                showToast(result.message)
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(saving = false) }
                showToast(errorMessageOf(e))
            }
        }
    }

    fun showToast(text: String) {
        // tryEmit never suspends. When a collector's 8-slot buffer is full it returns false and
        // the toast is lost.
        events.tryEmit(ProfileMessage(text))
    }
}

class ProfileViewModelFactory(
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    /**
     * Like the startup notice factory, this returns a ProfileViewModel for whatever class is asked
     * for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileViewModel(repository, userTokenStore) as T
}
