/*
 * Resumes RewardSessionService.sync: it stores the value it was resumed with in input, flags the
 * label, and re-enters sync with null detail and false force.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SyncContinuation(
    private val owner: RewardSessionService,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var detail: EligibilityDetail? = null
    var force: Boolean = false
    var input: Any? = null
    /**
     * The step index of sync's state machine; its sign bit marks a resumed call.
     */
    var label: Int = 0

    override fun invokeSuspend(input: Any?): Any? {
        this.input = input
        // Flag the state machine as resumed before re-entering it.
        this.label = this.label or Int.MIN_VALUE
        return owner.sync(
            detail = null,
            force = false,
            continuation = this,
        )
    }
}
