/*
 * Pairs a reader event with optional report type, error code and early-exit flag.
 */
package app.core

data class Terminal(
    val event: ReaderEvent,
    val reportType: AdEvent? = null,
    val errorCode: String = "",
    val reportEarlyExit: Boolean = false,
) : ReaderEvent2
