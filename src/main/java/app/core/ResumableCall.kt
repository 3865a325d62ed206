/*
 * Holds the suspended state of IdentityTitleRepository.fetch. On resume it stores the result, sets
 * the sign bit of label and calls fetch again with itself.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumableCall(
    val repository: IdentityTitleRepository,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var request: Request2? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return repository.fetch(null, this)
    }
}
