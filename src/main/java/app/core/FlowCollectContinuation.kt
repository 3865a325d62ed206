/*
 * A hand-written coroutine continuation for a suspended flow.collect call, whose fields keep the
 * collect state machine's locals between suspensions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowCollectContinuation(
    val flow: FlowSource,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var owner : CoroutineJob? = null
    var value: Any? = null
    var result: Any? = null
    var label: Int = 0
    var collector: Collector<*>? = null
    var handler: ChapterHandler? = null
    var stateFlow: FlowSource? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // high bit marks a resumption through this continuation
        this.label = label or Int.MIN_VALUE
        // The collect call gets a null first argument, so it has to resume from the label and the
        // fields saved on this continuation.
        return flow.collect(null, this)
    }
}
