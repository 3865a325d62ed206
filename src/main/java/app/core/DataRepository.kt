package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow

/** Data whose readers are told when it changed; [version] counts the account switches it went through. */
open class DataRepository {
    var version = 0
    private val changeSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changes: SharedFlow<Unit> = changeSignal

    fun notifyChanged() {
        changeSignal.tryEmit(Unit)
    }

    /** Runs [block] on each change while [scope] lives. */
    open fun subscribe(scope: CoroutineScope, block: () -> Unit) {
        scope.launch { changes.collect { block() } }
    }

    /** Changes told so far are served; this data keeps none back, so there is nothing to drop. */
    open fun silence() {}

    /** Posts [event] on [bus] for the other screens; the screen holding this data already shows it. */
    open fun postOwn(bus: RefreshBus, event: AppRefreshEvent) = bus.handleEvent(event)

    companion object {
        /** A screen's refresh subscription: the bus's events and account switches. */
        fun create(bus: RefreshBus, session: SessionStore): DataRepository = RefreshTrigger(bus, session)
    }
}
