/*
 * Resumes a suspended ForumApi.publishTopic call. invokeSuspend saves the resumed value, sets
 * label's top bit and re-enters publishTopic with null arguments and this object.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FetchContinuation2(
    private val controller: ForumApi,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0

    private var result: Any? = null

    override fun invokeSuspend(param: Any?): Any? {
        this.result = param
        label = label or Integer.MIN_VALUE
        return controller.publishTopic(null, null, null, this)
    }
}
