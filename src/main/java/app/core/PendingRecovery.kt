package app.core

/**
 * Coordinator event that carries the reason for a pending recovery.
 */
data class PendingRecovery(val reason: String) : DownloadEvent, ReaderEvent2 {
    /** The reader's coordinator's form: the session's server result is not known yet, and [event] tells the reader. */
    constructor(event: PendingRecoveryEvent) : this(event.cause)

    val event: PendingRecoveryEvent get() = PendingRecoveryEvent(reason)
}
