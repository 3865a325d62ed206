/*
 * Holds the suspended locals of ReadingRewardClient.claim. Resuming records the result, sets the
 * sign bit of label and calls claim again with null arguments and this continuation.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumableRequest(
    val owner: ReadingRewardClient,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var requestState: RequestState? = null
    var request: Request2? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.claim(null, null, null, this)
    }
}
