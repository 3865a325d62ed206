/*
 * Holds the push page state, built from a permission check at creation and a collected stored
 * value. Toggles and permission answers are forwarded to updatePushNotifications and
 * enablePushNotifications, each of which receives this ViewModel.
 */
package com.sybevel.compose.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppSettingsRepository
import app.core.PushSettingsUiState
import app.core.enablePushNotifications
import app.core.updatePushNotifications
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The message-notification switch and the system permission it needs. */
class PushSettingsViewModel(val repository: AppSettingsRepository) : ViewModel() {
    /**
     * The switch starts off until the collector below sets it. The permission is read once here
     * and read again only by refreshPermission.
     */
    internal val uiState = MutableStateFlow(PushSettingsUiState(false, repository.checkNotificationPermission()))
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 4)

    init {
        // receiveMessagesEnabled is true only when the collected value is exactly 1; any other
        // value turns the switch off.
        viewModelScope.launch { repository.cacheClearTime.collect { stored -> uiState.update { it.copy(receiveMessagesEnabled = stored == 1L) } } }
    }

    /** Re-reads the permission, e.g. back from the system settings. */
    fun refreshPermission() = uiState.update { it.copy(permissionState = repository.checkNotificationPermission()) }

    fun onToggle(enabled: Boolean) {
        // Runs in viewModelScope, so work still running is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch { updatePushNotifications(this@PushSettingsViewModel, enabled) }
    }

    /** The answer to the permission request. */
    fun onPermissionResult(granted: Boolean) {
        // Same scope as onToggle; the granted flag is passed on unchanged.
        viewModelScope.launch { enablePushNotifications(this@PushSettingsViewModel, granted) }
    }
}
