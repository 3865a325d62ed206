package app.core

import kotlinx.coroutines.CancellationException

/** One-off events of a screen: a message to show, or the verification page to open. */
sealed interface AppEvent {
    data object OpenCloudflare : AppEvent
    data class Message(val text: String) : AppEvent
}

/** The text shown for a failed request: the server's message, else a generic one. Cancellation is rethrown. */
fun Throwable.errorMessageOf(): String {
    if (this is CancellationException) throw this
    return message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
}

/** True when the server refused the request as a blocked client (HTTP 403 / 503 from the gateway). */
fun Throwable.shouldReport(): Boolean = this is InviteException && (code == 403 || code == 503)
