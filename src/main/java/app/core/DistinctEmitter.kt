package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class DistinctEmitter<T>(
    private val seen: Ref.BooleanRef,
    private val downstream: FlowCollector<T>,
    private val predicate: suspend (T) -> Boolean
) : FlowCollector<T> {

    /**
     * The flag is shared through the Ref, so it holds across calls; the first value failing the
     * predicate is emitted too.
     */
    override suspend fun emit(value: T) {
        // Values are dropped while the predicate holds; after the first miss everything passes through
        if (seen.element) {
            downstream.emit(value)
        } else if (!predicate(value)) {
            seen.element = true
            downstream.emit(value)
        }
    }
}
