/*
 * Gives each Context a preferences DataStore stored under the name community_admin_session.
 */
package app.core

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

val Context.communityAdminSessionDataStore by preferencesDataStore(name = "community_admin_session")
