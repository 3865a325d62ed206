/*
 * Runs a producer block through BaseChannelFlow and, once that collect returns, requires the
 * producer channel to be closed for send, else failing with an IllegalStateException. create
 * rebuilds the flow with the same block but a new context, capacity and overflow policy.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope

class CallbackFlowCollector<T>(block: suspend ProducerScope<T>.() -> Unit, context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow) : BaseChannelFlow<T>(block, context, capacity, onBufferOverflow) {

    override suspend fun collect(scope: ProducerScope<T>) {
        super.collect(scope)
        // The cast assumes the scope is a ProducerCoroutine. The check applies only when
        // super.collect returns normally, so a block that ends with its channel still open fails
        // here.
        check((scope as ProducerCoroutine<*>).channel.isClosedForSend) { "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" + "Otherwise, a callback/listener may leak in case of external cancellation.\n" + "See callbackFlow API documentation for the details." }
    }

    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlowFactory<T> = CallbackFlowCollector(block, context, capacity, onBufferOverflow)

    @JvmField
    val block: suspend ProducerScope<T>.() -> Unit = block
}
