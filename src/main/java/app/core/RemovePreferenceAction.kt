/*
 * Builds a DataStore edit action that removes the owner's key from the preferences.
 */
package app.core

import androidx.datastore.preferences.core.MutablePreferences

internal fun removePreferenceAction(owner: PreferenceKey): suspend (MutablePreferences) -> Unit = { prefs ->
    prefs.remove(owner.key)
}
