package app.core

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Ends the stored session when the server reports it invalid (code -1 on a request made with a
 * user token) and tells the app, which sends the user to login.
 */
class SessionMonitor(private val sessionStore: SessionStore) {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** The server's reason for each ended session. */
    val invalidations: SharedFlow<String> = events

    private val lock = Mutex()

    /**
     * Of requests failing together, only the first ends the session and tells the app, once. Not cancellable: a
     * caller keyed on the token (the profile's mapLatest) is cancelled by the very write that ends the session.
     */
    suspend fun invalidate(token: String, reason: String) = withContext(NonCancellable) { lock.withLock {
        val current = sessionStore.readSession()
        // A session that was already replaced or cleared is left alone.
        if (current.userToken != token) return@withLock
        sessionStore.writeSession(current, Request2.LOGGED_OUT)
        preferenceWriteReason(reason)
        events.emit(reason)
    } }

    private suspend fun preferenceWriteReason(reason: String) =
        sessionStore.preferenceStore.write(mapOf("account_session_invalidation_reason" to reason), emptyMap(), emptySet())
}
