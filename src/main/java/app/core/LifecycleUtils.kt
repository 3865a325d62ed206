/*
 * Suspends the calling coroutine until a Lifecycle reaches STARTED by registering a one-shot
 * observer, and removes it on every exit path.
 */
package app.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Suspends until the lifecycle is at least STARTED; the observer is always removed afterwards.
suspend fun awaitStarted(lifecycle: Lifecycle) {
    // Returns at once so no observer is ever registered in the common case.
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
    var observer: LifecycleObserver? = null
    try {
        suspendCancellableCoroutine { cont ->
            observer = object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    cont.resume(Unit)
                }
            }
            // A newly added observer is brought up to the current state, so a STARTED reached
            // after the check above still fires onStart.
            lifecycle.addObserver(observer!!)
        }
    } finally {
        // Also runs on cancellation; the observer is null if the block never ran.
        observer?.let { lifecycle.removeObserver(it) }
    }
}
