/*
 * On resumption, stores the incoming result, marks state and calls client.requestItem again with
 * null arguments and itself; the suppression permits extending the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.FunctionReferenceImpl

class StateMachineContinuation2(
    val client: CommunityAdminClient2,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    var result: Any? = null
    var state: Int = 0
    var reference: FunctionReferenceImpl? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit and keeps the lower bits, so state 1 becomes Integer.MIN_VALUE or 1.
        this.state = this.state or Integer.MIN_VALUE
        return this.client.requestItem(null, null, null, this)
    }
}
