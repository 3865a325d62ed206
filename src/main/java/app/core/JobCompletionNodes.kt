package app.core

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

/** A node a job runs on completion, or already when it starts cancelling if [isOnCancelling]. */
abstract class JobSupportNode {
    abstract fun isOnCancelling(): Boolean

    abstract fun invoke(cause: Throwable?)
}

/** A job that takes completion nodes itself instead of through a handler function. */
interface JobCore : Job {
    fun attachNode(invokeImmediately: Boolean, node: JobSupportNode): DisposableHandle
}

/** A segment of a segmented list, as its slots hold it. */
interface SegmentEntry

object SegmentMarkers {
    /** Stands in a slot whose list is closed: no segment can be found there. */
    @JvmField
    val CLOSED: Any = object {
        override fun toString(): String = "CLOSED"
    }
}

/** The coroutine exception handlers the platform registers as services, each told of every uncaught exception. */
object ExceptionHandlerRegistry {
    @JvmField
    val handlers: List<CoroutineExceptionHandler> = ServiceLoader.load(
        CoroutineExceptionHandler::class.java,
        CoroutineExceptionHandler::class.java.classLoader,
    ).toList()
}

/** Attached to an uncaught coroutine exception to name the context it was thrown in; it has no stack of its own. */
class ContextDiagnosticException(private val context: CoroutineContext) : RuntimeException() {
    override fun getLocalizedMessage(): String = context.toString()

    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
