/*
 * Keeps the settings page state. The theme and the logged-in flag mirror two flows of
 * AppSettingsRepository, while the cache size and the two busy flags are set by this class's own
 * work. clearCache and logout each refuse to start while their flag is set. Each sets its flag,
 * does its work, clears the flag and then emits a one-line message on events, which the screen
 * shows as a snackbar.
 */
package com.sybevel.compose.ui.screens.settings

import android.text.format.Formatter
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiClient
import app.core.AppSettingsRepository
import app.core.AppThemeMode
import app.core.NoticePreferenceKeys
import app.core.PreferenceRemover
import app.core.Request2
import app.core.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * cacheSize starts empty and is filled by the first measurement in init. The screen uses
 * cacheInProgress for its progress bar and the disabled clear item, and passes isSigningOut to the
 * sign-out button.
 */
data class SettingsUiState(
    val themeMode: AppThemeMode = AppThemeMode.System,
    val isLoggedIn: Boolean = false,
    val cacheSize: String = "",
    val cacheInProgress: Boolean = false,
    val isSigningOut: Boolean = false,
)

/** Theme, cache and sign-out of the settings page. */
class SettingsViewModel(
    val appSettings: AppSettingsRepository,
    private val sessionStore: SessionStore,
    private val apiClient: ApiClient,
) : ViewModel() {
    val uiState = MutableStateFlow(SettingsUiState())
    /**
     * The buffer of 4 lets emit continue without waiting for a slow collector. With no subscriber
     * at all, an emitted message is lost.
     */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 4)

    init {
        // The casts throw if a flow emits a value of another type.
        viewModelScope.launch { appSettings.themeMode.collect { mode -> uiState.update { it.copy(themeMode = mode as AppThemeMode) } } }
        viewModelScope.launch { appSettings.userToken.collect { loggedIn -> uiState.update { it.copy(isLoggedIn = loggedIn as Boolean) } } }
        // Measured once at creation; after that, only clearCache updates it.
        viewModelScope.launch { uiState.update { it.copy(cacheSize = formatSize(cacheBytes())) } }
    }

    /** Stores the mode (following the system clears the stored one); the app theme follows at once. */
    fun selectTheme(mode: AppThemeMode) {
        viewModelScope.launch {
            // Following the system removes the stored entry; every other mode stores its
            // storageValue under themeKey.
            if (mode == AppThemeMode.System) appSettings.settingsStore.dataStore.edit(PreferenceRemover()::remove)
            else appSettings.settingsStore.putString(NoticePreferenceKeys.themeKey, mode.storageValue)
            events.emit("主题设置已保存")
        }
    }

    /** Empties the cache directories and reports how much was freed. */
    fun clearCache() {
        // Returns at once while a clear is already marked as running.
        if (uiState.value.cacheInProgress) return
        viewModelScope.launch {
            uiState.update { it.copy(cacheInProgress = true) }
            val before = cacheBytes()
            withContext(Dispatchers.IO) {
                // Deletes each directory's contents but keeps the directories themselves.
                // listFiles returns null for a missing or unreadable directory, which is then
                // skipped.
                AppSettingsRepository.getCacheDirs(appSettings).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
            }
            val after = cacheBytes()
            uiState.update { it.copy(cacheInProgress = false, cacheSize = formatSize(after)) }
            // Freed space is before minus after, e.g. 12 MB before and 3 MB after reports 9 MB.
            // coerceAtLeast(0) shows 0 if the cache grew in between.
            events.emit("已清理 ${formatSize((before - after).coerceAtLeast(0))}")
        }
    }

    /** Ends the session on the server (best effort) and locally. */
    fun logout() {
        if (uiState.value.isSigningOut) return
        viewModelScope.launch {
            uiState.update { it.copy(isSigningOut = true) }
            // runCatching swallows a failure of the server call, so it does not stop the local
            // sign-out below.
            runCatching { apiClient.requestWithoutParams("user/logout") }
            // Writes back the session just read, marked with Request2.LOGGED_OUT.
            sessionStore.writeSession(sessionStore.readSession(), Request2.LOGGED_OUT)
            uiState.update { it.copy(isSigningOut = false) }
            events.emit("已退出登录")
        }
    }

    private suspend fun cacheBytes(): Long = withContext(Dispatchers.IO) {
        // Sums getDirectorySize over every cache directory on the IO dispatcher, because it reads
        // the file system.
        AppSettingsRepository.getCacheDirs(appSettings).sumOf(AppSettingsRepository::getDirectorySize)
    }

    /**
     * Formatter.formatFileSize turns a byte count into a short localized size string, using the
     * app context.
     */
    private fun formatSize(bytes: Long): String = Formatter.formatFileSize(appSettings.context, bytes)
}
