/*
 * Declares the contract for a cancellable unit of work that is itself a coroutine context element,
 * exposing its status flags, explicit start, suspension until completion, completion handlers,
 * child attachment and cancellation with a required cause.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import app.core.B7
import app.core.BB
import app.core.IG
import app.core.VN

public interface CoroutineJob : CoroutineContext.Element {
    /**
     * 此工作是否已被取消。
     */
    public val isCancelled: Boolean

    public val isActive: Boolean

    public fun start(): Boolean

    public fun getCancellationException() : CancellationException

    public suspend fun join()

    /**
     * Overload taking two flags plus a handler of type IG; the lambda overload below takes only
     * the handler.
     */
    public fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: IG): BB

    /**
     * 在作业完成时执行给定的处理器。
     */
    public fun invokeOnCompletion(handler: (Throwable?) -> Unit): BB

    /**
     * 挂载子工作。
     */
    public fun attachChild(child: VN): B7

    public fun cancel(cause: CancellationException)
}
