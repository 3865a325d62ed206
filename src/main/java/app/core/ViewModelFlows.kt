package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The scope a view model's launched coroutine body runs in. */
typealias ActionScope = CoroutineScope

/** A view model's mutable screen state. */
object StateFactory {
    fun <T> create(initial: T): MutableStateFlow<T> = MutableStateFlow(initial)
}

/** Read-only view of a view model's state for its screen. */
class UiStateFlow<T>(private val source: StateFlow<T>) : StateFlow<T> by source

/**
 * One-shot screen events. Called in the decompiled form `(extraBufferCapacity, defaultsMask, null)`:
 * bit 2 of the mask set means the capacity was left at its default of 0.
 */
object EventChannelFactory {
    fun <T> create(extraBufferCapacity: Int = 0, defaultsMask: Int = 7, overflow: BufferOverflow? = null): MutableSharedFlow<T> =
        MutableSharedFlow(
            extraBufferCapacity = if (defaultsMask and 2 == 0) extraBufferCapacity else 0,
            onBufferOverflow = overflow ?: BufferOverflow.SUSPEND,
        )
}

/** The view models' name for emitting one event into an [EventChannelFactory] flow. */
suspend fun <T> MutableSharedFlow<T>.send(event: T) = emit(event)

/** Read-only view of a view model's events for its screen. */
class EventSource<T>(private val source: SharedFlow<T>) : SharedFlow<T> by source
