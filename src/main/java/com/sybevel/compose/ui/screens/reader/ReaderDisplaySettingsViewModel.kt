/*
 * Turns four stored strings into one ReaderDisplaySettings state and writes each change back as a
 * string. settings parses each value with a fallback, so a missing or unreadable value reads as
 * brightness following the system, full brightness, no filter and system orientation. The setters
 * only launch writes and never set settings themselves; settings changes only when the store's
 * flows emit. Brightness is clamped both when written and when read.
 */
package com.sybevel.compose.ui.screens.reader

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ColorFilterSetting
import app.core.ReaderDisplaySettings
import app.core.ReaderOrientation
import app.core.SettingsStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The reader's brightness, colour filter and orientation, kept in the settings DataStore for every comic. */
class ReaderDisplaySettingsViewModel(private val settingsStore: SettingsStore) : ViewModel() {
    /**
     * combine waits until each of the four flows has emitted once, and until then stateIn's
     * initial value holds; that value matches the parsing defaults below. A stored brightness of
     * "0.5" stays 0.5, "0.05" becomes 0.15, and "" or "abc" fails toFloatOrNull and becomes 1. An
     * enum name that matches no entry, including the empty default, falls back to None or System.
     * Eagerly starts collecting when the ViewModel is created.
     */
    val settings: StateFlow<ReaderDisplaySettings> = combine(
        settingsStore.stringFlow(FOLLOW_SYSTEM, "1"),
        settingsStore.stringFlow(BRIGHTNESS, ""),
        settingsStore.stringFlow(COLOR_FILTER, ""),
        settingsStore.stringFlow(ORIENTATION, ""),
    ) { follow, brightness, filter, orientation ->
        ReaderDisplaySettings(
            followSystemBrightness = follow == "1",
            brightnessFraction = clampBrightness(brightness.toFloatOrNull() ?: 1f),
            colorFilter = ColorFilterSetting.entries.firstOrNull { it.name == filter } ?: ColorFilterSetting.None,
            orientation = ReaderOrientation.entries.firstOrNull { it.name == orientation } ?: ReaderOrientation.System,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ReaderDisplaySettings(true, 1f, ColorFilterSetting.None, ReaderOrientation.System))

    /**
     * Only exactly "1" reads back as on, so any other stored text reads as off.
     */
    fun setFollowSystemBrightness(follow: Boolean) = save(FOLLOW_SYSTEM, if (follow) "1" else "0")

    /** The slider's range is 15%..100%; a value outside it is clamped before it is stored. */
    fun setBrightness(fraction: Float) = save(BRIGHTNESS, clampBrightness(fraction).toString())

    /**
     * Stored by enum name, and read back by name match, so a name that no entry has falls back to
     * None.
     */
    fun setColorFilter(filter: ColorFilterSetting) = save(COLOR_FILTER, filter.name)

    fun setOrientation(orientation: ReaderOrientation) = save(ORIENTATION, orientation.name)

    /**
     * The write runs in viewModelScope and is cancelled with the ViewModel; its failures are not
     * caught here.
     */
    private fun save(key: androidx.datastore.preferences.core.Preferences.Key<String>, value: String) {
        viewModelScope.launch { settingsStore.write(key, value) }
    }

    private companion object {
        val FOLLOW_SYSTEM = stringPreferencesKey("reader_follow_system_brightness")
        val BRIGHTNESS = stringPreferencesKey("reader_brightness")
        val COLOR_FILTER = stringPreferencesKey("reader_color_filter")
        val ORIENTATION = stringPreferencesKey("reader_orientation")

        /**
         * NaN is checked first because coerceIn returns NaN unchanged. For example, 1.4 becomes 1,
         * 0.1 becomes 0.15 and NaN becomes 1.
         */
        fun clampBrightness(value: Float): Float = if (value.isNaN()) 1f else value.coerceIn(0.15f, 1f)
    }
}

class ReaderDisplaySettingsViewModelFactory(private val settingsStore: SettingsStore) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check accepts this class or a supertype of it; any other requested class throws.
        if (modelClass.isAssignableFrom(ReaderDisplaySettingsViewModel::class.java)) return ReaderDisplaySettingsViewModel(settingsStore) as T
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
