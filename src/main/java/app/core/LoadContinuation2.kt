/*
 * Holds the suspended state of OfflinePagePrefetcher.load between resumptions: a label, the last
 * result and a saved Long. On resume it stores the result, sets the label's sign bit and calls
 * load again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LoadContinuation(
    private val owner: OfflinePagePrefetcher,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    var savedLong: Long = 0L

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keeps the raw value inside the Result, which is why visibility checks are suppressed; a
        // failure lands in the same field.
        this.result = result.value
        label = label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation
        return (owner::load as (Long, Continuation<Any?>) -> Any?)(0L, this)
    }
}
