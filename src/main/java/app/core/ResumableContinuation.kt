/*
 * Saves the state of a suspended ApiClient.handleSessionStatus call. On resume it stores the
 * result, flags the label and re-enters that method, passing itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumableContinuation(
    @JvmField val owner: ApiClient, completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    @JvmField var label: Int = 0
    @JvmField var result: kotlin.Any? = null
    @JvmField var cachedValue: CachedValue? = null
    override fun invokeSuspend(result: kotlin.Result<kotlin.Any?>): kotlin.Any? {
        this.result = result;
        // 置最高位，表示从挂起处恢复
        label = label or Int.MIN_VALUE;
        return owner.handleSessionStatus(null, null, this)
    }
}
