/*
 * Keeps AdRuntime.loadAd's suspended state and, on resume, stores the result and calls loadAd
 * again with itself.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation3(
    val repository: AdRuntime,
    continuation: ContinuationImpl
) : ContinuationImpl(continuation) {
    var label = 0

    var result: Any? = null

    var text: String? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the high bit while keeping the label bits.
        this.label = this.label or Int.MIN_VALUE
        return AdRuntime.loadAd(repository, null, null, false, this)
    }
}
