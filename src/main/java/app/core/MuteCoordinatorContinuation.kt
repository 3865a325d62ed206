/*
 * Resumes a suspended MuteCoordinator.resumeMute call. invokeSuspend saves the resumed value, sets
 * label's top bit and calls resumeMute again with a null first argument and this object.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MuteCoordinatorContinuation(
    private val coordinator: MuteCoordinator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0

    var adminAccess: AdminAccess? = null

    private var result: Any? = null

    override fun invokeSuspend(param: Any?): Any? {
        this.result = param
        label = label or Integer.MIN_VALUE
        return coordinator.resumeMute(null, this)
    }
}
