/*
 * Drives ComicApi.fetch as a suspend state machine. Each resumption stores the raw Result value
 * and flags the label, then calls fetch again with this frame so it continues where it suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ComicFetchContinuation(
  val api: ComicApi,
  completion: ContinuationImpl
) : ContinuationImpl(completion) {
  var label: Int = 0
  var result: Any? = null

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result.value
    // flag the frame as resumed before re-entering the suspend function
    this.label = this.label or Integer.MIN_VALUE
    return api.fetch(null, this)
  }
}
