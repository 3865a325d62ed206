package app.core

/**
 * Coordinator event that carries the reason for a pending recovery.
 */
data class PendingRecovery(val reason: String) : DownloadEvent
