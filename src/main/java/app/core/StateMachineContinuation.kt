/*
 * Continuation holding the suspended state of NoticeRepository.markNoticeRead: label, the notice
 * and the last result are kept here. Resuming stores the result and calls markNoticeRead again
 * with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation(
    @JvmField val owner: NoticeRepository,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var label = 0
    @JvmField var notice: NoticeItem? = null
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result object for the state machine
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.markNoticeRead(null, this)
    }
}
