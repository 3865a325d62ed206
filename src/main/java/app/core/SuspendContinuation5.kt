/*
 * Continuation for ForumApi.fetchIndexThreads: on resume it stores the result, sets label's top
 * bit, and calls fetchIndexThreads again with itself.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuation5(
    private val owner: ForumApi,
    impl: Continuation<Any?>?,
) : ContinuationImpl(impl) {

    internal var label = 0
    internal var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return owner.fetchIndexThreads(0, this)
    }
}
