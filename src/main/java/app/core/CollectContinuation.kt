package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CollectContinuation(
    val flow: ConfigStoreHolder,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var outerFlow: ConfigStoreHolder? = null
    var collector: Collector? = null
    var sink: FlowSink? = null
    var resumeLabel: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sign bit tells collect() that it is being resumed from this saved state
        resumeLabel = resumeLabel or Int.MIN_VALUE
        // Re-enters collect() with this continuation so it restores the saved fields and resumes
        // after the suspension point instead of starting over.
        return flow.collect(null, this)
    }
}
