/*
 * Runtime exception whose message is also kept as displayMessage.
 */
package app.core

class CoreBackendException(val displayMessage: String) : RuntimeException(displayMessage)
