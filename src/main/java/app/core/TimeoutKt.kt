package app.core

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun <T> withTimeout(timeMillis: Long, block: suspend Scope.() -> T): T {
    // A non-positive timeout fails before any coroutine or timer is created, so the block never
    // runs.
    if (timeMillis <= 0L) throw TimeoutCancellationException("Timed out immediately", null)
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        setupTimeout(TimeoutCoroutine(timeMillis, uCont), block)
    }
}

suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend Scope.() -> T): T? {
    if (timeMillis <= 0L) return null
    // Remembers which timeout coroutine this call made, so only its own timeout turns into null.
    var coroutine: TimeoutCoroutine<T?>? = null
    try {
        return suspendCoroutineUninterceptedOrReturn { uCont ->
            val newCoroutine = TimeoutCoroutine<T?>(timeMillis, uCont)
            coroutine = newCoroutine
            setupTimeout(newCoroutine, block)
        }
    } catch (e: TimeoutCancellationException) {
        // A timeout from an enclosing withTimeout carries a different coroutine and must
        // propagate.
        if (e.coroutine === coroutine) return null else throw e
    }
}

// Shared code for async coroutine with timeout
private fun <T> setupTimeout(
    coroutine: TimeoutCoroutine<T>,
    block: suspend Scope.() -> T
): Any? {
    // schedule cancellation of this coroutine on time
    val cleanupTimeout = coroutine.uCont.context.getDelay()
        .scheduleTimeout(coroutine.timeMillis, coroutine, coroutine.context)
    coroutine.cleanupOnCompletion(DisposeHandler(cleanupTimeout, 0))

    // restart the block using a new coroutine with a new job,
    // however, start it undispatched, because we already are in the proper context
    val result: Any? = try {
        // Runs the block in the caller's thread without dispatching; a synchronous result skips
        // suspension.
        block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
    } catch (e: Throwable) {
        FailedState(false, e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.makeCompletingOnce(result)
    // The block returned, but children are still running, so the caller resumes later.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is FailedState) {
        val cause = state.cause
        // only this coroutine's own timeout is ignored, any other failure is rethrown
        if (cause !is TimeoutCancellationException || cause.coroutine !== coroutine) throw cause
        // When the block itself threw, its own exception wins over the timeout.
        if (result is FailedState) throw result.cause
        return result
    }
    return unboxState(state)
}
