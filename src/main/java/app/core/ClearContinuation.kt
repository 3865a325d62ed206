/*
 * Holds the state of a suspended resolveDownloadState call: on resumption it records the result,
 * sets the top bit of label and calls resolveDownloadState again, passing nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ClearContinuation(
    @JvmField val owner: DownloadStateResolver,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null

    @JvmField
    var entry: DownloadEntry? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return owner.resolveDownloadState(null, null, null, null, this)
    }
}
