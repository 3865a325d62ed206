/*
 * Runtime exception whose message is also exposed as displayMessage.
 */
package app.core

class UserMessageException(val displayMessage: String) : RuntimeException(displayMessage)
