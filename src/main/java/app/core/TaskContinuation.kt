/*
 * Carries the suspended state of TaskRepository.getTaskList, namely the step label and the last
 * result. On resume it stores the result, sets the label's sign bit and calls getTaskList again
 * with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class TaskContinuation(
    private val owner: TaskRepository,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // Re-enters the suspend function with this continuation
        return (owner::getTaskList as (Continuation<Any?>) -> Any?)(this)
    }
}
