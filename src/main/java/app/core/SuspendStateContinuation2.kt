/*
 * Stores the state of a suspended getContent call and resumes it by calling getContent again with
 * itself.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendStateContinuation2(
  private val owner: CommunityAdminClient2,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var result: Any? = null

  var label: Int = 0

  var type: ContentType2? = null

  var params: Int = 0

  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    // Every resume sets label's sign bit before re-entering getContent.
    label = label or Int.MIN_VALUE
    return owner.getContent(null, 0, this)
  }
}
