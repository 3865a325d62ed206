/*
 * Stores a string value in mutable preferences under the wrapped key.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setString(key: PreferenceKey, value: String) {
    this[key.key] = value
}
