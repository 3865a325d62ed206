/*
 * Exposes stored settings and the session token as mapped flows, saves a boolean flag, reports
 * notification permission state and offers static helpers for cache directories. getCacheDirs
 * gathers the app's cache, external cache and code cache directories without duplicates, and
 * getDirectorySize measures any file or directory recursively, so the two can be combined to size
 * the cache. The flows are set once in init from the two stores passed to the constructor.
 */
package app.core

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import java.io.File

class AppSettingsRepository(context: Context, val settingsStore: SettingsStore, val userTokenStore: SessionStore) {

    /**
     * Keeps the application context rather than the one passed in, so the repository does not hold
     * an activity or other shorter-lived context.
     */
    val context: Context = context.applicationContext

    val themeMode: MappedFlow

    val cacheClearTime: MappedFlow

    val userToken: MappedFlow

    init {
        settingsStore.getPreference(NoticePreferenceKeys.userTokenKey, "")
        // Defaults apply when a key is absent: the theme falls back to "system" and the cache
        // clear time to "0".
        this.themeMode = MappedFlow(settingsStore.getPreference(NoticePreferenceKeys.themeKey, "system"), 4)
        this.cacheClearTime = MappedFlow(settingsStore.getPreference(NoticePreferenceKeys.cacheClearTimeKey, "0"), 5)
        this.userToken = MappedFlow(userTokenStore.tokenFlow, 6)
    }

    suspend fun saveBooleanSetting(enabled: Boolean) {
        val key = NoticePreferenceKeys.cacheClearTimeKey
        // The flag is stored as the string "1" or "0" because putString takes only strings.
        val valueStr = if (enabled) "1" else "0"
        settingsStore.putString(key, valueStr)
    }

    // 检查通知权限
    fun checkNotificationPermission(): PermissionState {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val enabled = notificationManagerCompat.areNotificationsEnabled()
        // True on Android 13 (TIRAMISU) and later, where posting notifications needs a runtime
        // permission; it reports the platform level, not whether the permission was granted.
        val needsRuntimePermission = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
        return PermissionState(enabled, needsRuntimePermission)
    }

    companion object {
        // Cache directories of the app, without duplicates by absolute path.
        @JvmStatic
        fun getCacheDirs(repository: AppSettingsRepository): ArrayList<File> {
            val context = repository.context
            val dirs = buildList {
                add(context.cacheDir)
                // externalCacheDir is null when shared storage is unavailable, so it is added only
                // when present.
                val externalCacheDir = context.externalCacheDir
                if (externalCacheDir != null) {
                    add(externalCacheDir)
                }
                add(context.codeCacheDir)
            }
            val seenPaths = HashSet<String>()
            val result = ArrayList<File>()
            for (dir in dirs) {
                // HashSet.add returns false for a path already seen, so the first File with each
                // absolute path is kept and the list order is preserved.
                if (seenPaths.add(dir.absolutePath)) {
                    result.add(dir)
                }
            }
            return result
        }

        @JvmStatic
        fun getDirectorySize(file: File): Long {
            // A missing path counts as 0, a file adds its length and a directory adds the sizes of
            // all its children.
            return if (!file.exists()) 0L
            else if (file.isFile()) file.length()
            else {
                var sum = 0L
                // listFiles returns null on an I/O error or denied access; treating that as empty
                // makes such a directory add 0.
                for (child in file.listFiles() ?: emptyArray<File>()) {
                    sum += getDirectorySize(child)
                }
                sum
            }
        }
    }
}
