/*
 * Checks once per view model, after the app state reaches the main screen, whether a current
 * notice should be shown, and exposes it through StartupNoticeUiState. A notice is dropped when
 * the repository's hasRevisionAtLeast returns true for its id and revision. A notice that is kept
 * is handed to StartupNoticePoller. dismiss clears the notice without allowing a second check.
 */
package com.sybevel.compose.ui.screens.notice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.NavKind
import app.core.NoticeItem
import app.core.NoticeRepository
import app.core.StartupNoticePoller
import com.sybevel.compose.ui.AppInitUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class StartupNoticeUiState(
    val notice: NoticeItem? = null,
    val isChecking: Boolean = false,
    val remaining: Int = 0,
)

/** Shows the current notice once per revision after the app reaches its main screen. */
class StartupNoticeViewModel(val repository: NoticeRepository) : ViewModel() {
    val state = MutableStateFlow(StartupNoticeUiState())
    val uiState: StateFlow<StartupNoticeUiState> = state
    /**
     * Set before the request starts, so checkNotice calls during or after it return at once.
     */
    private var checked = false

    fun checkNotice(appState: AppInitUiState) {
        // Calls made before the main screen do not set checked, so the check still happens once
        // navState is MAIN.
        if (appState.navState != NavKind.MAIN || checked) return
        checked = true
        state.update { it.copy(isChecking = true) }
        viewModelScope.launch {
            val notice = repository.getCurrentNoticeSafely()
                ?.takeUnless { repository.hasRevisionAtLeast(it.id, it.revision) }
            // The whole state is replaced, which clears isChecking; remaining is 10 only when
            // there is a notice.
            state.value = StartupNoticeUiState(notice = notice, isChecking = false, remaining = if (notice == null) 0 else 10)
            if (notice != null) StartupNoticePoller(this@StartupNoticeViewModel, notice)()
        }
    }

    /**
     * checked stays true, so the notice does not come back in this view model.
     */
    fun dismiss() {
        state.update { it.copy(notice = null) }
    }
}

class StartupNoticeViewModelFactory(private val repository: NoticeRepository) : ViewModelProvider.Factory {
    /**
     * The requested class is not checked: this factory returns a StartupNoticeViewModel for any
     * modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StartupNoticeViewModel(repository) as T
}
