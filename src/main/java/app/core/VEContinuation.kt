/*
 * Holds the suspended state of DownloadRepository.loadItems between resumptions: its label, four
 * shared references, the pending locals and the last result. The suppression lets the file extend
 * ContinuationImpl and use Ref, which are internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class LoadItemsContinuation(
    @JvmField val outer: DownloadRepository, completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var firstRef: Ref.ObjectRef<Any?>? = null

    @JvmField var secondRef: Ref.ObjectRef<Any?>? = null

    @JvmField var thirdRef: Ref.ObjectRef<Any?>? = null

    @JvmField var fourthRef: Ref.ObjectRef<Any?>? = null

    @JvmField var label: Int = 0

    @JvmField var firstValue: Any? = null

    @JvmField var pendingRepository: DownloadRepository? = null

    @JvmField var pendingState: CoverModel? = null

    @JvmField var pendingValue: Any? = null

    @JvmField var result: Result<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this object as being resumed, while the lower bits keep the
        // suspension point.
        this.label = label or Integer.MIN_VALUE
        // Only this object carries state into the call. Every other argument is null.
        return outer.loadItems(null, null, null, null, this)
    }
}
