package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/** A channel flow that fuses into another of its own kind (the library's own builder class is private). */
@OptIn(InternalCoroutinesApi::class)
abstract class ChannelFlowFactory<T>(
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    abstract override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlowFactory<T>
}

/** The scope a producer block runs in; its channel tells whether the block closed it. */
typealias ProducerCoroutine<E> = ProducerScope<E>

/** A channel flow whose values come from [block], run in the producer scope of each collection. */
@OptIn(InternalCoroutinesApi::class)
open class BaseChannelFlow<T>(
    private val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : ChannelFlowFactory<T>(context, capacity, onBufferOverflow) {
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlowFactory<T> =
        BaseChannelFlow(block, context, capacity, onBufferOverflow)

    override suspend fun collectTo(scope: ProducerScope<T>) = collect(scope)

    open suspend fun collect(scope: ProducerScope<T>) = block(scope)

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
