/*
 * Continuation holding label and the last result for SuspendStateOwner.run. Resuming stores the
 * result, updates label and calls run again, passing this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateContinuation(
    @JvmField val owner: SuspendStateOwner,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result object for the state machine
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.run(null, this)
    }
}
