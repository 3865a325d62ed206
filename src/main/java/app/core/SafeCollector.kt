package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

/** A collector that cannot emit: every emission rethrows the failure that ended the upstream. */
class ThrowingCollector(@JvmField val e: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw e
    }
}

/** Runs [action] with [cause]; a new failure from the action keeps the original cause as suppressed. */
suspend fun <T> FlowCollector<T>.invokeSafely(action: suspend FlowCollector<T>.(Throwable?) -> Unit, cause: Throwable?) {
    try {
        action(cause)
    } catch (e: Throwable) {
        if (cause != null && cause !== e) e.addSuppressed(cause)
        throw e
    }
}

/**
 * Forwards emissions to [collector] after checking that each comes from the coroutine that
 * collects (same context elements, same job once scope coroutines are skipped).
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext,
) : FlowCollector<T> {
    private val collectContextSize = collectContext.fold(0) { count, _ -> count + 1 }
    private var lastEmissionContext: CoroutineContext? = null

    override suspend fun emit(value: T) {
        val context = currentCoroutineContext()
        context.ensureActive()
        if (lastEmissionContext !== context) {
            checkContext(context)
            lastEmissionContext = context
        }
        collector.emit(value)
    }

    /** Forgets the last checked emission context once collection ends. */
    fun releaseIntercepted() {
        lastEmissionContext = null
    }

    private fun checkContext(context: CoroutineContext) {
        val result = context.fold(0) { count, element ->
            val key = element.key
            val collectElement = collectContext[key]
            if (key !== Job) {
                return@fold if (element !== collectElement) Int.MIN_VALUE else count + 1
            }
            val collectJob = collectElement as Job?
            val emissionParentJob = transitiveCoroutineParent(element as Job, collectJob)
            if (emissionParentJob !== collectJob) {
                error(
                    "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $emissionParentJob, expected child of $collectJob.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                )
            }
            if (collectJob == null) count else count + 1
        }
        check(result == collectContextSize) {
            "Flow invariant is violated:\n\t\tFlow was collected in $collectContext,\n" +
                "\t\tbut emission happened in $context.\n" +
                "\t\tPlease refer to 'flow' documentation or use 'flowOn' instead"
        }
    }

    /** Walks up through scope coroutines (coroutineScope, withContext, ...) to the job that really emits. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private tailrec fun transitiveCoroutineParent(job: Job?, collectJob: Job?): Job? {
        if (job === null || job === collectJob || !scopeCoroutineClass.isInstance(job)) return job
        return transitiveCoroutineParent(job.parent, collectJob)
    }

    private companion object {
        val scopeCoroutineClass: Class<*> = Class.forName("kotlinx.coroutines.internal.ScopeCoroutine")
    }
}
