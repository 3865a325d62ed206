/*
 * Loads the contact list when created and again on each `load` call, such as the screen's retry.
 * It keeps contacts, the loading flag and the error message in one public MutableStateFlow. A
 * failure is turned into a message that depends on the exception type.
 */
package com.sybevel.compose.ui.screens.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.CommentApi
import app.core.ContactInfoItem
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * `isLoading` starts true to match the load started in `init`.
 */
data class AboutUiState(
    val contacts: List<ContactInfoItem> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
)

/** The about page: the app's contact details from init/contact. */
class AboutViewModel(val contactRepository: CommentApi) : ViewModel() {
    val uiState = MutableStateFlow(AboutUiState())

    init {
        load()
    }

    /** The load ViewModelCoroutine kind 0 describes. */
    fun load() {
        viewModelScope.launch {
            // The error is cleared and loading set before each attempt, so a retry shows the
            // spinner again.
            uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val contacts = contactRepository.loadContacts()
                // A positional copy: the new contacts, `isLoading` false and no error.
                uiState.update { it.copy(contacts, false, null) }
            } catch (e: Throwable) {
                uiState.update {
                    // An ApiException shows its own message, or an empty one if it is null. An
                    // IOException gets a fixed text. Any other exception uses its non-blank
                    // message or a fixed fallback.
                    val message = when (e) {
                        is ApiException -> e.message.orEmpty()
                        is IOException -> "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                        else -> e.message?.takeIf { text -> !text.isBlank() }
                            ?: "\u8054\u7cfb\u65b9\u5f0f\u52a0\u8f7d\u5931\u8d25"
                    }
                    it.copy(isLoading = false, errorMessage = message)
                }
            }
        }
    }
}
