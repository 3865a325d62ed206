/*
 * Holds the suspended state of RewardSessionService.retryStaleTicket, with the request, ticket
 * owner, delay and flags kept across suspension points. On resume it stores the result and
 * re-enters that method with placeholder arguments.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendCallContinuation6(
    private val outer: RewardSessionService,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var request: Request2? = null
    var owner: PendingReadingRewardTicket? = null
    var delayMillis: Long = 0L
    var resumeFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit lets retryStaleTicket tell a resumed continuation from a fresh
        // call.
        resumeFlags = resumeFlags or Int.MIN_VALUE
        return outer.retryStaleTicket(null, null, 0L, this)
    }
}
