package app.core

/** Something delivered to a [PayloadListener]. */
interface Payload

/** Receives payloads one at a time. */
fun interface PayloadListener {
    fun onPayload(it: Payload)
}
