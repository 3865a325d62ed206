/*
 * Removes the single entry stored under PreferenceKeys.key from the given mutable preferences and
 * leaves all other entries untouched.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

class PreferenceRemover {
    suspend fun remove(prefs: MutablePreferences) {
        val key: Preferences.Key<*> = PreferenceKeys.key
        prefs.remove(PreferenceKeys.key)
    }
}
