/*
 * Acts as a continuation frame for a suspending call on an AdEventHandler: on resume it stores the
 * result value, sets the sign bit of stateBits, and re-enters the owner's decryptOperation with
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation(
    val owner: AdEventHandler,
    continuation: ContinuationImpl,
) : ContinuationImpl(continuation) {

    var result: Any? = null

    // The sign bit marks that the owner is being resumed.
    var stateBits = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return owner.decryptOperation(this)
    }
}
