/*
 * Holds the state of a suspended DelayHelper.resume call: invokeSuspend stores the incoming
 * result, sets the top bit of label and passes this object back to DelayHelper.resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeContinuation6(completion: Continuation<Any?>) : ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return DelayHelper.resume(this)
    }
}
