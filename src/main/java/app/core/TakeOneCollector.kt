/*
 * Wraps a downstream collector and keeps its skip count in a shared Ref outside this object.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class TakeOneLazyCollector(
    private val takenRef: Ref.IntRef,
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {

    // Swallows the first value and forwards every later one.
    override suspend fun emit(value: Any?) {
        val taken = takenRef.element
        // If the count is 0, the first value sets it to 1 and is not passed on.
        if (taken < 1) {
            takenRef.element = taken + 1
        } else {
            collector.emit(value)
        }
    }
}
