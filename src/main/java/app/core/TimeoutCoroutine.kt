package app.core

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The receiver of a block run under a timeout. */
typealias Scope = CoroutineScope

/** Thrown when a timed block runs out of time; [coroutine] is the timeout that fired. */
class TimeoutCancellationException(message: String, @JvmField val coroutine: Any?) :
    java.util.concurrent.CancellationException(message)

/** The state a block left when it failed with [cause]. */
class FailedState(@JvmField val handled: Boolean, @JvmField val cause: Throwable)

/** [TimeoutCoroutine.makeCompletingOnce]'s answer while the block's children still run. */
@JvmField
val COMPLETING_WAITING_CHILDREN: Any = Any()

/** The value a completion state holds; states carry values unboxed here. */
fun unboxState(state: Any?): Any? = state

/** Schedules timeouts on [dispatcher] (the caller's), so a test dispatcher's clock runs them too. */
class TimeoutScheduler(private val dispatcher: CoroutineContext) {
    /** Runs [block] after [timeMillis] unless the returned handle is disposed first; [context] is the timed coroutine's. */
    fun scheduleTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        val timer = CoroutineScope(context.minusKey(Job) + dispatcher).launch {
            delay(timeMillis)
            block.run()
        }
        return object : DisposableHandle {
            override fun dispose() = timer.cancel()
        }
    }
}

fun CoroutineContext.getDelay(): TimeoutScheduler =
    TimeoutScheduler(this[ContinuationInterceptor] ?: Dispatchers.Default)

/** A completion handler; kind 0 disposes [handle]. */
class DisposeHandler(private val handle: DisposableHandle, private val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (kind == 0) handle.dispose()
    }
}

/**
 * Runs a block for at most [timeMillis] as a child job of the caller's; when the time is up [run] cancels it
 * with a [TimeoutCancellationException] naming this coroutine. The caller ([uCont]) is resumed once the block
 * and its children are done.
 */
class TimeoutCoroutine<T>(@JvmField val timeMillis: Long, @JvmField val uCont: Continuation<T>) :
    Scope, Continuation<T>, Runnable {
    private val job = Job(uCont.context[Job])
    private val timeout = AtomicReference<TimeoutCancellationException?>()
    override val context: CoroutineContext = uCont.context + job
    override val coroutineContext: CoroutineContext get() = context

    fun cleanupOnCompletion(handler: (Throwable?) -> Unit) {
        job.invokeOnCompletion(handler)
    }

    override fun run() {
        val e = TimeoutCancellationException("Timed out waiting for $timeMillis ms", this)
        if (timeout.compareAndSet(null, e)) job.cancel(e)
    }

    /**
     * Ends the job with the block's [result] (a value or a [FailedState]) and gives the final state: a failure of
     * the block's own wins, else a timeout that fired. While children still run it answers
     * [COMPLETING_WAITING_CHILDREN] and resumes the caller when they end.
     */
    fun makeCompletingOnce(result: Any?): Any? {
        if (result is FailedState) job.cancel() else job.complete()
        if (job.children.none { it.isActive }) return finalState(result, null)
        job.invokeOnCompletion { cause -> resumeCaller(finalState(result, cause), dispatch = true) }
        return COMPLETING_WAITING_CHILDREN
    }

    override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(result.fold({ it }, { FailedState(false, it) }))
        if (state !== COMPLETING_WAITING_CHILDREN) resumeCaller(state, dispatch = false)
    }

    private fun finalState(result: Any?, childCause: Throwable?): Any? {
        if (result is FailedState && result.cause !is java.util.concurrent.CancellationException) return result
        if (childCause != null && childCause !is java.util.concurrent.CancellationException) return FailedState(false, childCause)
        return timeout.get()?.let { FailedState(false, it) } ?: result
    }

    @Suppress("UNCHECKED_CAST")
    private fun resumeCaller(state: Any?, dispatch: Boolean) {
        val target = if (dispatch) uCont.intercepted() else uCont
        target.resumeWith(if (state is FailedState) Result.failure(state.cause) else Result.success(state as T))
    }
}
