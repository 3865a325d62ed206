/*
 * Holds the resume state of a suspended loadAd call and re-enters loadAd with itself when resumed.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendCallContinuation(val owner: AdRuntime, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var label: Int = 0
    var savedState: Any? = null
    var result: Any? = null
    var savedText: String? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // This sets the sign bit of label and keeps its low bits.
        this.label = label or Int.MIN_VALUE
        return owner.loadAd(null, null, false, this)
    }
}
