/*
 * Holds the resume state that owner.runtimeStartVideoTask receives; the suppression permits
 * subclassing ContinuationImpl, which is internal to the Kotlin library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateContinuation3(
    @JvmField val owner: NormalReaderRewardAdCoordinator,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField
    var label = 0

    @JvmField
    var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result value for the state machine
        this.result = result.value
        // Setting the sign bit of label flags this continuation before it is handed back.
        this.label = this.label or Int.MIN_VALUE
        return owner.runtimeStartVideoTask(this)
    }
}
