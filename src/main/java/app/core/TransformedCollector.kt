package app.core

import kotlin.jvm.internal.Ref

/**
 * Collector of [TransformedFlow]: emits the running accumulation, the first value as is and
 * every later one folded into the previous result by the flow's transform.
 */
class TransformedCollector(
    private val flow: TransformedFlow,
    private val accumulator: Ref.ObjectRef<Any?>,
    private val downstream: Collector<Any?>,
) : Collector<Any?> {
    override suspend fun emit(value: Any?) {
        val previous = accumulator.element
        accumulator.element = if (previous === CoroutineLauncher.UNSET) value else flow.transform(previous, value)
        downstream.emit(accumulator.element)
    }
}
