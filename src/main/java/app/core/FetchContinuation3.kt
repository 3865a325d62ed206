/*
 * Holds AdRuntime.runAd's suspended state between resumptions; on resume it saves the incoming
 * value and calls runAd again with null and zero arguments, so runAd must take its working values
 * from this object.
 */
package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FetchContinuation3(
    private val owner: AdRuntime,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var payload: Any? = null
    var session: Lock? = null
    var pending: Any? = null
    var delayMillis: Long = 0L
    var result: Any? = null
    /**
     * The step index of runAd's state machine; its sign bit marks a resumed call.
     */
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Flag the state machine as resumed before re-entering it.
        this.label = this.label or Int.MIN_VALUE
        return owner.runAd(
            session = null,
            pending = null,
            delayMillis = 0L,
            continuation = this,
        )
    }
}
