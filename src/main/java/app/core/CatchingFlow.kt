package app.core

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Returned flow mirrors the upstream [flow] and invokes [catchAction] once the upstream completes.
 * On failure the action receives the cause (it may not emit) and the cause is rethrown;
 * on normal completion the action receives `null` and may still emit.
 */
class CatchingFlow<out T>(
    private val flow: Flow<T>,
    private val catchAction: suspend FlowCollector<T>.(Throwable?) -> Unit,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            flow.collect(collector)
        } catch (cause: Throwable) {
            // On failure the action runs on a collector that cannot emit, then the original cause
            // is rethrown unchanged.
            ThrowingCollector(cause).invokeSafely(catchAction, cause)
            throw cause
        }
        // After normal completion the action may emit, so emissions go through a context-checked
        // collector that is always released afterward.
        val safeCollector = SafeCollector(collector, currentCoroutineContext())
        try {
            safeCollector.catchAction(null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
