package app.core

import androidx.datastore.preferences.core.Preferences

/** One string setting's DataStore key. */
class PreferenceKey(val key: Preferences.Key<String>)
