package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

typealias PreferenceFlow = Flow<Any?>

object NoticePreferenceKeys {
    val configJson = stringPreferencesKey("app_init_config_json")
    val configTimestamp = stringPreferencesKey("app_init_config_timestamp")
    val CURRENT_NOTICE = stringPreferencesKey("startup_notice_current")
    val READ_REVISIONS = stringPreferencesKey("startup_notice_read_revisions")
    val themeKey = stringPreferencesKey("theme_mode")
    val apiBaseUrl = stringPreferencesKey("api_base_url")
    val cacheClearTimeKey = stringPreferencesKey("cache_clear_time")
    val userTokenKey = stringPreferencesKey("user_token")
    /** The splash triggers' daily counters: the business date counted and the count. */
    val keyZero = stringPreferencesKey("splash_cold_start_day")
    val countZero = stringPreferencesKey("splash_cold_start_count")
    val keyOne = stringPreferencesKey("splash_resume_day")
    val countOne = stringPreferencesKey("splash_resume_count")
}

enum class AppThemeMode(val storageValue: String) {
    System("system"), Light("light"), Dark("dark");

    companion object {
        val all: List<AppThemeMode> = entries
    }
}

/** The setting [PreferenceRemover] clears: the stored theme, so the app follows the system again. */
object PreferenceKeys {
    val key = NoticePreferenceKeys.themeKey
}

/** The shelf screen names the settings store so. */
typealias PreferencesStore = SettingsStore

/** The app's key-value settings, kept in one Preferences DataStore. */
class SettingsStore(context: Context) {
    val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { context.preferencesDataStoreFile("settings") })

    fun stringFlow(key: Preferences.Key<String>, default: String): Flow<String> =
        dataStore.data.map { it[key] ?: default }

    fun getPreference(key: Preferences.Key<String>, default: String): Flow<String> = stringFlow(key, default)

    suspend fun putString(key: Preferences.Key<String>, value: String) = write(key, value)

    fun getFlow(key: Preferences.Key<String>, default: String): Flow<String> = stringFlow(key, default)

    fun read(key: Preferences.Key<String>, default: String): Flow<String> = stringFlow(key, default)

    fun flow(key: Preferences.Key<String>, default: String): Flow<String> = stringFlow(key, default)

    val themeModeFlow: Flow<AppThemeMode> = stringFlow(NoticePreferenceKeys.themeKey, "").map { raw ->
        AppThemeMode.all.firstOrNull { it.storageValue == raw } ?: AppThemeMode.System
    }

    /** The API base URL: the stored setting, or the app's built-in address when none is stored. */
    suspend fun apiBaseUrl(): String =
        dataStore.data.first()[NoticePreferenceKeys.apiBaseUrl]?.takeIf { it.isNotBlank() } ?: trimApiBaseUrl()

    suspend fun readAll(keys: List<Preferences.Key<String>>): Map<Preferences.Key<String>, String> {
        val preferences = dataStore.data.first()
        return keys.mapNotNull { key -> preferences[key]?.let { Pair(key, it) } }.toMap()
    }

    suspend fun readPreferences(keys: List<Preferences.Key<String>>): Map<Preferences.Key<String>, String> = readAll(keys)

    suspend fun stringValues(keys: List<Preferences.Key<String>>): Map<Preferences.Key<String>, String> = readAll(keys)

    suspend fun write(key: Preferences.Key<String>, value: String) {
        dataStore.edit { it.setString(PreferenceKey(key), value) }
    }

    suspend fun read(keys: Set<String>): Map<String, String> {
        val preferences = dataStore.data.first()
        return keys.mapNotNull { key -> preferences[stringPreferencesKey(key)]?.let { Pair(key, it) } }.toMap()
    }

    /** One edit: [cleared] keys are removed, then each map is applied in turn; a null value removes its key. */
    suspend fun write(first: Map<String, String?>, second: Map<String, String?>, cleared: Set<String>) {
        dataStore.edit { preferences ->
            cleared.forEach { preferences.remove(stringPreferencesKey(it)) }
            for ((key, value) in first + second) {
                if (value == null) preferences.remove(stringPreferencesKey(key)) else preferences[stringPreferencesKey(key)] = value
            }
        }
    }

    suspend fun writeString(key: Preferences.Key<String>, value: String) = write(key, value)

    /** Writes all of [values] in one edit. */
    suspend fun putStrings(values: Preferences) {
        dataStore.edit { preferences -> preferences += values }
    }

    /** Every one of [keys] with its stored text; "" for a key not stored. */
    suspend fun readAll(keys: Set<String>): Map<String, String> {
        val stored = read(keys)
        return keys.associateWith { stored[it].orEmpty() }
    }

    /**
     * One edit that applies [removals] then [updates] only when every [expected] key holds its text ("" for not
     * stored); true when applied.
     */
    suspend fun compareAndSet(expected: Map<String, String>, updates: Map<String, String>, removals: Set<String>): Boolean {
        var applied = false
        dataStore.edit { preferences ->
            applied = expected.all { (key, value) -> (preferences[stringPreferencesKey(key)] ?: "") == value }
            if (applied) {
                removals.forEach { preferences.remove(stringPreferencesKey(it)) }
                updates.forEach { (key, value) -> preferences[stringPreferencesKey(key)] = value }
            }
        }
        return applied
    }
}
