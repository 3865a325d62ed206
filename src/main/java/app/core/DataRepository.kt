package app.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Data whose readers are told when it changed; [version] counts the account switches it went through. */
open class DataRepository {
    var version = 0
    private val changeSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changes: SharedFlow<Unit> = changeSignal

    fun notifyChanged() {
        changeSignal.tryEmit(Unit)
    }
}
